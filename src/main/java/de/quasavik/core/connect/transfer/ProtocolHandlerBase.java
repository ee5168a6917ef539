/*
 * Abstract base for transfer protocol handlers: it holds the client configuration and transfer
 * protocol, declares one send operation per request type that subclasses implement, and keeps a
 * list of status listeners. ProtocolHandlerFactory creates subclasses reflectively through a
 * constructor taking only a ClientConfig, so each subclass must offer one and pass its own
 * protocol up to this constructor. Subclasses report progress by calling notifyListeners, which
 * forwards each event to the listeners registered through addStatusListener.
 */
package de.quasavik.core.connect.transfer;

import de.quasavik.core.connect.CheckDeliveryRequest;
import de.quasavik.core.connect.ClientAuthenticator;
import de.quasavik.core.connect.ClientStatusEvent;
import de.quasavik.core.connect.ClientStatusListener;
import de.quasavik.core.connect.DataDelivery;
import de.quasavik.core.connect.GetCommonResourceRequest;
import de.quasavik.core.connect.GetSurveyResourceRequest;
import de.quasavik.core.connect.GetSurveysRequest;
import de.quasavik.core.connect.PingRequest;
import de.quasavik.core.connect.ProtocolRequest;
import de.quasavik.core.connect.ResponseToCheckDeliveryRequest;
import de.quasavik.core.connect.ResponseToDataDelivery;
import de.quasavik.core.connect.ResponseToGetCommonResourceRequest;
import de.quasavik.core.connect.ResponseToGetResourceRequest;
import de.quasavik.core.connect.ResponseToGetSurveysRequest;
import de.quasavik.core.connect.ResponseToPingRequest;
import de.quasavik.core.connect.ResponseToProtocolRequest;
import de.quasavik.core.connect.ServerAddress;
import de.quasavik.core.connect.TransferProtocol;
import de.quasavik.core.connect.TransferProtocolException;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.Contract;

import java.util.Vector;

/**
 * Die Klasse ist abstract
 *
 */
public abstract class ProtocolHandlerBase {

	private ClientConfig config = null;
	private ClientAuthenticator authenticator = null;
	private TransferProtocol protocol = null;

	/**
	 * Vector permits duplicates, so a listener added twice is notified twice per event, and
	 * removeStatusListener removes only one occurrence.
	 */
	private Vector statusListeners = new Vector();

	/**
	 * @param config
	 *          Diese Konfiguration wird später in der Methode
	 *          <em>send</em> verwendet.
	 * @param protocol
	 */
	public ProtocolHandlerBase(ClientConfig config, TransferProtocol protocol) {
		super();

		// Both arguments are checked before either field is assigned; as the fields are private
		// and set only here, getConfig and getTransferProtocol never return null.
		Contract.verify(config != null, "Keine Konfiguration angegeben");
		Contract.verify(protocol != null, "Kein Transferprotokoll angegeben");

		this.config = config;
		this.protocol = protocol;
	}

	/**
	 * Each overload pairs a request type with its response type; all but the ping variant also
	 * receive the caller's authenticator.
	 */
	public abstract ResponseToDataDelivery send(
			ClientAuthenticator authenticator, DataDelivery request,
			ServerAddress server) throws TransferProtocolException;

	public abstract ResponseToProtocolRequest send(
			ClientAuthenticator authenticator, ProtocolRequest request,
			ServerAddress server) throws TransferProtocolException;

	public abstract ResponseToGetSurveysRequest send(
			ClientAuthenticator authenticator, GetSurveysRequest getSurveysRequest,
			ServerAddress server) throws TransferProtocolException;

	public abstract ResponseToGetResourceRequest send(
			ClientAuthenticator authenticator,
			GetSurveyResourceRequest getSurveyResourceRequest, ServerAddress server)
			throws TransferProtocolException;

	public abstract ResponseToCheckDeliveryRequest send(
			ClientAuthenticator authenticator,
			CheckDeliveryRequest checkDeliveryRequest, ServerAddress server)
			throws TransferProtocolException;

	public abstract ResponseToGetCommonResourceRequest send(
			ClientAuthenticator authenticator,
			GetCommonResourceRequest getCommonResourceRequest, ServerAddress server)
			throws TransferProtocolException;

	public abstract ResponseToPingRequest send(PingRequest pingRequest,
			ServerAddress server) throws TransferProtocolException;

	public ClientConfig getConfig() {
		return config;
	}

	public TransferProtocol getTransferProtocol() {
		return protocol;
	}

	/**
	 * Fügt einen ClientStatusListener hinzu
	 *
	 * @param listener
	 *          Der hinzuzufügende Listener
	 */
	public void addStatusListener(final ClientStatusListener listener) {
		// Rejecting null here means notifyListeners never calls statusChanged on a null entry.
		Contract.verify(listener != null, "Kein Listener angegeben");
		this.statusListeners.add(listener);
	}

	/**
	 * Entfernt einen ClientStatusListener
	 *
	 * @param listener
	 *          der zu entfernende Listener
	 */
	public void removeStatusListener(final ClientStatusListener listener) {
		Contract.verify(listener != null, "Kein Listener angegeben");
		this.statusListeners.remove(listener);
	}

	/**
	 * Liefert alle vorhandenen StatusListener
	 *
	 * @return Array aller ClientStatusListener
	 */
	public ClientStatusListener[] getStatusListeners() {
		// Returns a new array, so callers and notifyListeners iterate over a snapshot that later
		// add or remove calls do not change.
		return (ClientStatusListener[]) this.statusListeners
				.toArray(new ClientStatusListener[0]);
	}

	/**
	 * Informiert alle gebundenen Listener darüber, dass es eine Statusmeldung gibt
	 *
	 * @param event
	 *          Das Ereignis, ueber das informiert werden soll
	 */
	public void notifyListeners(ClientStatusEvent event) {
		// Working on the snapshot lets a listener register or unregister listeners from inside
		// statusChanged without disturbing this loop; listeners are called in registration order,
		// and an exception thrown by one skips the rest.
		ClientStatusListener[] listeners = getStatusListeners();
		for (int idx = 0; idx < listeners.length; ++idx) {
			listeners[idx].statusChanged(event);
		}
	}
}
