/*
 * Modal dialog that shows HTML read-only and lets the user save it to a file. Its size and screen
 * position are read from PropertiesIfc on construction and written back when a visible dialog is
 * hidden, so the next instance reopens where the last one closed. setHtml must supply the text
 * before each showing, because hiding discards it. The file chooser is created on the first save
 * and starts in the directory of the last saved file, whose path is also kept in the properties.
 */
package de.quasavik.core.map.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class PreviewDialog extends JDialog {

	/**
	 * These keys link the constructor, setVisible and save; renaming them loses values stored
	 * earlier.
	 */
	private final static String PROP_LAST_FILE = new String("editor.previewDialog.lastHtmlFile");
	private final static String PROP_WIDTH = new String("editor.previewDialog.width");
	private final static String PROP_HEIGHT = new String("editor.previewDialog.height");
	private final static String PROP_LEFT = new String("editor.previewDialog.left");
	private final static String PROP_TOP = new String("editor.previewDialog.top");
	
	
	/** Der HTML-Quelltext. */
	private String html;
	
	/** Die Komponente zum Anzeigen des HTML-Quelltextes */
	private JEditorPane content;
	
	/** Der Button zum Schließen des Dialoges */
	private JButton close;
	
	private JFileChooser fileChooser;
	
	private PropertiesIfc properties;
	
	/**
	 * properties is required because the geometry and the last file path live there; null is
	 * rejected immediately.
	 */
	public PreviewDialog(Frame parent, PropertiesIfc properties) {
		super(parent, "Tabellenvorschau", true);

		if (properties == null) {
			throw new IllegalArgumentException("properties ist erforderlich");
		}
		this.properties = properties;
		
		// create window content
		content = new JEditorPane() {
			// The empty override ignores requests to scroll a region of the pane into view.
			public void scrollRectToVisible (Rectangle aRect) {
			}
		};
		content.setEditable(false);
		content.setFocusable(false);
		content.setContentType("text/html");
		JScrollPane scrollPane = new JScrollPane(content); 
		scrollPane.getViewport().setBackground(Color.white);
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// First grid row: the scroll pane fills all space in both directions.
		gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.gridx = 0; gbc.gridy = 0; gbc.anchor = GridBagConstraints.CENTER; gbc.fill = GridBagConstraints.BOTH;
		panel.add(scrollPane, gbc);
		
		// Second grid row: the button bar keeps its height and gets 10 pixels of space above and
		// below.
		gbc.weighty = 0.0; gbc.gridy = 1; gbc.anchor = GridBagConstraints.CENTER; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets.top = 10; gbc.insets.bottom = 10; 
		panel.add(createButtonComponent(), gbc);
		
		getContentPane().add(panel, BorderLayout.CENTER);
		
		// Enter triggers the close button. close is only assigned inside createButtonComponent, so
		// that call must come before this line.
		getRootPane().setDefaultButton(close);

		int width;
		try {
			// Missing keys fall back to 800 by 400 at position 0,0. A stored value that is not an
			// integer also falls back; for example, a width of "abc" gives 800.
			width = Integer.parseInt(this.properties.getProperty(PROP_WIDTH, "800"));
		}
		catch (NumberFormatException e) {
			width = 800;
		}
		
		int height;
		try {
			height = Integer.parseInt(this.properties.getProperty(PROP_HEIGHT, "400"));
		}
		catch (NumberFormatException e) {
			height = 400;
		}
		
		int left;
		try {
			left = Integer.parseInt(this.properties.getProperty(PROP_LEFT, "0"));
		}
		catch (NumberFormatException e) {
			left = 0;
		}
		
		int top;
		try {
			top = Integer.parseInt(this.properties.getProperty(PROP_TOP, "0"));
		}
		catch (NumberFormatException e) {
			top = 0;
		}
		
		setLocation(left, top);
		setSize(width, height);
	}

	public void setVisible(boolean visible) {
		// Geometry is saved only on the change from visible to hidden, so repeated hide calls
		// don't overwrite it. The HTML is dropped at the same moment.
		if (!visible && isVisible()) {
			properties.setProperty(PROP_WIDTH, String.valueOf(getWidth()));
			properties.setProperty(PROP_HEIGHT, String.valueOf(getHeight()));
			properties.setProperty(PROP_LEFT, String.valueOf(getX()));
			properties.setProperty(PROP_TOP, String.valueOf(getY()));
			
			html = null;
			content.setText("");
		}
		// Because the dialog is modal, showing it blocks the caller until it is hidden again.
		super.setVisible(visible);
	}

	private Component createButtonComponent() {
		JButton save = new JButton("Speichern ...");
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		
		close = new JButton("Schließen");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// The two buttons sit side by side at their natural size, with 10 pixels on the outer left
		// and between them.
		gbc.gridx = 0; gbc.gridy = 0; gbc.anchor = GridBagConstraints.CENTER; gbc.fill = GridBagConstraints.NONE; gbc.insets.left = 10; gbc.insets.right = 10;
		panel.add(save, gbc);
		gbc.gridx = 1; gbc.insets.left = 0;
		panel.add(close, gbc);
		
		return panel;
	}
	
	/**
	 * Setzt den HTML-Quelltext und zeigt ihn an
	 * 
	 * @param html Der HTML-Quelltext
	 */
	public void setHtml(String html) {
		// The text is also kept in a field because save writes this string, not the pane's
		// rendered content.
		this.html = html;
		content.setText(this.html);
	}
	
	/**
	 * Schließt den Dialog
	 */
	private void close() {
		setVisible(false);
	}

	/**
	 * Speichert den HTML-Quelltext in eine Datei.
	 */
	private void save() {
		
		// The chooser is created once per dialog and reused, so it remembers the folder between
		// saves.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setFileFilter(new FileFilter() {
				public boolean accept(File f) {
					// Directories stay listed for navigation, while files appear only with an
					// ".html" ending, compared case-insensitively. The chosen name is not given an
					// extension.
					return f != null && (f.isDirectory() || (f.isFile() && f.getName().toLowerCase().endsWith(".html")));
				}
				
				public String getDescription() {
					return "HTML-Dateien (*.html)";
				}
			});
			String lastHtmlFilePath = properties.getProperty(PROP_LAST_FILE);
			// Only the parent directory of the last file is used. If that directory no longer
			// exists, the chooser keeps its default directory.
			if (lastHtmlFilePath != null && lastHtmlFilePath.trim().length() > 0) {
				File file = new File(lastHtmlFilePath);
				File directory = file.getParentFile();
				if (directory != null && directory.isDirectory()) {
					fileChooser.setCurrentDirectory(directory);
					fileChooser.revalidate();
				}
			}
		}

		int rc = fileChooser.showSaveDialog(this);
		if (rc == JFileChooser.APPROVE_OPTION) {
			
			File selectedFile = fileChooser.getSelectedFile();
			// The path is stored with forward slashes and before the overwrite question, so
			// declining the overwrite still updates it.
			String filePath = selectedFile.getAbsolutePath().replace('\\', '/');
			properties.setProperty(PROP_LAST_FILE, filePath);
			
			boolean shouldSave = true;
			if (selectedFile.exists()) {
				rc = JOptionPane.showConfirmDialog(this, new StringBuilder().append("Die Datei \"").append(selectedFile.getAbsolutePath()).append("\" existiert bereits.\n").append("Soll die Datei überschrieben werden?").toString(), "Achtung", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
				// Only Yes writes the file; No, Cancel or closing the question skip saving.
				shouldSave = (rc == JOptionPane.YES_OPTION);
			}
			if (shouldSave) {
				try {
					save(selectedFile);
					JOptionPane.showMessageDialog(this, "Die Vorschau wurde erfolgreich gespeichert.", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
				}
				catch (Throwable e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, "Beim Speichern ist ein Fehler aufgetreten:\n" + e.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	
	/**
	 * Speichert den HTML-Quelltext in eine Datei.
	 * 
	 * @param file Die Datei, in die die HTML-Datei geschrieben werden soll
	 * 
	 * @throws IOException Wenn beim Speichern in die Datei ein Fehler auftritt
	 */
	private void save(File file) throws IOException {
		
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
			
			// The writer uses the platform default encoding. Closing it flushes the buffer and
			// closes fOut as well.
			Writer writer = new BufferedWriter(new OutputStreamWriter(fOut));
			writer.write(html);
			writer.close();
			// Clearing fOut after a successful close stops the finally block from closing it a
			// second time. If writing fails, finally closes the stream and swallows errors from
			// that close so the original exception propagates.
			fOut = null;
		}
		finally {
			if (fOut != null) {
				try { fOut.close(); } catch (Exception e) { }
			}
		}
	}
}
