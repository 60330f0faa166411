// Stand-in for the host container's class atg.naming.NameContextElement: the container is not available here.
package atg.naming;

/** A component that knows the name and the context it is bound in. */
public interface NameContextElement {

  public String getName();

  public NameContext getNameContext();
}
