package atg.management.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.util.Map;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 *
 * This service exposes a wrapper to a JMXConnector for Dynamo
 * components.  Can be used to connect to remote JMXConnectorSevers
 *
 * @beaninfo
 *   description: The JMXConnectorService exposes a
 *                javax.management.remote.JMXConnector as a
 *                Dynamo component
 *   version: $Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/JMXConnectorService.java#2 $$Change: 651448 $
 *   visibility: master
 **/
public class JMXConnectorService extends GenericService
  implements JMXConnector
{
 //---------------------------------------------------------------------------
 // static
 //---------------------------------------------------------------------------
 
 /** Class version string. */
 public static String CLASS_VERSION = 
   "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/JMXConnectorService.java#2 $$Change: 651448 $";

 //---------------------------------------------------------------------------
 // Member variables
 //---------------------------------------------------------------------------
  JMXConnector mJMXConnector;
 
 //---------------------------------------------------------------------------
 // Constructors
 //---------------------------------------------------------------------------

 /**
  * Constructor.
  */
  public JMXConnectorService()
  {
  }

 //---------------------------------------------------------------------------
 // properties
 //---------------------------------------------------------------------------

  /**
   * Setter for JMXConnector.
   */
  void setJMXConnector(JMXConnector pJMXConnector) {
    // Set by doStartService and cleared by doStopService. The JMXConnector methods below delegate
    // to it and fail while it is null.
    mJMXConnector = pJMXConnector;
  }
  
  /**
   * Getter for JMXConnector.
   */
  JMXConnector getJMXConnector() {
    return mJMXConnector;
  }  

  //-------------------------------------
  // property: Environment
  //-------------------------------------

  Map mEnvironment;

  /**
   * sets the Environment property.
   * Environment to pass to JMXFactory.getJMXConnector(url,env) 
   * @beaninfo
   *   description: JMXFactory.getJMXConnector(url,env) argument
   **/
  public void setEnvironment(Map pEnvironment) {
    mEnvironment = pEnvironment;
  }
	
  /**
   * returns the Environment property.
   **/
  public Map getEnvironment() {
    return mEnvironment;
  }	

  //-------------------------------------
  // property: ServiceURL
  //-------------------------------------

  String mServiceURL;

  /**
   * sets the property ServiceURL.
   * The JMX Service URL for this JMXConnectorService.  Must be for a
   * protocol provider already installed in the JVM
   * @beaninfo
   *   bindable: true
   *   description: The JMX Service URL for this JMXConnectorService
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
  
  //-------------------------------------
  // property: Address
  //-------------------------------------

  JMXServiceURL mAddress;

  /**
   * sets the property Address.
   **/
  public void setAddress(JMXServiceURL pAddress) {
    // Written by doStartService from ServiceURL. A value set here by hand is replaced on the next
    // start that builds a connector.
    mAddress = pAddress;
  }
	
  /**
   * returns the property Address.
   **/
  public JMXServiceURL getAddress() {
    return mAddress;
  }	
  
 //---------------------------------------------------------------------------
 // public methods
 //---------------------------------------------------------------------------
  
  /**
   * Start up the service
   */
  public void doStartService()
    throws ServiceException
  {    
    // ServiceURL is required. The URL must name a protocol provider the JVM can load.
    String serviceURL = getServiceURL();
    Map environment = getEnvironment();

    // A connector still held, for example after a close that threw, is reused rather than rebuilt.
    JMXConnector c = getJMXConnector();
    if (serviceURL == null) {
      if (isLoggingError()) {
        logError("service url not configured");
      }
      throw new ServiceException("service url not configured");
    }
    if (c == null) {
      try {
        JMXServiceURL jmxServiceURL = new JMXServiceURL(serviceURL);
        // Recorded before the connector is built, so Address is set even when the factory fails.
        setAddress(jmxServiceURL);
        
        // On WebSphere, load the protocol provider with this class's loader
        if (ServletUtil.isWebSphere())
          environment.put ("jmx.remote.protocol.provider.class.loader",
                getClass().getClassLoader());

        // Only creates the connector. Nothing is connected until connect() below.
        c = JMXConnectorFactory.newJMXConnector(jmxServiceURL,environment);
        if (isLoggingDebug()) {
          logDebug("JMXConnector = " + c);
        }
      } catch (Exception e) {
        if (isLoggingError()) {
          logError(e);
        }
        throw new ServiceException(e);
      }
    }
    // Backstop, so that connect() below never delegates to a null connector.
    if (c == null) {
      throw new ServiceException("unable to create JMXConnectorService");
    }
    // Must be stored before connect, because connect reaches the connector through
    // getJMXConnector().
    setJMXConnector(c);
    try {
      // The same Environment map goes to both the factory and connect.
      if (environment != null) {
         connect(environment);
       } else {
         connect();
       }
    } catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new ServiceException(e);
    }
    if (isLoggingInfo()) {
      logInfo("JMXConnectorService connected: serviceURL = " + serviceURL);
    }
  }

  /**
   * shut down the service
   */
  public void doStopService()
    throws ServiceException
  {
    // If close() throws, the connector is kept and the exception is passed on as a
    // ServiceException.
    try {
       close();
    } catch (Exception e) {
       if (isLoggingError()) {
          logError(e);
       }
       throw new ServiceException(e);
    }
    setJMXConnector(null);
    if (isLoggingInfo()) {
      logInfo("JMXConnectorService closed");
    }
  }
  
  //---------------------------------------------------------------------------
  // javax.management.remote.JMXConnector implementation
  //---------------------------------------------------------------------------

  /**
   * Connect with the JMXConnector.
   * @throws java.io.IOException
   * @beaninfo
   *  description: Connect to the remote JMXConnectorServer
   */
  public void connect() 
    throws java.io.IOException
  {
    // Precondition for this and every other JMXConnector method here: doStartService has stored a
    // connector.
    getJMXConnector().connect();
  }
  
  /**
   * Connect with the JMXConnector using map.
   * @throws java.io.IOException
   */
  public void connect(Map env) 
    throws java.io.IOException
  {
    getJMXConnector().connect(env);
  }

  /**
   * Get connection to the Remote MBeanServer.
   * @throws java.io.IOException
   * @beaninfo
   *  description: Gets a connection to the Remote MBeanServer
   */
  public MBeanServerConnection getMBeanServerConnection() 
    throws java.io.IOException
  {
    return getJMXConnector().getMBeanServerConnection();
  }
  
  /**
   * Get connection to the Remote MBeanServer.
   * @throws java.io.IOException
   */
  public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) 
    throws java.io.IOException
  {
    return getJMXConnector().getMBeanServerConnection(delegationSubject);
  }
  
  /**
   * Close connection to the Remote MBeanServer.
   * @throws java.io.IOException
   * @beaninfo
   *  description: Closes connection to the Remote MBeanServer
   */
  public void close() 
    throws java.io.IOException
  {
    getJMXConnector().close();
  }
  
  /**
   * Add a ConnectionNotificaiton Listener
   */
  public void addConnectionNotificationListener(NotificationListener listener,
      NotificationFilter filter,
      Object handback)
  {
     getJMXConnector().addConnectionNotificationListener(
         listener, filter, handback);
  }
  
  /**
   * Remove a ConnectionNotificaiton Listener
   */
  public void removeConnectionNotificationListener(NotificationListener listener)
    throws ListenerNotFoundException
  {
     getJMXConnector().removeConnectionNotificationListener(listener);
  }
  
  /**
   * Remove a ConnectionNotificaiton Listener
   */
  public void removeConnectionNotificationListener(NotificationListener l,
                                    NotificationFilter f,
                                    Object handback)
    throws ListenerNotFoundException
  {
    getJMXConnector().removeConnectionNotificationListener(l,f,handback);
  }
  
  /**
   * Get connection id for this connection.
   * @throws java.io.IOException
   */
  public String getConnectionId() 
      throws java.io.IOException
  {
     return getJMXConnector().getConnectionId();
  }

} // end of class JMXConnectorService
