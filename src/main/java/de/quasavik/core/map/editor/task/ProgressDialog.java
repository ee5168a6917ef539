package de.quasavik.core.map.editor.task;

import de.quasavik.core.map.editor.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Diese Klasse implementiert ein Dialogfenster, das den Fortschritt einer
 * Aktion ("Task") anzeigt.
 * </p>
 * 
 */

public class ProgressDialog
	extends JDialog
	implements ProgressMonitor
{

	// Label zum Anzeigen der Haupt-Aufgabe
	private JLabel taskTitleBar;

	// Label zum Anzeigen der Unter-Aufgabe
	private JLabel subTaskTitleBar;

	// Fortschrittsbalken
	private JProgressBar progressBar;

	// True wenn die Aktion abgebrochen wurde.
	private volatile boolean canceled;

	/**
	 * Erzeuge eine neue Instanz von <code>ProgressDialog</code>.
	 * 
	 * @param parent Dialogfenster, das diesen Dialog besitzen soll
	 * @param taskTitle Bezeichnung des Vorgangs
	 * @param userCanCancel True, wenn der Nutzer den Vorgang abbrechen kann
	 */
	public ProgressDialog(Dialog parent, String taskTitle, boolean userCanCancel)
	{
		// Modal, so setVisible(true) in started() blocks the calling thread until finished() or
		// failed() hides the dialog.
		super(parent, "Fortschrittsanzeige", true);
		initUI(taskTitle, userCanCancel);
	}

	/**
	 * Erzeuge eine neue Instanz von <code>ProgressDialog</code>.
	 * 
	 * @param parent Fenster, das diesen Dialog besitzen soll
	 * @param taskTitle Bezeichnung des Vorgangs
	 * @param userCanCancel True, wenn der Nutzer den Vorgang abbrechen kann
	 */
	public ProgressDialog(Frame parent, String taskTitle, boolean userCanCancel)
	{
		super(parent, "Fortschrittsanzeige", true);
		initUI(taskTitle, userCanCancel);
	}

	// Erzeuge die Komponenten dieses Dialogs
	private void initUI(String taskTitle, boolean userCanCancel)
	{
		canceled = false;
		taskTitleBar = new JLabel(taskTitle);
		taskTitleBar.setFont(taskTitleBar.getFont().deriveFont(Font.BOLD));
		// A single space keeps the label at text height, so the layout does not jump when the
		// first step text arrives.
		subTaskTitleBar = new JLabel(" ");

		// Obere Leiste
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBackground(Color.white);
		topPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.controlShadow));
		JPanel infoPanel = new JPanel(new BorderLayout(5, 5));
		infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		infoPanel.setOpaque(false);
		infoPanel.add(taskTitleBar, BorderLayout.NORTH);
		infoPanel.add(subTaskTitleBar, BorderLayout.CENTER);
		topPanel.add(infoPanel, BorderLayout.CENTER);
		topPanel.add(new JLabel(IconFactory.getIcon("banner.png")), BorderLayout.EAST);
		getContentPane().add(topPanel, BorderLayout.NORTH);

		// Mittleres Panel
		progressBar = new JProgressBar();
		// Stays indeterminate until the first processed() call switches it to a value from 0 to
		// 100.
		progressBar.setIndeterminate(true);
		progressBar.setMaximum(100);
		progressBar.setPreferredSize(new Dimension(400, 15));

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPanel.add(progressBar, BorderLayout.CENTER);
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		// Falls Benutzer abbrechen darf, zeige Knopf
		if (userCanCancel)
		{
			final JButton button = new JButton("Abbrechen");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Disabled after the first click. Cancelling only sets a flag, which the task
					// must poll.
					button.setEnabled(false);
					cancel();
				}
			});
			JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5));
			buttonPanel.add(button);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			enableEvents(201L);
		}

		// Aussehen/Verhalten des Fensters festlegen
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		pack();
		// null centres the dialog on the screen, not on the owner.
		setLocationRelativeTo(null);
	}

	// Markiere das Abbrechen des Vorgangs:
	private void cancel()
	{
		canceled = true;
	}

	/**
	 * Liefert true, wenn der Vorgang abgebrochen wurde.
	 * 
	 * @return True, wenn der Vorgang abgebrochen wurde
	 */
	public boolean isCanceled()
	{
		// Polled by Task.abortIfCanceled. The dialog itself never stops the task.
		return canceled;
	}

	/**
	 * Beachte den Start des Vorganges.
	 */
	public void started()
	{
		setVisible(true);
	}

	/**
	 * Beachte die Verarbeitung eines Schritts des Vorgangs
	 * 
	 * @param process Kurzbeschreibung des zuletzt abgeschlossenen Schritts
	 */
	public void processing(final String process)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				subTaskTitleBar.setText(process);
			}
		};
		// Usually called from the task thread. Swing components must be changed on the event
		// thread, so the update is queued there.
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeLater(runnable);
			} catch (Exception e)
			{
			}
		} else
		{
			runnable.run();
		}
	}

	/**
	 * Beachte, dass der Vorgang zu einem bestimmten Teil verarbeitet wurde.
	 * 
	 * @param percent Prozentwert der verarbeiteten Menge
	 */
	public void processed(final double percent)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				if (progressBar.isIndeterminate())
				{
					progressBar.setIndeterminate(false);
				}
				// Expects a fraction: 0.42 gives 42 on the 0 to 100 bar, and finished() passes 1.0
				// for 100. The bar's model clamps values outside its range.
				progressBar.setValue((int) Math.round(percent * 100));
			}
		};
		if (!SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeLater(runnable);
			} catch (Exception e)
			{
			}
		} else
		{
			runnable.run();
		}
	}

	/**
	 * Beachte den Abschluß des Vorganges
	 */
	public void finished()
	{
		// The final update is queued on the event thread. The short pause lets it paint at 100
		// before the dialog disappears.
		processed(1.0);
		try
		{
			Thread.sleep(200);
		} catch (InterruptedException e)
		{
		}
		Thread.yield();
		// Hiding the modal dialog returns control to the thread blocked in started().
		hideLater();
	}

	/**
	 * Beachte das Scheitern des Vorganges
	 */
	public void failed()
	{
		hideLater();
	}

	/**
	 * Hides the dialog on the event thread. A task that ends before started() has shown the modal
	 * dialog thus still closes it once it is shown.
	 */
	private void hideLater()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setVisible(false);
			}
		});
	}

	protected void processWindowEvent(WindowEvent evt)
	{
		// A title-bar close acts like the cancel button, even when no cancel button is shown.
		if (evt.getID() == WindowEvent.WINDOW_CLOSING)
		{
			cancel();
		}
	}

}
