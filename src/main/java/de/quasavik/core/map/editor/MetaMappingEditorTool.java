/*
 * Specialises the generic mapping editor for a MetaMapping that is checked against a
 * MetaSDFMetabeschreibung. It adds a name field above the tree table and supplies the matching
 * tree table model, check, HTML preview, save generator and element provider. The name field is
 * built in createLeftGUI, filled and watched in doActivate, copied into the mapping in
 * commitChangesToMapping and unhooked in close. createLeftGUI must therefore run before
 * doActivate. Typing in the name field only sets the dirty flag; the mapping's custom name changes
 * only on commit.
 */
package de.quasavik.core.map.editor;

import de.quasavik.core.map.MappingCheckResult;
import de.quasavik.core.map.MetaMappingCheck;
import de.quasavik.core.map.MetaMappingGenerator;
import de.quasavik.core.map.editor.util.BindedElementProvider;
import de.quasavik.core.map.editor.util.MetaMappingHtmlPreviewCreator;
import de.quasavik.core.map.editor.util.SDFMetaBindedElementProvider;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.MetaMapping;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Editor für ein Metadaten-Mapping.
 */
public class MetaMappingEditorTool extends MappingEditorTool {

	/**
	 * Die Metabeschreibung
	 */
	private MetaSDFMetabeschreibung metaBeschreibung;
	
	/**
	 * Das Mapping
	 */
	private MetaMapping mapping;
	
	/**
	 * Das Eingabefeld für den Namen des Mappings.
	 */
	private JTextField customName;
	
	/**
	 * Überwacht Änderungen am Namensfeld
	 */
	private DocumentListener documentListener;
	
	/**
	 * Erzeugt eine neue Instanz.
	 * 
	 * @param undoSupport Modul für die Bereitstellung der Undo-Funktionalität (darf <i>null</i> sein)
	 * @param dirtyFlag <i>true</i>, wenn das Objekt bereits verändert wurde
	 * @param properties Die Einstellungen
	 * @param mapping Das Mapping, das bearbeitet werden soll.
	 * @param metaBeschreibung Die Metabeschreibung
	 */
	public MetaMappingEditorTool(UndoSupport undoSupport, boolean dirtyFlag, PropertiesIfc properties, MetaMapping mapping, MetaSDFMetabeschreibung metaBeschreibung) {
		// Only references are stored; later edits change this mapping object in place.
		super(undoSupport, dirtyFlag, properties);
		this.mapping = mapping;
		this.metaBeschreibung = metaBeschreibung;
	}


	/**
	 * Ermittelt das aktuelle Mapping 
	 * @return Das aktuelle Mapping
	 */
	public MetaMapping getMapping() {
		return mapping;
	}

	@Override
	protected void doActivate() {
		// The text is set before the listener is registered, so loading the stored name does not
		// mark the editor dirty.
		String customName = mapping.getCustomName();
		// The field is null until createLeftGUI has run, so activation before the GUI is built
		// fails here.
		this.customName.setText(customName);
		
		documentListener = new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				MetaMappingEditorTool.this.setDirtyFlag(true);
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
				MetaMappingEditorTool.this.setDirtyFlag(true);
			}
			
