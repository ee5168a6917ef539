/*
 * Builds a new MetaMapping, together with the SDF meta description it was generated from, through
 * a four-step wizard. The first step chooses between local and server resources. The local path
 * loads the stored DatML/RAW versions into a table in a background task. The server path asks for
 * a version by hand, then asks for credentials only when the resource config holds no client. When
 * auto-update is disabled, leaving or finishing the manual step asks whether the server should be
 * searched. finish runs one progress-dialog task that resolves the version, fetches the meta
 * resource, builds the mapping and stores both results for the getters.
 */
package de.quasavik.core.map.editor.wizard;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.ClientStatusEvent;
import de.quasavik.core.connect.ClientStatusListener;
import de.quasavik.core.map.editor.task.ProgressDialog;
import de.quasavik.core.map.editor.task.ProgressMonitor;
import de.quasavik.core.map.editor.task.Task;
import de.quasavik.core.map.model.MetaMapping;
import de.quasavik.core.map.model.MetaMappingBuilder;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.SDFMetaResource;
import de.quasavik.core.resource.util.DatMlRawVersion;
import de.quasavik.core.resource.util.ResourceManager;
import de.statspez.sdf.generator.meta.generated.MetaSDFMetabeschreibung;

import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CreateMetaMappingWizard extends AbstractWizard {

  private SelectResourceStorageStep selectResourceStorageStep;

  private PromtAuthenticationStep promtAuthenticationStep;

  private SelectDatMlRawVersionStep selectMetabeschreibungStep;

  private ChooseDatMlRawVersionManuallyStep chooseDatMlRawVersionManuallyStep;

  private ResourceManager resourceManager;

  private Properties clientProperties;

  /**
   * Both results stay null until the task in finish assigns them. If loading fails partway,
   * sdfMetaBeschreibung can already be set while mapping is still null.
   */
  private MetaMapping mapping;

  private MetaSDFMetabeschreibung sdfMetaBeschreibung;

  public CreateMetaMappingWizard(ResourceManager resourceManager,
      Properties clientProperties) {
    super();

    this.resourceManager = resourceManager;
    this.clientProperties = clientProperties;
    mapping = null;
    sdfMetaBeschreibung = null;

    // false selects the meta-description wording of the storage step rather than the survey
    // wording.
    selectResourceStorageStep = new SelectResourceStorageStep(false);
    promtAuthenticationStep = new PromtAuthenticationStep();
    selectMetabeschreibungStep = new SelectDatMlRawVersionStep();
    chooseDatMlRawVersionManuallyStep = new ChooseDatMlRawVersionManuallyStep();

    // The wizard always starts on the storage choice, which every other route branches from.
    setCurrentStep(selectResourceStorageStep);
  }

  public MetaMapping getMetaMapping() {
    return mapping;
  }

  public MetaSDFMetabeschreibung getSDFMetabeschreibung() {
    return sdfMetaBeschreibung;
  }

  @Override
protected Step[] getAllSteps() {
    return new Step[] { selectResourceStorageStep, promtAuthenticationStep,
        selectMetabeschreibungStep, chooseDatMlRawVersionManuallyStep };
  }

  @Override
public Step getNextStep() {
    Step nextStep;

    // Routing: local storage leads to the version table, and server storage leads to the manual
    // version step.
    if (getCurrentStep() == selectResourceStorageStep) {
      if (selectResourceStorageStep.isLocalResourceStorageSelected()) {
        nextStep = selectMetabeschreibungStep;
      }
      else {
        nextStep = chooseDatMlRawVersionManuallyStep;
      }
    }
    else if (getCurrentStep() == chooseDatMlRawVersionManuallyStep) {
      // An already configured client makes credentials unnecessary, so the manual step becomes the
      // last step. Without one, the user must authenticate so that finish can build a client.
      if (resourceManager.getResourceConfig().getClient() != null) {
        nextStep = null;
      }
      else {
        nextStep = promtAuthenticationStep;
      }
    }
    else if (getCurrentStep() == promtAuthenticationStep) {
      // The authentication step and the local version table both end the wizard, so finish is
      // reached from them.
      nextStep = null;
    }
    else {
      nextStep = null;
    }

    return nextStep;
  }

  @Override
public Step getPreviousStep() {
    Step previousStep;

    // Both branches of the storage step lead back to it. Authentication returns to the manual
    // version step that precedes it.
    if (getCurrentStep() == selectMetabeschreibungStep) {
      previousStep = selectResourceStorageStep;
    }
    else if (getCurrentStep() == chooseDatMlRawVersionManuallyStep) {
      previousStep = selectResourceStorageStep;
    }
    else if (getCurrentStep() == promtAuthenticationStep) {
      previousStep = chooseDatMlRawVersionManuallyStep;
    }
    else {
      previousStep = null;
    }

    return previousStep;
  }

  @Override
public String getTitle() {
    return "Neues Metadaten-Mapping erstellen"; //$NON-NLS-1$
  }

  @Override
protected boolean onNext() {
    boolean canContinue = true;

    // Leaving the storage step with local selected first fills the version table. A failure or a
    // cancel in the progress dialog keeps the user on the current step.
    if (getCurrentStep() == selectResourceStorageStep) {
      if (selectResourceStorageStep.isLocalResourceStorageSelected()) {
        Task task = new Task() {
          @Override
		protected void execute(ProgressMonitor monitor) throws Exception {
            monitor.processing("Liste der DatML/RAW-Versionen wird ermittelt..."); //$NON-NLS-1$
            final List datMlVersions = resourceManager.getLocalDatMlRawVersions();
            SwingUtilities.invokeLater(new Runnable() {
              @Override
			public void run() {
                // invokeLater queues the table update on the Swing event thread rather than
                // touching the table from inside the task.
                selectMetabeschreibungStep.setDatMlRawVersions(datMlVersions);
              }
            });
          }
        };
        task.execute(new ProgressDialog(getDialog(),
            "Liste der DatML/RAW-Versionen ermitteln...", true), true);
        if (task.getThrowable() != null) {
          Throwable t = task.getThrowable();
          t.printStackTrace();
          JOptionPane.showMessageDialog(getDialog(), t.getMessage(),
              "Fehler", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
          canContinue = false;
        }
        else if (task.isAborted()) {
          canContinue = false;
        }
      }
      else {
        canContinue = true;
      }
    }
    else if (getCurrentStep() == chooseDatMlRawVersionManuallyStep) {
      // Advancing from the manual step is allowed only after the auto-update confirmation passes.
      canContinue = autoUpdateDisabledUpdateConfirmation();
    }

    return canContinue;
  }

  /**
   * Returns true without asking when auto-update is enabled. When it is disabled, a local lookup
   * decides which question is shown. Only a YES answer lets the wizard go on, so No, Cancel or
   * closing the dialog keep the user on the step. Any error other than a missing resource also
   * blocks.
   */
  private boolean autoUpdateDisabledUpdateConfirmation() {
    boolean canContinue = true;

    // get info if autoupdate is disabled
    boolean sdfMetaAutoUpdate = resourceManager.getResourceConfig()
        .isSdfMetaAutoUpdate();

    if (!sdfMetaAutoUpdate) {
      // autoupdate flag is disabled

      // -> try to load the desired meta beschreibung from local resources
      Task task = new Task() {
        @Override
		protected void execute(ProgressMonitor monitor) throws Exception {
          // The lookup result is discarded, because only whether it throws matters here. For
          // example, NoResourceFoundException means nothing matching is stored locally.
          DatMlRawVersion metaVersion = chooseDatMlRawVersionManuallyStep.getDatMlRawVersion();

          // get meta beschreibung
          resourceManager.getSdfMetaResource(metaVersion.getDatMlRawVersion());
        }
      };

      task.execute(new ProgressDialog(getDialog(),
          "Lokale Metadatenbeschreibung wird gesucht...", false), true); //$NON-NLS-1$

      if (task.getThrowable() != null) {
        Throwable t = task.getThrowable();
        t.printStackTrace();

        if (t instanceof NoResourceFoundException) {
          // Es ist keine passende lokal gespeicherte Metadatenbeschreibung
          // vorhanden

          int answer = JOptionPane.showConfirmDialog(
              getDialog(),
              "Es existiert keine passende lokale Metadatenbeschreibung.\nDie automatische Aktualisierung von Metadatenbeschreibungen ist deaktiviert.\n\nMöchten Sie auf dem CORE.server automatisch nach einer passenden Metadatenbeschreibung suchen und diese ggf. herunterladen?",
              "Lokale Ressourcen aktualisieren?", JOptionPane.YES_NO_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE);

          if (answer != JOptionPane.YES_OPTION) {
            // nicht online updaten
            canContinue = false;
          }
        }
        else {
          JOptionPane.showMessageDialog(getDialog(), t.getMessage(),
              "Fehler", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
          canContinue = false;
        }
      }
      else {
        // Es ist eine übereinstimmende Metadatenbeschreibung gefunden
        // worden die bearbeitet werden kann

        // check if we should update online

        int answer = JOptionPane.showConfirmDialog(
            getDialog(),
            "Es existiert bereits eine passende lokale Metadatenbeschreibung, welche Sie mit Hlfe der Liste der lokal gespeicherten Metadatenbeschreibungen auswählen können.\nDie automatische Aktualisierung von Metadatenbeschreibungen ist deaktiviert.\n\nMöchten Sie auf dem CORE.server automatisch nach einer aktuelleren Metadatenbeschreibung suchen und diese ggf. herunterladen?",
            "Lokale Ressourcen aktualisieren?", JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        if (answer != JOptionPane.YES_OPTION) {
          // nicht online updaten
          canContinue = false;
        }
      }
    }
    return canContinue;
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.AbstractWizard#finish()
   */
  @Override
public boolean finish() {
    boolean canContinue = true;

    // When a client is already configured, the manual step is the last step and finish is reached
    // without onNext. The confirmation is therefore repeated here so that it is never skipped.
    if (chooseDatMlRawVersionManuallyStep == getCurrentStep()) {
      canContinue = autoUpdateDisabledUpdateConfirmation();

      if (!canContinue) {
        return false;
      }
    }

    Task task = new Task() {
      @Override
	protected void execute(ProgressMonitor monitor) throws Exception {
        boolean isServerResourceStorageSelected = selectResourceStorageStep.isServerResourceStorageSelected();

        DatMlRawVersion datMlRawVersion;

        // Server mode uses the manually entered version, and local mode uses the row selected in
        // the table.
        if (isServerResourceStorageSelected) {
          datMlRawVersion = chooseDatMlRawVersionManuallyStep.getDatMlRawVersion();
        }
        else {
          datMlRawVersion = selectMetabeschreibungStep.getSelectedMetaBeschreibung();
        }

        Client client = resourceManager.getResourceConfig().getClient();

        // A configured client is reused. Otherwise, server mode builds one from the credentials of
        // the authentication step. In local mode with no configured client, client stays null and
        // no listener is attached.
        if (client == null && isServerResourceStorageSelected) {
          // no client has been injected => create client now
          // with the entered authentication info
          client = new Client(
              promtAuthenticationStep.getUserName(),
              promtAuthenticationStep.getPassword(),
              clientProperties);
        }

        ClientStatusListener listener = null; 

        if (client != null) {
          // update progressmonitor with client status
          // notifications
          listener = new ClientStatusListener() {
            @Override
			public void statusChanged(ClientStatusEvent e) {
              abortIfCanceled(monitor);

              switch (e.getType()) {
              case ClientStatusEvent.STATE_VERIFY_COMPLETENESS:
                monitor.processed(0);
                break;
              case ClientStatusEvent.STATE_ESTABLISH_CONNECTION:
                monitor.processed(0.05);
                break;
              case ClientStatusEvent.STATE_SEND:
                monitor.processed(0.40);
                break;
              case ClientStatusEvent.STATE_CLOSING_CONNECTION:
                monitor.processed(0.45);
                break;
              }

              monitor.processing(e.getDescription());
            }
          };

          client.addStatusListener(listener);
        }    

        try {
          monitor.processing("Metadateneschreibung wird ermittelt...");//$NON-NLS-1$

          // get metadata version as printable string
          String prettyDatMlRawVersion = datMlRawVersion.getDatMlRawVersion();

          // get meta beschreibung
          SDFMetaResource sdfMetaResource;

          // Server mode passes true and the client so that the meta resource can come from the
          // server. Local mode uses the single-argument lookup.
          if (isServerResourceStorageSelected) {
            sdfMetaResource = resourceManager.getSdfMetaResource(prettyDatMlRawVersion,
                true,
                client);
          }
          else {
            sdfMetaResource = resourceManager.getSdfMetaResource(prettyDatMlRawVersion);
          }

          // transfer progress done
          if (isServerResourceStorageSelected) {
            // After the server transfer, progress is 0.5, just above the 0.45 the listener can
            // reach. A local lookup jumps to 0.2. Loading then moves progress to 0.8.
            monitor.processed(0.5);
          }
          else {
            monitor.processed(0.2);
          }

          monitor.processing("Metadatenbeschreibung wird geladen...");//$NON-NLS-1$        

          // get metadata beschreibung
          sdfMetaBeschreibung = sdfMetaResource.getSdfMetaBeschreibung();

          monitor.processed(0.8);

          monitor.processing("Metadaten-Mapping wird generiert...");//$NON-NLS-1$

          // create mapping
          MetaMappingBuilder builder = new MetaMappingBuilder();
          mapping = builder.build(sdfMetaBeschreibung);
        }
        finally {
          // The finally block removes the listener even when loading throws. This matters because
          // a configured client outlives this task and would otherwise keep reporting to this
          // dialog's monitor.
          if (client != null) {
            client.removeStatusListener(listener);
          }
        }
      }
    };
    task.execute(
        new ProgressDialog(getDialog(),
            "Neues Metadaten-Mapping wird erstellt...", true), true);
    // An error or an abort returns false and leaves the wizard open. Only a successful task
    // reaches super.finish.
    if (task.getThrowable() != null) {
      Throwable t = task.getThrowable();
      t.printStackTrace();
      JOptionPane.showMessageDialog(getDialog(), t.getMessage(),
          "Fehler", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
      canContinue = false;
    }
    else if (task.isAborted()) {
      canContinue = false;
    }

    if (canContinue) {
      canContinue = super.finish();
    }

    return canContinue;
  }
}
