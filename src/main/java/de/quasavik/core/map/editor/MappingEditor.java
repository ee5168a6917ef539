package de.quasavik.core.map.editor;

import de.quasavik.core.connect.ServerAddress;
import de.quasavik.core.connect.survey.ErhebungsId;
import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.generator.SurveyDataDocumentGenerator;
import de.quasavik.core.map.BindingGroup;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.MappingCheckResult;
import de.quasavik.core.map.MappingProblem;
import de.quasavik.core.map.MappingsParser;
import de.quasavik.core.map.MetaMappingMerge;
import de.quasavik.core.map.SDFMappingMerge;
import de.quasavik.core.map.Binding;
import de.quasavik.core.map.editor.welcome.WelcomePageTool;
import de.quasavik.core.map.editor.wizard.CreateMappingWizard;
import de.quasavik.core.map.editor.wizard.CreateMetaMappingWizard;
import de.quasavik.core.map.editor.wizard.Wizard;
import de.quasavik.core.map.editor.wizard.WizardDialog;
import de.quasavik.core.map.editor.wizard.csvtemplate.CsvTemplateWizard;
import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.resource.DatmlSdfSource;
import de.quasavik.core.resource.ResourceConfig;
import de.quasavik.core.resource.SDFMetaResource;
import de.quasavik.core.resource.util.CommonResourceId;
import de.quasavik.core.resource.util.DatMlRawVersion;
import de.quasavik.core.resource.util.ResourceManager;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/**
 * Das Hauptfenster des Mapping-Editors. Ohne geöffnetes Mapping zeigt es die
 * Willkommensseite, sonst das Werkzeug des Mappings und die Problemtabelle.
 */
public class MappingEditor extends JFrame implements UndoSupport {

	public static final String APPLICATION_NAME = "QUASAVIK Mapping-Editor";

	public static final String VENDOR = "QUASAVIK";

	public static final String VERSION = "1.0";

	public static final String BUILD_DATE = "2026-12-16";

	/** Die Schlüssel der Client-Einstellungen in editor.properties. */
	private static final String[] CLIENT_KEYS = { ClientConfig.LOG_LEVEL, ClientConfig.LOG_FILE,
			ClientConfig.CERTIFICATE_DIR, ClientConfig.USERNAME, ClientConfig.PASSWORD, ClientConfig.PROTOCOL,
			ClientConfig.COMPRESSION, ClientConfig.ADDRESS_PRESELECTION, ClientConfig.ADDRESS_USE_URI,
			ClientConfig.PROXY_HOST, ClientConfig.PROXY_PORT, ClientConfig.PROXY_USER, ClientConfig.PROXY_PASSWORD,
			ClientConfig.PROXY_DOMAIN, ClientConfig.PROXY_AUTH_METHOD };

	private static final String[] RESOURCE_KEYS = { ResourceConfig.PROP_SURVEY_AUTO_UPDATE,
			ResourceConfig.PROP_SURVEY_DIR, ResourceConfig.PROP_SDFMETA_AUTO_UPDATE, ResourceConfig.PROP_SDFMETA_DIR };

	private final EditorProperties properties = EditorProperties.getInstance();

	private final UndoManager undoManager = new UndoManager();

	private final UndoableEditSupport undoableEditSupport = new UndoableEditSupport(this);

	private final ResourceManager resourceManager;

	private final ProblemTableModel problemTableModel = new ProblemTableModel();

	private final JTable problemTable = new JTable(problemTableModel);

	private final JMenu mappingMenu = new JMenu("Mapping");

	private MappingEditorTool tool;

	private File file;

	private final Action undoAction = new EditorAction("undo", "Rückgängig", KeyEvent.VK_Z);
	private final Action redoAction = new EditorAction("redo", "Wiederholen", KeyEvent.VK_Y);
	private final Action saveAction = new EditorAction("save", "Speichern", KeyEvent.VK_S);
	private final Action saveAsAction = new EditorAction("saveAs", "Speichern unter...", 0);
	private final Action closeAction = new EditorAction("close", "Schließen", 0);
	private final Action checkAction = new EditorAction("check", "Prüfen", KeyEvent.VK_P);
	private final Action csvTemplateAction = new EditorAction("csvTemplate", "CSV-Vorlage erstellen...", 0);

