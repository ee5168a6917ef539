package de.quasavik.core.map.editor.task;

/**
 * <p>
 * Diese Schnittstelle machen Ereignisse bekannt, die bei der Bearbeitung eines Vorgangs 
 * auftreten. Im Vorgrund eines solchen Vorgangs stehen Aufgaben, deren Fortschritt angezeigt 
 * werden soll. Im Hintergrund nutzt der hier angemeldete Empfänger diese Informationen, um eine 
 * Fortschrittsanzeige gegenüber dem Nutzer darzustellen.
 * </p>
 * 
 */
public interface ProgressMonitor
{

	/**
	 * Liefert true, wenn der Vorgang abgebrochen wurde.
	 * 
	 * @return True, wenn der Vorgang abgebrochen wurde
	 */
	boolean isCanceled();

	/**
	 * Beachte den Start des Vorganges.
	 */
	void started();

	/**
	 * Beachte die Verarbeitung eines Schritts des Vorgangs
	 * 
	 * @param process Kurzbeschreibung des zuletzt abgeschlossenen Schritts
	 */
	void processing(final String process);

	/**
	 * Beachte, dass der Vorgang zu einem bestimmten Teil verarbeitet wurde.
	 * 
	 * @param percent Prozentwert der verarbeiteten Menge
	 */
	void processed(final double percent);

	/**
	 * Beachte den Abschluß des Vorganges
	 */
	void finished();

	/**
	 * Beachte das Scheitern des Vorganges
	 */
	void failed();
}
