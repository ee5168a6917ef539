/*
 * Abstract base for a Swing editor that shows the bindings of a mapping in a tree table beside an
 * HTML info pane, tracks whether edits are unsaved, and offers actions to expand, collapse,
 * preview and compute positions. Callers must call assemble() first, which builds the tree table
 * and the split-pane GUI, and then activate(), which creates the element provider and model, wires
 * renderers, listeners and Enter-key handling, and builds the popup menu. Selection changes
 * refresh the info pane and notify listeners kept per event name; dirty-flag changes notify a
 * second list. Subclasses supply the model, left pane, saving, checking, preview HTML and position
 * computation, while column widths and the divider location are read from and written back to the
 * shared properties.
 */
package de.quasavik.core.map.editor;

import de.quasavik.core.map.Binding;
import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.MappingCheckResult;
import de.quasavik.core.map.editor.treetable.TreeTable;
import de.quasavik.core.map.editor.util.BindedElementProvider;
import de.quasavik.core.map.editor.util.SelectionFocusListener;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.BindingInfo;
import de.quasavik.core.map.model.BindingInfoAttribute;
import de.statspez.sdf.generator.meta.SDFElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

/**
 * Classes to edit bindings.
 * 
 */
public abstract class MappingEditorTool
{
	/**
	 * Keys into changeListeners; each key selects its own listener list, and the map matches keys
	 * by equals.
	 */
	private static final String EVENT_BINDING_SELECTION_CHANGED = new String("EVENT_BINDING_SELECTION_CHANGED");
	private static final String EVENT_DIRTY_FLAG_CHANGED = new String("EVENT_DIRTY_FLAG_CHANGED");

	/**
	 * Required; the constructor rejects null. It supplies the editor.columnN.width and
	 * editor.divider.left values and receives them back in saveProperties.
	 */
	protected final PropertiesIfc properties;
	protected final UndoSupport undoSupport;
	/**
	 * Set only in activate(), so getBindedElement and updateInfo need activate() to have run.
	 */
	private BindedElementProvider bindedElementProvider;

	/**
	 * Changed through setDirtyFlag, which notifies listeners only when the value really changes.
	 */
	private boolean dirtyFlag = false;
	/**
	 * Created by assemble(); most methods use it without a null check, so they need assemble()
	 * first.
	 */
	protected TreeTable treeTable;
	/**
	 * Kept so that setMappingCheckResult can pass problems to it; null until activate() runs.
	 */
	protected RowHeaderTableCellRenderer rowHeaderTableCellRenderer;

	private JLabel infoTitleBar;
	private JEditorPane infoTextPane;

	protected JComponent gui;
	private JPopupMenu tablePopupMenu;

	private ComputeStandardPositionsAction computeStandardPositionsAction;
	private CollapseAllAction collapseAllAction;
	private ExpandAllAction expandAllAction;
	private CollapseAction collapseAction;
	private ExpandAction expandAction;
	private ShowTablePreviewAction showTablePreviewAction;

	/**
	 * Maps an event name to a List of ChangeListener; close() sets it to null, after which
	 * fireChangeEvent does nothing.
	 */
	private Map changeListeners;

	private SelectionFocusListener selectionFocusListener;
	private ListSelectionListener listSelectionListener;
	private MouseListener tablePopupMouseListener;

	/**
	 * Set true at the start of activate() and never reset; setMarkErrorBinding and
	 * focusErrorBinding check it before touching the table.
	 */
	private boolean activated = false;

	/**
	 * Read by getMarkErrorBinding; check() resets it to null.
	 */
	private Binding markErrorBinding;

	/**
	 * The initial dirty flag is stored directly without firing an event; a null properties object
	 * raises IllegalArgumentException.
	 */
	protected MappingEditorTool(UndoSupport undoSupport, boolean dirtyFlag, PropertiesIfc properties)
	{
		super();
		this.changeListeners = new HashMap();
		this.undoSupport = undoSupport;
		this.dirtyFlag = dirtyFlag;
		if (null == properties)
			throw new IllegalArgumentException("properties ist erforderlich");
		this.properties = properties;
	}

	public void addSelectionChangedListener(ChangeListener changeListener)
	{
		addChangeListener(EVENT_BINDING_SELECTION_CHANGED, changeListener);
	}

