package atg.management.service;

import javax.management.ObjectInstance;

/**
 * <p>
 * Provides the ability to register arbitrary components
 * as MBeans.
 * <p>
 */
public interface MBeanRegistryMBean
{
  /**
   * As an interface field this is implicitly public, static and final.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MBeanRegistryMBean.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
  * Register an MBean with the specified absolute name.
  * The absolute name must resolve to an ATG component
  * in Nucleus.
  *
  * @param pAbsoluteName the absolute name of the component
  */
  public ObjectInstance register(String pAbsoluteName)
   throws Exception;

  //-------------------------------------
  /**
  * Unregister an MBean with the specified absolute name.
  * @param pAbsoluteName the absolute name of the component
  */
  public void unregister(String pAbsoluteName)
   throws Exception;

  //-------------------------------------
  public ObjectInstance getObjectInstance(String pAbsoluteName)
   throws Exception;

  //-------------------------------------
  public boolean isRegistered(String pAbsoluteName);


}
