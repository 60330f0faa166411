// Stand-in for the host container's class atg.nucleus.GenericService: the container is not available here.
package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.naming.NameContextElement;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.WarningLogEvent;
import atg.nucleus.naming.ComponentName;

import java.util.Vector;

/**
 * The base of a component: it learns its name from the binding event, is started and stopped
 * by the Nucleus, and sends its log events to its LogListeners (error, warning and info on,
 * debug off).
 */
public class GenericService
  implements NameContextBindingListener, NameContextElement, Service, ApplicationLogging
{
  Nucleus mNucleus;
  NameContext mNameContext;
  String mName;
  boolean mRunning;
  Vector mLogListeners = new Vector();
  boolean mLoggingError = true;
  boolean mLoggingWarning = true;
  boolean mLoggingInfo = true;
  boolean mLoggingDebug = false;

  //-------------------------------------
  // name binding

  public void nameContextElementBound(NameContextBindingEvent pEvent) {
    if (pEvent.getElement() == this) {
      mNameContext = pEvent.getNameContext();
      mName = pEvent.getName();
    }
  }

  public void nameContextElementUnbound(NameContextBindingEvent pEvent) {
    if (pEvent.getElement() == this) {
      mNameContext = null;
      mName = null;
    }
  }

  public NameContext getNameContext() { return mNameContext; }

  public String getName() { return mName; }

  public Nucleus getNucleus() { return mNucleus; }

  public String getAbsoluteName() {
    return (mNucleus == null) ? null : mNucleus.getAbsoluteName(this);
  }

  /** Resolves pName, a relative name against this component's context, through its Nucleus. */
  public Object resolveName(String pName) {
    return mNucleus.resolveName(ComponentName.getComponentName(pName), getNameContext(), true);
  }

  //-------------------------------------
  // service

  public synchronized void startService(ServiceEvent pEvent) throws ServiceException {
    if (pEvent.getService() == this && !mRunning) {
      // Only the Nucleus is taken from the event, and its service configuration is ignored in this
      // stub, unlike the container's GenericService, which keeps it for getServiceConfiguration.
      mNucleus = pEvent.getNucleus();
      mRunning = true;
      doStartService();
    }
  }

  public synchronized void stopService() throws ServiceException {
    if (mRunning) {
      mRunning = false;
      doStopService();
    }
  }

  public void doStartService() throws ServiceException {
  }

  public void doStopService() throws ServiceException {
  }

  //-------------------------------------
  // logging

  public void addLogListener(LogListener pListener) { mLogListeners.addElement(pListener); }

  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean pLoggingError) { mLoggingError = pLoggingError; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean pLoggingWarning) { mLoggingWarning = pLoggingWarning; }
  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean pLoggingInfo) { mLoggingInfo = pLoggingInfo; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pLoggingDebug) { mLoggingDebug = pLoggingDebug; }

  void sendLogEvent(LogEvent pEvent) {
    for (int i = 0; i < mLogListeners.size(); i++)
      ((LogListener) mLogListeners.elementAt(i)).logEvent(pEvent);
  }

  public void logError(String pMessage) { logError(pMessage, null); }
  public void logError(Throwable pThrowable) { logError(null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) {
    sendLogEvent(new ErrorLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }

  public void logWarning(String pMessage) {
    sendLogEvent(new WarningLogEvent(pMessage, getAbsoluteName(), null));
  }

  public void logInfo(String pMessage) {
    sendLogEvent(new InfoLogEvent(pMessage, getAbsoluteName(), null));
  }

  public void logDebug(String pMessage) {
    sendLogEvent(new DebugLogEvent(pMessage, getAbsoluteName(), null));
  }
  public void logDebug(Throwable pThrowable) {
    sendLogEvent(new DebugLogEvent(null, getAbsoluteName(), pThrowable));
  }
}
