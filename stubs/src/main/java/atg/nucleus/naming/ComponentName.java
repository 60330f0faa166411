// Stand-in for the host container's class atg.nucleus.naming.ComponentName: the container is not available here.
package atg.nucleus.naming;

/** A component name, absolute ("/atg/Foo") or relative to a context ("Foo"). */
public class ComponentName {

  String mName;

  ComponentName(String pName) {
    mName = pName;
  }

  public static ComponentName getComponentName(String pName) {
    return new ComponentName(pName);
  }

  public String getName() { return mName; }

  public boolean isAbsolute() { return mName.startsWith("/"); }
}
