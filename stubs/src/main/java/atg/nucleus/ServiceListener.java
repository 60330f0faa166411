// Stand-in for the host container's class atg.nucleus.ServiceListener: the container is not available here.
package atg.nucleus;

/** A component that the Nucleus starts. */
public interface ServiceListener {

  public void startService(ServiceEvent pEvent) throws ServiceException;
}
