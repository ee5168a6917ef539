package de.quasavik.core.connect;

/**
 * Exceptions, die bei der Verarbeitung vom QUASAVIK-Webservice ausgeloest werden.
 */
public class SimpleClientResponseException extends Exception {

    private ResponseStatus status;

    /**
     * Konstruktor.
     * 
     * @param message Fehlertext, der ausgegeben werden soll
     * @param status Status der Rückgabe, der zu dieser Exception führt
     */
    public SimpleClientResponseException(String message, ResponseStatus status) {
        super(message);
        // SimpleClient throws this for any status other than OK. The status is kept so callers can
        // act on it rather than on the message text.
        this.status = status;
    }

    /**
     * Gibt den Status der Rückgabe, der zu dieser Exception führt, zurück.
     * 
     * @return Status der Rückgabe, der zu dieser Exception führte
     */
    public ResponseStatus getResponseStatus() {
        return status;
    }

    /**
     * Gibt den Status der Rückgabe als Text zurück.
     * 
     * @return Status als Text
     */
    @Override
    public String toString() {
        // Returns only the status, not the server's error text, which getMessage holds. status
        // must be non-null here.
        return status.toString();
    }
}
