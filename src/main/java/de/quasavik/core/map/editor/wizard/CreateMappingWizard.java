/*
 * Drives a three-step Swing wizard that ends with a survey definition loaded and a Mapping
 * generated from it. The storage step decides the route: local storage or a configured server
 * client leads straight to survey selection, while server storage without a client puts a
 * credentials step in between. getNextStep and getPreviousStep encode this route and mirror each
 * other. onNext fills the survey step's list before that step is shown, and finish fetches the
 * chosen definition and builds the Mapping, each inside a Task run under a ProgressDialog. Results
 * land in the mapping and surveyDefinition fields, which the getters expose after finish.
 */
package de.quasavik.core.map.editor.wizard;

import de.quasavik.core.connect.Client;
import de.quasavik.core.connect.ClientStatusEvent;
import de.quasavik.core.connect.ClientStatusListener;
import de.quasavik.core.connect.GetSurveysRequest;
import de.quasavik.core.connect.ResponseToGetSurveysRequest;
import de.quasavik.core.connect.survey.Survey;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.MappingBuilder;
import de.quasavik.core.map.editor.task.ProgressDialog;
import de.quasavik.core.map.editor.task.ProgressMonitor;
import de.quasavik.core.map.editor.task.Task;
import de.quasavik.core.resource.DatmlSdfSource;
import de.quasavik.core.resource.NoResourceFoundException;
import de.quasavik.core.resource.util.ResourceManager;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Assistent zum Laden einer Erhebungsbeschreibung und anschliessendem Erstellen
 * des zugehoerigen Mappings.
 * 
 */
public class CreateMappingWizard extends AbstractWizard {

    /** Auswahl des Speicherortes (local/server) der SDF XMLs */
    private SelectResourceStorageStep selectResourceStorageStep;

    /** Benutzername und Passwort */
    private PromtAuthenticationStep promtAuthenticationStep;

    /** Auswahl des gemeldeten SDF XMLs */
    private SelectSurveyStep selectSurveyStep;

    /**
     * Supplies the local surveys, the SDF resources and the resource configuration; the
     * configuration's client (possibly null) and auto-update flag steer both navigation and
     * finish.
     */
    private ResourceManager resourceManager;

    /**
     * Used only when a Client is built from the entered credentials, both in onNext and in finish.
     */
    private Properties clientProperties;

    /** Erstelltes Mapping */
    private Mapping mapping;

    /** SDF Definition zum erstellten Mapping */
    private MetaErhebungsbeschreibung surveyDefinition;

    /**
     * Konstruktor
     * 
     * @param resourceManager
     * @param clientProperties
     */
    public CreateMappingWizard(ResourceManager resourceManager, Properties clientProperties) {
        this.resourceManager = resourceManager;
        this.clientProperties = clientProperties;

        // Both results stay null until the finishing task assigns them.
        mapping = null;
        surveyDefinition = null;

        // All three steps are built up front because navigation compares the current step against
        // them by identity; the wizard always starts at the storage choice.
        selectResourceStorageStep = new SelectResourceStorageStep(true);
        promtAuthenticationStep = new PromtAuthenticationStep();
        selectSurveyStep = new SelectSurveyStep();

        setCurrentStep(selectResourceStorageStep);
    }

    /**
     * Liefert das erstellte Mapping oder null, wenn der Wizard abgebrochen
     * wurde.
     * 
     * @return Erstelltes Mapping
     */
    public Mapping getMapping() {
        return mapping;
    }

