package atg.management.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.remote.JMXServiceURL;

/** 
 *  Container for ServerConnections that can get access to
 *  MBeans and the 'Nucleus' component associated with those
 * MBeans on multiple servers.
 *
 */

public class MultiServerMBeanManager
        extends GenericService {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MultiServerMBeanManager.java#2 $$Change: 651448 $";
 
  /** The list of server URLs to manage */
  String [] mMBeanServerURL;

  /** MBean Server ServiceURLs, either set directly, or converted from
   * mMBeanServerURLStrings lazily.
   * For one or more Servers
   */
  JMXServiceURL [] mMBeanServiceURLs;
  
  /** MBean Server ServiceURLs
   * For one or more Servers
   */
  String [] mMBeanServerURLStrings;
  
  /** MBean Server ServiceURL host names that are bound to the service template.
   */
  String [] mMBeanServerHosts;

  /**
   * When true, doStartService connects to every server as soon as the server infos are built;
   * otherwise connections are only made lazily by connectIfNeeded or pingAll.
   */
  boolean mConnectOnStartup;
  
  /** The component name within the remote MBeanServer
   * instance of a ComponentManager component whose domain instance
   * will be registered on the remote Nucleus ONLY at the request of
   * a client, and which can be used to start/stop components remotely.
   */
  String mMBeanRegistryComponentName = 
    "/atg/management/MBeanRegistry";

  /** The array of RemoteMBeanServerInfo instances, one per MBean Server.
   * This will only be exposed on get requests
   */
  RemoteMBeanServerInfo [] mRemoteMBeanServerInfos;
  
  /** The default MBean domain to use */
  String mDefaultDomain = "Dynamo";
  
  /** The default RMI username */
  String mDefaultRMIUsername;
  
  /** The default RMI password */
  String mDefaultRMIPassword;

  /** The MBeanServerConnection which combines multiple remote server
   * connections into one MBeanServerConnection.
   */
  MultiMBeanServerConnection mMultiMBeanServerConnection;

  /** The jmxServiceURL template to use to create new remote servers. */
  String mTemplateServiceURL;
  
  /** A user-defined name for this instance, set via a configuration property. */
  String mDisplayName;

  /** The template URL will be parsed into this,
   * and used to create new servers.
   */
  JMXServiceURL mTemplateAddress;

  /**
   * The same Map instance is handed to every RemoteMBeanServerInfo. When a default username and
   * password are both set, doStartService puts the credentials entry into this map itself rather
   * than into a copy.
   */
  Map mEnvironment;

  //---------------------------------------------------------------
  // property: MBeanServiceURLs

  /** Set mbean server URL's.
   * The alternative is setMBeanServerURLStrings which would
   * initialize the array of JMXServiceURLs from the array of
   * string representations whenever needed.  This method should
   * only be used when there is a specific need for the multi-server
   * manager to use a pre-parsed URL.
   */
  public synchronized void setMBeanServiceURLs(JMXServiceURL [] pMBeanServiceURLs) {
    // A null array also clears the URL strings, so both views of the property stay consistent.
    if (pMBeanServiceURLs == null) {
      setMBeanServerURLStrings(null);
    }
    else {
      // Keep URL strings up to date at all times.
      String [] strings = new String[pMBeanServiceURLs.length];
      for (int i = 0; i < pMBeanServiceURLs.length; i++) {
        // Each element must be non-null; a null entry throws NullPointerException before anything
        // is stored.
        strings[i] = pMBeanServiceURLs[i].toString();
      }
      setMBeanServerURLStrings(strings);
    }
    // The parsed array is assigned last, after the string form has been derived from it.
    mMBeanServiceURLs = pMBeanServiceURLs;
  }
  
  /** Get mbean server URL's.  Defaults to converting ServerURLStrings,
   * but the server URL's can also be set directly.
   */
  public synchronized JMXServiceURL [] getMBeanServiceURLs() {
    // Parsing happens only when nothing is cached, so URLs set directly through
    // setMBeanServiceURLs are returned unchanged.
    if (mMBeanServiceURLs == null && mMBeanServerURLStrings != null) {
      JMXServiceURL [] jmxURLs = new JMXServiceURL[mMBeanServerURLStrings.length];
      for (int i = 0; i < jmxURLs.length; i++) {
        try {
          jmxURLs[i] = new JMXServiceURL(mMBeanServerURLStrings[i]);
        }
        catch (MalformedURLException e) {
          // One malformed string makes the whole result null and leaves nothing cached, so the
          // next call parses all strings again.
          return null;
        }
      }
      mMBeanServiceURLs = jmxURLs;
    }
    return mMBeanServiceURLs;
  }
  
  //---------------------------------------------------------------
  // property: TemplateServiceURL

  /** Set the JMXServiceURL template to use to configure a new
   * MBeanServer server.  At a minimum this template will provide the
   * protocol and service instance name.
   */
  public void setTemplateServiceURL(String pTemplateServiceURL) {
    mTemplateServiceURL = pTemplateServiceURL;
  }
  
  /** Get the template service URL for the managed connections. */
  public String getTemplateServiceURL() {
    return mTemplateServiceURL;
  }
  
  /** Get the ServiceURL for the managed connections, as a JMXServiceURL. */
  public synchronized JMXServiceURL getTemplateAddress()
    throws MalformedURLException
  {
    // Parsed once and cached. A later setTemplateServiceURL call does not replace an address that
    // has already been parsed. A null template makes the JMXServiceURL constructor throw
    // NullPointerException.
    if (mTemplateAddress == null) {
      mTemplateAddress = new JMXServiceURL(mTemplateServiceURL);
    }
    return mTemplateAddress;
  }
  
  //---------------------------------------------------------------
  // property: MBeanRegistryComponentName

  /** Set the Nucleus component name of a service used to manage
   * remote MBean server connections.  This should be
   * "/atg/management/MBeanRegistry", the default value.
   */
  public void setMBeanRegistryComponentName(
                                               String pMBeanRegistryComponentName) {
    mMBeanRegistryComponentName = pMBeanRegistryComponentName;
  }

  /** Get the Nucleus component name of a service used to manage
   * remote MBean server connections.
   */
  public String getMBeanRegistryComponentName() {
    return mMBeanRegistryComponentName;
  }
  
  //---------------------------------------------------------------
  // property: MBeanServerURLStrings

  /** Set MBeanServerURLStrings
   * @param pMBeanServerURLStrings the new value to set.
   */
  public void setMBeanServerURLStrings(String [] pMBeanServerURLStrings) {
    this.mMBeanServerURLStrings = pMBeanServerURLStrings;
    mMBeanServiceURLs = null;
  }
  
  /** Get MBeanServerURLStrings
   * @return MBeanServerURLStrings
   * @see #setMBeanServerURLStrings
   */
  public String [] getMBeanServerURLStrings() {
    return mMBeanServerURLStrings;
  }
  
  //---------------------------------------------------------------
  // property: DefaultRMIUsername

  /** Set the Default user ID to use for RMI protocol JMXServiceURL's when a 
   * username is not explicitly set.
   * @param pDefaultRMIUsername the new value to set.
   */
  public void setDefaultRMIUsername(String pDefaultRMIUsername) {
    this.mDefaultRMIUsername = pDefaultRMIUsername;
  }
  
  /** Get the default user ID to use for RMI protocol JMXServiceURL's when a 
   * username is not explicitly set.
   * @return DefaultRMIUsername
   * @see #setDefaultRMIUsername
   */
  public String getDefaultRMIUsername() {
    return mDefaultRMIUsername;
  }

  //---------------------------------------------------------------
  // property: DefaultRMIPassword

  /** Set the Default password with which to authenticate
   * remote JMX access for use with connection authentication.
   * @param pDefaultRMIPassword the new value to set.
   */
  public void setDefaultRMIPassword(String pDefaultRMIPassword) {
    this.mDefaultRMIPassword = pDefaultRMIPassword;
  }
  
  /** Get the default Password to use for RMI protocol connections
   * when a username and password is not explicitly set.
   * @return DefaultRMIPassword
   * @see #setDefaultRMIPassword
   */
  public String getDefaultRMIPassword() {
    return mDefaultRMIPassword;
  }

  /** Set DisplayName
   * @param pDisplayName the new value to set.
   */
  public void setDisplayName(String pDisplayName) {
    this.mDisplayName = pDisplayName;
  }
  
  /** Get DisplayName, which a user-defined string for
   * this bean instance, used by an external UI for server-set
   * management.
   * @return DisplayName
   * @see #setDisplayName
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  //---------------------------------------------------------------
  /** Set a array of server host names.  These names will be combined
   * with the template server URLs to form the actual set of server
   * URLs.
   * @param pMBeanServerHosts the host names which, if they exist,
   *          override any serverURLStrings already set.
   */
  public void setMBeanServerHosts(String [] pMBeanServerHosts) {
    this.mMBeanServerHosts = pMBeanServerHosts;
  }
  
  /** Get MBeanServerHosts
   * @return The MBeanServerHosts property.
   * @see #setMBeanServerHosts
   */
  public String [] getMBeanServerHosts() {
    return mMBeanServerHosts;
  }
  
  //---------------------------------------------------------------

  /** If the host name list exists, then create all of the server
   * URLStrings from the host names and the template service URL.
   * Otherwise the server URLStrings are cleared.
   */
  protected void setServerURLStringsFromServiceHosts()
    throws ServiceException
  {
    JMXServiceURL templateServiceURL;
    try {
      // The template is parsed before the empty-host check, so a malformed template fails startup
      // even when no hosts are configured.
      templateServiceURL = getTemplateAddress();
    }
    catch (MalformedURLException e) {
      throw new ServiceException("templateServiceURL", e);
    }

    // A null or empty host list clears the URL strings, leaving nothing for doStartService to
    // connect to.
    if (mMBeanServerHosts == null || mMBeanServerHosts.length == 0) {
      setMBeanServerURLStrings(null);
      return;
    }
    
    String[] newMbeanServerURLStrings = 
      new String[mMBeanServerHosts.length];
      
    for (int i = 0; i < mMBeanServerHosts.length; i++) {
      String strHostPortCur = mMBeanServerHosts[i];
      String strHost;
      // A null host entry leaves a null slot at the same index in the resulting URL string array.
      if (strHostPortCur == null) {
        continue;
      }
      strHostPortCur = strHostPortCur.trim();

      // Each entry is split at its first colon. For example, "app1:8860" gives host "app1" and
      // port 8860, while "app1" falls back to the template port.
      int idxColon = strHostPortCur.indexOf(":");
      int iPort;
      if (-1 == idxColon) {
        strHost = strHostPortCur;
        // Get the template port
        iPort = templateServiceURL.getPort();
      }
      else {
        strHost = strHostPortCur.substring(0, idxColon);
        // A non-numeric port throws NumberFormatException, which is not caught here and escapes
        // from startup.
        iPort = Integer.parseInt(strHostPortCur.substring(idxColon + 1));

      }
      
      // Now build and record the new URL.
      String strURLPath = templateServiceURL.getURLPath();
      try {
        String strJndiRmiPrefix = "/jndi/rmi://";
        int lenJndiRmiPrefix = strJndiRmiPrefix.length();
        
        // We need to fix up the URLPath.
        // We do this by locating the next "/" after the
        // host/port string, then retrieving that, doing
        // a host and port replacement, and re-setting it.
        if (strURLPath.startsWith("/jndi/rmi://")) {
          // Pull spec apart manually.
          // Cut off everything after the domain name (next "/")
          int idxNextSlash = strURLPath.indexOf("/",
            strJndiRmiPrefix.length() + 1);
          // So given a spec like "/jndi/rmi://host:port/service,
          // idxNextSlash is at the third slash.

          if (iPort == 0) {
            // Then check existing host:port information
            // for the port number, and use that if it exists.
            
            // Get the old host and port - this will end with a port
            String strOldHostAndPort = strURLPath.substring(lenJndiRmiPrefix,
              idxNextSlash);
            // If the old host:port in the path has no colon, iPort stays 0 and "app1:0" is written
            // into the path.
            int idxOldColon = strOldHostAndPort.indexOf(":");
            if (idxOldColon != -1) {
              // Then we found the old port.
              String strPort = strOldHostAndPort.substring(idxOldColon + 1);
              iPort = Integer.parseInt(strPort);
            }
          }
          
          // And get the rest - "/service" in the example
          String strRest = strURLPath.substring(idxNextSlash);

          // strRest starts at the slash, so the service name is kept exactly as it appears in the
          // template.
          strURLPath = strJndiRmiPrefix + strHost + ":" + iPort + strRest;
        }
        
        // Protocol comes from the template, and host and port come from this entry. The stored
        // value is the string form, which getMBeanServiceURLs parses again later.
        JMXServiceURL jmxServiceURL =
          new JMXServiceURL(templateServiceURL.getProtocol(),
            strHost,
            iPort,
            strURLPath);
        newMbeanServerURLStrings[i] = jmxServiceURL.toString();
      }
      catch (MalformedURLException e) {
        throw new ServiceException(newMbeanServerURLStrings[i],
                                   e);
      }
    }
    // Replace the template URLs with URLs based on the template hosts.
    setMBeanServerURLStrings(newMbeanServerURLStrings);
  }
  
  //---------------------------------------------------------------
  // property: DefaultDomain

  /** Set DefaultDomain
   * @param pDefaultDomain the new value to set.
   */
  public void setDefaultDomain(String pDefaultDomain) {
    this.mDefaultDomain = pDefaultDomain;
  }
  
  /** Get DefaultDomain
   * @return DefaultDomain
   * @see #setDefaultDomain
   */
  public String getDefaultDomain() {
    return mDefaultDomain;
  }

  //---------------------------------------------------------------
  // property: Environment

  /** Set Environment with the Map passed
   * to JMXConnectorFactory.connect().
   * @param pEnvironment the new value to set.
   */
  public void setEnvironment(Map pEnvironment) {
    this.mEnvironment = pEnvironment;
  }
  
  /** Get Environment
   * @return Environment
   * @see #setEnvironment
   */
  public Map getEnvironment() {
    return mEnvironment;
  }

  //---------------------------------------------------------------
  // property: ConnectOnStartup

  /** Set ConnectOnStartup
   * @param pConnectOnStartup the new value to set.
   */
  public void setConnectOnStartup(boolean pConnectOnStartup) {
    this.mConnectOnStartup = pConnectOnStartup;
  }
  
  /** Is ConnectOnStartup true?
   * @return ConnectOnStartup
   * @see #setConnectOnStartup
   */
  public boolean isConnectOnStartup() {
    return mConnectOnStartup;
  }
  
  //---------------------------------------------------------------
  
  /** Create instances of the RemoteMBeanServerInfo class, one per host.
   *
   * <p>No connection is attempted at this point unless ConnectOnStartup
   * is set.
   *
   * <p>Otherwise connections are created lazily when retrieving/invoking
   * methods.
   *
   * @see #connectIfNeeded
   */
  @Override
  public void doStartService() throws ServiceException {
    // The base service is started first. An exception from the steps below still leaves it
    // started.
    super.doStartService();
    
    // When a host list is configured, URL strings built from it replace any URL strings that were
    // set directly.
    if (getMBeanServerHosts() != null) {
      setServerURLStringsFromServiceHosts();
    }

    Map mapEnv = getEnvironment();
    String [] mbeanServerURLStrings = getMBeanServerURLStrings();
    // With no server URLs, start returns before creating server infos or the combined connection.
    // mRemoteMBeanServerInfos and mMultiMBeanServerConnection then keep whatever they held before,
    // which is null on a first start.
    if (mbeanServerURLStrings == null || mbeanServerURLStrings.length==0)
      return;

    int len = mbeanServerURLStrings.length;
    mRemoteMBeanServerInfos = new RemoteMBeanServerInfo[len];
    // Credentials are added only when both a username and a password are set.
    // "jmx.remote.credentials" is the standard JMX remote environment key, and its value is a
    // {username, password} String array. A new HashMap is created only if no environment was
    // configured.
    if (getDefaultRMIPassword() != null && 
        getDefaultRMIUsername() != null) {
      if (mapEnv == null) {
        mapEnv = new HashMap();
      }
      mapEnv.put("jmx.remote.credentials", new String[]{getDefaultRMIUsername(),
                                               getDefaultRMIPassword()});
    }
    
    // One info is created per URL string, in the same order, and all of them share one environment
    // map and the same domain and registry component name.
    for (int i = 0; i < len; i++) {
      try {
        mRemoteMBeanServerInfos[i] =
          new RemoteMBeanServerInfo(mbeanServerURLStrings[i],
                                    getDefaultDomain(),
                                    getMBeanRegistryComponentName(),
                                    mapEnv);
      }
      catch (MalformedURLException e) {
        // The first bad URL or object name aborts startup. The info array is then left only partly
        // filled, and no combined connection is built.
        throw new ServiceException(e);
      }
      catch (MalformedObjectNameException e) {
        throw new ServiceException(e);
      }
    }

    // The combined connection covers every configured server, whether it is reachable or not.
    mMultiMBeanServerConnection =
      new MultiMBeanServerConnection(mRemoteMBeanServerInfos);
    
    // If configured, now actually connect to each one of the servers.
    if (mConnectOnStartup) {
      // Failures here are only logged, so an unreachable server does not stop the service from
      // starting.
      connectIfNeeded();
    }
  }

  /** Tries to connect every server whose connection is not active.
   *
   * <p>Any connections which fail will be reported at WARNING,
   * and the stack trace reported at debug.  This is expected, in particular
   * when the a remote server is down.
   */

  public synchronized void connectIfNeeded() {
    // Nothing to do before startup, or when no server URLs were configured.
    if (mRemoteMBeanServerInfos == null)
      return;
    
    // Each server is tried independently. An IOException from one server is logged and the loop
    // continues with the next one.
    for (int i = 0; i < mRemoteMBeanServerInfos.length; i++) {
      try {
        mRemoteMBeanServerInfos[i].connectIfNeeded();
      }
      catch (IOException e) {
        // Expected if the server isn't up.
        if (isLoggingDebug())
          logDebug(e);
        if (isLoggingWarning())
          logWarning("Failed to connect to " + mRemoteMBeanServerInfos[i].getJMXServiceURL()
          + ": " + e.getMessage());
      }
    }
  }

  /** Pings every remote server.
   *
   * <p>Any pings which fail will be reported at WARNING,
   * and the stack trace reported at debug.  This is expected, in particular
   * when the a remote server is down.
   */

  public synchronized void pingAll() {
    if (mRemoteMBeanServerInfos == null)
      return;
    
    // Every server is pinged even after failures. getMultiServerDynamicMBean relies on this to
    // refresh connection state before it checks isConnected.
    for (int i = 0; i < mRemoteMBeanServerInfos.length; i++) {
      try {
        mRemoteMBeanServerInfos[i].ping();
      }
      catch (IOException e) {
        // Expected if the server isn't up.
        if (isLoggingDebug())
          logDebug(e);
        if (isLoggingWarning())
          logWarning("Failed to connect to " + mRemoteMBeanServerInfos[i].getJMXServiceURL()
          + ": " + e.getMessage());
      }
    }
  }

  /** Get the ObjectName for a Nucleus component in the default domain.
   */
  public ObjectName getObjectNameForComponent(String pNucleusName)
    throws MalformedObjectNameException
  {
    return RemoteMBeanServerInfo.getObjectNameForComponent(
      mDefaultDomain, pNucleusName);
  }
  
  ////////////////////////////////////////////////////////////////////
  //   Public API
  ////////////////////////////////////////////////////////////////////

  /** Get mRemoteMBeanServerInfos
   * @return mRemoteMBeanServerInfos
   */
  public RemoteMBeanServerInfo [] getRemoteMBeanServerInfos() {
    return mRemoteMBeanServerInfos;
  }

  /** Get the RemoteMBeanServerInfo whose service URL is pJMXServiceURL.
   * @return the matching RemoteMBeanServerInfo, or null if none matches
   */
  public RemoteMBeanServerInfo getRemoteMBeanServerInfo(
    String pJMXServiceURL)
  {
    if (pJMXServiceURL == null)
      return null;
    if (mRemoteMBeanServerInfos == null)
      return null;
    for (int i = 0; i < mRemoteMBeanServerInfos.length; i++) {
      JMXServiceURL serviceURL =
        mRemoteMBeanServerInfos[i].getJMXServiceURL();
      // Matching is an exact comparison against the JMXServiceURL string form, so the argument
      // must be written in that same form.
      if (serviceURL != null
      && serviceURL.toString().equals(pJMXServiceURL)) {
        return mRemoteMBeanServerInfos[i];
      }
    }
    return null;
  }

  /** Return a handle to the MBeanServers containing the Nucleus
   * component indicated by pComponentName.
   *
   * <p>This method retrieves the MBeanServer interface for the
   * MBeanServer instances associated with the Nucleus component
   * referenced by pComponentName.
   * 
   * @param pComponentName A nucleus component name which we wish to
   * interact with.
   *
   * @return A MultiServerDynamicMBean for the servers that are up.
   * 
   * @exception InstanceNotFoundException Thrown if the component is
   * not available on any server.
   */
  public MultiServerDynamicMBean getMultiServerDynamicMBean(String pComponentName)
    throws InstanceNotFoundException
  {
    return getMultiServerDynamicMBean(pComponentName, false);
  }

  /** Return a handle to all of the MBeanServer's containing the Nucleus
   * component indicated by pComponentName.
   *
   * <p>This method retrieves the MBeanServer interface for the
   * MBeanServer instances associated with the Nucleus component
   * referenced by pComponentName.
   * 
   * @param pComponentName A nucleus component name which we wish to
   * interact with.
   *
   * @param pRequireAll if true should throw an exception
   * if anything fails to connect or find the specified component name.
   *
   * @return A MultiServerDynamicMBean for all servers that are up.
   * 
   * @exception InstanceNotFoundException Thrown if the component is
   * not available on any server.
   */
  public MultiServerDynamicMBean getMultiServerDynamicMBean(String pComponentName,
                                                             boolean pRequireAll)
    throws InstanceNotFoundException
  {
    // Pinging first refreshes each server's connected state before the filtering below.
    pingAll();
    int len = mRemoteMBeanServerInfos == null ? 0 : mRemoteMBeanServerInfos.length;
    boolean bNotAllFound = false;
    ObjectName oname = null;
    ArrayList alist = new ArrayList();
    for (int i = 0; i < len; i++) {
      try {
        // A server that is not connected, or lacks the component, is left out like one whose
        // lookup throws, below.
        if (mRemoteMBeanServerInfos[i].isConnected()) {
          ObjectInstance oiCur = mRemoteMBeanServerInfos[i].getNucleusComponent(pComponentName, true);
          if (oiCur != null) {
            // The ObjectName from the last server where the component was found is used for all
            // servers.
            oname = oiCur.getObjectName();
            alist.add(mRemoteMBeanServerInfos[i]);
          }
        }
      }
      catch (IOException e) {
        // With pRequireAll, the first IOException ends the lookup. Otherwise the error is logged
        // and the result is narrowed to the servers where the component was found.
        if (pRequireAll) {
          throw new InstanceNotFoundException(pComponentName + ": " + e.toString());
        }
        logError(e);
        bNotAllFound = true;
      }
      catch (JMException | RuntimeMBeanException e) {
        if (pRequireAll) {
          throw new InstanceNotFoundException(pComponentName + ": " + e.toString());
        }
        logError(e);
        bNotAllFound = true;
      }
      if (!alist.contains(mRemoteMBeanServerInfos[i])) {
        if (pRequireAll)
          throw new InstanceNotFoundException(pComponentName);
        bNotAllFound = true;
      }
    }
    // If the component was found on no connected server, the method throws instead of returning an
    // empty handle.
    if (oname == null)
      throw new InstanceNotFoundException(pComponentName);
    if (alist.size() == 0)
      throw new InstanceNotFoundException(pComponentName);
    
    MultiMBeanServerConnection multiServerConnection = getMultiMBeanServerConnection();
    // Only when some server was left out is a narrower connection built; otherwise the shared
    // connection over all servers is reused.
    if (bNotAllFound) {
      // Only use the servers on which the component was found.
      RemoteMBeanServerInfo [] remoteMBeanServerInfos =
        new RemoteMBeanServerInfo[alist.size()];
      alist.toArray(remoteMBeanServerInfos);
      multiServerConnection =
        new MultiMBeanServerConnection(remoteMBeanServerInfos);
    }
    return new MultiServerDynamicMBean(multiServerConnection,
      oname);
  }

  /** Return a handle to the MBeanServer containing the Nucleus
   * component indicated by pComponentName.
   *
   * <p>This method retrieves the MBeanServer interface for the
   * MBeanServer instance associated with the Nucleus component
   * referenced by pComponentName.
   *
   * <p>The first server on which the component is found is used.
   * 
   * <p>A RemoteServerDynamicMBean class is constructed and returned, wrapping
   * the MBeanServer instance for the component indicated.
   *
   * @param pComponentName A nucleus component name which we wish to
   * interact with.
   *
   * @return A RemoteServerDynamicMBean interface if the server is up,
   * null if it is not.
   * 
   */
  public RemoteServerDynamicMBean
    getRemoteServerDynamicMBean(String pComponentName)
  {
    // Servers are connected first and tried in configuration order. The first server that has the
    // component wins, errors are logged and the next server is tried, and null is returned if none
    // matches.
    connectIfNeeded();
    int len =
      mRemoteMBeanServerInfos == null ?
      0 :
      mRemoteMBeanServerInfos.length;
    for (int i = 0; i < len; i++) {
      try {
        ObjectInstance oiCur = 
          mRemoteMBeanServerInfos[i].getNucleusComponent(pComponentName,
                                                         true);
        if (oiCur == null)
          continue;
        ObjectName oname = oiCur.getObjectName();
        return new RemoteServerDynamicMBean(mRemoteMBeanServerInfos[i].getMBeanServerConnection(),
                                            oname);
      }
      catch (IOException e) {
        logError(e);
      }
      catch (JMException | RuntimeMBeanException e) {
        logError(e);
      }
    }
    return null;
  }

  public MultiMBeanServerConnection getMultiMBeanServerConnection() {
    return mMultiMBeanServerConnection;
  }

}