	public MappingEditor() {
		super(APPLICATION_NAME);
		resourceManager = new ResourceManager(SurveyDataDocumentGenerator.getResourceConfig(getProperties(RESOURCE_KEYS, CLIENT_KEYS)));
		undoableEditSupport.addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				undoManager.addEdit(e.getEdit());
				updateActions();
			}
		});
		problemTable.setDefaultRenderer(Binding.class, new BindingFeldCellRenderer());
		problemTable.getColumnModel().getColumn(0).setMaxWidth(24);
		problemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		problemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int row = problemTable.getSelectedRow();
				if (!e.getValueIsAdjusting() && row >= 0 && tool != null) {
					Binding binding = problemTableModel.getProblemAt(row).getBinding();
					tool.setMarkErrorBinding(binding);
					if (binding != null) {
						tool.focusErrorBinding(binding);
					}
				}
			}
		});

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("Datei");
		fileMenu.add(new EditorAction("create", "Neues Mapping...", KeyEvent.VK_N));
		fileMenu.add(new EditorAction("createMeta", "Neues Metadaten-Mapping...", 0));
		fileMenu.add(new EditorAction("load", "Öffnen...", KeyEvent.VK_O));
		fileMenu.add(saveAction);
		fileMenu.add(saveAsAction);
		fileMenu.add(closeAction);
		fileMenu.addSeparator();
		fileMenu.add(csvTemplateAction);
		fileMenu.addSeparator();
		fileMenu.add(new EditorAction("exit", "Beenden", 0));
		JMenu editMenu = new JMenu("Bearbeiten");
		editMenu.add(undoAction);
		editMenu.add(redoAction);
		editMenu.addSeparator();
		editMenu.add(checkAction);
		JMenu helpMenu = new JMenu("Hilfe");
		helpMenu.add(new EditorAction("about", "Über...", 0));
		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(mappingMenu);
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);

		setIconImage(Icons.ICON_MAPPER.getImage());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		setBounds(50, 50, 1000, 700);
		showTool(null);
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new MappingEditor().setVisible(true);
			}
		});
	}

	/**
	 * Die Serveradresse, die die Client-Einstellungen des Editors wählen.
	 */
	public static ServerAddress getCoreServerServerAddress() {
		return new ClientConfig(getProperties(CLIENT_KEYS)).getAddressPreselection();
	}

	/**
	 * Wandelt Text in HTML-sicheren Text um.
	 */
	public static String cvrtHtml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "<br>");
	}

	public UndoableEditSupport getUndoableEditSupport() {
		return undoableEditSupport;
	}

	public void clearUndoStacks() {
		undoManager.discardAllEdits();
		updateActions();
	}

	public void create() {
		if (closeTool()) {
			CreateMappingWizard wizard = new CreateMappingWizard(resourceManager, getProperties(CLIENT_KEYS));
			if (showWizard(wizard) && wizard.getMapping() != null) {
				file = null;
				showTool(new SDFMappingEditorTool(this, true, properties, wizard.getMapping(), wizard.getSurveyDefinition(), true));
			}
		}
	}

	public void createMetaDatenMapping() {
		if (closeTool()) {
			CreateMetaMappingWizard wizard = new CreateMetaMappingWizard(resourceManager, getProperties(CLIENT_KEYS));
			if (showWizard(wizard) && wizard.getMetaMapping() != null) {
				file = null;
				showTool(new MetaMappingEditorTool(this, true, properties, wizard.getMetaMapping(), wizard.getSDFMetabeschreibung()));
			}
		}
	}

	public void load() {
		if (closeTool()) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					open(chooser.getSelectedFile());
				} catch (Exception e) {
					showError("Das Mapping konnte nicht geöffnet werden", e);
				}
			}
		}
	}

	/**
	 * Öffnet ein Mapping oder Metadaten-Mapping mit seiner Beschreibung und bietet
	 * die Aktualisierung an, wenn die gefundene Beschreibung neuer ist.
	 */
	public void open(File mappingFile) throws Exception {
		BindingGroup bindingGroup = new MappingsParser().parse(mappingFile);
		MappingEditorTool newTool;
		if (bindingGroup instanceof Mapping) {
			Mapping mapping = (Mapping) bindingGroup;
			ErhebungsId eid = new ErhebungsId(mapping.getId());
			DatmlSdfSource sdf = resourceManager.getSdfResource(eid.getStatId(), eid.getTimeId(), eid.getLkz());
			MetaErhebungsbeschreibung survey = sdf.getErhebungsbeschreibung();
			boolean update = isNewer(sdf.getResourceId(), mapping.getId());
			if (update) {
				mapping = new SDFMappingMerge().getMergedMapping(survey, mapping);
			}
			newTool = new SDFMappingEditorTool(this, update, properties, mapping, survey, true);
		} else {
			MetaMapping metaMapping = (MetaMapping) bindingGroup;
			String version = DatMlRawVersion.getPrettyDatMlRawVersionFromDatMlRawVerson(CommonResourceId.getDatMlRawVersion(metaMapping.getId()));
			SDFMetaResource sdfMeta = resourceManager.getSdfMetaResource(version);
			MetaSDFMetabeschreibung metaBeschreibung = sdfMeta.getSdfMetaBeschreibung();
			boolean update = isNewer(sdfMeta.getResourceId(), metaMapping.getId());
			if (update) {
				metaMapping = new MetaMappingMerge().getMergedMapping(metaBeschreibung, metaMapping);
			}
			newTool = new MetaMappingEditorTool(this, update, properties, metaMapping, metaBeschreibung);
		}
		file = mappingFile;
		showTool(newTool);
	}

	private boolean isNewer(String foundId, String mappingId) {
		return foundId.compareTo(mappingId) > 0 && JOptionPane.showConfirmDialog(this, "Es gibt eine neuere Beschreibung ("
				+ foundId + ") als die des Mappings (" + mappingId + ").\nSoll das Mapping aktualisiert werden?",
				"Aktualisierung", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public MappingEditorTool getTool() {
		return tool;
	}

	public void save(File target) throws Exception {
		if (tool.commitChangesToMapping()) {
			OutputStream out = new FileOutputStream(target);
			try {
				tool.save(out);
			} finally {
				out.close();
			}
			file = target;
			updateActions();
		}
	}

	private void saveAs() {
		JFileChooser chooser = new JFileChooser();
		if (file != null) {
			chooser.setSelectedFile(file);
		}
		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				save(chooser.getSelectedFile());
			} catch (Exception e) {
				showError("Das Mapping konnte nicht gespeichert werden", e);
			}
		}
	}

	public MappingCheckResult check() {
		tool.commitChangesToMapping();
		MappingCheckResult result = tool.check();
		MappingProblem[] problems = result.getProblems();
		problemTableModel.setProblems(problems);
		setProblemsVisible(true);
		return result;
	}

	/**
	 * Schließt das Werkzeug, nach Rückfrage bei ungespeicherten Änderungen.
	 * 
	 * @return false, wenn der Benutzer abgebrochen hat
	 */
	private boolean closeTool() {
		if (tool != null) {
			if (tool.getDirtyFlag()) {
				int answer = JOptionPane.showConfirmDialog(this, "Das Mapping wurde geändert. Änderungen speichern?",
						APPLICATION_NAME, JOptionPane.YES_NO_CANCEL_OPTION);
				if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
					return false;
				}
				if (answer == JOptionPane.YES_OPTION) {
					if (file == null) {
						saveAs();
					} else {
						try {
							save(file);
						} catch (Exception e) {
							showError("Das Mapping konnte nicht gespeichert werden", e);
						}
					}
					if (tool.getDirtyFlag()) {
						return false;
					}
				}
			}
			tool.saveProperties();
			tool.close();
			clearUndoStacks();
			file = null;
			showTool(null);
		}
		return true;
	}

	private void showTool(MappingEditorTool newTool) {
		tool = newTool;
		getContentPane().removeAll();
		mappingMenu.removeAll();
		problemTableModel.setProblems(null);
		if (tool == null) {
			getContentPane().add(new WelcomePageTool(this).getGui(), BorderLayout.CENTER);
		} else {
			tool.assemble();
			tool.activate();
			tool.addDirtyFlagChangedListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateActions();
				}
			});
			mappingMenu.add(tool.getComputeStandardPositionsAction());
			mappingMenu.add(tool.getShowTablePreviewAction());
			mappingMenu.addSeparator();
			mappingMenu.add(tool.getExpandAction());
			mappingMenu.add(tool.getCollapseAction());
			mappingMenu.add(tool.getExpandAllAction());
			mappingMenu.add(tool.getCollapseAllAction());
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tool.getGUI(), new JScrollPane(problemTable));
			split.setResizeWeight(1.0);
			getContentPane().add(split, BorderLayout.CENTER);
		}
		mappingMenu.setEnabled(tool != null);
		updateActions();
		getContentPane().validate();
		getContentPane().repaint();
		setProblemsVisible(false);
	}

	private void setProblemsVisible(boolean visible) {
		if (tool != null) {
			JSplitPane split = (JSplitPane) getContentPane().getComponent(0);
			split.getBottomComponent().setVisible(visible);
			split.setDividerLocation(visible ? 0.7 : 1.0);
		}
	}

	private boolean showWizard(Wizard wizard) {
		new WizardDialog(this, wizard).setVisible(true);
		return !wizard.isCanceled();
	}

	private void showCsvTemplateWizard() {
		if (tool.commitChangesToMapping()) {
			CsvTemplateWizard wizard;
			if (tool instanceof SDFMappingEditorTool) {
				SDFMappingEditorTool sdfTool = (SDFMappingEditorTool) tool;
				wizard = new CsvTemplateWizard(sdfTool.getMapping(), sdfTool.getErhebungsbeschreibung());
			} else {
				wizard = new CsvTemplateWizard(((MetaMappingEditorTool) tool).getMapping());
			}
			showWizard(wizard);
		}
	}

	private void exit() {
		if (shutdown()) {
			System.exit(0);
		}
	}

	/**
	 * Schließt das Mapping und das Fenster und speichert die Einstellungen.
	 * 
	 * @return false, wenn der Benutzer abgebrochen hat
	 */
	boolean shutdown() {
		if (!closeTool()) {
			return false;
		}
		properties.store();
		dispose();
		return true;
	}

	private void updateActions() {
		boolean open = tool != null;
		String title = APPLICATION_NAME;
		if (open) {
			title += " - " + (file != null ? file.getName() : "Neu") + (tool.getDirtyFlag() ? " *" : "");
		}
		setTitle(title);
		undoAction.setEnabled(open && undoManager.canUndo());
		redoAction.setEnabled(open && undoManager.canRedo());
		saveAction.setEnabled(open);
		saveAsAction.setEnabled(open);
		closeAction.setEnabled(open);
		checkAction.setEnabled(open);
		csvTemplateAction.setEnabled(open);
	}

	private void showError(String message, Exception e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(this, message + ":\n" + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
	}

	/** Die Einstellungen mit den angegebenen Schlüsseln aus editor.properties. */
	private static Properties getProperties(String[]... keyLists) {
		Properties result = new Properties();
		for (String[] keys : keyLists) {
			for (String key : keys) {
				String value = EditorProperties.getInstance().getProperty(key);
				if (value != null) {
					result.setProperty(key, value);
				}
			}
		}
		return result;
	}

	/** Eine Menüaktion des Hauptfensters. */
	private class EditorAction extends AbstractAction {

		private final String command;

		EditorAction(String command, String name, int key) {
			super(name);
			this.command = command;
			if (key != 0) {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(key, KeyEvent.CTRL_DOWN_MASK));
			}
		}

		public void actionPerformed(ActionEvent e) {
			if ("create".equals(command)) {
				create();
			} else if ("createMeta".equals(command)) {
				createMetaDatenMapping();
			} else if ("load".equals(command)) {
				load();
			} else if ("save".equals(command) && file != null) {
				try {
					save(file);
				} catch (Exception ex) {
					showError("Das Mapping konnte nicht gespeichert werden", ex);
				}
			} else if ("save".equals(command) || "saveAs".equals(command)) {
				saveAs();
			} else if ("close".equals(command)) {
				closeTool();
			} else if ("csvTemplate".equals(command)) {
				showCsvTemplateWizard();
			} else if ("exit".equals(command)) {
				exit();
			} else if ("undo".equals(command)) {
				undoManager.undo();
				tool.setDirtyFlag(true);
				updateActions();
			} else if ("redo".equals(command)) {
				undoManager.redo();
				tool.setDirtyFlag(true);
				updateActions();
			} else if ("check".equals(command)) {
				check();
			} else if ("about".equals(command)) {
				AboutDialog.showInfo(MappingEditor.this);
			}
		}
	}
}
