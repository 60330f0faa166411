package atg.management.service;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.naming.NameContextElement;
import atg.nucleus.AdminableService;
import atg.nucleus.Configuration;
import atg.nucleus.Nucleus;
import atg.nucleus.Service;
import atg.nucleus.ServiceAdminServlet;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.DebugLogEvent;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.InfoLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.logging.WarningLogEvent;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.MBeanServerForwarder;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This service exposes the JMXRMI protocol that allows to obtain a connection to the server.
 * 
 * @beaninfo
 *   description: The JMX service
 *   DAFDisplayName: JMX Service
 *   version: $Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/JMXConnectorServerService.java#2 $$Change: 651448 $
 **/
public class JMXConnectorServerService 
  extends JMXConnectorServer
  implements
    NameContextBindingListener,
    NameContextElement,
    ComponentNameResolver,
    ServiceListener,
    Service,
    ApplicationLogging, 
    AdminableService {

  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/JMXConnectorServerService.java#2 $$Change: 651448 $";

  /** Lock guarding the running state and lazily created properties. */
  Object mRunningLock = new Object();

  //-----------------------------------------------------
  /**
   * Constructor.
   */
  public JMXConnectorServerService() {    
  }

  //-------------------------------------
  // property: MBeanServer
  //-------------------------------------

  MBeanServer mMBeanServer;

  /**
   * sets the property MBeanServer.
   * @beaninfo
   *   bindable: true
   *   description: the MBeanServer which this service wraps
   **/
  public void setMBeanServer(MBeanServer pMBeanServer) {
    // Held for the lifetime of the component and passed to the factory on each start that builds a
    // new connector server.
    mMBeanServer = pMBeanServer;
  }
  
  /**
   * returns the property MBeanServer.
   **/
  public MBeanServer getMBeanServer() {
    return mMBeanServer;
  }

  //------------------------------------------------------------------------------
  // property: Environment 
  //------------------------------------------------------------------------------
  
  /*
   *  Arguments for the connector server.
   */

  Map mEnvironment;
  
  public void setEnvironment(Map pEnvironment) {
    mEnvironment = pEnvironment;
  }

  public Map getEnvironment() {
    return mEnvironment;
  }

  //-------------------------------------
  // property: ServiceURL
  //-------------------------------------
  
  String mServiceURL;

  /**
   * sets the property ServiceURL.
   * The JMX Service URL for this JMXConnectorServerService.
   * @beaninfo
   *   bindable: true
   *   description: The JMX Service URL for this JMXConnectorServerService
   **/  
  public void setServiceURL(String pServiceURL) {
    mServiceURL = pServiceURL;
  }
  
  /**
   * returns the property ServiceURL.
   **/
  public String getServiceURL() {
    return mServiceURL;
  }

  //-----------------------------------------------------
  // property: JMXConnectorServer
  
  JMXConnectorServer mJMXConnectorServer;
  
  /**
   * Set by doStartService and cleared by doStopService. Every delegating JMXConnectorServer method
   * below reads it and fails while it is null.
   */
  void setJMXConnectorServer(JMXConnectorServer pJMXConnectorServer) {
    mJMXConnectorServer = pJMXConnectorServer;
  }
  
  JMXConnectorServer getJMXConnectorServer() {
    return mJMXConnectorServer;
  }

  //-----------------------------------------------------
  // property: LogListener
  
  /*
   *  vector of logging listeners
   */

  Vector mLogListeners = null;

  /**
   * adds a LogListener
   **/
  public void addLogListener(LogListener pListener) {
    // The listener list is created on the first add. Before that, and again after stopService
    // releases it, log events go nowhere.
    if (mLogListeners == null) {
      mLogListeners = new Vector();
    }
    mLogListeners.addElement(pListener);
  }

  /**
   * removes a LogListener
   **/
  public void removeLogListener(LogListener pListener) {
    if (mLogListeners != null) {
      mLogListeners.removeElement(pListener);
    }
  }

  /**
   * returns the listeners.
   **/
  public LogListener[] getLogListeners() {
    if (mLogListeners == null) {
      return new LogListener[0];
    }
    // Returns a copy of the list, so changes to the array do not reach the registered listeners.
    LogListener[] ret = new LogListener[mLogListeners.size()];
    mLogListeners.copyInto(ret);
    return ret;
  }

  /**
   * returns the number of listeners.
   **/
  public int getLogListenerCount() {
    return mLogListeners == null ? 0 : mLogListeners.size();
  }

  //-------------------------------------
  // property: LoggingInfo
  //-------------------------------------
  
  boolean mLoggingInfo = true;

  /**
   * sets the property LoggingInfo.
   * @beaninfo
   *   bindable: true
   *   description: whether to log (to the Nucleus listeners) informational messages
   **/
  public void setLoggingInfo(boolean pLoggingInfo) {
    mLoggingInfo = pLoggingInfo;
  }
  
  /**
   * returns the property LoggingInfo.
   **/
  public boolean isLoggingInfo() {
    return mLoggingInfo;
  }

  //-------------------------------------
  // property: LoggingWarning
  //-------------------------------------
  
  boolean mLoggingWarning = true;

  /**
   * sets the property LoggingWarning.
   * @beaninfo
   *   bindable: true
   *   description: whether to log (to the Nucleus listeners) warning messages
   **/
  public void setLoggingWarning(boolean pLoggingWarning) {
    mLoggingWarning = pLoggingWarning;
  }
  
  /**
   * returns the property LoggingWarning.
   **/
  public boolean isLoggingWarning() {
    return mLoggingWarning;
  }

  //-------------------------------------
  // property: LoggingError
  //-------------------------------------
  
  boolean mLoggingError = true;

  /**
   * sets the property LoggingError.
   * @beaninfo
   *   bindable: true
   *   description: whether to log (to the Nucleus listeners) error message
   **/
  public void setLoggingError(boolean pLoggingError) {
    mLoggingError = pLoggingError;
  }
  
  /**
   * returns the property LoggingError.
   **/
  public boolean isLoggingError() {
    return mLoggingError;
  }

  //-------------------------------------
  // property: LoggingDebug
  //-------------------------------------
  
  boolean mLoggingDebug = false;

  /**
   * sets the property LoggingDebug.
   * @beaninfo
   *   bindable: true
   *   description: whether to log (to the Nucleus listeners) debugging information messages
   **/
  public void setLoggingDebug(boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }
  
  /**
   * returns the property LoggingDebug.
   **/
  public boolean isLoggingDebug() {
    return mLoggingDebug;
  }

  //-------------------------------------
  // property: Nucleus
  //-------------------------------------
  
  Nucleus mNucleus;

  /**
   * sets the Nucleus property.
   * This property is set by Nucleus after the component
   * is finished its initial instance creation phase and
   * has been attached to a Nucleus object, but before the
   * doStartService() method is called.
   **/
  void setNucleus(Nucleus pNucleus) { mNucleus = pNucleus; }

  /**
   * returns the Nucleus object to which this component is attached.
   **/
  public Nucleus getNucleus() { return mNucleus; }

  //-------------------------------------
  // property: AbsoluteName
  //-------------------------------------
  
  String mAbsoluteName;

  void setAbsoluteName(String pAbsoluteName) { 
    mAbsoluteName = pAbsoluteName; 
  }

  public String getAbsoluteName() {
    // Computed once, under the lock, on first use. Without a Nucleus it stays null and is retried
    // on the next call. Log events sent before that carry a null name.
    if (mAbsoluteName == null) {
      synchronized (mRunningLock) {
        if (mAbsoluteName == null) {
          if (getNucleus() != null) {
            mAbsoluteName = getNucleus().getAbsoluteName(this);
          }
        }
      }
    }
    return mAbsoluteName;
  }

  //-------------------------------------
  // property: Configuration
  //-------------------------------------
  
  Configuration mServiceConfiguration;

  /**
   * sets the Configuration property.
   * This property is set by Nucleus after the component has been
   * attached to a Nucleus object, but before the doStartService() method
   * is called.
   **/
  void setServiceConfiguration(Configuration pServiceConfiguration) {
    mServiceConfiguration = pServiceConfiguration; 
  }

  /**
   * returns the Configuration object assigned to this component.
   **/
  public Configuration getServiceConfiguration() {
    return mServiceConfiguration;
  }

  //-------------------------------------
  // property: ServiceInfo
  //-------------------------------------
  
  String mServiceInfo;
  
  void setServiceInfo(String pServiceInfo) { 
    mServiceInfo = pServiceInfo; 
  }
  
  String getServiceInfo() { 
    return mServiceInfo; 
  }
  
  //-------------------------------------
  // property: NameContext
  //-------------------------------------
  
  NameContext mNameContext;

  void setNameContext(NameContext pNameContext) {
    mNameContext = pNameContext;
  }

  /**
   * returns the NameContext in which this component is bound.
   **/
  public NameContext getNameContext() {
    return mNameContext;
  }

  //-------------------------------------
  // property: Name
  //-------------------------------------
  
  String mName;

  void setName(String pName) { 
    mName = pName; 
  }

  public String getName() { 
    return mName; 
  }

  //-------------------------------------
  // property: AdminServlet
  //-------------------------------------
  
  Servlet mAdminServlet;

  void setAdminServlet(Servlet pAdminServlet) { 
    mAdminServlet = pAdminServlet; 
  }

  public Servlet getAdminServlet() {
    // Created on first request through createAdminServlet, so subclasses can supply their own
    // servlet. The result is cached afterwards.
    if (mAdminServlet == null) {
      synchronized (mRunningLock) {
        mAdminServlet = createAdminServlet();
      }
    }
    return mAdminServlet;
  }

  //-------------------------------------
  // property: Enabled
  //-------------------------------------
  
  boolean mEnabled = true;

  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  public boolean isEnabled() {
    return mEnabled;
  }

  //-------------------------------------
  // property: Running
  //-------------------------------------
  
  boolean mRunning = false;
  
  /**
   * Only changed under mRunningLock by startService and stopService.
   */
  void setRunning(boolean pRunning) {
    mRunning = pRunning;
  }

  public boolean isRunning() {
    return mRunning;
  }

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * The actual "start" method called when the runtime is ready to start
   * this component.
   * The default behavior as to build a JMXConnectorSever based on the
   * configuration parameters.
   **/
  public void doStartService() throws ServiceException {
    // Requires ServiceURL and MBeanServer. Environment goes to the factory as configured and may
    // be changed in place, or made when none is set, on WebSphere.
    String serviceURL = getServiceURL();
    Map environment = getEnvironment();
    MBeanServer mbeanServer = getMBeanServer();

    JMXConnectorServer cs = getJMXConnectorServer();
    if (serviceURL == null) {
      if (isLoggingError()) {
        logError("service url not configured");
      }
      throw new ServiceException("service url not configured");
    }
    if (mbeanServer == null) {
      if (isLoggingError()) {
        logError("MBeanServer not configured");
      }
      throw new ServiceException("MBeanServer not configured");
    }
    // A new connector server is built only when none is held.
    if (cs == null) {
      try {
        JMXServiceURL jmxServiceURL = new JMXServiceURL(serviceURL);
        
        // On WebSphere, load the protocol provider with this class's loader
        if (ServletUtil.isWebSphere()) {
          if (environment == null)
            environment = new HashMap();
          environment.put ("jmx.remote.protocol.provider.class.loader",
                getClass().getClassLoader());
        }
        
        cs = JMXConnectorServerFactory.newJMXConnectorServer(jmxServiceURL,
                                                             environment,
                                                             mbeanServer);
        if (isLoggingDebug()) {
          logDebug("JMXConnectorServer = " + cs);
        }
      } catch (Exception e) {
        if (isLoggingError()) {
          logError(e);
        }
        throw new ServiceException(e);
      }
    }
    // Backstop, so that start() below never delegates to a null connector server.
    if (cs == null) {
      throw new ServiceException("unable to create JMXConnectorServerService");
    }
    // Must be stored before start(), because start() reaches the wrapped server through
    // getJMXConnectorServer().
    setJMXConnectorServer(cs);
    try {
      start();
    } catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
      setJMXConnectorServer(null);
      throw new ServiceException(e);
    }
    // The address is read after start(), so it shows the address the started server reports.
    if (isLoggingInfo()) {
      logInfo("JMXConnectorServerService started: serviceURL = " + getAddress());
    }
  }


  /**
   * The actual "stop" method called when the runtime is ready to stop
   * this component.
   * The default behavior as to stop the JMXConnectorServer
   **/
  public void doStopService() throws ServiceException {
    // If stop() throws, the connector server is cleared all the same, since a stopped one cannot
    // start again, and the exception is passed on as a ServiceException.
    try {
      stop();
    } catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
      setJMXConnectorServer(null);
      throw new ServiceException(e);
    }
    setJMXConnectorServer(null);
    if (isLoggingInfo()) {
      logInfo("JMXConnectorServerService stopped");
    }
  }


  /**
   * this method is called after this component has been successfully
   * attached to the dynamo.
   */
  public void startService(ServiceEvent pEvent) throws ServiceException {
    // A disabled component never sets Running. A later stopService is then a no-op.
    if (! isEnabled()) {
      if (isLoggingDebug()) {
        logDebug("Service not enabled. Exiting startService()");
      }
      return;
    }
    synchronized (mRunningLock) {
      // Service events for other components are ignored.
      if (pEvent.getService() == this) {
        // Start runs at most once until stopService clears Running. Duplicate events are ignored.
        if (! isRunning()) {
          Nucleus nucleus = pEvent.getNucleus();
          setNucleus(nucleus);
          Configuration serviceConfiguration = pEvent.getServiceConfiguration();
          setServiceConfiguration(serviceConfiguration);
          // An existing ServiceInfo is kept. The configuration description only fills it when it
          // is unset.
          if (getServiceInfo() == null) {
            // get description from serviceConfiguration
            if (serviceConfiguration != null) {
              setServiceInfo(serviceConfiguration.getDescription());
            }
          }
          // Running is set before doStartService, so a start event arriving during or after it is
          // ignored. A start that fails clears it again, so that a later start is tried.
          setRunning(true);
          try {
            doStartService();
          } catch (ServiceException e) {
            setRunning(false);
            throw e;
          }
        }
      }
    }
  }

  /**
   * this method is called to stop this component
   */
  public void stopService() throws ServiceException {
    // Stop runs only while Running is set, so a second call, or a call on a component never
    // started, does nothing.
    synchronized (mRunningLock) {
      if (isRunning()) {
        setRunning(false);
        // Runs before the listeners are released, so the "stopped" info message still reaches
        // them.
        doStopService();
        // Release log listeners
        mLogListeners = null;
      }
    }
  }

  
  //-----------------------------------------------------
  //-----------------------------------------------------
  // JMXConnectorServer
  //-----------------------------------------------------
  //-----------------------------------------------------
  
  public void start() throws IOException {
    // Precondition for this and every other JMXConnectorServer method here: doStartService has
    // stored a connector server.
    getJMXConnectorServer().start();
  }
  
  public void stop() throws IOException {
    getJMXConnectorServer().stop();
  }
  
  public boolean isActive() {
    // While not running, returns false without touching the wrapped server.
    return isRunning() && getJMXConnectorServer().isActive();
  }
  
  public void setMBeanServerForwarder(MBeanServerForwarder mbsf) {
    // Applies to the wrapped server only. This wrapper's own state is unchanged.
    getJMXConnectorServer().setMBeanServerForwarder(mbsf);
  }
  
  public String[] getConnectionIds() {
    return getJMXConnectorServer().getConnectionIds();
  }
  
  public JMXServiceURL getAddress() {
    return getJMXConnectorServer().getAddress();
  }
  
  public Map getAttributes() {
    return getJMXConnectorServer().getAttributes();
  }

  public JMXConnector toJMXConnector(Map env)
      throws IOException
  {
    return getJMXConnectorServer().toJMXConnector(env);
  }
  
  public void addNotificationListener(NotificationListener listener,
      NotificationFilter filter, Object handback)
  {
    getJMXConnectorServer().addNotificationListener(listener, filter, handback);
  }

  public void removeNotificationListener(NotificationListener listener)
      throws ListenerNotFoundException
  {
    getJMXConnectorServer().removeNotificationListener(listener);
  }

  public void removeNotificationListener(NotificationListener listener,
      NotificationFilter filter, Object handback)
      throws ListenerNotFoundException
  {
    getJMXConnectorServer().removeNotificationListener(listener, filter, handback);
  }

  public MBeanNotificationInfo[] getNotificationInfo()
  {
    return getJMXConnectorServer().getNotificationInfo();
  }

  /**
   * Sends a notification.  Wraps getJMXConnectorServer().
   * 
   * @see javax.management.NotificationBroadcasterSupport
   */
  public void sendNotification(Notification notification)
  {
    getJMXConnectorServer().sendNotification(notification);
  }
  
  //-----------------------------------------------------
  //-----------------------------------------------------
  // ComponentNameResolver interface
  //-----------------------------------------------------
  //-----------------------------------------------------
  
  public Object resolveName(ComponentName pName, boolean pCreate) {
    // Names resolve relative to the bound context. A subclass that is itself a NameContext falls
    // back to itself when unbound. Requires the Nucleus that startService sets.
    NameContext c = getNameContext();
    if (c == null) {
      if (this instanceof NameContext) {
        c = (NameContext)this;
      }
    }
    return getNucleus().resolveName(pName, c, pCreate);
  }

  public Object resolveName(String pName, boolean pCreate) {
    // Converts the string form and resolves it like a ComponentName.
    ComponentName name = ComponentName.getComponentName(pName);
    return resolveName(name, pCreate);
  }

  public Object resolveName(ComponentName pName) {
    // Without a create flag, resolution may create the component.
    return resolveName(pName, true);
  }

  public Object resolveName(String pName) {
    ComponentName name = ComponentName.getComponentName(pName);
    return resolveName(name, true);
  }

  //-----------------------------------------------------
  //-----------------------------------------------------
  // NameContextBindingListener
  //-----------------------------------------------------
  //-----------------------------------------------------
  
  public void nameContextElementBound(NameContextBindingEvent pEvent) {
    // Binding events carry any element. Only this component's own binding updates its name and
    // context.
    if (pEvent.getElement() == this) {
      synchronized (mRunningLock) {
        setNameContext(pEvent.getNameContext());
        setName(pEvent.getName());
      }
    }
  }

  public void nameContextElementUnbound(NameContextBindingEvent pEvent) {
    // Unbinding clears the name and context together, so resolveName then uses no context unless
    // this is a NameContext.
    if (pEvent.getElement() == this) {
      synchronized (mRunningLock) {
        setNameContext(null);
        setName(null);
      }
    }
  }

  //-----------------------------------------------------
  //-----------------------------------------------------
  // ApplicationLogging
  //-----------------------------------------------------
  //-----------------------------------------------------

  //-------------------------------------
  // log event distribution
  //-------------------------------------

  /**
   * Sends a log event.
   **/
  void sendLogEvent(LogEvent pLogEvent) {
    if (mLogListeners != null) {
      // Listeners are called in order of registration on the caller's thread. A listener that
      // throws stops delivery to the ones after it.
      int len = mLogListeners.size();
      for (int i = 0; i < len; i++) {
        ((LogListener)mLogListeners.elementAt(i)).logEvent(pLogEvent);
      }
    }
  }

  //-------------------------------------

  public void logInfo(String pMessage) {
    logInfo(pMessage, null);
  }

  public void logInfo(Throwable pThrowable) {
    logInfo(null, pThrowable);
  }

  public void logInfo(String pMessage, Throwable pThrowable) {
    // The isLoggingX checks are left to callers. These methods always build and send the event.
    sendLogEvent(new InfoLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }

  //-------------------------------------

  public void logWarning(String pMessage) {
    logWarning(pMessage, null);
  }

  public void logWarning(Throwable pThrowable) {
    logWarning(null, pThrowable);
  }

  public void logWarning(String pMessage, Throwable pThrowable) {
    sendLogEvent(new WarningLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }

  //-------------------------------------

  public void logError(String pMessage) {
    logError(pMessage, null);
  }

  public void logError(Throwable pThrowable) {
    logError(null, pThrowable);
  }

  public void logError(String pMessage, Throwable pThrowable) {
    sendLogEvent(new ErrorLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }

  //-------------------------------------

  public void logDebug(String pMessage) {
    logDebug(pMessage, null);
  }

  public void logDebug(Throwable pThrowable) {
    logDebug(null, pThrowable);
  }

  public void logDebug(String pMessage, Throwable pThrowable) {
    sendLogEvent(new DebugLogEvent(pMessage, getAbsoluteName(), pThrowable));
  }

  //-----------------------------------------------------
  //-----------------------------------------------------
  // AdminableService implementation
  //-----------------------------------------------------
  //-----------------------------------------------------

  protected Servlet createAdminServlet() {

    // Bound to this component's Nucleus at the time of creation. Created before startService, it
    // gets a null Nucleus.
    class AdminServlet extends ServiceAdminServlet {

      public final static String CLASS_VERSION =
	"$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/JMXConnectorServerService.java#2 $$Change: 651448 $";

      public AdminServlet(Object pService) {
        super(pService, JMXConnectorServerService.this.getNucleus());
      }
      
      // --------------------------------------

      protected void
      printAdmin(HttpServletRequest pRequest,
		 HttpServletResponse pResponse,
		 ServletOutputStream pOut)
        throws ServletException, IOException {
        
      }
    }

    // The component itself is passed as the service the servlet administers.
    return new AdminServlet(this);
  }

}
