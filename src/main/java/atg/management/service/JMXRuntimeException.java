/*
 * Defines an unchecked exception for JMX failures, whose four constructors pass an optional
 * message and cause straight to RuntimeException, so callers need not declare it.
 */
package atg.management.service;

/**
 * Runtime exception related to JMX
 **/
public class JMXRuntimeException extends RuntimeException {

  /**
   * Class version string
   **/

  public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/JMXRuntimeException.java#2 $$Change: 651448 $";
  	// ----------------------------------------

	public JMXRuntimeException() {
    super();
  }

	// ----------------------------------------

	public JMXRuntimeException(String message) {
    super(message);
  }

	// ----------------------------------------
  
  public JMXRuntimeException(String message, Throwable cause) {
    // Chains the cause, so its stack trace prints after this one's.
    super (message, cause);
  }
  
	// ----------------------------------------
  
  public JMXRuntimeException(Throwable cause) {
    // With only a cause, the message becomes the cause's toString(), or null when the cause is
    // null.
    super (cause);
  }
}
