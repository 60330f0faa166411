// Stand-in for the host container's class atg.nucleus.logging.ErrorLogEvent: the container is not available here.
package atg.nucleus.logging;

/** A log event of kind error. */
public class ErrorLogEvent extends LogEvent {

  public ErrorLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super("error", pMessage, pOriginator, pThrowable);
  }
}
