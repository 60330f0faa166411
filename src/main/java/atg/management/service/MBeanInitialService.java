/*
 * Registers a configured list of component names with an MBean registry when the service starts,
 * and unregisters them when it stops. Both phases do nothing while the service is disabled. A
 * failure on one name is logged and the rest are still processed.
 */
package atg.management.service;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

public class MBeanInitialService 
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MBeanInitialService.java#2 $$Change: 651448 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  boolean mDisabled = false;
  String[] mInitialServices;
  MBeanRegistryMBean mMBeanRegistry;

  //-------------------------------------
  // properties
  //-------------------------------------
  public void setDisabled(boolean pDisabled)
  {
    mDisabled = pDisabled;
  }

  //----------------------------------------
  /**
   * true if disabled
   */

  public boolean isDisabled()
  {
    return mDisabled;
  }
  
  //-------------------------------------
  public void setInitialServices(String[] pInitialServices)
  {
    mInitialServices = pInitialServices;
  }
  public String[] getInitialServices()
  {
    return mInitialServices;
  }

  //-------------------------------------
  public void setMBeanRegistry(MBeanRegistryMBean pMBeanRegistry)
  {
    mMBeanRegistry = pMBeanRegistry;
  }
  public MBeanRegistryMBean getMBeanRegistry()
  {
    return mMBeanRegistry;
  }

  //-------------------------------------
  //-------------------------------------
  // Service methods
  //-------------------------------------
  public void doStartService()
   throws ServiceException
  {
    // A disabled service returns before the registry check, so it can start even with no registry
    // configured.
    if (isDisabled()) return;

    if (getMBeanRegistry() == null) {
      if (isLoggingError())
          logError("MBeanRegistry not configured");
      // A missing registry is the only case that fails startup; problems with individual names
      // never stop the service from starting.
      throw new ServiceException("MBeanRegistry not configured");
    }

    String[] initialServices = getInitialServices();
    if (initialServices != null) {
      for (int i = 0; i < initialServices.length; i++) {
        String name = initialServices[i];
        try {
          // A name that fails here, such as one not starting with "/", is logged and skipped, and
          // is not retried later.
          getMBeanRegistry().register(name);
        }
        catch (Exception exc) {
          if (isLoggingError())
              logError("unable to register mbean for: " + name, exc);
        }
      }
    }
  }

  //-------------------------------------
  public void doStopService()
   throws ServiceException
  {
    if (isDisabled()) return;

    if (getMBeanRegistry() != null) {
      // unregister the initial services
      String[] initialServices = getInitialServices();
      if (initialServices != null) {
        for (int i = 0; i < initialServices.length; i++) {
          String name = initialServices[i];
          try {
            // The isRegistered check skips names whose registration failed at startup, so stopping
            // only removes what was actually registered.
            if (getMBeanRegistry().isRegistered(name))
              getMBeanRegistry().unregister(name);
          }
          catch (Exception exc) {
            if (isLoggingError())
                logError("unable to unregister mbean for: " + name, exc);
          }
        }
      }
    }
    // Both references are cleared after stopping, so a restart needs the registry and the names
    // set again, or doStartService throws. A disabled service returns earlier and keeps them.
    setInitialServices(null);
    setMBeanRegistry(null);
  }
}