	public void addDirtyFlagChangedListener(ChangeListener changeListener)
	{
		addChangeListener(EVENT_DIRTY_FLAG_CHANGED, changeListener);
	}

	/**
	 * Null names or listeners are ignored; the list is created on first use, and a listener added
	 * twice is notified twice.
	 */
	private void addChangeListener(String changeEventName, ChangeListener changeListener)
	{
		if ((changeEventName != null) && (changeListener != null))
		{
			List changeListenerList = (List) changeListeners.get(changeEventName);
			if (changeListenerList == null)
			{
				changeListenerList = new ArrayList();
				changeListeners.put(changeEventName, changeListenerList);
			}
			changeListenerList.add(changeListener);
		}
	}

	private void fireBindingSelectionChanged()
	{
		fireChangeEvent(EVENT_BINDING_SELECTION_CHANGED);
	}

	private void fireDirtyFlagChanged()
	{
		fireChangeEvent(EVENT_DIRTY_FLAG_CHANGED);
	}

	/**
	 * One ChangeEvent with this tool as source is shared by all listeners, which are called in
	 * registration order; nothing happens when none are registered.
	 */
	private void fireChangeEvent(String changeEventName)
	{
		if (changeListeners != null)
		{
			List changeListenerList = (List) changeListeners.get(changeEventName);
			if ((changeListenerList != null) && (changeListenerList.size() > 0))
			{
				ChangeEvent changeEvent = new ChangeEvent(this);
				ChangeListener changeListener;
				Iterator it = changeListenerList.iterator();
				while (it.hasNext())
				{
					changeListener = (ChangeListener) it.next();
					changeListener.stateChanged(changeEvent);
				}
			}
		}
	}
	
	/**
	 * Gibt an wenn die editier Mapping für die Szene verändert wird und nicht
	 * wieder in der Szene gespeichert ist.
	 */
	public void setDirtyFlag(boolean dirtyFlag)
	{
		// Example: calling setDirtyFlag(true) while already true fires nothing, while going from
		// false to true fires exactly once.
		boolean oldValue = this.dirtyFlag;
		this.dirtyFlag = dirtyFlag;
		if (this.dirtyFlag != oldValue) fireDirtyFlagChanged();
	}

	/**
	 * Liefert true, wenn das editier Mapping nicht mehr in der Szene
	 * gespeichert ist.
	 */
	public boolean getDirtyFlag()
	{
		return this.dirtyFlag;
	}

	public void repaintTable()
	{
		treeTable.repaint();
	}

	/**
	 * Muss als erster aufgerufen werden
	 */
	public void assemble()
	{
		// Only builds the table and the GUI; the model, renderers and listeners are attached later
		// in activate().
		treeTable = createTreeTable();
        gui = createGUI();
	}

	/**
	 * Muss als zweiter aufgerufen werden
	 */
	public final void activate()
	{
		// Provider and model are created before activateTreeTable, which needs a model with at
		// least six columns because it sets widths for columns 0 to 5. The popup menu defaults to
		// null, so openTablePopup does nothing unless a subclass overrides createTablePopupMenu;
		// doActivate runs last as a hook.
		activated = true;
		bindedElementProvider = createBindedElementProvider();
		MappingTreeTableModel treeTableModel = createTreeTableModel();
		activateTreeTable(treeTableModel);
		tablePopupMenu = createTablePopupMenu();
		doActivate();
	}
	
	public boolean activated()
	{
		return activated;
	}

	protected void doActivate()
	{
		// nicht zwingend erforderlich, Kind klasse kann diese Methode
		// überschreiben
	}

	public boolean commitChangesToMapping()
	{
		// With the default cancelCellEditingOnFailedStop a failed stop is cancelled, the edit is
		// discarded and the result is true; false arises only when a subclass returns false from
		// that hook and the editor stays open.
		stopCellEditing();
		// true wird nur zurück gegeben, wenn aktives editieren korrekt beendet
		// wurde. Wird z.B. bei Fokus verlust der Editor nicht beendet, weil
		// ungültige Daten
		// enthalten sind, dann wird false zurückgegeben.
		return !treeTable.isEditing();
	}

	public void save(OutputStream out) throws IOException
	{
		// The dirty flag is cleared only after doSave returns; if it throws IOException the flag
		// stays set.
		doSave(out);
		setDirtyFlag(false);
	}

