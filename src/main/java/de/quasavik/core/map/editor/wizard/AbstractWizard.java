/*
 * Base wizard that tracks the current step and a canceled flag. back() and next() move only when a
 * neighbouring step exists and the onBack/onNext hook agrees. A listener set here is also handed
 * to every step from getAllSteps.
 */
package de.quasavik.core.map.editor.wizard;

import java.awt.Dialog;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractWizard implements Wizard {

	private Step currentStep = null;
	private ChangeListener listener = null;
	private boolean canceled;

	public AbstractWizard() {
		canceled = false;
	}

	protected void setCurrentStep(Step currentStep) {
		this.currentStep = currentStep;
	}

	public Step getCurrentStep() {
		return currentStep;
	}

	public boolean back() {
		if (getPreviousStep() != null && onBack()) {
			setCurrentStep(getPreviousStep());
			return true;
		}
		return false;
	}

	protected boolean onBack() {
		return true;
	}

	/**
	 * The current step is committed before onNext is asked, so its data is committed even if
	 * onNext vetoes the move. This also assumes a current step exists whenever a next step does.
	 */
	public boolean next() {
		if (getNextStep() != null) {
			getCurrentStep().commit();
			if (onNext()) {
				setCurrentStep(getNextStep());
				return true;
			}
		}
		return false;
	}

	protected boolean onNext() {
		return true;
	}

	public boolean finish() {
		return true;
	}

	public boolean cancel() {
		canceled = true;
		return true;
	}

	/**
	 * Steps get the same listener so their own change events reach it directly; only steps
	 * returned by getAllSteps at this moment are wired.
	 */
	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
		Step[] steps = getAllSteps();
		if (steps != null)
			for (int i = 0; i < steps.length; i++)
				steps[i].setChangeListener(listener);
	}
	
	public boolean isCanceled() {
		return canceled;
	}

	protected void fireStateChanged() {
		if (listener != null)
			listener.stateChanged(new ChangeEvent(this));
	}

	protected abstract Step[] getAllSteps();
	
	protected Dialog getDialog() {
		return (Dialog) SwingUtilities.getWindowAncestor(getCurrentStep().getComponent());
	}

	/**
	 * The wizard counts as complete only on the last step, where getNextStep is null, and only if
	 * that step reports itself complete.
	 */
	public boolean isComplete() {
		boolean complete = false;
		Step currentStep = getCurrentStep();
		if (currentStep != null && currentStep.isComplete() && this.getNextStep() == null) {
			complete = true;
		}
		return complete;
	}

}
