// Stand-in for the host container's class atg.nucleus.ServiceAdminServlet: the container is not available here.
package atg.nucleus;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The administration page of a service: a GET writes a page naming the service, then the
 * service's own part through printAdmin.
 */
public abstract class ServiceAdminServlet extends HttpServlet {

  Object mService;
  Nucleus mNucleus;

  public ServiceAdminServlet(Object pService, Nucleus pNucleus) {
    mService = pService;
    mNucleus = pNucleus;
  }

  @Override
  protected void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    String name = (mNucleus == null) ? null : mNucleus.getAbsoluteName(mService);
    if (name == null)
      name = String.valueOf(mService);
    pResponse.setContentType("text/html");
    ServletOutputStream out = pResponse.getOutputStream();
    out.println("<html><head><title>" + name + "</title></head><body>");
    out.println("<h1>Service " + name + "</h1>");
    printAdmin(pRequest, pResponse, out);
    out.println("</body></html>");
  }

  protected abstract void printAdmin(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                     ServletOutputStream pOut)
    throws ServletException, IOException;
}
