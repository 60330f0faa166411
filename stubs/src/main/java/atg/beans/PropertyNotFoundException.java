// Stand-in for the host container's class atg.beans.PropertyNotFoundException: the container is not available here.
package atg.beans;

/** A bean has no property of the name asked for, or it cannot be read or written. */
public class PropertyNotFoundException extends Exception {

  public PropertyNotFoundException(String pMessage) {
    super(pMessage);
  }

  public PropertyNotFoundException(Throwable pCause) {
    super(pCause);
  }

  public PropertyNotFoundException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
