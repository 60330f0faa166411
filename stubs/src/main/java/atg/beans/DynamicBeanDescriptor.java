// Stand-in for the host container's class atg.beans.DynamicBeanDescriptor: the container is not available here.
package atg.beans;

/** Describes a kind of bean by name. */
public class DynamicBeanDescriptor {

  String mName;

  public DynamicBeanDescriptor(String pName) {
    mName = pName;
  }
}