    /**
     * Liefert die SDF Definition zum erstellten Mapping oder null, wenn der
     * Wizard abgebrochen wurde.
     * 
     * @return Verwendete SDF Definition
     */
    public MetaErhebungsbeschreibung getSurveyDefinition() {
        return surveyDefinition;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.quasavik.core.map.editor.wizard.AbstractWizard#getTitle()
     */
    @Override
    public String getTitle() {
        return "Neues Mapping erstellen";
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.quasavik.core.map.editor.wizard.AbstractWizard#getNextStep()
     */
    @Override
    public Step getNextStep() {
        Step nextStep;

        // Example routes: server storage with no configured client goes storage, credentials,
        // survey; with a client it goes storage, survey. The survey step is last, so any other
        // current step yields null.
        if (getCurrentStep() == selectResourceStorageStep) {
            if (selectResourceStorageStep.isLocalResourceStorageSelected()) {
                nextStep = selectSurveyStep;
            } else {
                // The configured client is read on every call, so a client set in the
                // configuration after construction changes the route.
                if (resourceManager.getResourceConfig().getClient() != null) {
                    nextStep = selectSurveyStep;
                } else {
                    nextStep = promtAuthenticationStep;
                }
            }
        } else {
            if (getCurrentStep() == promtAuthenticationStep) {
                nextStep = selectSurveyStep;
            } else {
                nextStep = null;
            }
        }

        return nextStep;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.quasavik.core.map.editor.wizard.AbstractWizard#getPreviousStep()
     */
    @Override
    public Step getPreviousStep() {
        Step previousStep;

        // From the survey step, going back skips the credentials step exactly when going forward
        // skipped it; the credentials step always returns to the storage step.
        if (getCurrentStep() == selectSurveyStep) {
            if (selectResourceStorageStep.isLocalResourceStorageSelected()) {
                previousStep = selectResourceStorageStep;
            } else {
                if (resourceManager.getResourceConfig().getClient() != null) {
                    previousStep = selectResourceStorageStep;
                } else {
                    previousStep = promtAuthenticationStep;
                }
            }
        } else {
            if (getCurrentStep() == promtAuthenticationStep) {
                previousStep = selectResourceStorageStep;
            } else {
                previousStep = null;
            }
        }

        return previousStep;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.quasavik.core.map.editor.wizard.AbstractWizard#onNext()
     */
    @Override
    protected boolean onNext() {
        // Returning false keeps the wizard on the current step, which happens when loading the
        // survey list fails or is aborted.
        boolean canContinue = true;

        if (getCurrentStep() == selectResourceStorageStep) {
            // On the storage step only local storage or a configured client triggers a fetch;
            // server storage without a client returns true untouched, so the wizard moves to the
            // credentials step and the fetch happens there.
            if (selectResourceStorageStep.isLocalResourceStorageSelected()) {
                // lokale Erhebungen ermitteln
                final List surveyList = new ArrayList();

                // The task fills this list and it is read back after execute returns, which is why
                // it is a final local captured by the anonymous class.
                Task task = new Task() {
                    protected void execute(ProgressMonitor monitor) throws Exception {
                        monitor.processing("Liste der Erhebungsbeschreibungen wird ermittelt...");
                        surveyList.addAll(resourceManager.getLocalSurveys());
                    }
                };

                task.execute(new ProgressDialog(getDialog(), "Liste der Erhebungsbeschreibungen ermitteln...", true), true);

                // Errors are printed and shown with their message, an aborted task ends silently,
                // and only a clean run hands the list to the survey step.
                if (task.getThrowable() != null) {
                    Throwable t = task.getThrowable();
                    t.printStackTrace();
                    JOptionPane.showMessageDialog(getDialog(), t.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
                    canContinue = false;
                } else if (task.isAborted()) {
                    canContinue = false;
                } else {
                    selectSurveyStep.setSurveyList(surveyList);
                }
            } else {
                if (resourceManager.getResourceConfig().getClient() != null) {
                    // Erhebungen ueber remote client ermitteln
                    final List surveyList = new ArrayList();

                    Task task = new Task() {
                        protected void execute(ProgressMonitor monitor) throws Exception {
                            ClientStatusListener listener = new ClientStatusListener() {

                                public void statusChanged(ClientStatusEvent e) {
                                    // Checking for cancellation on each status event lets a long
                                    // request stop between phases instead of only after the reply
                                    // arrives.
                                    abortIfCanceled(monitor);

                                    // Client phases map to fixed progress fractions: verifying 0,
                                    // connecting 0.05, sending 0.20, closing 0.85; other event
                                    // types only update the status text.
                                    switch (e.getType()) {
                                        case ClientStatusEvent.STATE_VERIFY_COMPLETENESS:
                                            monitor.processed(0);
                                            break;
                                        case ClientStatusEvent.STATE_ESTABLISH_CONNECTION:
                                            monitor.processed(0.05);
                                            break;
                                        case ClientStatusEvent.STATE_SEND:
                                            monitor.processed(0.20);
                                            break;
                                        case ClientStatusEvent.STATE_CLOSING_CONNECTION:
                                            monitor.processed(0.85);
                                            break;
                                    }

                                    monitor.processing(e.getDescription());
                                }
                            };

                            Client client = resourceManager.getResourceConfig().getClient();
                            client.addStatusListener(listener);

                            try {
                                // A response that is not OK is turned into an exception whose
                                // message is the status as a string, so it reaches the error
                                // dialog after the task.
                                ResponseToGetSurveysRequest response = client.send(new GetSurveysRequest());

                                if (!response.isOK()) {
                                    throw new Exception(response.getStatus() + "");
                                }

                                // Checked again after the reply so that a cancel during the final
                                // phase still discards the list.
                                abortIfCanceled(monitor);

                                surveyList.addAll(response.getSurveyList());
                            } finally {
                                // The listener is removed even on failure, since the configured
                                // client outlives this task and would otherwise keep this listener
                                // registered.
                                client.removeStatusListener(listener);
                            }
                        }
                    };

                    task.execute(new ProgressDialog(getDialog(), "Liste der Erhebungsbeschreibungen ermitteln...", true), true);

                    if (task.getThrowable() != null) {
                        Throwable t = task.getThrowable();
                        t.printStackTrace();
                        JOptionPane.showMessageDialog(getDialog(), t.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
                        canContinue = false;
                    } else if (task.isAborted()) {
                        canContinue = false;
                    } else {
                        // Same outcome handling as for local storage: errors show a message,
                        // aborts stay silent, success fills the survey step.
                        selectSurveyStep.setSurveyList(surveyList);
                    }
                }
            }
        } else if (getCurrentStep() == promtAuthenticationStep) {
            // Erhebungen ueber remote client ermitteln
            final List surveyList = new ArrayList();

            Task task = new Task() {
                protected void execute(ProgressMonitor monitor) throws Exception {
                    ClientStatusListener listener = new ClientStatusListener() {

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
                                    monitor.processed(0.20);
                                    break;
                                case ClientStatusEvent.STATE_CLOSING_CONNECTION:
                                    monitor.processed(0.85);
                                    break;
                            }

                            monitor.processing(e.getDescription());
                        }
                    };

                    // A fresh client is built from the entered credentials; it serves this request
                    // only and is not stored, so finish builds another from the same credentials.
                    Client client = new Client(promtAuthenticationStep.getUserName(), promtAuthenticationStep.getPassword(), clientProperties);

                    client.addStatusListener(listener);

                    try {
                        ResponseToGetSurveysRequest response = client.send(new GetSurveysRequest());

                        if (!response.isOK()) {
                            throw new Exception(response.getStatus() + "");
                        }

                        abortIfCanceled(monitor);

                        surveyList.addAll(response.getSurveyList());
                    } finally {
                        client.removeStatusListener(listener);
                    }
                }
            };

            task.execute(new ProgressDialog(getDialog(), "Liste der Erhebungsbeschreibungen ermitteln...", true), true);

            if (task.getThrowable() != null) {
                Throwable t = task.getThrowable();
                t.printStackTrace();
                JOptionPane.showMessageDialog(getDialog(), t.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
                canContinue = false;
            } else if (task.isAborted()) {
                canContinue = false;
            } else {
                // Only a clean run passes the list on, so returning to this step after a failure
                // leaves the previous list in the survey step.
                selectSurveyStep.setSurveyList(surveyList);
            }
        }

        return canContinue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.quasavik.core.map.editor.wizard.AbstractWizard#getAllSteps()
     */
    @Override
    protected Step[] getAllSteps() {
        // Listed in route order; the credentials step is included even when the chosen route skips
        // it.
        return new Step[] {
                selectResourceStorageStep,
                promtAuthenticationStep,
                selectSurveyStep,
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.quasavik.core.map.editor.wizard.AbstractWizard#finish()
     */
    @Override
    public boolean finish() {
        boolean canContinue = true;

        boolean isLocalResourceStorageSelected = selectResourceStorageStep.isLocalResourceStorageSelected();
        // Read from the configuration on every call, so the lookup prompt below follows the
        // current setting.
        boolean isSurveyAutoUpdate = resourceManager.getResourceConfig().isSurveyAutoUpdate();

        // The local lookup prompt applies only to server storage with automatic survey updates
        // turned off; in every other case the flow goes straight to building.
        if (!isLocalResourceStorageSelected && !isSurveyAutoUpdate) {
            // pruefen, ob die ausgewaehlte Erhebungsbeschreibung lokal vorhanden ist
            final Task task = new Task() {
                protected void execute(ProgressMonitor monitor) throws Exception {
                    // The selected survey's stat id, the time id of its survey id and its lkz form
                    // the three-key lookup also used for local storage below.
                    Survey survey = selectSurveyStep.getSelectedSurvey();

                    String statId = survey.getStatId();
                    String reportingPeriod = survey.getErhebungsId().getTimeId();
                    String collector = survey.getLkz();

                    // suche lokal
                    resourceManager.getSdfResource(statId, reportingPeriod, collector);
                }
            };

            task.execute(new ProgressDialog(getDialog(), "Lokale Erhebungsbeschreibung wird gesucht...", false), true);

            if (task.getThrowable() != null) {
                Throwable t = task.getThrowable();
                t.printStackTrace();

                // A missing local definition surfaces as NoResourceFoundException; the user is
                // asked whether to search the server, and only Yes continues, while No or Cancel
                // makes finish return false.
                if (t instanceof NoResourceFoundException) {
                    int answer = JOptionPane
                            .showConfirmDialog(
                                    getDialog(),
                                    "Es existiert keine passende lokale Erhebungsbeschreibung.\n"
                                            + "Die automatische Aktualisierung von Erhebungsbeschreibungen ist deaktiviert.\n\n"
                                            + "Möchten Sie auf dem CORE.server automatisch nach einer passenden Erhebungsbeschreibung suchen und diese ggf. herunterladen?",
                                    "Lokale Ressourcen aktualisieren?", JOptionPane.YES_NO_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);

                    if (answer != JOptionPane.YES_OPTION) {
                        canContinue = false;
                    }
                } else {
                    // Any other failure of the lookup is shown as an error and finish returns
                    // false.
                    JOptionPane.showMessageDialog(getDialog(), t.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
                    canContinue = false;
                }
            } else {
                // A local match exists: only Yes proceeds to the server lookup; otherwise finish
                // returns false so the user can go back and pick the local entry.
                int answer = JOptionPane
                        .showConfirmDialog(
                                getDialog(),
                                "Es existiert bereits eine passende lokale Erhebungsbeschreibung, welche Sie mit Hlfe der Liste der lokal gespeicherten Erhebungsbeschreibungen auswählen können.\n"
                                        + "Die automatische Aktualisierung von Erhebungsbeschreibungen ist deaktiviert.\n\n"
                                        + "Möchten Sie auf dem CORE.server automatisch nach einer aktuelleren Erhebungsbeschreibung suchen und diese ggf. herunterladen?",
                                "Lokale Ressourcen aktualisieren?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (answer != JOptionPane.YES_OPTION) {
                    canContinue = false;
                }
            }
        }

        if (canContinue) {
            // Task erstellen, welcher die Erhebungsbeschreibung ermittelt und
            // daraus ein Mapping generiert

            Task task = new Task() {
                protected void execute(ProgressMonitor monitor) throws Exception {
                    Survey survey = selectSurveyStep.getSelectedSurvey();
                    // Client resolution: the configured client first; if none and server storage
                    // is chosen, a new one from the entered credentials; otherwise it stays null
                    // and no listener is attached.
                    Client client = resourceManager.getResourceConfig().getClient();

                    if (client == null && selectResourceStorageStep.isServerResourceStorageSelected()) {
                        // kein Client stand zur Verfuegung
                        // => login-Daten ueber Dialog abgefragt
                        client = new Client(promtAuthenticationStep.getUserName(), promtAuthenticationStep.getPassword(),
                                clientProperties);
                    }

                    ClientStatusListener listener = null;

                    // The listener is created only together with a client, so listener is non-null
                    // exactly when client is, which the finally block relies on.
                    if (client != null) {
                        listener = new ClientStatusListener() {
                            public void statusChanged(ClientStatusEvent e) {
                                abortIfCanceled(monitor);

                                // Network phases here top out at 0.45 for closing, leaving room
                                // for the loading steps below, which report 0.5 or 0.2, then 0.8.
                                switch (e.getType()) {
                                    case ClientStatusEvent.STATE_VERIFY_COMPLETENESS:
                                        monitor.processed(0.0);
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
                        monitor.processing("Erhebungsbeschreibung wird ermittelt...");

                        DatmlSdfSource sdfSource;

                        // Server storage uses the overload taking true and the client; local
                        // storage uses the plain three-key lookup.
                        if (selectResourceStorageStep.isServerResourceStorageSelected()) {
                            sdfSource = resourceManager.getSdfResource(survey.getStatId(), survey.getErhebungsId().getTimeId(),
                                    survey.getLkz(), // XXX get lkz or default?...
                                    true, client);
                        } else {
                            sdfSource = resourceManager.getSdfResource(survey.getStatId(), survey.getErhebungsId().getTimeId(),
                                    survey.getLkz() // XXX get lkz or
                                            // default?...
                            );
                        }

                        // The server path has already spent progress on network phases, so it
                        // jumps to 0.5, while the local lookup only reaches 0.2.
                        if (selectResourceStorageStep.isServerResourceStorageSelected()) {
                            monitor.processed(0.5);
                        } else {
                            monitor.processed(0.2);
                        }

                        monitor.processing("Erhebungsbeschreibung wird geladen...");
                        // Both fields are written from inside the task and read through the
                        // getters once finish has returned.
                        surveyDefinition = sdfSource.getErhebungsbeschreibung();
                        monitor.processed(0.8);

                        monitor.processing("Mapping wird generiert...");

                        MappingBuilder builder = new MappingBuilder();
                        // MappingBuilder turns the loaded definition into the Mapping that
                        // getMapping returns.
                        mapping = builder.build(surveyDefinition);
                    } finally {
                        // Removes the listener from the configured or newly built client whether
                        // loading succeeded or threw.
                        if (client != null) {
                            client.removeStatusListener(listener);
                        }
                    }
                }
            };

            task.execute(new ProgressDialog(getDialog(), "Neues Mapping wird erstellt...", true), true);

            // Same outcome handling as in onNext: an error is printed and shown, an abort ends
            // silently, and both make finish return false.
            if (task.getThrowable() != null) {
                Throwable t = task.getThrowable();
                t.printStackTrace();
                JOptionPane.showMessageDialog(getDialog(), t.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
                canContinue = false;
            } else if (task.isAborted()) {
                canContinue = false;
            }

            // super.finish runs only after a successful build, and its result becomes the return
            // value.
            if (canContinue) {
                canContinue = super.finish();
            }
        }

        return canContinue;
    }
}
