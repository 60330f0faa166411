// Stand-in for the host container's class atg.naming.NameContextBindingListener: the container is not available here.
package atg.naming;

/** Told when it is bound into, or unbound from, a context. */
public interface NameContextBindingListener {

  public void nameContextElementBound(NameContextBindingEvent pEvent);

  public void nameContextElementUnbound(NameContextBindingEvent pEvent);
}
