// Stand-in for the host container's class atg.nucleus.logging.InfoLogEvent: the container is not available here.
package atg.nucleus.logging;

/** A log event of kind info. */
public class InfoLogEvent extends LogEvent {

  public InfoLogEvent(String pMessage, String pOriginator, Throwable pThrowable) {
    super("info", pMessage, pOriginator, pThrowable);
  }
}
