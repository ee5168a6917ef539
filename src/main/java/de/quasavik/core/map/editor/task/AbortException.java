package de.quasavik.core.map.editor.task;

/**
 * Diese Ausnahme wird geworfen, wenn eine Aktion abgebrochen
 * wurde.
 */
public class AbortException
	extends RuntimeException
{

	/**
	 * Erzeuge eine neue Instanz von <code>AbortException</code>.
	 */
	public AbortException()
	{
		// Task.execute catches this type on its own and marks the task aborted.
		super("Aktion abgebrochen.");
	}
}
