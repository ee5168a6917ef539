/*
 * Specializes MappingEditorTool for a Mapping checked against a MetaErhebungsbeschreibung.
 * createLeftGUI builds a detail panel with an optional name field and a help-feature combo box
 * above the tree table. doActivate then fills those controls from the mapping and attaches
 * listeners, and it uses the combo box without a null check, so the GUI must exist by then; close
 * detaches the listeners again. Mapping and survey definition can be replaced only before
 * activation. Changing the help-feature setting or recomputing positions rewrites positions
 * through BindingHelper, clears the undo stacks and marks the tool dirty; doSave writes the
 * mapping with MappingGenerator.
 */
package de.quasavik.core.map.editor;

import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.MappingCheck;
import de.quasavik.core.map.MappingCheckResult;
import de.quasavik.core.map.MappingGenerator;
import de.quasavik.core.map.editor.util.BindedElementProvider;
import de.quasavik.core.map.editor.util.MappingHtmlPreviewCreator;
import de.quasavik.core.map.editor.util.SDFBindedElementProvider;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.HelpFeatureConfigValue;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SDFMappingEditorTool extends MappingEditorTool {

	static {
		// Popup-Menüs verbrauchen das Ereignis beim Schließen nicht
		UIManager.put("PopupMenu.consumeEventOnClose", Boolean.FALSE);
	}

	private Mapping mapping;

	private MetaErhebungsbeschreibung surveyDefinition;

	/**
	 * Decides whether createLeftGUI adds the name label and field; when false, customName stays
	 * null and every use checks for that.
	 */
	private boolean withCustomName;

	private JTextField customName;

	private JComboBox helpFeatureConfig;

	/**
	 * Both listeners are kept in fields so close can remove them and changeHelpFeatureConfig can
	 * detach the combo listener for a moment.
	 */
	private DocumentListener documentListener;

	private ActionListener helpFeatureListener;

	/**
	 * @param undoSupport
	 *            optional Komponente für Undo/Redo
	 * @param dirtyFlag
	 *            true, wenn das Mapping bereits an dieser Stelle geändert ist
	 * @param properties
	 *            Konfiguration
	 * @param mapping
	 *            aktuelles Mapping
	 * @param surveyDefinition
	 *            Erhebungsbeschreibung
	 * @param withCustomName Wenn true, so editierbarer Name des Mappings in GUI
	 */
	public SDFMappingEditorTool(UndoSupport undoSupport, boolean dirtyFlag, PropertiesIfc properties, Mapping mapping, MetaErhebungsbeschreibung surveyDefinition,
			boolean withCustomName) {
		super(undoSupport, dirtyFlag, properties);

		this.mapping = mapping;
		this.surveyDefinition = surveyDefinition;
		this.withCustomName = withCustomName;
	}

	public Mapping getMapping() {
		return mapping;
	}

	/**
	 * Allowed only before activation; afterwards it throws IllegalStateException, as does
	 * setErhebungsbeschreibung.
	 */
	public void setMapping(Mapping mapping) {
		if (activated()) {
			throw new IllegalStateException("Das Werkzeug wurde bereits aktiviert.");
		}
		this.mapping = mapping;
	}

	public void setErhebungsbeschreibung(MetaErhebungsbeschreibung surveyDefinition) {
		if (activated()) {
			throw new IllegalStateException("Das Werkzeug wurde bereits aktiviert.");
		}
		this.surveyDefinition = surveyDefinition;
	}

	public MetaErhebungsbeschreibung getErhebungsbeschreibung() {
		return surveyDefinition;
	}

	protected void doActivate() {
		if (customName != null) {
			customName.setText(mapping.getCustomName());
		}
		// The initial selection is set before the listener is attached, so loading the value does
		// not open the repositioning dialog in changeHelpFeatureConfig.
		helpFeatureConfig.setSelectedItem(mapping.getHelpFeatureConfig());

		helpFeatureListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HelpFeatureConfigValue newValue = (HelpFeatureConfigValue) helpFeatureConfig.getSelectedItem();
				changeHelpFeatureConfig(newValue);
			}
		};
		helpFeatureConfig.addActionListener(helpFeatureListener);

		// Any insert or removal in the name field marks the tool dirty, and attribute-only changes
		// are ignored. The text itself reaches the mapping only in commitChangesToMapping.
		documentListener = new DocumentListener() {

			public void removeUpdate(DocumentEvent event) {
				setDirtyFlag(true);
			}

			public void insertUpdate(DocumentEvent event) {
				setDirtyFlag(true);
			}

			public void changedUpdate(DocumentEvent event) {
			}

		};
		// Attached after the text was set, so loading the name does not mark the tool dirty.
		if (customName != null) {
			customName.getDocument().addDocumentListener(documentListener);
		}
	}

	protected MappingCheckResult doCheck() {
		MappingCheck mappingCheck = new MappingCheck();
		return mappingCheck.check(mapping, surveyDefinition);
	}

	protected MappingTreeTableModel createTreeTableModel() {
		// Without an UndoSupport the model gets null edit support and posts no undoable edits.
		return new SDFMappingTreeTableModel(this, mapping, (undoSupport != null ? undoSupport.getUndoableEditSupport() : null));
	}

	protected JComponent createLeftGUI() {
		JScrollPane scrollPane = new JScrollPane(treeTable);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.getViewport().setBackground(treeTable.getBackground());

		JPanel mappingDetailPanel = new JPanel(new GridBagLayout());
		// A one-pixel bottom line in the shadow colour separates the panel from the table, with
		// padding 8, 8, 10 and 8.
		mappingDetailPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.controlShadow), BorderFactory
				.createEmptyBorder(8, 8, 10, 8)));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;

		// Label
		if (withCustomName) {
			mappingDetailPanel.add(new JLabel("Name:"), gbc);
			gbc.gridy++;
			gbc.insets.top = 5;
		}
		mappingDetailPanel.add(new JLabel("Hilfsmerkmale:"), gbc);

		// Input
		gbc.gridx++;
		// Inputs go in column 1 starting again at row 0, stretched horizontally with a 5-pixel gap
		// to the labels.
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.left = 5;
		gbc.insets.top = 0;
		if (withCustomName) {
			customName = new JTextField();
			mappingDetailPanel.add(customName, gbc);
			gbc.gridy++;
			gbc.insets.top = 5;
		}
		helpFeatureConfig = new JComboBox(HelpFeatureConfigValue.getAllValues());
		mappingDetailPanel.add(helpFeatureConfig, gbc);

		JPanel dataPanel = new JPanel(new BorderLayout());
		dataPanel.add(mappingDetailPanel, BorderLayout.NORTH);
		dataPanel.add(scrollPane, BorderLayout.CENTER);

		return dataPanel;
	}

	public boolean commitChangesToMapping() {
		// The name is copied even when the superclass reports failure, and that result is returned
		// unchanged.
		boolean ok = super.commitChangesToMapping();
		if (customName != null) {
			mapping.setCustomName(customName.getText());
		}
		return ok;
	}
	
	protected void doSave(OutputStream out) throws IOException {
		MappingGenerator generator = new MappingGenerator();
		generator.generate(mapping, out);
		// The stream is closed here, so callers get it back closed.
		out.close();
	}

	public void close() {
		super.close();
		// Null checks cover a tool closed without a name field or before doActivate created the
		// listeners.
		if (customName != null && documentListener != null) {
			customName.getDocument().removeDocumentListener(documentListener);
		}
		if (helpFeatureConfig != null && helpFeatureListener != null) {
			helpFeatureConfig.removeActionListener(helpFeatureListener);
		}
	}

	// -------- Tabellenmenü --------

	protected JPopupMenu createTablePopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(getExpandAction());
		popupMenu.add(getCollapseAction());
		popupMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
		popupMenu.add(getExpandAllAction());
		popupMenu.add(getCollapseAllAction());
		popupMenu.add(new JSeparator(SwingConstants.HORIZONTAL));
		popupMenu.add(getComputeStandardPositionsAction());
		popupMenu.add(getShowTablePreviewAction());
		return popupMenu;
	}

	protected String getTablePreview() {
		StringWriter writer = new StringWriter();
		MappingHtmlPreviewCreator creator = new MappingHtmlPreviewCreator(writer, mapping);
		creator.run();
		try {
			// StringWriter.close declares IOException, which is rethrown unchecked.
			writer.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	protected void computeStandardPositions() {
		int rc = JOptionPane.showConfirmDialog(getGUI(),
				"Die Feldpositionen werden neu berechnet.\n" + "Hierbei werden die aktuellen Positionsangaben überschrieben!\n"
						+ "Sollen die Feldpositionen jetzt neu berechnet werden?", "Standardpositionen neu berechnen?", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		// Only Yes recalculates; No or closing the dialog leaves the positions untouched.
		if (rc == JOptionPane.YES_OPTION) {
			BindingHelper.computePositions(mapping);
			if (undoSupport != null) {
				// Positions were rewritten without an undoable edit, so the existing undo and redo
				// history is discarded.
				undoSupport.clearUndoStacks();
			}
			treeTable.repaint();
			setDirtyFlag(true);
			updateInfo();
		}
	}

	/**
	 * Runs when the combo selection changes and does nothing if the value equals the mapping's
	 * current one. Yes stores the value and recomputes all positions; No stores it and, only when
	 * the new value is the default, clears the help-feature positions; Cancel or closing the
	 * dialog changes nothing.
	 */
	private void changeHelpFeatureConfig(HelpFeatureConfigValue newValue) {
		HelpFeatureConfigValue currentValue = mapping.getHelpFeatureConfig();
		if (!newValue.equals(currentValue)) {
			boolean cancel = false;
			int rc = JOptionPane
					.showConfirmDialog(
							getGUI(),
							"Die Feldpositionen müssen neu berechnet werden.\n"
									+ "Klicken Sie auf \"Ja\", um die Feldpositionen neu zu berechnen, und die aktuellen Positionsangaben zu überschreiben.\n"
									+ "Klicken Sie auf \"Nein\", um die aktuellen Feldpositionen beizubehalten.\n"
									+ "Klicken Sie auf \"Abbrechen\", um den Vorgang abzubrechen.\n", "Positionen neu berechnen?",
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (rc == JOptionPane.YES_OPTION) {
				mapping.setHelpFeatureConfig(newValue);
				BindingHelper.computePositions(mapping);
			} else {
				if (rc == JOptionPane.NO_OPTION) {
					mapping.setHelpFeatureConfig(newValue);
					if (newValue.isDefaultValue()) {
						BindingHelper.clearHelpFeaturePositions(mapping);
					}
				} else {
					cancel = true;
				}
			}
			if (!cancel) {
				if (undoSupport != null) {
					undoSupport.clearUndoStacks();
				}
				treeTable.repaint();
				setDirtyFlag(true);
			} else {
				// The old selection is restored with the listener detached so that setSelectedItem
				// does not call this method again, and the finally block reattaches it even if
				// that call throws.
				helpFeatureConfig.removeActionListener(helpFeatureListener);
				try {
					helpFeatureConfig.setSelectedItem(currentValue);
				} finally {
					helpFeatureConfig.addActionListener(helpFeatureListener);
				}
			}
		}
	}

	protected BindedElementProvider createBindedElementProvider() {
		// Element provider backed by the survey definition given at construction or through
		// setErhebungsbeschreibung.
		return new SDFBindedElementProvider(surveyDefinition);
	}
}
