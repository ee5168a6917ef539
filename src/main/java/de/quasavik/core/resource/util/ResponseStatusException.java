/*
 * Carries the server's ResponseStatus and error text next to the message; ResourceManager throws
 * it when a download returns a status it neither accepts nor maps to a missing resource.
 */
package de.quasavik.core.resource.util;

import de.quasavik.core.connect.ResponseStatus;

/**
 * Exception, die dann geworfen wird, wenn nicht erwarteter ResponseStatus vom CORE.server kommt.
 */
public class ResponseStatusException extends Exception {

  private ResponseStatus responseStatus;
  private String errorMsg;

  public ResponseStatusException(ResponseStatus status, String errorMsg, String message) {
    super(message);
    this.responseStatus = status;
    this.errorMsg = errorMsg;
  }
  
  public ResponseStatus getResponseStatus() {
    return this.responseStatus;
  }

  public String getErrorMsg() {
    return this.errorMsg;
  }
  
  @Override
  public String getMessage() {
    String result = super.getMessage();
    // Only a null message is rebuilt from the status, adding the error text when it is non-empty.
    if (result == null) {
      StringBuffer msg = new StringBuffer("ResponseStatus: ").append(this.responseStatus.toString());
      if (this.errorMsg != null && this.errorMsg.length() > 0) {
        msg.append(" , Fehler: ").append(this.errorMsg);
      }
      result = msg.toString();
    }
    return result;
  }
  
}
