package atg.management.service;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.DynamicPropertyMapper;
import atg.beans.PropertyNotFoundException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.util.HashMap;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/** Maps the attributes of DynamicMBean objects to bean properties
 */
public class MBeanDynamicPropertyMapper
  implements DynamicPropertyMapper
{
  public static String CLASS_VERSION =
    "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MBeanDynamicPropertyMapper.java#2 $$Change: 651448 $";

  //-------------------------------------
  public static final MBeanDynamicPropertyMapper INSTANCE =
    new MBeanDynamicPropertyMapper();


  //-------------------------------------
  // DynamicPropertyMapper interface
  //-------------------------------------
  /** 
   * Get the value of a property from the specified bean.
   * @param pBean a bean object.
   * @param pName the name of a property.
   * @return the value of the property.
   * @exception PropertyNotFoundException if the object does not have a property with the specified name.
   */
  public Object getPropertyValue(Object pBean, String pName)
    throws PropertyNotFoundException
  {
    // Any bean that is not a DynamicMBean fails here with ClassCastException, not
    // PropertyNotFoundException.
    DynamicMBean mbean = (DynamicMBean) pBean;
      
    // All three checked JMX failures become PropertyNotFoundException, including an MBeanException
    // thrown by the attribute getter itself. Callers cannot tell a missing attribute from a
    // failing one. Runtime exceptions pass through unchanged.
    try {
      return mbean.getAttribute(pName);
    }
    catch (AttributeNotFoundException exc) {
      // Unlike setPropertyValue, the property name is not passed to the exception here.
      throw new PropertyNotFoundException(exc);
    }
    catch (MBeanException exc) {
      throw new PropertyNotFoundException(exc);
    }
    catch (ReflectionException exc) {
      throw new PropertyNotFoundException(exc);
    }
  }


  /**
   * Set the value of a property.
   * @param pBean a bean object.
   * @param pName The name of the property to be changed.
   * @param pValue the new value of the property.
   * @exception PropertyNotFoundException if the object does not have a property with the specified name.
   */
  public void setPropertyValue(Object pBean, String pName, Object pValue)
    throws PropertyNotFoundException
  {
    DynamicMBean mbean = (DynamicMBean) pBean;
    try {
      // A value the MBean rejects is also reported as PropertyNotFoundException, below.
      mbean.setAttribute(new Attribute(pName, pValue));
    }
    catch (InvalidAttributeValueException exc) {
      throw new PropertyNotFoundException(pName, exc);
    }
    catch (AttributeNotFoundException exc) {
      throw new PropertyNotFoundException(pName, exc);
    }
    catch (MBeanException exc) {
      throw new PropertyNotFoundException(pName, exc);
    }
    catch (ReflectionException exc) {
      throw new PropertyNotFoundException(pName, exc);
    }
  }
    

  /** 
   * Get dynamic property information for a particular bean class.
   * @param pBean a bean object.
   * @return a <code>DynamicBeanInfo</code> object 
   *         providing information about all the properties of the specified bean object.
   */
  public DynamicBeanInfo getBeanInfo(Object pBean)
    throws IntrospectionException
  {
    try {
      // A new info is built on every call and nothing is cached, so each call reads getMBeanInfo
      // from the bean again.
      return new MBeanDynBeanInfo((DynamicMBean) pBean);
    }
    catch (javax.management.IntrospectionException exc) {
      // Only the message crosses over; the JMX exception itself is not attached.
      throw new IntrospectionException(exc.getMessage());
    }
  }

  //---------------------------------------------
  static class MBeanDynBeanInfo
    implements DynamicBeanInfo, Serializable
  {
    /**
     * Fixed so that serialized instances stay readable after compatible changes to this class.
     */
    static  final long serialVersionUID = 3500105985201343462L;

    //-------------------------------------
    DynamicBeanDescriptor mBeanDescriptor;
    /**
     * Parallel arrays: entry i of the names and entry i of the descriptors describe the same
     * attribute, in the order getAttributes returned them.
     */
    String[] mPropertyNames;
    DynamicPropertyDescriptor[] mProperties;
    /**
     * Indexes the same descriptors by name. If two attributes share a name, both stay in the
     * arrays but the map keeps only the later one.
     */
    HashMap mPropertyDict = new HashMap();
  
    //-------------------------------------
    MBeanDynBeanInfo (DynamicMBean pMBean)
      throws javax.management.IntrospectionException
    {
      // The attribute list is a snapshot taken once; later changes to the MBean's info are not
      // seen by this object.
      MBeanInfo info          = pMBean.getMBeanInfo();
      MBeanAttributeInfo[] attrInfos = info.getAttributes();
  
      mPropertyNames = new String[attrInfos.length];
      mProperties = new DynamicPropertyDescriptor[attrInfos.length];
      mBeanDescriptor = createDynamicBeanDescriptor();
      
      for (int i = 0; i < attrInfos.length; i++) {
        DynamicPropertyDescriptor dpd = createDynamicPropertyDescriptor(attrInfos[i]);
        String propName = attrInfos[i].getName();
        mPropertyNames[i] = propName;
        mProperties[i]   = dpd;
        mPropertyDict.put(propName, mProperties[i]);
      }
    }
  
    //-------------------------------------
    MBeanDynBeanInfo()
    {
    }
  
    //-------------------------------------
    // interface DynamicBeanInfo
    //-------------------------------------
    public DynamicBeanDescriptor getBeanDescriptor()
    {
      return mBeanDescriptor;
    }


    public DynamicPropertyDescriptor[] getPropertyDescriptors()
    {
      // The internal array is returned, not a copy, so a caller writing into it changes this info.
      // The same holds for getPropertyNames.
      return mProperties;
    }

    public boolean hasProperty(String pPropertyName)
    {
      // Exact, case-sensitive match on the attribute name.
      return mPropertyDict.containsKey(pPropertyName);
    }


    public String[] getPropertyNames()
    {
      return mPropertyNames;
    }
  
    public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName)
    {
      return (DynamicPropertyDescriptor) mPropertyDict.get(pPropertyName);
    }
  
    public boolean isInstance(Object pObj)
    {
      // Any DynamicMBean qualifies, whatever attributes it has.
      return (pObj instanceof DynamicMBean);
    }
  
    public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo)
    {
      // Any two infos of this class count as compatible, even if their attribute sets differ.
      return (pDynamicBeanInfo instanceof MBeanDynBeanInfo);
    }
  
  
  
    //-------------------------------------
    DynamicBeanDescriptor createDynamicBeanDescriptor()
    {
      // Every MBean info shares this one descriptor name.
      return new DynamicBeanDescriptor("DynamicMBean");
    }
  
    //-------------------------------------
    DynamicPropertyDescriptor createDynamicPropertyDescriptor(MBeanAttributeInfo pAttrInfo)
    {
      DynamicPropertyDescriptor dpd = new DynamicPropertyDescriptor(pAttrInfo.getName());
    
      String strType = pAttrInfo.getType();
      Class classType = null;

      if (classType == null) {
        if (Thread.currentThread().getContextClassLoader() != null) {
          try {
            // The context loader is only a fallback: a successful load below replaces its result.
            classType = Thread.currentThread().getContextClassLoader().loadClass(strType);
          }
          catch (ThreadDeath t) {
            throw t;
          }
          catch (Exception e) {}
        }
      }

      try {
        // This class's own loader wins when both loaders can load the type. Primitive type names
        // such as "int" load in neither loader, so the type stays null.
        classType = getClass().getClassLoader().loadClass(strType);
      }
      catch (ThreadDeath t) {
        throw t;
      }
      catch (Exception e) {}
      
      // The type may be null here when neither loader found the class.
      dpd.setPropertyType(classType);
      dpd.setReadable(pAttrInfo.isReadable());
      dpd.setWritable(pAttrInfo.isWritable());

      return dpd;
    }
  
  }


}



// EOF
