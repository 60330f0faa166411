// Stand-in for the host container's class atg.beans.DynamicBeanMap: the container is not available here.
package atg.beans;

import java.beans.IntrospectionException;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map over the properties of a bean, through its mapper: get reads a property, put writes one,
 * and the keys are the property names of the mapper's bean info.
 */
public class DynamicBeanMap extends AbstractMap {

  Object mRealObject;
  DynamicPropertyMapper mMapper;

  public DynamicBeanMap(Object pRealObject) {
    mRealObject = pRealObject;
  }

  public void set_realObject(Object pRealObject) { mRealObject = pRealObject; }

  public void setMapper(DynamicPropertyMapper pMapper) { mMapper = pMapper; }

  /** The property's value, or null when the bean has no such property. */
  @Override
  public Object get(Object pKey) {
    try {
      return mMapper.getPropertyValue(mRealObject, (String) pKey);
    }
    catch (PropertyNotFoundException exc) {
      return null;
    }
  }

  /** Writes the property; a property the bean has not, or refuses, is an IllegalArgumentException. */
  @Override
  public Object put(Object pKey, Object pValue) {
    Object old = get(pKey);
    try {
      mMapper.setPropertyValue(mRealObject, (String) pKey, pValue);
    }
    catch (PropertyNotFoundException exc) {
      throw new IllegalArgumentException(exc);
    }
    return old;
  }

  @Override
  public Set entrySet() {
    try {
      Map entries = new LinkedHashMap();
      String[] names = mMapper.getBeanInfo(mRealObject).getPropertyNames();
      for (int i = 0; i < names.length; i++)
        entries.put(names[i], get(names[i]));
      return entries.entrySet();
    }
    catch (IntrospectionException exc) {
      throw new IllegalStateException(exc);
    }
  }
}
