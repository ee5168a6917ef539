/*
 * Wizard step with a single text field for entering a DatML/RAW version. Every insert or removal
 * in the field fires a state change, so the wizard re-queries isComplete. That check passes only
 * when the trimmed text is accepted by DatMlRawVersion.isValidPrettyDatMlRawVersion, and
 * getDatMlRawVersion builds its value from that same trimmed text.
 */
package de.quasavik.core.map.editor.wizard;

import de.quasavik.core.resource.util.DatMlRawVersion;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChooseDatMlRawVersionManuallyStep extends AbstractStep {
	
	private JTextField datMlRawVersion;
	
	public ChooseDatMlRawVersionManuallyStep() {
		super(new GridBagLayout());
		
		// changedUpdate reports only attribute changes, which leave the text unchanged, so only
		// inserts and removals need to trigger a re-check.
		DocumentListener documentListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				// do nothing
			}

			public void insertUpdate(DocumentEvent e) {
				fireStateChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				fireStateChanged();
			}
		};
		
		datMlRawVersion = new JTextField();
		datMlRawVersion.getDocument().addDocumentListener(documentListener);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		
		add(new JLabel("DatML/RAW-Version:"), gbc);
		
		// The label sits in column 0. The field takes column 1 with a 5-pixel left gap and all
		// extra width, so it stretches horizontally.
		gbc.gridx++;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.insets.left = 5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		add(datMlRawVersion, gbc);
	}

	public String getInfo() {
		return "Geben Sie bitte die gewünschte DatML/RAW-Version im Format ##.## ein (z.B. 2.0 oder 2.1).";
	}

	public String getTitle() {
		return "DatML/RAW-Version auswählen";
	}

	public boolean isComplete() {
		boolean complete = false;
		String version = this.getDatMlRawVersionString();
		if (DatMlRawVersion.isValidPrettyDatMlRawVersion(version)) {
			complete = true;
		}
		return complete;
	}

	private String getDatMlRawVersionString() {
		return datMlRawVersion.getText().trim();
	}
	
	/**
	 * A new DatMlRawVersion is built on each call from the trimmed text, the same string that
	 * isComplete validates.
	 */
	public DatMlRawVersion getDatMlRawVersion() {
		return new DatMlRawVersion(this.getDatMlRawVersionString());
	}

}
