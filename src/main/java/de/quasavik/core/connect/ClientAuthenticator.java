package de.quasavik.core.connect;

/**
 * Schnittstelle zur Authentifizierung.
 */
public interface ClientAuthenticator {
    
    /**
     * Liefert den Benutzernamen.
     * 
     * @return Benutzername
     */
    String getUserName();
    
    /**
     * Liefert das Passwort als Array von Zeichen.
     * 
     * @return Passwort
     */
    char[] getPassword();
    
}
