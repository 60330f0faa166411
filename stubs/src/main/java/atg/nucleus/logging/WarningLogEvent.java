// Stand-in for the host container's class atg.nucleus.logging.WarningLogEvent: the container is not available here.
package atg.nucleus.logging;

/** A log event of kind warning. */
public class WarningLogEvent extends LogEvent {

  public WarningLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super("warning", pMessage, pOriginator, pThrowable);
  }
}
