// Stand-in for the host container's class atg.naming.NameContext: the container is not available here.
package atg.naming;

/** A component that holds other components by name. */
public interface NameContext {

  public Object getElement(String pName);

  public void removeElement(String pName);
}
