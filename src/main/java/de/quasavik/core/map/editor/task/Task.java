package de.quasavik.core.map.editor.task;

/**
 * <p>
 * Diese abstrakte Klasse modelliert einen Vorgang, dessen Fortschritt ueber einen
 * {@link ProgressMonitor} angezeigt wird. Unterklassen implementieren
 * {@link #execute(ProgressMonitor)}; gestartet wird der Vorgang mit
 * {@link #execute(ProgressMonitor, boolean)}.
 * </p>
 *
 */
public abstract class Task
{

	// True, wenn der Vorgang abgebrochen wird
	private boolean aborted = false;

	// Wenn eine Ausnahme aufgetreten ist:
	private Throwable throwable = null;

	/**
	 * Wurde die Ausfuehrung des Task per Benutzereingabe abgebrochen?
	 * 
	 * @return true, wenn der Task abgebrochen wurde
	 */
	public boolean isAborted() {
		return aborted;
	}

	/**
	 * Eine allgemeine Ausnahme, die durch den Task geworfen wurde.
	 * 
	 * @return eine Ausnahme ungleich null, wenn solche eine aufgetreten ist
	 */
	public Throwable getThrowable() {
		return throwable;
	}
	
	/**
	 * <p>
	 * F&uuml;hrt den Task mit dem &uuml;bergebenen Monitor durch, bei
	 * <em>background</em> asynchron in einem eigenen Thread.
	 * </p>
	 * <p>
	 * Ist der Task abgebrochen (wurde eine <em>AbortException</em> geworfen),
	 * wird dies als Ereignis durch den Monitor gemeldet. Das Gleiche gilt, wenn
	 * ein anderer Fehler (als Throwable) bei der Ausf&uuml;hrung aufgetreten ist. Der
	 * Throwable-Delegate ist dann ungleich null.
	 * </p>
	 *
	 * @param monitor - Monitor f&uuml;r die Anzeige der Fortschrittswerte
	 * @param background - True, wenn der Task in einem eigenen Thread laufen soll
	 */
	public void execute(final ProgressMonitor monitor, boolean background)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				try
				{
					// finished() runs only if execute returns normally. Every path ends with
					// exactly one finished() or failed() call.
					execute(monitor);
					monitor.finished();
				} catch (AbortException e)
				{
					// An abort is not stored as throwable, so getThrowable() stays null after a
					// cancel.
					aborted = true;
					monitor.failed();
				} catch (Throwable e)
				{
					throwable = e;
					monitor.failed();
				}
			}
		};
		if (background)
		{
			// The thread must start before started(), because a modal dialog's started() blocks
			// until the task calls finished() or failed().
			new Thread(runnable).start();
			monitor.started();
		} else
		{
			// Here the task runs on the calling thread, and aborted and throwable are set once
			// this method returns.
			monitor.started();
			runnable.run();
		}
	}

	/**
	 * Wirft eine {@link AbortException} Exception, wenn der Vorgang abgebrochen wurde.
	 * 
	 * @param monitor Monitor des Vorgangs
	 */
	protected void abortIfCanceled(ProgressMonitor monitor)
	{
		// Tasks call this between their steps. A cancel is noticed only at these checks.
		if (monitor.isCanceled())
		{
			throw new AbortException();
		}
	}

	/**
	 * <p>
	 * F&uuml;hrt den Task durch.
	 * </p>
	 * 
	 * @param monitor - Monitor f&uuml;r die Anzeige der Fortschrittswerte
	 * @throws Exception
	 */
	protected abstract void execute(final ProgressMonitor monitor) throws Exception;
}
