/*
 * Wizard page with two mutually exclusive radio buttons that choose between one CSV template
 * holding every Satzart as rows and one file per Satzart. The first option is preselected, and the
 * two accessors report the current choice.
 */
package de.quasavik.core.map.editor.wizard.csvtemplate;

import de.quasavik.core.map.editor.wizard.AbstractStep;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class CsvTemplateTypeChoiceStep extends AbstractStep
{
  private JRadioButton allInOneFile;

  private JRadioButton separateFiles;

  public CsvTemplateTypeChoiceStep()
  {
    super(new GridBagLayout());

    allInOneFile = new JRadioButton("Satzarten als Zeilen innerhalb einer Datei erstellen");
    allInOneFile.setSelected(true);

    separateFiles = new JRadioButton("Satzarten als separate Dateien erstellen");
    separateFiles.setSelected(false);

    // The group keeps exactly one option selected, so isAllInOneFile and isSeparateFiles always
    // return opposite values.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(allInOneFile);
    buttonGroup.add(separateFiles);

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(allInOneFile, gbc);

    gbc.gridy++;
    add(separateFiles, gbc);
  }

  @Override
  public String getInfo()
  {
    return "<html>Wählen Sie aus, ob eine Datei mit allen Satzarten als einzelne Zeilen oder eine Datei pro Satzart erstellt werden soll.</html>";
  }

  @Override
  public String getTitle()
  {
    return "Vorlagentyp auswählen";
  }

  public boolean isAllInOneFile()
  {
    return allInOneFile.isSelected();
  }

  public boolean isSeparateFiles()
  {
    return separateFiles.isSelected();
  }
}
