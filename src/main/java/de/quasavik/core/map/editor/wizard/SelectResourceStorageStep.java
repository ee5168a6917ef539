/*
 * Step with two grouped radio buttons that choose between locally stored resources and resources
 * from the server. The constructor flag only swaps the wording between surveys and meta
 * descriptions. Local is preselected. Each click fires a state change so the wizard rechecks
 * completeness and routing.
 */
package de.quasavik.core.map.editor.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class SelectResourceStorageStep extends AbstractStep {

  private JRadioButton localResourceStorageRadioButton;

  private JRadioButton serverResourceStorageRadioButton;

  /**
   * This flag affects only the button texts built in the constructor.
   */
  private boolean isSurvey;

  public SelectResourceStorageStep(final boolean isSurvey) {
    super(new GridBagLayout());

    this.isSurvey = isSurvey;

    // create controls
    localResourceStorageRadioButton = new JRadioButton(
        "<html>"
            + (this.isSurvey ? "Erhebungsbeschreibung"
                : "Metadatenbeschreibung")
            + " aus der Liste der lokal gespeicherten "
            + (this.isSurvey ? "Erhebungen"
                : "Metadatenbeschreibungen")
            + " auswählen." + "</html>"); //$NON-NLS-1$
    // With top text alignment, multi-line HTML labels line up with their radio buttons.
    localResourceStorageRadioButton.setVerticalTextPosition(SwingConstants.TOP);
    localResourceStorageRadioButton.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        fireStateChanged();
      }
    });
    // Preselecting local makes the step complete before the user clicks anything.
    localResourceStorageRadioButton.setSelected(true);

    serverResourceStorageRadioButton = new JRadioButton(
        "<html>" //$NON-NLS-1$
            + (this.isSurvey ? "Erhebungsbeschreibung" //$NON-NLS-1$
                + " aus der Liste der vom CORE.server bereit gestellten Erhebungen auswählen und ggf. herunterladen."//$NON-NLS-1$
            : "Manuelle Auswahl der DatML/RAW-Version und ggf. Herunterladen der entsprechenden Metadatenbeschreibung vom CORE.server.")//$NON-NLS-1$
            + "</html>");//$NON-NLS-1$
    serverResourceStorageRadioButton.setVerticalTextPosition(SwingConstants.TOP);
    serverResourceStorageRadioButton.addActionListener(new ActionListener() {
      @Override
	public void actionPerformed(ActionEvent e) {
        fireStateChanged();
      }
    });

    // create panel with radiobuttons
    ButtonGroup buttonGroup = new ButtonGroup();
    // The ButtonGroup keeps the two choices mutually exclusive, so the two selection getters never
    // both return true.
    buttonGroup.add(localResourceStorageRadioButton);
    buttonGroup.add(serverResourceStorageRadioButton);

    // create layout
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(localResourceStorageRadioButton, gbc);
    gbc.gridy++;
    add(serverResourceStorageRadioButton, gbc);
  }

  /**
   * @return true if locally stored resources are selected
   */
  public boolean isLocalResourceStorageSelected() {
    return localResourceStorageRadioButton.isSelected();
  }

  /**
   * @return true if server stored resources are selected
   */
  public boolean isServerResourceStorageSelected() {
    return serverResourceStorageRadioButton.isSelected();
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.Step#getTitle()
   */
  @Override
  public String getTitle() {
    return "Ressourcen"; //$NON-NLS-1$
  }

  @Override
  public String getInfo() {
    return "Wählen Sie bitte aus, welche Ressourcen zur Auswahl bereit gestellt werden sollen."; //$NON-NLS-1$
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.Step#isComplete()
   */
  @Override
public boolean isComplete() {
    // Because local starts selected and user clicks within the group cannot clear the selection,
    // this condition already holds right after construction.
    return localResourceStorageRadioButton.isSelected()
        || serverResourceStorageRadioButton.isSelected();
  }
}
