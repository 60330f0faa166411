// Stand-in for the host container's class atg.nucleus.logging.LogEvent: the container is not available here.
package atg.nucleus.logging;

/** One log message of a component: its kind, message, originator and throwable. */
public abstract class LogEvent {

  String mKind;
  String mMessage;
  String mOriginator;
  Throwable mThrowable;

  protected LogEvent(String pKind, String pMessage, String pOriginator, Throwable pThrowable) {
    mKind = pKind;
    mMessage = pMessage;
    mOriginator = pOriginator;
    mThrowable = pThrowable;
  }

  /** For the console, e.g. "**** info	/atg/Foo	started". */
  @Override
  public String toString() {
    String text = "**** " + mKind + "\t" + mOriginator + "\t" + (mMessage == null ? "" : mMessage);
    return (mThrowable == null) ? text : text + "\t" + mThrowable;
  }
}
