// Stand-in for the host container's class atg.servlet.ServletUtil: the container is not available here.
package atg.servlet;

/** Facts about the application server this runs in. */
public class ServletUtil {

  /** False: the stand-in runs in no application server that needs special handling. */
  public static boolean isWebSphere() {
    return false;
  }
}
