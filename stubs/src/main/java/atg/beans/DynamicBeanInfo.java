// Stand-in for the host container's class atg.beans.DynamicBeanInfo: the container is not available here.
package atg.beans;

/** Describes the properties of a bean. */
public interface DynamicBeanInfo {

  public String[] getPropertyNames();
}
