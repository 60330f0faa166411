// Stand-in for the host container's class atg.nucleus.logging.ApplicationLogging: the container is not available here.
package atg.nucleus.logging;

/** A component that sends its log events to LogListeners. */
public interface ApplicationLogging {

  public void addLogListener(LogListener pListener);
}
