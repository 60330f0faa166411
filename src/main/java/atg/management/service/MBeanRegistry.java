/*
 * Exposes named components as JMX MBeans in a configured MBeanServer. register resolves the name
 * to a component and wraps it in a RequiredModelMBean if a companion "MBeanInfo.xml" file exists;
 * otherwise the component itself is registered. The resulting ObjectInstance is stored under the
 * name so that unregister, isRegistered and getObjectInstance can find it. These four methods are
 * synchronized on this service to guard that shared map. Stopping the service unregisters every
 * name still in the map.
 */
package atg.management.service;

import atg.management.xml.MBeanInfoParser;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.xml.XMLFile;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.RequiredModelMBean;

public class MBeanRegistry
  extends GenericService
  implements MBeanRegistryMBean
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MBeanRegistry.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  MBeanServer mMBeanServer;

  //-------------------------------------
  // properties
  //-------------------------------------
  public void setMBeanServer(MBeanServer pMBeanServer)
  {
    mMBeanServer = pMBeanServer;
  }
  public MBeanServer getMBeanServer()
  {
    return mMBeanServer;
  }


  //-------------------------------------
  Map mObjectInstanceMap = new HashMap();
  /**
   * The map holds absolute name to ObjectInstance entries. register adds an entry only after the
   * server accepts the MBean, and unregister removes it.
   */
  void setObjectInstanceMap(Map pObjectInstanceMap) { mObjectInstanceMap = pObjectInstanceMap;  }
  Map getObjectInstanceMap() { return mObjectInstanceMap;  }


  //-------------------------------------
  //-------------------------------------
  /**
   * true if the component has an associated MBeanInfo
   */
  boolean hasMBeanInfo(String pAbsoluteName)
  {
    try {
      // The file name is the component name with "MBeanInfo.xml" appended, so "/atg/Foo" looks for
      // "/atg/FooMBeanInfo.xml". Any exception counts as having no info.
      XMLFile file = new XMLFile(pAbsoluteName + "MBeanInfo.xml");
      // getAsBytes throws an exception if the file doesn't exist
      file.getAsBytes();

      return true;
    }
    catch (Exception exc) { return false; }
  }

  //-------------------------------------
  /**
   * Creates the MBeanInfo for the associated pAbsoluteName xmlfile.
   */
  MBeanInfo createMBeanInfo(String pAbsoluteName)
  {
    // The file is read a second time here, after hasMBeanInfo has already checked it. A parse or
    // read failure is logged and yields null, which createMBean handles by falling back to empty
    // info.
    try {
      XMLFile file = new XMLFile(pAbsoluteName + "MBeanInfo.xml");
      Reader in = new InputStreamReader(file.getAsStream());
      MBeanInfoParser parser = new MBeanInfoParser();
      return parser.parse(in);
    }
    catch (Exception exc) {
      if (isLoggingError())
          logError(exc);
      return null;
    }
  }

  //-------------------------------------
  /**
   * Creates the MBean data for an object sharing the specified absoluteName.
   */
  Object createMBean(String pAbsoluteName)
    throws Exception
  {
    MBeanInfo mbeanInfo = createMBeanInfo(pAbsoluteName);
    Object resource = resolveName(pAbsoluteName);
    Object mbean = null;

    // Only parsed info that is a ModelMBeanInfo is used directly. Null or any other MBeanInfo
    // falls through to the wrapper below.
    if (mbeanInfo instanceof ModelMBeanInfo) {
      mbean = new RequiredModelMBean((ModelMBeanInfo) mbeanInfo);
      ((RequiredModelMBean) mbean).setManagedResource(resource, "ObjectReference");
    }

    // The fallback info has only the resource's class name, with null for the description and
    // every attribute, constructor, operation and notification array.
    if (mbean == null) {
      // wrap the resource in a model mbean with empty info
      mbeanInfo = new ModelMBeanInfoSupport(
                          resource.getClass().getName(),
                          null, null, null, null,
                          null);
      mbean = new RequiredModelMBean((ModelMBeanInfo) mbeanInfo);
      ((RequiredModelMBean) mbean).setManagedResource(resource, "ObjectReference");
    }

    return mbean;
  }



  //-------------------------------------
  //-------------------------------------
  /**
   * Create the associated object name for an object with the 
   * provided pAbsoluteName.
   */
  ObjectName createObjectName(String pAbsoluteName)
    throws Exception
  {
    ObjectName objName = null;
    // With default domain D, "/atg/Foo" gives the ObjectName "D:absoluteName=/atg/Foo".
    String domain = getMBeanServer().getDefaultDomain();
    Hashtable table = new Hashtable();

    table.put("absoluteName", pAbsoluteName);
    objName = new ObjectName(domain, table);

    return objName;
  }


  //-------------------------------------
  //-------------------------------------
  // utility methods
  //-------------------------------------
  /**
   * Returns true if pName is an absoluteName
   */
  boolean isAbsoluteName(String pName)
  {
    // A null argument would throw here, which is why every caller checks for null first.
    if (pName.startsWith("/"))
      return true;

    return false;
  }




  //-------------------------------------
  //-------------------------------------
  // Service methods
  //-------------------------------------
  public void doStartService()
   throws ServiceException
  {
    MBeanServer mbeanServer = getMBeanServer();
    // Startup only checks that a server is configured; nothing is registered at this point.
    if (mbeanServer == null) {
      if (isLoggingError())
          logError("MBeanServer not configured");
      throw new ServiceException("MBeanServer not configured");
    }
  }

  //-------------------------------------
  public void doStopService()
   throws ServiceException
  {
    MBeanServer mbeanServer = getMBeanServer();
    if (mbeanServer != null) {
      // copy the names, since unregister removes them from the map
      Set objectInstances = new HashSet(getObjectInstanceMap().keySet());
      Iterator it = objectInstances.iterator();

      while (it.hasNext()) {
        String absoluteName = (String) it.next();

        try {
          // Unregister the objects
          unregister(absoluteName);
        }
        catch (Exception exc) {
          if (isLoggingError()) logError(exc);
        }
      }
    }
  }



  //-------------------------------------
  //-------------------------------------
  // MBeanRegistryMBean interface
  //-------------------------------------

  //-------------------------------------
  public synchronized ObjectInstance register(String pAbsoluteName)
   throws Exception
  {
    if (isLoggingDebug())
      logDebug("register: absoluteName=" + pAbsoluteName);

    // A relative name such as "atg/Foo" is rejected before any lookup is made.
    if ((pAbsoluteName == null) || (! isAbsoluteName(pAbsoluteName)) ) {
      throw new IllegalArgumentException("invalid argument: absolutename: "+pAbsoluteName);
    }

    Object obj = resolveName(pAbsoluteName);
    if (obj == null) {
      throw new RuntimeException("unable to resolve component: " + pAbsoluteName);
    }

    ObjectName objectName = createObjectName(pAbsoluteName);
    // The choice between the raw component and a model MBean depends only on whether the XML file
    // exists, not on whether it parses.
    Object mbean        = obj;
    if (hasMBeanInfo(pAbsoluteName))
      mbean = createMBean(pAbsoluteName);
    else
      mbean = obj;

    // The map is updated only after registerMBean succeeds. If the server rejects the MBean, for
    // example because the name is already registered, the exception propagates and the map stays
    // unchanged.
    ObjectInstance instance = getMBeanServer().registerMBean(mbean, objectName);
    getObjectInstanceMap().put(pAbsoluteName, instance);

    return instance;

  }

  //-------------------------------------
  public synchronized void unregister(String pAbsoluteName)
   throws Exception
  {
    if (isLoggingDebug())
      logDebug("unregister: absoluteName=" + pAbsoluteName);

    if ((pAbsoluteName == null) || (! isAbsoluteName(pAbsoluteName)) ) {
      throw new IllegalArgumentException("invalid argument: absolutename: "+pAbsoluteName);
    }

    // An unknown name has no entry in the map, so the call returns without contacting the server.
    ObjectInstance instance = (ObjectInstance) getObjectInstanceMap().get(pAbsoluteName);

    if (instance != null) {
      MBeanServer mbs = getMBeanServer();
      ObjectName  objectName = instance.getObjectName();
      
      // The MBean may already have been removed directly through the server. Checking first avoids
      // an exception in that case, and the map entry is still dropped.
      if (mbs.isRegistered(objectName)) {
        mbs.unregisterMBean(objectName);
      }

      // remove from the objectInstanceMap
      getObjectInstanceMap().remove(pAbsoluteName);
    }
  }

  //-------------------------------------
  public synchronized boolean isRegistered(String pAbsoluteName)
  {
    if ((pAbsoluteName == null) || (! isAbsoluteName(pAbsoluteName)) ) {
      throw new IllegalArgumentException("invalid argument: absolutename: "+pAbsoluteName);
    }
    // This reports the registry's own map, not the server's state, so an MBean removed directly
    // through the server still counts as registered here.
    return getObjectInstanceMap().containsKey(pAbsoluteName);
  }

  //-------------------------------------
  public synchronized ObjectInstance getObjectInstance(String pAbsoluteName)
   throws Exception
  {
    if ((pAbsoluteName == null) || (! isAbsoluteName(pAbsoluteName)) ) {
      throw new IllegalArgumentException("invalid argument: absolutename: "+pAbsoluteName);
    }

    return (ObjectInstance) getObjectInstanceMap().get(pAbsoluteName);
  }




}