	public void setMarkErrorBinding(Binding binding)
	{
		this.markErrorBinding = binding;
		// Repaints only after activation, so the renderers can draw the marked binding.
		if (activated()) treeTable.repaint();
	}

	public Binding getMarkErrorBinding()
	{
		return this.markErrorBinding;
	}

	public void focusErrorBinding(Binding binding)
	{
		if (activated())
		{
			// makeVisible expands all ancestors of the path; if the row is still -1 nothing is
			// selected, but focus still moves to the table. Selecting the row triggers the
			// selection listener, which refreshes the info pane and fires selection-changed.
			JTree tree = treeTable.getTree();
			TreePath path = new TreePath(binding.getPath());
			tree.makeVisible(path);
			int row;
			row = tree.getRowForPath(path);
			if (row != -1)
			{
				treeTable.getSelectionModel().setSelectionInterval(row, row);
				treeTable.scrollRectToVisible(new Rectangle(treeTable.getCellRect(row, 0, true)));
			}
			treeTable.requestFocus();
		}
	}

	protected abstract void doSave(OutputStream out) throws IOException;

	protected static void startHtml(StringBuffer buffer)
	{
		// Opens the body with a 5px margin and 11pt font; it must be paired with endHtml.
		buffer.append("<html><body style=\"margin:5 5 5 5px; font-family:Tahoma,Arial; font-size:");
		buffer.append(11);
		buffer.append("pt\">");
	}

	protected static void endHtml(StringBuffer buffer)
	{
		buffer.append("</body></html>");
	}

	protected abstract String getTablePreview();

	protected TreeTable createTreeTable()
	{
		// Tree Tablle erzeugen
        //---------------------
        TreeTable treeTable = new TreeTable()
        {
            // When editing is started by a key or programmatically (null event), focus goes to the
            // editor and its whole text is selected so typing replaces it; edits started by mouse
            // keep default behaviour.
            public boolean editCellAt(int row, int column, EventObject e)
            {
                boolean result = super.editCellAt(row, column, e);
                if (result && ((e == null) || (e instanceof KeyEvent)))
                {
                	TableCellEditor editor = getCellEditor();
                	if (editor != null)
                	{
                    	Component editorComponent = getEditorComponent();
                    	if (editorComponent != null)
                    	{ 
                    		editorComponent.requestFocus();
                    		if (editorComponent instanceof JTextComponent)
                        	{
                        		markText((JTextComponent)editorComponent);
                        	}
                    	}
                	}
                }
                return result;
            }

        };
        // This JTable client property stops the edit when focus leaves the table; auto-resize is
        // off so the preferred widths below stay and the table scrolls horizontally.
        treeTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		treeTable.getTableHeader().setReorderingAllowed(false);
		treeTable.setRowHeight(18);
		treeTable.setGridColor(SystemColor.control);
		return treeTable;
	}

