// Stand-in for the host container's class atg.nucleus.InsertableGenericContext: the container is not available here.
package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;

import java.util.Enumeration;
import java.util.Hashtable;

/** A component that holds other components by name, bound under it by the Nucleus. */
public class InsertableGenericContext extends GenericService implements NameContext {

  Hashtable mElements = new Hashtable();

  /** Binds pElement under pName in this context and, if pStart, has the Nucleus start it. */
  public void putElement(String pName, Object pElement, boolean pStart) throws ServiceException {
    mElements.put(pName, pElement);
    getNucleus().bindComponent(pName, pElement, this, pStart);
  }

  public Object getElement(String pName) {
    return mElements.get(pName);
  }

  public Enumeration listElements() {
    return mElements.elements();
  }

  /** Unbinds the element of that name. */
  public void removeElement(String pName) {
    Object element = mElements.remove(pName);
    if (element instanceof NameContextBindingListener)
      ((NameContextBindingListener) element).nameContextElementUnbound(
        new NameContextBindingEvent(pName, element, this));
  }
}
