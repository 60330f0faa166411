// Stand-in for the host container's class atg.nucleus.Service: the container is not available here.
package atg.nucleus;

/** A component that the Nucleus starts and stops. */
public interface Service extends ServiceListener {

  public void stopService() throws ServiceException;
}
