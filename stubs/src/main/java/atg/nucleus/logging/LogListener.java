// Stand-in for the host container's class atg.nucleus.logging.LogListener: the container is not available here.
package atg.nucleus.logging;

/** Receives the log events of the components it listens to. */
public interface LogListener {

  public void logEvent(LogEvent pEvent);
}
