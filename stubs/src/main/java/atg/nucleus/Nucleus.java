// Stand-in for the host container's class atg.nucleus.Nucleus: the container is not available here.
package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.naming.NameContextElement;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ErrorLogEvent;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.naming.ComponentName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps components by absolute name, binds and starts them, and stops them in reverse order.
 * Components that a NameContext holds are found through that context. Nothing is created from
 * configuration: a name that is not bound resolves to null.
 */
public class Nucleus {

  /** Prints each log event on the console. */
  static final LogListener CONSOLE = new LogListener() {
      public void logEvent(LogEvent pEvent) {
        System.out.println(pEvent);
      }
    };

  /** Components bound here by absolute name. */
  Map mComponents = new LinkedHashMap();

  /** Components started, in the order they were started. */
  List mStarted = new ArrayList();

  /**
   * Returns the component bound at pName, a relative name being taken against pContext (the root
   * when pContext is null), or null when none is bound there.
   */
  public Object resolveName(ComponentName pName, NameContext pContext, boolean pCreate) {
    String name = pName.getName();
    if (!pName.isAbsolute()) {
      String base = (pContext == null) ? null : getAbsoluteName(pContext);
      name = (base == null ? "" : base) + "/" + name;
    }
    return lookup(name);
  }

  Object lookup(String pAbsoluteName) {
    Object component = mComponents.get(pAbsoluteName);
    int idx = pAbsoluteName.lastIndexOf('/');
    if (component == null && idx > 0) {
      Object parent = lookup(pAbsoluteName.substring(0, idx));
      if (parent instanceof NameContext)
        component = ((NameContext) parent).getElement(pAbsoluteName.substring(idx + 1));
    }
    return component;
  }

  /** Returns the absolute name of pComponent, or null when it is not bound. */
  public String getAbsoluteName(Object pComponent) {
    for (Object entry : mComponents.entrySet()) {
      if (((Map.Entry) entry).getValue() == pComponent)
        return (String) ((Map.Entry) entry).getKey();
    }
    if (pComponent instanceof NameContextElement) {
      NameContext context = ((NameContextElement) pComponent).getNameContext();
      String base = (context == null) ? null : getAbsoluteName(context);
      if (base != null)
        return base + "/" + ((NameContextElement) pComponent).getName();
    }
    return null;
  }

  /** Binds pComponent at pAbsoluteName and starts it. */
  public void addComponent(String pAbsoluteName, Object pComponent) throws ServiceException {
    mComponents.put(pAbsoluteName, pComponent);
    int idx = pAbsoluteName.lastIndexOf('/');
    Object parent = lookup(pAbsoluteName.substring(0, Math.max(idx, 0)));
    bindComponent(pAbsoluteName.substring(idx + 1), pComponent,
                  (parent instanceof NameContext) ? (NameContext) parent : null, true);
  }

  /**
   * Sends pComponent the binding event for pName in pContext, gives it the console listener, and,
   * if pStart, starts it.
   */
  public void bindComponent(String pName, Object pComponent, NameContext pContext, boolean pStart)
    throws ServiceException
  {
    if (pComponent instanceof NameContextBindingListener)
      ((NameContextBindingListener) pComponent).nameContextElementBound(
        new NameContextBindingEvent(pName, pComponent, pContext));
    if (pComponent instanceof ApplicationLogging)
      ((ApplicationLogging) pComponent).addLogListener(CONSOLE);
    if (pStart && pComponent instanceof ServiceListener) {
      mStarted.add(pComponent);
      try {
        ((ServiceListener) pComponent).startService(new ServiceEvent(pComponent, this, null));
      }
      catch (ServiceException exc) {
        mStarted.remove(pComponent);
        throw exc;
      }
    }
  }

  /** Stops pComponent and unbinds it from its context. */
  public void removeLiveComponent(Object pComponent) throws ServiceException {
    mStarted.remove(pComponent);
    if (pComponent instanceof Service)
      ((Service) pComponent).stopService();
    if (mComponents.values().remove(pComponent)) {
      if (pComponent instanceof NameContextBindingListener)
        ((NameContextBindingListener) pComponent).nameContextElementUnbound(
          new NameContextBindingEvent(null, pComponent, null));
    }
    else if (pComponent instanceof NameContextElement) {
      NameContextElement element = (NameContextElement) pComponent;
      if (element.getNameContext() != null)
        element.getNameContext().removeElement(element.getName());
    }
  }

  /** Stops every component started here, the last started first. */
  public void stopAll() {
    for (int i = mStarted.size() - 1; i >= 0; i--) {
      Object component = mStarted.remove(i);
      try {
        if (component instanceof Service)
          ((Service) component).stopService();
      }
      catch (ServiceException exc) {
        CONSOLE.logEvent(new ErrorLogEvent(null, getAbsoluteName(component), exc));
      }
    }
  }
}
