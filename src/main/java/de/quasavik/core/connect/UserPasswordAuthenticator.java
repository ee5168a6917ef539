package de.quasavik.core.connect;

import de.quasavik.core.connect.util.ClientConfig;
import de.quasavik.core.connect.util.Contract;

import java.util.Properties;

/**
 * Authenticator auf Basis von Benutzername und Kennwort.
 */
public class UserPasswordAuthenticator implements ClientAuthenticator {
    private String userName = null;
    /**
     * The array is stored and returned by reference, not copied, so later changes the caller makes
     * to it are visible through getPassword.
     */
    private char[] password = null;

    /**
     * Erzeugt einen neuen Authenticator, der auf statischen Credentials basiert.
     *
     * @param userName Username als String
     * @param password Password als Char-Array
     */
    public UserPasswordAuthenticator(String userName, char[] password) {
        // Both credentials are checked at construction, so getUserName and getPassword never
        // return null.
        Contract.verify(userName != null, "Kein Benutzername angegeben!");
        Contract.verify(password != null, "Kein Kennwort angegeben!");

        this.userName = userName;
        this.password = password;
    }

    /**
     * Erzeugt einen neuen Authenticator, der auf statischen Credentials basiert.
     *
     * @param conf Properties, die Benutzername und Password enthalten. Die entsprechenden Keys können aus der
     *             ClientConfig entnommen werden.
     */
    public UserPasswordAuthenticator(Properties conf) {
        Contract.verify(conf != null, "Keine Properties angegeben!");
        ClientConfig config = new ClientConfig(conf);
        this.userName = config.getUserName();
        this.password = config.getPassword();
        // Checked right after reading, so Properties without a username or password fail here
        // rather than at first use.
        Contract.verify(userName != null, "Kein Benutzername angegeben!");
        Contract.verify(password != null, "Kein Kennwort angegeben!");
    }


    @Override
    public String getUserName() {
        return this.userName;
    }

    @Override
    public char[] getPassword() {
        return this.password;
    }
}
