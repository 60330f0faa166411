// Stand-in for the host container's class atg.beans.DynamicPropertyMapper: the container is not available here.
package atg.beans;

import java.beans.IntrospectionException;

/** Reads and writes the properties of the beans of one kind. */
public interface DynamicPropertyMapper {

  public Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException;

  public void setPropertyValue(Object pBean, String pName, Object pValue)
    throws PropertyNotFoundException;

  public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException;
}
