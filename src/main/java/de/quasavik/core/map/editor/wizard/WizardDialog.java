/*
 * Modal dialog that hosts a Wizard: a white header shows the current step's title and info, the
 * step's component fills the centre, and navigation buttons sit at the bottom. Each button calls
 * the matching wizard method, and only when that returns true does the dialog swap in the new step
 * component and refresh the buttons, or hide itself after finish or cancel. The dialog registers
 * itself as the wizard's change listener, so each stateChanged call re-evaluates which buttons are
 * enabled. The close button and Escape both go through cancel, so the wizard can refuse to close.
 */
package de.quasavik.core.map.editor.wizard;

import de.quasavik.core.map.editor.IconFactory;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WizardDialog extends JDialog implements ChangeListener
{

  private JLabel titleLabel;
  private JLabel infoLabel;
  private JButton backButton;
  private JButton nextButton;
  private JButton finishButton;
  private JButton cancelButton;

  private Wizard wizard;
  private Step currentStep;
  
  public WizardDialog(Frame parent, Wizard wizard)
  {
    super(parent, wizard.getTitle(), true);
    
    this.wizard = wizard;
    // Registered before any button state is computed, so change notifications from the wizard
    // reach stateChanged from the start.
    this.wizard.setChangeListener(this);
    this.currentStep = null;
    
    getContentPane().setLayout(new BorderLayout());
    
    titleLabel = new JLabel();
    titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
    
    infoLabel = new JLabel();
    
    JPanel topPanel = new JPanel(new BorderLayout());
    topPanel.setBackground(Color.white);
    topPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.controlShadow));
    
    JPanel infoPanel = new JPanel(new BorderLayout(5, 5));
    infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    infoPanel.setOpaque(false);
    infoPanel.add(titleLabel, BorderLayout.NORTH);
    infoPanel.add(infoLabel, BorderLayout.CENTER);
    topPanel.add(infoPanel, BorderLayout.CENTER);
    topPanel.add(new JLabel(IconFactory.getIcon("banner.png")), BorderLayout.EAST);
    getContentPane().add(topPanel, BorderLayout.NORTH);
    
    backButton = new JButton("< Zurück");
    backButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        back();
      }
    });
    
    nextButton = new JButton("Weiter >");
    nextButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        next();
      }
    });
    
    finishButton = new JButton("Fertig");
    finishButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        finish();
      }
    });
    
    cancelButton = new JButton("Abbrechen");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    });
    
    // Dereferences wizard.getCurrentStep(), so the wizard must already have a current step when
    // the dialog is constructed.
    updateButtonEnableState();
    
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    buttonPanel.add(backButton);
    buttonPanel.add(nextButton);
    buttonPanel.add(finishButton);
    buttonPanel.add(cancelButton);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    
    updateCurrentStep();

    setSize(700, 400);
    setLocationRelativeTo(null);
    
    // Escape anywhere in the focused dialog takes the same path as the cancel button.
    getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    
    // Ensures window events reach processWindowEvent even though no window listener is added.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }
  
  private void updateCurrentStep()
  {
    // Identity comparison: when the wizard still returns the same step object, the layout is left
    // untouched.
    if (currentStep != wizard.getCurrentStep())
    {
      if (currentStep != null)
      {
        // The old step component has to be removed first, because the new one goes into the same
        // CENTER slot.
        getContentPane().remove(currentStep.getComponent());
      }
      
      currentStep = wizard.getCurrentStep();
      
      if (currentStep != null)
      {
        titleLabel.setText(currentStep.getTitle());
        infoLabel.setText(currentStep.getInfo());
        getContentPane().add(currentStep.getComponent(), BorderLayout.CENTER);
      }
      else
      {
        // A single space rather than empty text keeps the labels' height, so the header doesn't
        // collapse.
        titleLabel.setText(" ");
        infoLabel.setText(" ");
      }
      
      // Changing the content pane's children requires a new layout pass before the new step
      // becomes visible.
      validate();
      repaint();
    }
  }
  
  private void updateButtonEnableState()
  {
    backButton.setEnabled(wizard.getPreviousStep() != null);
    nextButton.setEnabled(wizard.getCurrentStep().isComplete() && wizard.getNextStep() != null);
    finishButton.setEnabled(wizard.isComplete());
    
    // Enter triggers Finish when it is available, otherwise Next, and otherwise nothing.
    if (finishButton.isEnabled())
    {
      getRootPane().setDefaultButton(finishButton);
    }
    else if (nextButton.isEnabled())
    {
      getRootPane().setDefaultButton(nextButton);
    }
    else
    {
      getRootPane().setDefaultButton(null);
    }
  }
  
  private void back()
  {
    if (wizard.back())
    {
      updateCurrentStep();
      updateButtonEnableState();
    }
  }
  
  private void next()
  {
    if (wizard.next())
    {
      updateCurrentStep();
      updateButtonEnableState();
    }
  }
  
  private void finish()
  {
    // The dialog is modal, so hiding it returns control to whoever called setVisible(true).
    if (wizard.finish())
    {
      setVisible(false);
    }
  }
  
  private void cancel()
  {
    if (wizard.cancel())
    {
      setVisible(false);
    }
  }

  public void stateChanged(ChangeEvent e)
  {
    updateButtonEnableState();
  }

  /**
   * super.processWindowEvent is not called, so the default close handling never runs, and other
   * window events such as activation are also not passed on.
   */
  protected void processWindowEvent(WindowEvent evt)
  {
    // Suppress window close via close button
    if (evt.getID() == WindowEvent.WINDOW_CLOSING)
    {
      cancel();
    }
  }
}
