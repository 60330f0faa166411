// Stand-in for the host container's class atg.servlet.ServletUtil: the container is not available here.
package atg.servlet;

/** Facts about the application server this runs in. */
public class ServletUtil {

  /** No WebSphere here. */
  public static boolean isWebSphere() {
    return false;
  }
}
