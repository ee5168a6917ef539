/*
 * Login step that shows the server URL in bold and takes a user name and a password. Every insert
 * or removal in either field fires a state change, so the wizard re-evaluates isComplete, which
 * needs both fields non-empty. commit copies the entered values into static fields, and every
 * later instance of the step prefills its fields from them.
 */
package de.quasavik.core.map.editor.wizard;

import de.quasavik.core.connect.TransferProtocol;
import de.quasavik.core.map.editor.MappingEditor;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PromtAuthenticationStep extends AbstractStep {

  private JTextField userNameTextField;

  private JPasswordField passwordField;

  /**
   * Both credentials are static, so they are shared by all instances and stay null until the first
   * commit.
   */
  private static String userName = null;

  private static char[] password = null;

  public PromtAuthenticationStep() {
    super(new GridBagLayout());

    DocumentListener documentListener = new DocumentListener() {
      // Attribute-only changes do not alter the text, so they do not trigger a completeness check.
      @Override
	public void changedUpdate(DocumentEvent e) {
      }

      @Override
	public void insertUpdate(DocumentEvent e) {
        fireStateChanged();
      }

      @Override
	public void removeUpdate(DocumentEvent e) {
        fireStateChanged();
      }
    };

    userNameTextField = new JTextField(userName);
    userNameTextField.getDocument().addDocumentListener(documentListener);
    // A stored password prefills the field. When nothing is stored, null is passed and the field
    // starts empty.
    passwordField = new JPasswordField(password != null ? new String(
        password) : null);
    passwordField.getDocument().addDocumentListener(documentListener);

    // set up layout
    GridBagConstraints gbc = new GridBagConstraints();
    // Column 0 holds the three labels. Column 1 holds the URL and the two fields, which stretch
    // horizontally.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    add(new JLabel("CORE.server-URL:"), gbc); //$NON-NLS-1$

    gbc.gridy++;
    gbc.insets.top = 5;
    add(new JLabel("Benutzername:"), gbc); //$NON-NLS-1$
    gbc.gridy++;
    add(new JLabel("Passwort:"), gbc); //$NON-NLS-1$

    gbc.gridx++;
    gbc.gridy = 0;
    gbc.weightx = 1.0;
    gbc.insets.left = 5;
    gbc.insets.top = 0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    
    String url;
    
    try {
      // The HTTPS form of the address is preferred. Any exception falls back to the address's own
      // toString.
      url = MappingEditor.getCoreServerServerAddress().getURI(TransferProtocol.HTTPS).toString();
    }
    catch (Exception e) {
      url = MappingEditor.getCoreServerServerAddress().toString();
    }
    
    JLabel urlLabel = new JLabel(url);
    urlLabel.setFont( urlLabel.getFont().deriveFont(Font.BOLD) ); 
    
    add(urlLabel, gbc);
    gbc.gridy++;
    gbc.insets.top = 5;
    add(userNameTextField, gbc);
    gbc.gridy++;
    add(passwordField, gbc);
  }

  /**
   * @return user name entered by user
   */
  public String getUserName() {
    return userNameTextField.getText();
  }

  /**
   * @return password entered by user
   */
  public char[] getPassword() {
    return passwordField.getPassword();
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.Step#getTitle()
   */
  @Override
public String getTitle() {
    return "Anmeldung"; //$NON-NLS-1$
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.Step#getInfo()
   */
  @Override
  public String getInfo() {
    return "Geben Sie bitte Ihren Benutzernamen und das Passwort für den Zugriff auf den CORE.server ein.";
  }

  /**
   * @see de.quasavik.core.map.editor.wizard.Step#isComplete()
   */
  @Override
public boolean isComplete() {
    // Both values must be non-empty. For example, a user name with an empty password keeps the
    // step incomplete.
    return getUserName() != null && getUserName().length() > 0
        && getPassword() != null && getPassword().length > 0;
  }

  /**
   * Store entered authentication data as default authentification data for
   * further wizard usages.
   * 
   * @see de.quasavik.core.map.editor.wizard.AbstractStep#commit()
   */
  @Override
public void commit() {
    userName = getUserName();
    password = getPassword();
  }
}
