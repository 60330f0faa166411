// Stand-in for the host container's class atg.naming.NameContextBindingEvent: the container is not available here.
package atg.naming;

/** An element bound into, or unbound from, a context under a name. */
public class NameContextBindingEvent {

  String mName;
  Object mElement;
  NameContext mNameContext;

  public NameContextBindingEvent(String pName, Object pElement, NameContext pNameContext) {
    mName = pName;
    mElement = pElement;
    mNameContext = pNameContext;
  }

  public String getName() { return mName; }

  public Object getElement() { return mElement; }

  public NameContext getNameContext() { return mNameContext; }
}
