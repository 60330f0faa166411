// Stand-in for the host container's class atg.nucleus.AdminableService: the container is not available here.
package atg.nucleus;

import javax.servlet.Servlet;

/** A component with an administration servlet. */
public interface AdminableService {

  public Servlet getAdminServlet();
}
