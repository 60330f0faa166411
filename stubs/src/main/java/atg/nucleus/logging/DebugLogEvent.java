// Stand-in for the host container's class atg.nucleus.logging.DebugLogEvent: the container is not available here.
package atg.nucleus.logging;

/** A log event of kind debug. */
public class DebugLogEvent extends LogEvent {

  public DebugLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super("debug", pMessage, pOriginator, pThrowable);
  }
}
