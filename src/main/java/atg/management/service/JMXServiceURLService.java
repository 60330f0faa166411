package atg.management.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.net.MalformedURLException;

import javax.management.remote.JMXServiceURL;

/**
 * 
 * This service creates a JMXServiceURL that can be used with JMXConnector Service.
 * 
 * @beaninfo
 *   description: Generates a REF-compliant JMXServiceURL reference.
 *   DAFDisplayName: JMXServiceURL Service
 *   version: $Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/JMXServiceURLService.java#2 $$Change: 651448 $
 **/
public class JMXServiceURLService
  extends GenericService {

  /**
   * Class version string
   **/
  public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/JMXServiceURLService.java#2 $$Change: 651448 $";

  /**
   * Constructor.
   */
  public JMXServiceURLService() {
    super(); // superfluous, but included here for the sake of completeness
  }

  //-------------------------------------
  // property: ServiceURL
  //-------------------------------------
  
  String mServiceURL;

  /**
   * sets the property ServiceURL.
   * @beaninfo
   *   bindable: true
   *   description: the JMX Service URL for this JXMServiceURL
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
  // property: Protocol
  //-------------------------------------
  
  String mProtocol;

  /**
   * sets the property Protocol.
   * @beaninfo
   *   bindable: true
   *   description: The connection URI protocol for this JMX Service URL
   **/
  public void setProtocol(String pProtocol) {
    mProtocol = pProtocol;
  }
  
  
  /**
   * returns the property Protocol.
   **/
  public String getProtocol() {
    return mProtocol;
  }

  //-------------------------------------
  // property: Host
  //-------------------------------------
  
  String mHost;

  /**
   * sets the property Host.
   * @beaninfo
   *   bindable: true
   *   description: The Host for the JMX server
   **/
  public void setHost(String pHost) {
    mHost = pHost;
  }
  
  
  /**
   * returns the property Host.
   **/
  public String getHost() {
    return mHost;
  }

  //-------------------------------------
  // property: Port
  //-------------------------------------
  
  int mPort;

  /**
   * sets the property Port.
   * @beaninfo
   *   bindable: true
   *   description: The Port for the JMX server
   **/
  public void setPort(int pPort) {
    mPort = pPort;
  }
  
  /**
   * returns the property Port.
   **/
  public int getPort() {
    return mPort;
  }

  //-------------------------------------
  // property: URLPath
  //-------------------------------------
  
  String mURLPath;

  /**
   * sets the property URLPath.
   * @beaninfo
   *   bindable: true
   *   description: The URLPath for this JMX Service URL
   **/
  public void setURLPath(String pURLPath) {
    mURLPath = pURLPath;
  }
  
  /**
   * returns the property URLPath.
   **/
  public String getURLPath() {
    return mURLPath;
  }

  //-------------------------------------
  // property: JMXServiceURL
  //-------------------------------------
  
  JMXServiceURL mJMXServiceURL;

  /**
   * sets the property JMXServiceURL.
   * @beaninfo
   *   description: The JMX Service URL for this JMXServiceURL
   **/
  public void setJMXServiceURL(JMXServiceURL pJMXServiceURL) {
    mJMXServiceURL = pJMXServiceURL;
  }
  
  /**
   * returns the property JMXServiceURL.
   **/
  public JMXServiceURL getJMXServiceURL() {
    return mJMXServiceURL;
  }

  /**
   * @see atg.nucleus.GenericService
   */
  public void doStartService() throws ServiceException {
    String serviceURL = getServiceURL();

    // An explicit ServiceURL wins. Otherwise it is built from Protocol, Host, Port and URLPath in
    // the JNDI/RMI registry form.
    if (serviceURL == null) {
        String protocol = getProtocol();
        String host = getHost();
        int port = getPort();
        String urlPath = getURLPath();
        // Assume JNDI Adaptor
        serviceURL = "service:jmx:" + protocol + "://" + host + "/jndi/" +
                     "rmi://" + host + ":" + port + urlPath;

    }

    try {
       // ServiceURL is overwritten with the parsed URL's string form. On a restart that string is
       // used as it is, and changes to Host, Port or the other parts are ignored.
       setJMXServiceURL(new JMXServiceURL(serviceURL));
       setServiceURL(getJMXServiceURL().toString());
    } catch (MalformedURLException mue){
       if (isLoggingError()){
          logError(mue);
       }
       throw new ServiceException(mue);
    }

  }

  /**
   * @see atg.nucleus.GenericService
   */
  public void doStopService()
     throws ServiceException
  {
     // Only the parsed URL is cleared. ServiceURL keeps the value from the last start.
     setJMXServiceURL(null);
  }

}
