/*
 * Base wizard step as a padded panel: complete by default, with commit doing nothing. Subclasses
 * call fireStateChanged when their input changes so the single registered listener can re-check
 * completeness; with no listener set, the event is dropped.
 */
package de.quasavik.core.map.editor.wizard;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractStep extends JPanel implements Step {

	private ChangeListener listener = null;

	public AbstractStep(LayoutManager mgr) {
		super(mgr);
		setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
	}

	public Component getComponent() {
		return this;
	}

	public boolean isComplete() {
		return true;
	}

	public void commit() {
		// do nothing by default
	}

	public void setChangeListener(ChangeListener listener) {
		this.listener = listener;
	}

	protected void fireStateChanged() {
		if (listener != null)
			listener.stateChanged(new ChangeEvent(this));
	}

}