	protected void activateTreeTable(MappingTreeTableModel model)
	{
		// The model must be set first: the column widths below call getColumn for indices 0 to 5,
		// which throws for a model with fewer columns.
		treeTable.setModel(model);

		// Edit Renderer für Spalten anbinden
		rowHeaderTableCellRenderer = new RowHeaderTableCellRenderer(); // Instanz zwischenspeichern
		// Columns whose class is Binding use the row-header renderer, which is stored so check
		// results can be passed to it.
		treeTable.setDefaultRenderer(Binding.class, rowHeaderTableCellRenderer);
		treeTable.setDefaultRenderer(Object.class, new MappingTableCellRanderer());
		treeTable.setDefaultRenderer(Integer.class, new MappingTableCellRanderer());
		treeTable.setTreeCellRenderer(new MappingTreeCellRenderer(this));

		// FocusListener registrieren
		selectionFocusListener = new SelectionFocusListener();
		treeTable.addFocusListener(selectionFocusListener);

		// SelectionModel einstellen
		treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// SelectionListener registrieren
		listSelectionListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Adjusting events are skipped, so the info pane is rebuilt once for the final
				// selection, not for every step of a drag.
				if (!e.getValueIsAdjusting())
				{
					updateInfo();
					fireBindingSelectionChanged();
				}
			}
		};
		treeTable.getSelectionModel().addListSelectionListener(listSelectionListener);

		// Popup Menu

		tablePopupMouseListener = new TablePopupListener();
		treeTable.addMouseListener(tablePopupMouseListener);

		initReturnKey(treeTable);

		int column1Width;
		try
		{
			// Each width comes from properties with a default; a non-numeric value falls back,
			// e.g. "abc" for column 1 gives 450.
			column1Width = Integer.parseInt(properties.getProperty("editor.column1.width", "450"));
		}
		catch (NumberFormatException e)
		{
			column1Width = 450;
		}

		int column2Width;
		try
		{
			column2Width = Integer.parseInt(properties.getProperty("editor.column2.width", "150"));
		}
		catch (NumberFormatException e)
		{
			column2Width = 150;
		}
		
		int column3Width;
		try
		{
			column3Width = Integer.parseInt(properties.getProperty("editor.column3.width", "60"));
		}
		catch (NumberFormatException e)
		{
			column3Width = 60;
		}
		
		int column4Width;
		try
		{
			column4Width = Integer.parseInt(properties.getProperty("editor.column4.width", "60"));
		}
		catch (NumberFormatException e)
		{
			column4Width = 60;
		}
		
		int defaultColumn5Width = 100;
		int column5Width;
		try
		{
			column5Width = Integer.parseInt(properties.getProperty("editor.column5.width", defaultColumn5Width + ""));
		}
		catch (NumberFormatException e)
		{
			column5Width = defaultColumn5Width;
		}

		TableColumn column;
		// Column 0 holds the row header: fixed 18 pixels wide, matching the row height, and not
		// resizable; its width is not saved by saveProperties.
		column = treeTable.getTableHeader().getColumnModel().getColumn(0);
		column.setResizable(false);
		column.setPreferredWidth(18);
		column = treeTable.getColumnModel().getColumn(1);
		column.setPreferredWidth(column1Width);
		column = treeTable.getColumnModel().getColumn(2);
		column.setPreferredWidth(column2Width);
		column = treeTable.getColumnModel().getColumn(3);
		column.setPreferredWidth(column3Width);
		column = treeTable.getColumnModel().getColumn(4);
		column.setPreferredWidth(column4Width);
		column = treeTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(column5Width);
	}

	protected JPopupMenu createTablePopupMenu()
	{
		return null;
	}

	protected abstract void computeStandardPositions();

	protected void showTablePreview()
	{
		// The preview is shown only when any active edit was committed, so it reflects the current
		// values; the dialog is owned by the frame containing the GUI.
		if (commitChangesToMapping())
		{
			String html = getTablePreview();
			Frame owner = JOptionPane.getFrameForComponent(getGUI());
			PreviewDialog previewDialog = new PreviewDialog(owner, properties);
			previewDialog.setHtml(html);
			previewDialog.setVisible(true);
		}
	}

	/**
	 * Each action is created lazily once per tool; for Expand and Collapse actions the constructor
	 * registers the action as a selection listener, so a single instance means a single
	 * registration.
	 */
	protected ComputeStandardPositionsAction getComputeStandardPositionsAction()
	{
		if (computeStandardPositionsAction == null)
		{
			computeStandardPositionsAction = new ComputeStandardPositionsAction();
		}
		return computeStandardPositionsAction;
	}

	protected CollapseAllAction getCollapseAllAction()
	{
		if (collapseAllAction == null)
		{
			collapseAllAction = new CollapseAllAction();
		}
		return collapseAllAction;
	}

	protected ExpandAllAction getExpandAllAction()
	{
		if (expandAllAction == null)
		{
			expandAllAction = new ExpandAllAction();
		}
		return expandAllAction;
	}

	protected CollapseAction getCollapseAction()
	{
		if (collapseAction == null)
		{
			collapseAction = new CollapseAction();
		}
		return collapseAction;
	}

	protected ExpandAction getExpandAction()
	{
		if (expandAction == null)
		{
			expandAction = new ExpandAction();
		}
		return expandAction;
	}

	protected ShowTablePreviewAction getShowTablePreviewAction()
	{
		if (showTablePreviewAction == null)
		{
			showTablePreviewAction = new ShowTablePreviewAction();
		}
		return showTablePreviewAction;
	}

	private void initReturnKey(TreeTable treeTable)
	{
		// Steuert die "Return" Key Funktion von Tabellen
		//
		// In dem geänderten Verhalten sollte der Editor bei Return Taste
		// geöffnet
		// werden und der Fokus auf den Editor gesetzt werden.
		// Kann der Editor nicht öffnen, weil die Zelle nicht editieibar ist,
		// dann wird das Standard Verhalten ausgeführt.

		// Aktuelle InputMap aus der Tabelle holen
		InputMap im = treeTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Aktuelle Aktion mit Keystroke auslesen
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		// The existing Enter action is captured before being replaced, so non-editable cells keep
		// the standard behaviour; the new action is stored under the same action-map key.
		final Action oldEnterAction = treeTable.getActionMap().get(im.get(enter));

		Action enterAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				JTable table = (JTable) e.getSource();
				int row = table.getSelectedRow();
				int column = table.getSelectedColumn();
				if (!table.isCellEditable(row, column))
				{
					// Existierende Aktion ausführen, wenn Zelle nicht
					// editierbar
					oldEnterAction.actionPerformed(e);
				}
				else
				{
					// Editor öffnen wenn nicht geöffnet, und Fokus auf den
					// Editor setzen
					if (!table.isEditing())
					{
						// This calls the overridden editCellAt with a null event, which focuses
						// the editor and selects all text; setCaretToEnd then collapses that
						// selection, so Enter leaves the caret at the end with nothing selected.
						if (table.editCellAt(row, column))
						{
							TableCellEditor e2 = table.getCellEditor();
							if (e2 != null)
							{
								Component comp = table.getEditorComponent();
								if (comp != null)
								{
									if (comp instanceof JTextComponent)
									{
										setCaretToEnd((JTextComponent) comp);
									}
									comp.requestFocus();
								}
							}
						}
					}
				}
			}
		};

		treeTable.getActionMap().put(im.get(enter), enterAction);
	}

	private void setCaretToEnd(JTextComponent textComponent)
	{
		// Caret an das Ende des Textes setzen.
		// Erzeug keine Selection. Wenn der Caret und die Selection auf der Länge
		// des Textes aber an unterschiedlichen Positionen stehen entsteht zwar
		// kein sichtbares Highlight, aber die Selektion ist aktiv.

		textComponent.setSelectionStart(textComponent.getText().length());
		// Start and end both equal the text length, giving an empty selection with the caret after
		// the last character, e.g. at 3 for "123".
		textComponent.setSelectionEnd(textComponent.getText().length());
		textComponent.getCaret().setSelectionVisible(false);
	}
	
	private void markText(JTextComponent textComponent)
	{
		// Selects the whole text, e.g. positions 0 to 3 for "123", and shows it so a typed key
		// replaces the value.
		textComponent.setSelectionStart(0);
		textComponent.setSelectionEnd(textComponent.getText().length());
		textComponent.getCaret().setSelectionVisible(true);
	}

	private JComponent createGUI()
	{
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setBorder(null);

		int dividerLocation;
		try
		{
			// Divider position in pixels, default 800; a non-numeric value falls back to 800.
			dividerLocation = Integer.parseInt(properties.getProperty("editor.divider.left", "800"));
		}
		catch (NumberFormatException e)
		{
			dividerLocation = 800;
		}
		splitPane.setDividerLocation(dividerLocation);

		JComponent leftGUI = createLeftGUI();
		// The left pane comes from the subclass; it gets the same line border and 2px padding as
		// the info panel on the right.
		leftGUI.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(SystemColor.controlShadow), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		Component rightGUI = createRightGUI();
		splitPane.setLeftComponent(leftGUI);
		splitPane.setRightComponent(rightGUI);
		return splitPane;
	}

	protected abstract JComponent createLeftGUI();

	protected Component createRightGUI()
	{
		// A single space keeps the label from collapsing; preferred height 21, minimum width 20.
		infoTitleBar = new JLabel(" ");
		infoTitleBar.setPreferredSize(new Dimension(0, 21));
		infoTitleBar.setMinimumSize(new Dimension(20, infoTitleBar.getMinimumSize().height));
		infoTitleBar.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		infoTitleBar.setBackground(SystemColor.control);
		infoTitleBar.setOpaque(true);

		// Read-only HTML pane with the tooltip background colour, filled by updateInfo.
		infoTextPane = new JEditorPane("text/html", "");
		infoTextPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		infoTextPane.setBackground(SystemColor.info);
		infoTextPane.setOpaque(true);
		infoTextPane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(infoTextPane);
		scrollPane.setBorder(null);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SystemColor.controlShadow),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		panel.add(infoTitleBar, BorderLayout.NORTH);
		panel.add(scrollPane, BorderLayout.CENTER);
		return panel;
	}

	protected void updateInfo()
	{
		// Three cases: no selection, no info from BindingHelper, or a title of type and name with
		// an HTML body. The body joins description, attribute table and comment, each escaped
		// through cvrtHtml, and puts a blank line only after an earlier section, e.g. description
		// and comment without attributes give description, two breaks, comment.
		Binding selectedBinding = getSelectedBinding();
		if (selectedBinding == null)
		{
			// Titel neu setzen
			infoTitleBar.setText("Kein Element ausgewählt");
			// Text neu setzen
			infoTextPane.setText("");
		}
		else
		{
			BindingInfo bindingInfo = BindingHelper.getBindingInfo(selectedBinding, bindedElementProvider);
			if (bindingInfo == null)
			{
				// Titel neu setzen
				infoTitleBar.setText("Keine Information verfügbar");
				// Text neu setzen
				infoTextPane.setText("");
			}
			else
			{
				// Titel neu setzen
				infoTitleBar.setText(bindingInfo.getType() + " " + bindingInfo.getName());

				// Text neu setzen
				StringBuffer info = new StringBuffer(1024);
				startHtml(info);

				boolean containsInfo = false;
				if (bindingInfo.getDescription() != null && bindingInfo.getDescription().length() > 0)
				{
					info.append(MappingEditor.cvrtHtml(bindingInfo.getDescription()));
					containsInfo = true;
				}

				BindingInfoAttribute[] attributes = bindingInfo.getAttributes();
				if (attributes != null && attributes.length > 0)
				{
					if (containsInfo)
					{
						info.append("<br><br>");
					}
					info.append("<table border=\"0\">");
					for (BindingInfoAttribute attribute : attributes)
					{
						info.append("<tr><th align=\"left\" valign=\"top\">");
						info.append(MappingEditor.cvrtHtml(attribute.getName()));
						info.append(":</th><td>");
						info.append(MappingEditor.cvrtHtml(attribute.getValue()));
						info.append("</td></tr>");
					}
					info.append("</table>");
					containsInfo = true;
				}

				if (bindingInfo.getComment() != null && bindingInfo.getComment().length() > 0)
				{
					if (containsInfo)
					{
						info.append("<br><br>");
					}
					info.append(MappingEditor.cvrtHtml(bindingInfo.getComment()));
				}

				endHtml(info);
				infoTextPane.setText(info.toString());
			}
		}
	}

	protected abstract MappingTreeTableModel createTreeTableModel();

	public void saveProperties()
	{
		// createGUI always returns a JSplitPane, so the divider is saved whenever the GUI was
		// assembled.
		if (gui instanceof JSplitPane)
		{
			properties.setProperty("editor.divider.left", String.valueOf(((JSplitPane) gui).getDividerLocation()));
		}
		// schreibe Tree-Breite nur wenn treeTable registriert ist
		if (treeTable != null && treeTable.isValid())
		{
			// Widths are written only when the table is valid, i.e. laid out, so widths of an
			// unshown table do not overwrite the stored ones.
			properties.setProperty("editor.column1.width", String.valueOf(treeTable.getColumnModel().getColumn(1)
					.getWidth()));
			properties.setProperty("editor.column2.width", String.valueOf(treeTable.getColumnModel().getColumn(2)
					.getWidth()));
			properties.setProperty("editor.column3.width", String.valueOf(treeTable.getColumnModel().getColumn(3)
					.getWidth()));
			properties.setProperty("editor.column4.width", String.valueOf(treeTable.getColumnModel().getColumn(4)
					.getWidth()));
			properties.setProperty("editor.column5.width", String.valueOf(treeTable.getColumnModel().getColumn(5)
					.getWidth()));
		}
	}

	public Binding getSelectedBinding()
	{
		Binding selectedBinding;
		// Column 0 of the selected row must hold the Binding; the model has to return one there
		// for the cast to hold.
		if (treeTable.getSelectedRow() >= 0)
			selectedBinding = (Binding) treeTable.getValueAt(treeTable.getSelectedRow(), 0);
		else
			selectedBinding = null;
		return selectedBinding;
	}

	protected SDFElement getBindedElement(Binding binding)
	{
		return bindedElementProvider.getBindedElement(binding);
	}

	protected abstract BindedElementProvider createBindedElementProvider();

	public JComponent getGUI()
	{
		return gui;
	}

	public MappingCheckResult check()
	{
		// Problems go to the row-header renderer and the error mark is cleared; this needs
		// activate() because the renderer is created there.
		MappingCheckResult result = doCheck();
		setMappingCheckResult(result);
		setMarkErrorBinding(null);
		return result;
	}

	public void setMappingCheckResult(MappingCheckResult mappingCheckResult)
	{
		// Requires a non-null result and an activated tool, since the renderer is null before
		// activate().
		rowHeaderTableCellRenderer.setProblems(mappingCheckResult.getProblems());
		treeTable.repaint();
	}

	protected abstract MappingCheckResult doCheck();

	public void close()
	{
		// After this, fireChangeEvent ignores all events; the three listeners are removed from the
		// table, while renderers and the Enter action remain attached.
		if (changeListeners != null)
		{
			changeListeners.clear();
			changeListeners = null;
		}

		if (treeTable != null)
		{
			if (selectionFocusListener != null)
			{
				treeTable.removeFocusListener(selectionFocusListener);
			}
			if (listSelectionListener != null)
			{
				treeTable.getSelectionModel().removeListSelectionListener(listSelectionListener);
			}
			if (tablePopupMouseListener != null)
			{
				treeTable.removeMouseListener(tablePopupMouseListener);
			}
		}
	}

	private void stopCellEditing()
	{
		// Both indices are -1 when no cell is being edited, and then nothing is done.
		int editingRow = treeTable.getEditingRow();
		int editingCol = treeTable.getEditingColumn();
		if ((editingRow != -1) && (editingCol != -1))
		{
			TableCellEditor cellEditor = treeTable.getCellEditor();
			// stopCellEditing returns false when the editor rejects its value; the hook below
			// decides whether that edit is then thrown away.
			if (!cellEditor.stopCellEditing())
			{
				if (cancelCellEditingOnFailedStop())
				{
					cellEditor.cancelCellEditing();
				}
			}
		}
	}

	/**
	 * Hook; returning false keeps an invalid editor open, so commitChangesToMapping returns false
	 * and the preview is not shown.
	 */
	protected boolean cancelCellEditingOnFailedStop()
	{
		return true;
	}

	protected void openTablePopup(MouseEvent e)
	{
		if (tablePopupMenu != null)
		{
			tablePopupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	protected void expandTree(boolean allPaths)
	{
		// expandAll shifts row indices, so the selected path is saved and its new row looked up;
		// with no selection the path is null, the row stays -1 and nothing is reselected.
		int selectedRow = treeTable.getSelectedRow();
		if (allPaths)
		{
			TreePath selectedPath = treeTable.getTree().getPathForRow(selectedRow);
			treeTable.expandAll();
			selectedRow = treeTable.getTree().getRowForPath(selectedPath);
		}
		else
		{
			if (selectedRow != -1)
				treeTable.getTree().expandRow(selectedRow);
		}
		if (selectedRow != -1)
			treeTable.setRowSelectionInterval(selectedRow, selectedRow);
	}

	protected void collapseTree(boolean allPaths)
	{
		if (allPaths)
		{
			// After collapsing everything only the top row stays in view, so row 0 is selected.
			treeTable.collapseAll();
			treeTable.setRowSelectionInterval(0, 0);
		} else
		{
			// Uses the selected row; CollapseAction enables itself only when a row is selected.
			int selectedRow = treeTable.getSelectedRow();
			treeTable.getTree().collapseRow(selectedRow);
			treeTable.setRowSelectionInterval(selectedRow, selectedRow);
		}
	}
	
	protected void positionOrQuantityHasChanged( Binding binding )
	{
		// Events von den listener ignorieren, wenn binding null ist 
		// (dann wird sicherlich keine Position selektiert)
		if( binding != null )
		{
			// aktuell selektiertes binding
			Binding selectedBinding = getSelectedBinding();
			// Events von den listener ignorieren, wenn keine Gruppe mit Eigenschaft selektion 
			// (dann kann die selektierte Gruppe nicht von dieser äenderung betroffen sein)
			if( selectedBinding != null && selectedBinding instanceof FieldGroupBinding )
			{
				// Walks from the changed binding up its parents, comparing by identity; e.g. a
				// change to a child of the selected group reaches the group and refreshes the info
				// pane, while one in another branch reaches null and is ignored.
				boolean isRelevantBinding = false;
				Binding parent = binding;
				do
				{
					if( parent == selectedBinding ) 
					{
						isRelevantBinding = true;
						break;
					}
					parent = parent.getParent();
				}
				// Wenn parent = null, dann ist binding auf keinem Fall relevant
				while( parent != null );
				if( isRelevantBinding )
				{
					updateInfo();
				}
			}
		}
	}
	
	/**
	 * isPopupTrigger is checked on both press and release, because platforms differ in which of
	 * the two events is the trigger.
	 */
	private class TablePopupListener extends MouseAdapter
	{

		public void mousePressed(MouseEvent e) // evtl. aktion beim
												// Drücken durchführen
		{
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}
		
		private void maybeShowPopup(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				openTablePopup(e);
			}
		}

	}

	/**
	 * Enabled at all times; the German label is the menu text.
	 */
	protected class ComputeStandardPositionsAction extends AbstractAction
	{
		protected ComputeStandardPositionsAction()
		{
			super("Standardpositionen berechnen ...");
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			computeStandardPositions();
		}
	}

	protected class CollapseAllAction extends AbstractAction
	{
		protected CollapseAllAction()
		{
			super("Alle reduzieren");
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			collapseTree(true);
		}
	}

	protected class ExpandAllAction extends AbstractAction
	{
		protected ExpandAllAction()
		{
			super("Alle erweitern");
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			expandTree(true);
		}
	}

	/**
	 * Enabled only when the selected row is a BindingGroup with children that is collapsed; the
	 * state is recomputed only when a selection-changed event fires.
	 */
	protected class ExpandAction extends AbstractAction implements ChangeListener
	{
		protected ExpandAction()
		{
			super("Erweitern");
			setEnabled(false);
			addSelectionChangedListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			expandTree(false);
		}

		public void stateChanged(ChangeEvent e)
		{
			boolean enable = false;

			int selectedRow = treeTable.getSelectedRow();
			if (selectedRow >= 0)
			{
				Binding binding = getSelectedBinding();
				if (binding instanceof BindingGroup)
				{
					BindingGroup bindingGroup = (BindingGroup) binding;
					if (bindingGroup.getBindingsCount() > 0 && !treeTable.getTree().isExpanded(selectedRow))
						enable = true;
				}
			}

			setEnabled(enable);
		}
	}

	/**
	 * Mirror of ExpandAction: enabled only for an expanded BindingGroup with children, recomputed
	 * on selection-changed events.
	 */
	protected class CollapseAction extends AbstractAction implements ChangeListener
	{
		protected CollapseAction()
		{
			super("Reduzieren");
			setEnabled(false);
			addSelectionChangedListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			collapseTree(false);
		}

		public void stateChanged(ChangeEvent e)
		{
			boolean enable = false;

			int selectedRow = treeTable.getSelectedRow();
			if (selectedRow >= 0)
			{
				Binding binding = getSelectedBinding();
				if (binding instanceof BindingGroup)
				{
					BindingGroup bindingGroup = (BindingGroup) binding;
					if (bindingGroup.getBindingsCount() > 0 && treeTable.getTree().isExpanded(selectedRow))
						enable = true;
				}
			}

			setEnabled(enable);
		}
	}

	/**
	 * Always enabled; shows the icon beside the label and opens the HTML preview after committing
	 * edits.
	 */
	protected class ShowTablePreviewAction extends AbstractAction
	{
		protected ShowTablePreviewAction()
		{
			super("Tabellenvorschau ...", Icons.ICON_TABLE_PREVIEW);
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			showTablePreview();
		}
	}

}
