package atg.management.service;

import atg.nucleus.InsertableGenericContext;
import atg.nucleus.ServiceException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXServiceURL;

/** 
 * A component which manages remote admin connections to
 * multiple MBeanServers in an synchronized manner, by name,
 * for use in a Nucleus.
 */

public abstract class MultiServerSetsContext
        extends InsertableGenericContext {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MultiServerSetsContext.java#2 $$Change: 651448 $";

  /** A Hashtable of all the MultiServerManagers managed indexed
   * by 'DisplayName' .
   */
  Hashtable mManagersByDisplayName = new Hashtable();

  /**
   * These global settings are copied to each new manager by copyInitialProperties.
   */
  boolean mConnectOnStartup;
  String mTemplateServiceURL;
  /**
   * Parsed in doStartService so that a malformed template fails this context's startup before any
   * managers are created.
   */
  JMXServiceURL mTemplateJMXServiceURL;
  String mDefaultRMIUsername;
  String mDefaultRMIPassword;

  /** The default MBean domain to use. */
  String mDefaultDomain = "Dynamo";

  /**
   * This same Map instance is handed to every manager created here. A manager that puts
   * credentials into it changes it for all the others.
   */
  Map mEnvironment;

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
  // property: TemplateServiceURL

  /** Set the JMXServiceURL template to use to configure a new
   * MBeanServer server.  The template should not specify an actual
   * host name or port, just the elements that need to be constant for
   * multiple servers.
   */
  public void setTemplateServiceURL(String pTemplateServiceURL) {
    mTemplateServiceURL = pTemplateServiceURL;
  }
  
  /** Get the template service URL for the managed connections. */
  public String getTemplateServiceURL() {
    return mTemplateServiceURL;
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

  //---------------------------------------------------------------

  /** Instantiate all of the MultiServerMBeanManager instances based on
   * global properties and the multi-server configurations.
   */
  @Override
  public void doStartService()
    throws ServiceException
  {
    super.doStartService();

    // A malformed template stops startup with the template string in the exception. A null
    // template makes the constructor throw NullPointerException instead.
    try {
      mTemplateJMXServiceURL = new JMXServiceURL(getTemplateServiceURL());
    }
    catch (MalformedURLException e) {
      throw new ServiceException(getTemplateServiceURL(), e);
    }
    
    try {
      // Managers are built from the configurations only after the template has been validated.
      updateMultiServerConfigurations(true);
    }
    catch (MalformedURLException e) {
      throw new ServiceException(e);
    }
  }

  /** Get all multi-server configurations and update from it. 
   *
   * <p>This function is used by the sub-classes to update
   * the configuration of this manager should settings have changed.
   *
   * <p>Managers without a matching configuration, or whose hosts and
   * ports no longer match their configuration, are removed; managers
   * are then added for every configuration that has none.
   *
   * @param pRemoveOld not used; non-matching managers are always removed.
   * 
   * @exception MalformedURLException during the construction of a
   *          JMXServiceURL instance.
   * @exception ServiceException during the retrieval of the configurations
   *          or the adding of an MBeanManager.
   */
  public void updateMultiServerConfigurations(boolean pRemoveOld)
    throws MalformedURLException, ServiceException
  {
    // Update the configuration of the managed servers.
    MultiServerConfig [] configs = getMultiServerConfigurations();
    // A null result is treated as empty, so every existing manager is removed.
    if (configs == null) {
      configs = new MultiServerConfig[0];
    }

    ArrayList listToRemove = null;
    
    // 1. Check the existing managers, and build a list of ones to remove.
    Enumeration enumElems = listElements();
    // Every element of this context is cast to MultiServerMBeanManager, so no other kind of
    // element may be registered here.
    while (enumElems.hasMoreElements()) {
      MultiServerMBeanManager manCur =
        (MultiServerMBeanManager) enumElems.nextElement();
      // findConfigWithDisplayName calls equals on the manager's display name, so every manager
      // must have a non-null display name.
      MultiServerConfig configFound =
        findConfigWithDisplayName(configs,
                                  manCur.getDisplayName());
      if (null == configFound) {
        // Remove any non-matched ServerMBeanManagers.
        if (listToRemove == null) {
          listToRemove = new ArrayList();
        }
        listToRemove.add(manCur);
        continue;
      }
      // Remove managers whose hosts no longer match their configuration.
      if (!configFound.matchesManager(manCur)) {
        // A manager whose hosts or ports differ is removed here and then re-added from its
        // configuration in step 3.
        if (listToRemove == null) {
          listToRemove = new ArrayList();
        }
        listToRemove.add(manCur);
      }
    }

    // 2. Remove any non-matched ServerMBeanManagers.
    if (listToRemove != null) {
      for (int i = 0; i < listToRemove.size(); i++) {
        MultiServerMBeanManager manCur = (MultiServerMBeanManager) listToRemove.get(i);
        getNucleus().removeLiveComponent(manCur);
        mManagersByDisplayName.remove(manCur.getDisplayName());
      }
    }

    // 3. Now as a second pass, walk the list of active
    // configurations and add servers as needed.
    for (int i = 0; i < configs.length; i++) {
      // A configuration gets a new manager only when no manager is registered under its display
      // name in mManagersByDisplayName.
      if (null == getMBeanManagerWithDisplayName(configs[i].getDisplayName())) {
        // Add a new server based on this configuration.
        addMBeanManager(configs[i]);
      }
    }
  }

  /**
   * @return the list of handled MultiServerConfig instances.
   */
  protected abstract MultiServerConfig[] getMultiServerConfigurations()
    throws ServiceException, MalformedURLException;

  /** Create a new MultiServerMBeanManager instance to manage the
   * hosts from the passed config list.  This is overriden to provide
   * a subclass of the MultiServerMBeanManager if necessary.
   *
   * @return a new MultiServerMBeanManager without any configuration applied to it.
   */
  protected MultiServerMBeanManager createMultiServerMBeanManager() {
    return new MultiServerMBeanManager();
  }
  
  /** can be used to perform any additional work that needs to
   * be done when configuration the MultiServerMBeanManager after its
   * creation by createMultiServerMBeanManager.
   **/
  protected void doAdditionalMultiServerMBeanManagerConfiguration(MultiServerMBeanManager pMultiServerMBeanManager)
    throws ServiceException
  {}

  /** Add a new MultiServerMBeanManager connection for the defined
   * server URLs.
   *
   * @param pMultiServerConfig contains description information, including
   * DisplayName, and the list of host names, and optional ports.
   * 
   * @exception ServiceException if the manager could not be configured
   *          or added.
   */
  protected synchronized void addMBeanManager(MultiServerConfig pMultiServerConfig)
    throws ServiceException
  {
    MultiServerMBeanManager manNew = createMultiServerMBeanManager();

    manNew.setDisplayName(pMultiServerConfig.getDisplayName());
    // Host entries stay in "host[:port]" form here. The manager turns them into URL strings when
    // it starts.
    manNew.setMBeanServerHosts(pMultiServerConfig.getHostPorts());
    // Global properties are copied after the display name and hosts, and before the subclass hook
    // runs, so the hook can override any of them.
    copyInitialProperties(manNew);
    
    // Generate a unique component name.
    String strBaseName = convertToNucleusName(pMultiServerConfig.getDisplayName());
    int count = 2;
    String strName = strBaseName;
    while (null != getElement(strName)) {
      strName = strBaseName + count++;
    }

    // Runs after all standard configuration and before the manager is registered.
    doAdditionalMultiServerMBeanManagerConfiguration(manNew);
    
    addManager(manNew, strName);
  }

  /** Make a valid component name from pDisplayName: every character
   * that may not stand in a component name becomes '_'.
   */
  protected static String convertToNucleusName(String pDisplayName)
  {
    return pDisplayName.replaceAll("[^A-Za-z0-9_]", "_");
  }

  /** Copy the initial properties from the global config on this
   * service to the new manager.
   */
  protected void copyInitialProperties(MultiServerMBeanManager pManager)
  {
    // The same Map instance is passed on, not a copy.
    pManager.setEnvironment(getEnvironment());
    pManager.setTemplateServiceURL(getTemplateServiceURL());
    pManager.setDefaultRMIPassword(getDefaultRMIPassword());
    pManager.setDefaultRMIUsername(getDefaultRMIUsername());
    pManager.setDefaultDomain(getDefaultDomain());
    pManager.setConnectOnStartup(isConnectOnStartup());
  }
  
  /** Get the MultiServerMBeanManager with a DisplayName of
   * pDisplayName.
   */
  public MultiServerMBeanManager getMBeanManagerWithDisplayName(String pDisplayName)
  {
    // Returns null when no manager is registered under that display name.
    return (MultiServerMBeanManager)
      mManagersByDisplayName.get(pDisplayName);
  }

  /** Get all MultiServerMBeanManager elements of this context.
   */
  public MultiServerMBeanManager []
    getAllMBeanManagers()
  {
    // Non-manager elements are filtered out here, so the result holds only MultiServerMBeanManager
    // instances.
    Enumeration enumManagers = listElements();
    ArrayList alistManagers = new ArrayList();
    while (enumManagers.hasMoreElements()) {
      Object objCur = enumManagers.nextElement();
      if (objCur instanceof MultiServerMBeanManager) {
        alistManagers.add(objCur);
      }
    }
    MultiServerMBeanManager [] mgrs =
      new MultiServerMBeanManager[alistManagers.size()];
    alistManagers.toArray(mgrs);
    return mgrs;
  }


  /** Add the new MultiServerMBeanManager instance
   * into this component under pName.
   *
   * @param pManager a fully configured MultiServerMBeanManager.
   * @param pName the unique component name for it.
   */
  protected void addManager(MultiServerMBeanManager pManager, String pName)
    throws ServiceException
  {
    if (isLoggingDebug()) {
      logDebug("Adding manager: " + pManager.getDisplayName());
    }
    // The element is bound under its unique component name, and the by-name index is keyed by the
    // display name; removeManager goes from one to the other through the manager's name.
    putElement(pName, pManager, true);
    mManagersByDisplayName.put(pManager.getDisplayName(), pManager);
  }

  /** Remove the MultiServerMBeanManager instance
   * with the given DisplayName.
   */
  protected void removeManager(String pDisplayName)
  {
    if (isLoggingDebug()) {
      logDebug("Removing manager: " + pDisplayName);
    }
    MultiServerMBeanManager manToRemove =
      (MultiServerMBeanManager) mManagersByDisplayName.get(pDisplayName);
    if (manToRemove != null) {
      if (isLoggingDebug()) {
        logDebug("Found manager to remove: " + pDisplayName);
      }
      // The element is removed by the manager's component name, looked up through the display-name
      // index.
      removeElement(manToRemove.getName());
      mManagersByDisplayName.remove(pDisplayName);
    }
  }
  
  //===============================================================
  // Convenience methods for comparing and matching arrays to
  // config parameters and objects.
  //===============================================================

  //===============================================================
  /** Find the config with a DisplayName of pDisplayName.
   */
  protected static MultiServerConfig findConfigWithDisplayName(
                                                               MultiServerConfig [] pConfigs,
                                                               String pDisplayName)
  {
    // pDisplayName must be non-null. With duplicate display names, the first matching
    // configuration wins.
    if (pConfigs == null)
      return null;
    for (int i = 0; i < pConfigs.length; i++) {
      if (pDisplayName.equals(pConfigs[i].getDisplayName())) {
        return pConfigs[i];
      }
    }
    return null;
  }

  //===============================================================

  /** Return the ObjectName for the nucleus component pNucleusName
   * in the default domain.
   */
  public ObjectName getObjectNameForComponent(String pNucleusName)
    throws MalformedObjectNameException
  {
    return RemoteMBeanServerInfo.getObjectNameForComponent(
                                                           mDefaultDomain, pNucleusName);
  }

  /** Represents the information needed to configure
   * a MultiServerMBeanManager instance.
   */
  protected static class MultiServerConfig {

    public static final String CLASS_VERSION =
      "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MultiServerSetsContext.java#2 $$Change: 651448 $";

    /** This is set during configuration and must not be null.
     */
    protected String mDisplayName;
    
    /**
     * Each entry has the form "host[:port]". The array may be null, which getSize reports as size
     * 0.
     */
    protected String [] mHostPorts;

    /** mHosts will contain all of the components of mHostPorts split out
     * (where applicable).
     * If mHostPorts is of the form HOSTNAME|IP[:PORT], then this array
     * will contain the HOSTNAME component, and mPorts will contain the
     * PORT number.
     *
     * <p>If only a hostname is specified, then the port is null.
     */
    private String [] mHosts;

    /** mPorts will contain all of the components of mHostPorts split out
     * (where applicable).
     * It works similarly to mHosts.
     */
    private Integer [] mPorts;

    public MultiServerConfig(String pDisplayName, String [] pHostPorts) {
      // A null display name is rejected here because matchesManager and findConfigWithDisplayName
      // call equals on it.
      if (pDisplayName == null)
        throw new IllegalStateException("pDisplayName");
      mDisplayName = pDisplayName;
      mHostPorts = pHostPorts;
    }

    /** Perform a check to see if this config object matches
     * pMultiServerMBeanManager.
     *
     * <p>Check all of the following:
     * <ul>
     * <li>Display names
     * <li>Hosts
     * <li>Ports
     * </ul>
     */
    boolean matchesManager(MultiServerMBeanManager pMultiServerMBeanManager) {
      // Minimum: display names must match.
      if (!getDisplayName().equals(pMultiServerMBeanManager.getDisplayName())) {
        return false;
      }

      // Parsing is lazy and done only once, so the split hosts and ports must be available before
      // the comparison loop.
      parseHostsAndPorts();
      
      // Then check hosts.
      JMXServiceURL[] urls = pMultiServerMBeanManager.getMBeanServiceURLs();
      // The manager must have parseable URL strings at this point; a null URL array throws
      // NullPointerException.
      int len = urls.length;
      // The counts must be equal, and entries are compared by index, so the order of hosts
      // matters.
      if (len != getSize()) {
        return false;
      }
      for (int i = 0; i < len; i++) {
        // Hosts are compared as exact, case-sensitive strings, so "App1" does not match "app1".
        if (!getHost(i).equals(urls[i].getHost())) {
          return false;
        }

        // A port is checked only when the configuration gives one. For example, "app1" matches a
        // URL on any port, while "app1:8860" requires port 8860.
        if (null != getPort(i)) {
          if (getPort(i).intValue() != urls[i].getPort()) {
            return false;
          }
        }
      }
      return true;
    }

    /** Update mHosts and mPorts  based on mHostPorts
     */
    private void parseHostsAndPorts() {
      if (mHostPorts == null) {
        return;
      }
      // The result is cached for the life of the object, so mHostPorts must not change after the
      // first parse.
      if (mHosts != null) // Already parsed.
        return;
      
      int len = mHostPorts.length;
      mHosts = new String[len];
      mPorts = new Integer[len];
      for (int i = 0; i < len; i++) {
        String strHostPorts = mHostPorts[i];
        // Each entry is split at its first colon. A null entry throws NullPointerException, and a
        // non-numeric port throws NumberFormatException.
        int idxColon = strHostPorts.indexOf(":");
        if (idxColon == -1) {
          mHosts[i] = strHostPorts;
        }
        else {
          mHosts[i] = strHostPorts.substring(0, idxColon);
          // Entries without a colon leave a null in mPorts, which means "any port" to
          // matchesManager.
          mPorts[i] = new Integer(Integer.parseInt(strHostPorts.substring(idxColon + 1)));
        }
      }
    }

    /** Get the size of the Host[:Port] array, which is 0, or matches
     * the number of hosts and ports.
     */
    public int getSize() {
      // The size comes from mHostPorts, so getHost and getPort accept indices from 0 to getSize()
      // - 1.
      if (mHostPorts == null)
        return 0;
      return mHostPorts.length;
    }
    
    /** hosts, by index. */
    public String getHost(int pIndex) {
      // If mHostPorts is null, mHosts stays null and this throws NullPointerException.
      parseHostsAndPorts();
      return mHosts[pIndex];
    }

    /** ports, by index. */
    public Integer getPort(int pIndex) {
      parseHostsAndPorts();
      return mPorts[pIndex];
    }

    /** Host/Ports are stored as a single string per host/port, in the
     * form <host[:port]>, where the port part is optional.
     *
     * <p>This means that hosts[i] directly maps to ports[i].
     */
    public String [] getHostPorts() {
      return mHostPorts;
    }

    public String getDisplayName() {
      return mDisplayName;
    }

    @Override
    public String toString() {
      // The output starts with the default Object form, followed by the display name and the
      // host:port entries.
      StringBuffer strbuf = new StringBuffer(super.toString());
      strbuf.append("(");
      strbuf.append("displayName=" + getDisplayName());
      strbuf.append(", hostPorts=");
      if (mHostPorts == null)
        strbuf.append("null");
      else {
        strbuf.append("[");
        for (int i = 0; i < mHostPorts.length; i++) {
          if (i != 0)
            strbuf.append(", ");
          strbuf.append(mHostPorts[i]);
        }
        strbuf.append("]");
      }
      strbuf.append(")");
      return strbuf.toString();
    }
  }

}
