// Stand-in for the host container's class atg.nucleus.ServiceException: the container is not available here.
package atg.nucleus;

/** Thrown when a component cannot start or stop. */
public class ServiceException extends Exception {

  public ServiceException(String pMessage) {
    super(pMessage);
  }

  public ServiceException(Throwable pCause) {
    super(pCause);
  }

  public ServiceException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
