/*
 * Shows a modal info dialog with the logo, the application name, the vendor, the program version
 * with its build date, and the running Java version and vendor. The dialog is built on the first
 * call and cached in a static field, so later calls only show it again. The close button and
 * Escape both hide it instead of disposing it, which keeps the instance available for reuse.
 */
package de.quasavik.core.map.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

/**
 * Info-über-das-Programm-Dialog
 */
public class AboutDialog {

	/**
	 * Kept across calls, so the parent frame passed on the first call stays the owner.
	 */
	private static JDialog dialog = null;

	public static void showInfo(Frame parent) {
		if(dialog==null) {
			dialog = new JDialog(parent, "Info", true);

			dialog.getContentPane().setLayout(new GridBagLayout());
			dialog.getContentPane().setBackground(Color.white);
			((JComponent)dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(50,50,50,50));

			// One constraints object is reused for every row: gridy moves down each time, captions
			// sit right-aligned in column 0, values sit left-aligned in column 1, and gridwidth 2
			// spans both columns for the logo, the title and the button.
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;gbc.gridy = 0;
			gbc.gridwidth = 2;
			dialog.getContentPane().add(new JLabel(IconFactory.getIcon("logo.gif")),gbc);

			gbc.gridy++;
			gbc.insets.top = 5;
			JLabel label = new JLabel(MappingEditor.APPLICATION_NAME);
			// The title is bold and two points larger than the label's default font.
			label.setFont(label.getFont().deriveFont(Font.BOLD).deriveFont(label.getFont().getSize2D()+2f));
			dialog.getContentPane().add(label,gbc);

			gbc.gridy++;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.EAST;
			// Insets carry over between rows: 20 above the vendor row, then 10 set here for the
			// version row and kept for the Java row, and 30 above the button.
			gbc.insets.top = 20;
			label = new JLabel("Hersteller:  ");
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			dialog.getContentPane().add(label,gbc);
			gbc.gridx++;
			gbc.anchor = GridBagConstraints.WEST;
			dialog.getContentPane().add(new JLabel(MappingEditor.VENDOR),gbc);

			gbc.gridy++;
			gbc.gridx = 0;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets.top = 10;
			label = new JLabel("Programmversion:  ");
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			dialog.getContentPane().add(label,gbc);
			gbc.gridx++;
			gbc.anchor = GridBagConstraints.WEST;
			dialog.getContentPane().add(new JLabel(MappingEditor.VERSION+" ("+MappingEditor.BUILD_DATE+")"),gbc);

			gbc.gridy++;
			gbc.gridx = 0;
			gbc.anchor = GridBagConstraints.EAST;
			label = new JLabel("Java-Version:  ");
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			dialog.getContentPane().add(label,gbc);
			gbc.gridx++;
			gbc.anchor = GridBagConstraints.WEST;
			dialog.getContentPane().add(new JLabel(System.getProperty("java.version")+" ("+System.getProperty("java.vendor")+")"),gbc);

			gbc.gridy++;
			gbc.gridx = 0;
			gbc.gridwidth = 2;
			gbc.insets.top = 30;
			gbc.anchor = GridBagConstraints.CENTER;
			JButton close = new JButton("Schlie\u00dfen");
			close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.setVisible(false);
				}
			});
			dialog.getContentPane().add(close,gbc);

			dialog.pack();
			// Passing null centres the dialog on the screen rather than over the parent.
			dialog.setLocationRelativeTo(null);
			// Escape hides the dialog whenever any component in its window has focus.
			dialog.getRootPane().registerKeyboardAction(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.setVisible(false);
				}
			},KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		// Because the dialog is modal, this call blocks until the dialog is hidden.
		dialog.setVisible(true);
	}

}