			// changedUpdate reports attribute changes rather than text changes, so only insertions
			// and removals count as edits.
			@Override
			public void changedUpdate(DocumentEvent e) {
				// nichts
			}
		};
		this.customName.getDocument().addDocumentListener(documentListener);
	}
	
	@Override
	protected JComponent createLeftGUI() {
		
		// treeTable is provided by the base class and must exist before this is called. The
		// viewport takes the table's background so the empty area below the rows matches it.
		JScrollPane scrollPane = new JScrollPane(treeTable);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.getViewport().setBackground(treeTable.getBackground());
		
		JPanel mappingDetailPanel = new JPanel(new GridBagLayout());
		// The bottom line separates the name row from the tree table; the empty border gives inner
		// padding.
		mappingDetailPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.controlShadow),
				BorderFactory.createEmptyBorder(8, 8, 10, 8)
				));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0; gbc.anchor = GridBagConstraints.WEST; 
		mappingDetailPanel.add(new JLabel("Name:"), gbc);
		// In the second grid column the text field takes all extra width and sits 5 pixels right
		// of the label.
		gbc.gridx++; gbc.gridy = 0; gbc.weightx = 1.0; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets.left = 5; gbc.insets.top = 0; 
		customName = new JTextField();
		mappingDetailPanel.add(customName, gbc);
		
		JPanel dataPanel = new JPanel(new BorderLayout());
		dataPanel.add(mappingDetailPanel, BorderLayout.NORTH);
		dataPanel.add(scrollPane, BorderLayout.CENTER);
		
		return dataPanel;
	}
	
	@Override
	protected MappingTreeTableModel createTreeTableModel() {
		// Without undo support a null edit support is passed, so the model records no undoable
		// edits.
		return new MetaMappingTreeTableModel(this, mapping, undoSupport != null ? undoSupport.getUndoableEditSupport() : null);
	}
	
	@Override
	protected MappingCheckResult doCheck() {
		MetaMappingCheck mappingCheck = new MetaMappingCheck();
		// A new checker is created on each call; the result depends only on the current mapping
		// and the description.
		return mappingCheck.check(mapping, metaBeschreibung);
	}

	@Override
	public boolean commitChangesToMapping() {
		// The base class commits first. The name text is then copied even when ok is false, and an
		// empty field stores an empty string rather than null.
		boolean ok = super.commitChangesToMapping();
		mapping.setCustomName(customName.getText());
		return ok;
	}
	
	@Override
	protected String getTablePreview() {
		StringWriter writer = new StringWriter();
		MetaMappingHtmlPreviewCreator creator = new MetaMappingHtmlPreviewCreator(mapping, writer);
		creator.run();
		try {
			// Closing a StringWriter has no effect, but close declares IOException, so that
			// exception is rethrown unchecked.
			writer.close();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
	
		return writer.toString();
	}
	
	@Override
	protected void doSave(OutputStream out) throws IOException {

		MetaMappingGenerator generator = new MetaMappingGenerator();
		// The generator writes the whole mapping, and the stream passed in is closed here, so
		// callers must not write to it afterwards.
		generator.generate(mapping, out);
		out.close();
	}

	@Override
	public void close() {
		super.close();
		// This covers a close without a prior doActivate, when there is no listener, or without
		// createLeftGUI, when there is no field.
		if (documentListener != null && customName != null) {
			customName.getDocument().removeDocumentListener(documentListener);
		}
	}
	
	@Override
	protected JPopupMenu createTablePopupMenu() {
		// The menu holds expand and collapse for the selection, then for all nodes, then the
		// position recalculation and the preview.
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(getExpandAction());
		popupMenu.add(getCollapseAction());
		popupMenu.add(new JSeparator(JSeparator.HORIZONTAL));
		popupMenu.add(getExpandAllAction());
		popupMenu.add(getCollapseAllAction());
		popupMenu.add(new JSeparator(JSeparator.HORIZONTAL));
		popupMenu.add(getComputeStandardPositionsAction());
		popupMenu.add(getShowTablePreviewAction());
		
		return popupMenu;
	}
	
	@Override
	protected void computeStandardPositions() {
		
		int rc = JOptionPane.showConfirmDialog(getGUI(), "Die Feldpositionen werden neu berechnet.\nHierbei werden die aktuellen Positionsangaben überschrieben!\nSollen die Feldpositionen jetzt neu berechnet werden?", "Standardpositionen neu berechnen?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Only Yes recalculates; No or closing the confirmation leaves all positions unchanged.
		if (rc == JOptionPane.YES_OPTION) {
			// Positions are overwritten directly and no undoable edit is posted, so the existing
			// undo history is discarded.
			BindingHelper.computePositions(mapping);
			if (undoSupport != null) {
				undoSupport.clearUndoStacks();
			}
			// The mapping changed outside the table model, so the table is repainted and the dirty
			// flag and info display are updated by hand.
			treeTable.repaint();
			setDirtyFlag(true);
			updateInfo();
		}
	}

	/* (non-Javadoc)
	 * @see de.quasavik.core.map.editor.MappingEditorTool#createBindedElementProvider()
	 */
	@Override
	protected BindedElementProvider createBindedElementProvider() {
		// Candidate elements for bindings come from the same meta description that doCheck
		// validates against.
		return new SDFMetaBindedElementProvider(metaBeschreibung);
	}
	
}
