/*
 * Builds a Swing wizard that writes a CSV template from either a Mapping with its
 * MetaErhebungsbeschreibung or a MetaMapping, never both. For a Mapping, the user first chooses
 * whether to write separate files, and moving forward passes that choice to the file step. A
 * MetaMapping wizard has only the file step. On finish, the file step's path, encoding and
 * separator select the target, and overwriting is confirmed with the user before the matching
 * creator runs and success or failure is reported in a dialog.
 */
package de.quasavik.core.map.editor.wizard.csvtemplate;

import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.editor.util.AbstractTableCreator;
import de.quasavik.core.map.editor.util.MappingCsvTemplateCreator;
import de.quasavik.core.map.editor.util.MetaMappingCsvTemplateCreator;
import de.quasavik.core.map.editor.wizard.AbstractWizard;
import de.quasavik.core.map.editor.wizard.Step;
import de.quasavik.core.map.model.MetaMapping;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class CsvTemplateWizard extends AbstractWizard
{
  /**
   * Created only in the Mapping case and stays null for a MetaMapping wizard.
   */
  private CsvTemplateTypeChoiceStep typeChoiceStep;
  private CsvFileChoiceStep fileChoiceStep;
  private Step[] allSteps;
  private Mapping mapping;
  private MetaErhebungsbeschreibung metaErhebungsbeschreibung;
  private MetaMapping metaMapping;
  
  public CsvTemplateWizard(Mapping mapping, MetaErhebungsbeschreibung metaErhebungsbeschreibung)
  {
    this(mapping, metaErhebungsbeschreibung, null);
  }
	
  public CsvTemplateWizard(MetaMapping metaMapping)
  {
    this(null, null, metaMapping);
  }
  
  /**
   * Exactly one of mapping and metaMapping must be non-null, and a mapping also needs a
   * metaErhebungsbeschreibung; otherwise IllegalArgumentException is thrown before any step
   * exists.
   */
  private CsvTemplateWizard(Mapping mapping, MetaErhebungsbeschreibung metaErhebungsbeschreibung, MetaMapping metaMapping)
  {
    super();
    
    if (mapping != null && metaMapping != null) {
      throw new IllegalArgumentException("mapping und metaMapping uebergeben.");
    }
    if (mapping == null && metaMapping == null) {
      throw new IllegalArgumentException("mapping oder metaMapping erforderlich.");
    }
    
    if (mapping != null) {
      if (metaErhebungsbeschreibung == null) {
        throw new IllegalArgumentException("metaErhebungsbeschreibung ist erforderlich.");
      }
      this.mapping = mapping;
      this.metaErhebungsbeschreibung = metaErhebungsbeschreibung;
      this.metaMapping = null;
    }
    else {
      this.metaMapping = metaMapping;
      this.mapping = null;
      this.metaErhebungsbeschreibung = null;
    }

    // A Mapping yields two steps (type choice, then file choice), a MetaMapping only the file
    // step; the wizard starts on the first of them.
    List allSteps = new ArrayList();
    if (mapping != null) {
      typeChoiceStep = new CsvTemplateTypeChoiceStep();
      allSteps.add(typeChoiceStep);
    }
    fileChoiceStep = new CsvFileChoiceStep();
    allSteps.add(fileChoiceStep);
    
    this.allSteps = (Step[])allSteps.toArray(new Step[allSteps.size()]);
    setCurrentStep(this.mapping != null ? typeChoiceStep : fileChoiceStep);
  }
  
  protected Step[] getAllSteps()
  {
    return allSteps;
  }

  /**
   * Only the type step has a successor, so from the file step this returns null and the forward
   * path ends.
   */
  public Step getNextStep()
  {
    Step currentStep = getCurrentStep();
    Step nextStep;
    if (currentStep == typeChoiceStep)
    {
      // TypeChoiceStep ist aktiv -> in FileChoiceStep verzweigen
      boolean separateFiles = typeChoiceStep.isSeparateFiles();
      // Separate files make the file step ask for a directory instead of a single file; this is
      // reapplied on every advance.
      fileChoiceStep.setIsChooseDirectory(separateFiles);
      nextStep = fileChoiceStep;
    }
    else
    {
      nextStep = null;
    }
    return nextStep;
  }

  /**
   * Only the file step has a predecessor, and only in the Mapping case, so a MetaMapping wizard
   * cannot go back.
   */
  public Step getPreviousStep()
  {
    Step currentStep = getCurrentStep();
    Step previousStep;
    if (currentStep == fileChoiceStep)
    {
      // vorherigen Step ermitteln
      if (mapping != null) {
        previousStep = typeChoiceStep;
      }
      else {
        previousStep = null;
      }
    }
    else
    {
      previousStep = null;
    }
    return previousStep;
  }
  
	public String getTitle()
	{
		return "CSV-Vorlage erstellen";
	}

	/**
	 * Returns true only if the creator ran without throwing; declining an overwrite or a failed
	 * run returns false.
	 */
	public boolean finish()
	{
    boolean finish = false;
    String filepath = fileChoiceStep.getFilepath();
    String encoding = fileChoiceStep.getEncoding();
    char csvSeparator = fileChoiceStep.getCsvSeparator();
    
    AbstractTableCreator tableCreator;
    if (mapping != null)
    {
      boolean separateFiles = typeChoiceStep.isSeparateFiles();
      File file = new File(filepath);
      // Here filepath names a directory; one holding e.g. "DATA.CSV" (matched case-insensitively)
      // triggers the warning, while a missing path, an empty directory or one without CSV files
      // proceeds without asking.
      if (separateFiles)
      {
        // check, if directory exists and contains CSV files
        if (file.isDirectory())
        {
          String[] csvFiles = file.list(new FilenameFilter() {
            public boolean accept(File dir, String name)
            {
              return name.toLowerCase().endsWith(".csv");
            }
          });
          if (csvFiles != null && csvFiles.length > 0)
          {
            int answer = JOptionPane.showConfirmDialog(getDialog(), 
              "Das Verzeichnis '" + file.getAbsolutePath() + "' existiert bereits und enth\u00e4lt CSV-Dateien.\n" +
              "Vorhandene CSV-Dateien in diesem Verzeichnis werden u.U. \u00fcberschrieben.\n" + 
              "Soll der Export in dieses Verzeichnis erfolgen?",
              "Achtung", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            // No, Cancel and closing the dialog all abort without writing anything.
            if (answer != JOptionPane.YES_OPTION) {
              return false;
            }
          }
        }
      }
      else {
        // check, if file exists
        if (file.isFile()) {
          int answer = JOptionPane.showConfirmDialog(getDialog(), 
              "Die Datei '" + file.getAbsolutePath() + "' existiert bereits.\n" +
              "Soll die Datei \u00fcberschrieben werden?",
              "Achtung", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
          if (answer != JOptionPane.YES_OPTION) {
            return false;
          }
        }
      }
      tableCreator = new MappingCsvTemplateCreator(mapping, metaErhebungsbeschreibung, file, separateFiles, encoding, csvSeparator, '\"');
    }
    else
    {
      File file = new File(filepath);      
      // check, if file exists
      if (file.isFile())
      {
        int answer = JOptionPane.showConfirmDialog(getDialog(), 
            "Die Datei '" + file.getAbsolutePath() + "' existiert bereits.\n" +
            "Soll die Datei \u00fcberschrieben werden?",
            "Achtung", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      tableCreator = new MetaMappingCsvTemplateCreator(metaMapping, file, encoding, csvSeparator, '\"');
    }
    
    try
    {
      // Any Throwable, including errors, is caught, printed and shown to the user, leaving finish
      // false.
      tableCreator.run();
      JOptionPane.showMessageDialog(getDialog(), "Die CSV-Vorlage wurde erfolgreich erstellt.", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
      finish = true;
    }
    catch (Throwable th)
    {
      // Fehlermeldung anzeigen
      th.printStackTrace();
      JOptionPane.showMessageDialog(getDialog(), "Bei der Erzeugung der CSV-Vorlage ist ein Fehler aufgetreten:\n" + th.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);
    }
    
    return finish;
	}
}
