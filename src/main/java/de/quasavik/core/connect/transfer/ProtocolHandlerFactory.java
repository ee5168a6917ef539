package de.quasavik.core.connect.transfer;

import de.quasavik.core.connect.TransferProtocol;
import de.quasavik.core.connect.transfer.https.HttpsProtocolHandler;
import de.quasavik.core.connect.transfer.osci.OsciProtocolHandler;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.Contract;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Über eine Factory können Instanzen von ProtocolHandlern für einzelne
 * Protokolle erzeugt werden. Neue Protokollhander werden über die Methode
 * <em>addProtocolHandler</em> hinzugefügt.
 */
public class ProtocolHandlerFactory {
	
	private static ProtocolHandlerFactory instance = null;
	
	/***
	 * Hauptliste aller Protokolle
	 */
	private HashMap protocolHandlers = new HashMap();

	/**
	 * Liefert immer die gleiche Instanz der Factory.
	 * 
	 * @return Instanz der Factory
	 */
	public static synchronized ProtocolHandlerFactory getInstance() {

		// Creation and check happen under the class lock, so at most one factory is ever built.
		if (instance == null) {
			instance = new ProtocolHandlerFactory();
		}

		return instance;
	}

	/**
	 * Liefert eine Instanz eines Protokollhandlers, der in der Konfiguration
	 * angegeben wird.
	 * 
	 * @param conf
	 *            Konfiguration des Clients
	 * @return Eine neue Instanz eines ProtocolHandlers
	 */
	public ProtocolHandlerBase createProtocolHandler(final ClientConfig conf) {

		ProtocolHandlerBase result = null;

		Class handlerClass = null;

		TransferProtocol protocol = conf.getProtocol();

		if (protocol != null) {
			handlerClass = (Class) this.protocolHandlers.get(protocol);
		}

		// The assert runs only with -ea. Without it, a null or unregistered protocol leads to a
		// NullPointerException at getConstructor.
		assert (handlerClass != null);

		try {
			// The handler class needs a public constructor taking exactly one ClientConfig.
			// getConstructor finds only public constructors.
			Constructor constructor = handlerClass
					.getConstructor(new Class[] { ClientConfig.class });
			result = (ProtocolHandlerBase) constructor
					.newInstance(new Object[] { conf });
		} catch (SecurityException exc) {
			// Reflection failures are only printed. The method then returns null when assertions
			// are disabled.
			exc.printStackTrace();
		} catch (NoSuchMethodException exc) {
			exc.printStackTrace();
		} catch (IllegalArgumentException exc) {
			exc.printStackTrace();
		} catch (InstantiationException exc) {
			exc.printStackTrace();
		} catch (IllegalAccessException exc) {
			exc.printStackTrace();
		} catch (InvocationTargetException exc) {
			exc.printStackTrace();
		}

		assert (result != null);

		return result;
	}

	protected ProtocolHandlerFactory() {
		super();
		// HTTPS and OSCI are registered here. A subclass that registers either again fails the
		// duplicate check in addProtocolHandler.
		this.addProtocolHandler(TransferProtocol.HTTPS,
				HttpsProtocolHandler.class);
		this.addProtocolHandler(TransferProtocol.OSCI,
				OsciProtocolHandler.class);
	}

	/**
	 * Ermöglicht das Hinzufügen einer neuen Protokollart inkl. Handler
	 * 
	 * @param protocol
	 *            Das Protokoll, für das ein neuer Handler ergaenzt werden soll
	 * @param protocolHandlerClass
	 *            Klasse des Handlers für das neue Protokoll
	 */
	protected void addProtocolHandler(final TransferProtocol protocol,
			final Class protocolHandlerClass) {

		// One handler per protocol is allowed, and it must extend ProtocolHandlerBase. Both checks
		// run before the map is changed.
		Contract.verify(this.protocolHandlers.get(protocol) == null,
				"Protokollhandler zu dem Protokoll " + protocol
						+ " existiert bereits");
		Contract.verify(ProtocolHandlerBase.class
				.isAssignableFrom(protocolHandlerClass),
				"Protokollhandler-Klasse ist nicht von ProtocolHandler abgeleitet");

		this.protocolHandlers.put(protocol, protocolHandlerClass);
	}
}
