// Stand-in for the host container's class atg.beans.DynamicBeans: the container is not available here.
package atg.beans;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads bean properties through the mapper registered for a type the bean is an instance of. */
public class DynamicBeans {

  static Map sMappers = new LinkedHashMap();

  public static synchronized void registerPropertyMapper(Class pType, DynamicPropertyMapper pMapper) {
    sMappers.put(pType, pMapper);
  }

  public static Object getPropertyValue(Object pBean, String pName)
    throws PropertyNotFoundException
  {
    synchronized (DynamicBeans.class) {
      for (Iterator it = sMappers.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry) it.next();
        if (((Class) entry.getKey()).isInstance(pBean))
          return ((DynamicPropertyMapper) entry.getValue()).getPropertyValue(pBean, pName);
      }
    }
    throw new PropertyNotFoundException("no property mapper for " + pBean.getClass().getName());
  }
}
