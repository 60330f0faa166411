/*
 * Tests the server-side components one at a time, each in a local Nucleus with its own MBeanServer
 * in DOMAIN: the MBeanRegistry, the MBeanInitialService, the JMX connector server with its
 * connector, the connector server's failed start, and JMXServiceURLService. Static helpers for
 * free ports, name lookup, ObjectNames, the admin page and the Counter component are shared with
 * MultiServerTest. JUnit makes a new instance for each test, so each test gets fresh mNucleus and
 * mMBeanServer fields.
 */
package atg.management.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.management.example.ServerStart;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.LogEvent;
import atg.nucleus.logging.LogListener;
import atg.nucleus.naming.ComponentName;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** The server-side components, bound and started in the stand-in Nucleus. */
public class ServerSideTest {

  /** The default domain the managers use, taken from the code. */
  static final String DOMAIN = new MultiServerMBeanManager().getDefaultDomain();

  /** A plain component, made a model MBean by /test/CounterMBeanInfo.xml on the classpath. */
  public static class Counter {
    int mCount;
    public Counter(int pCount) { mCount = pCount; }
    public int getCount() { return mCount; }
    public void setCount(int pCount) { mCount = pCount; }
    /**
     * Stores and returns the new count; a count of 1 plus 10 returns 11.
     */
    public int add(int pAmount) { return mCount += pAmount; }
  }

  /**
   * Binding port 0 lets the system pick a free port; the socket is closed on return so the caller
   * can bind that port.
   */
  static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  static Object resolve(Nucleus pNucleus, String pName) {
    // Looks a component up by absolute name in the given Nucleus; callers cast the result to the
    // type they expect.
    return pNucleus.resolveName(ComponentName.getComponentName(pName), null, false);
  }

  static ObjectName name(String pAbsoluteName) throws Exception {
    return new ObjectName(DOMAIN + ":absoluteName=" + pAbsoluteName);
  }

  /** The page the admin servlet writes for a GET. */
  static String adminPage(JMXConnectorServerService pService) throws Exception {
    ByteArrayOutputStream page = new ByteArrayOutputStream();
    // Collects every byte the servlet writes; isReady is always true, so writes never wait.
    ServletOutputStream out = new ServletOutputStream() {
        public void write(int pByte) { page.write(pByte); }
        public boolean isReady() { return true; }
        public void setWriteListener(WriteListener pListener) { }
      };
    // The request proxy answers only getMethod, with "GET"; all other calls return null.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
      ServerSideTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
      (proxy, method, args) -> method.getName().equals("getMethod") ? "GET" : null);
    // The response proxy answers only getOutputStream, with the collecting stream, so the page
    // ends up in page.
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
      ServerSideTest.class.getClassLoader(), new Class[] {HttpServletResponse.class},
      (proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);
    pService.getAdminServlet().service(request, response);
    // Bytes are decoded with the platform's default charset.
    return page.toString();
  }

  Nucleus mNucleus = new Nucleus();
  MBeanServer mMBeanServer = MBeanServerFactory.newMBeanServer(DOMAIN);

  /**
   * Starts a registry and adds a Counter of 7; the counter is not an MBean until register is
   * called.
   */
  MBeanRegistry startRegistry() throws Exception {
    MBeanRegistry registry = new MBeanRegistry();
    registry.setMBeanServer(mMBeanServer);
    mNucleus.addComponent("/atg/management/MBeanRegistry", registry);
    mNucleus.addComponent("/test/Counter", new Counter(7));
    return registry;
  }

  @Test
  public void registryRegistersCompliantAndDescribedComponents() throws Exception {
    MBeanRegistry registry = startRegistry();
    registry.register("/atg/management/MBeanRegistry");
    registry.register("/test/Counter");
    assertTrue(mMBeanServer.isRegistered(name("/atg/management/MBeanRegistry")));
    // The Counter, which has no MBean interface, becomes an MBean through its descriptor, and
    // reading Count gives 7.
    assertEquals(7, mMBeanServer.getAttribute(name("/test/Counter"), "Count"));

    registry.unregister("/test/Counter");
    assertFalse(mMBeanServer.isRegistered(name("/test/Counter")));
    assertFalse(registry.isRegistered("/test/Counter"));
    try {
      // A name without a leading slash is rejected.
      registry.register("test/Counter");
      fail();
    }
    catch (IllegalArgumentException exc) {
    }

    registry.register("/test/Counter");
    // Stopping the Nucleus unregisters the MBeans still registered, the registry's own included.
    mNucleus.stopAll();
    assertFalse(mMBeanServer.isRegistered(name("/test/Counter")));
    assertFalse(mMBeanServer.isRegistered(name("/atg/management/MBeanRegistry")));
  }

  @Test
  public void initialServiceRegistersTheListAndSkipsWhatFails() throws Exception {
    MBeanRegistry registry = startRegistry();
    MBeanInitialService initial = new MBeanInitialService();
    initial.setMBeanRegistry(registry);
    // The first name resolves to no component; it is skipped, and the Counter after it is still
    // registered.
    initial.setInitialServices(new String[] {"/no/such/Component", "/test/Counter"});
    mNucleus.addComponent("/atg/management/MBeanInitialService", initial);
    assertTrue(mMBeanServer.isRegistered(name("/test/Counter")));

    // Removing the initial service unregisters what it registered.
    mNucleus.removeLiveComponent(initial);
    assertFalse(mMBeanServer.isRegistered(name("/test/Counter")));

    try {
      // Without an MBeanRegistry set, starting fails with ServiceException.
      mNucleus.addComponent("/atg/management/Other", new MBeanInitialService());
      fail();
    }
    catch (ServiceException exc) {
    }
  }

  @Test
  public void connectorServerServesAndConnectorConnects() throws Exception {
    ServerStart server = new ServerStart(freePort(), null);
    Nucleus nucleus = server.getNucleus();
    JMXConnectorServerService connectorServer =
      (JMXConnectorServerService) resolve(nucleus, "/atg/management/JMXConnectorServer");
    JMXConnectorService connector =
      (JMXConnectorService) resolve(nucleus, "/atg/management/JMXConnector");
    // The connector server has started, takes its name from the last part of its path, and can
    // resolve its peers by absolute name.
    assertTrue(connectorServer.isActive());
    assertEquals("JMXConnectorServer", connectorServer.getName());
    assertEquals(connector, connectorServer.resolveName("/atg/management/JMXConnector"));

    MBeanServerConnection connection = connector.getMBeanServerConnection();
    assertEquals(DOMAIN, connection.getDefaultDomain());
    // the delegate, the MBeanRegistry and the connector server
    assertEquals(Integer.valueOf(3), connection.getMBeanCount());

    // The page is the failure message, so a failing run shows what the servlet wrote.
    assertTrue(adminPage(connectorServer), adminPage(connectorServer)
               .contains("Service /atg/management/JMXConnectorServer"));

    server.stop();
    // Stopping the server deactivates the connector server and clears the connector's
    // JMXConnector.
    assertFalse(connectorServer.isActive());
    assertNull(connector.getJMXConnector());
  }

  @Test
  public void connectorServerWithoutServiceURLFailsAndLogsIt() throws Exception {
    List events = new ArrayList();
    JMXConnectorServerService connectorServer = new JMXConnectorServerService();
    connectorServer.setMBeanServer(mMBeanServer);
    connectorServer.addLogListener(new LogListener() {
        public void logEvent(LogEvent pEvent) { events.add(pEvent.toString()); }
      });
    try {
      mNucleus.addComponent("/atg/management/JMXConnectorServer", connectorServer);
      fail();
    }
    catch (ServiceException exc) {
    }
    // The log line is the level marker, then the component path and the message, separated by
    // tabs.
    assertEquals("**** error\t/atg/management/JMXConnectorServer\tservice url not configured",
                 events.get(0));

    // a failed start leaves it stopped, so a corrected one starts
    assertFalse(connectorServer.isActive());
    // A URL with no path part is enough for the second start to succeed.
    connectorServer.setServiceURL("service:jmx:rmi://localhost");
    mNucleus.addComponent("/atg/management/JMXConnectorServer", connectorServer);
    assertTrue(connectorServer.isActive());
    mNucleus.stopAll();
  }

  @Test
  public void serviceURLIsComposedOrTakenWhole() throws Exception {
    JMXServiceURLService url = new JMXServiceURLService();
    url.setProtocol("rmi");
    url.setHost("example.host");
    url.setPort(8860);
    url.setURLPath("/jmxrmi");
    mNucleus.addComponent("/atg/management/JMXServiceURL", url);
    // The host appears in both parts but the port only in the JNDI part: host "example.host" and
    // port 8860 give the URL above.
    assertEquals("service:jmx:rmi://example.host/jndi/rmi://example.host:8860/jmxrmi",
                 url.getJMXServiceURL().toString());

    JMXServiceURLService whole = new JMXServiceURLService();
    // A whole service URL wins over the parts, so the host set after it is ignored.
    whole.setServiceURL("service:jmx:jmxmp://localhost:9875");
    whole.setHost("ignored");
    mNucleus.addComponent("/atg/management/Whole", whole);
    assertEquals("service:jmx:jmxmp://localhost:9875", whole.getServiceURL());

    JMXServiceURLService malformed = new JMXServiceURLService();
    // A string that does not parse as a service URL makes the start fail with ServiceException.
    malformed.setServiceURL("not a service url");
    try {
      mNucleus.addComponent("/atg/management/Malformed", malformed);
      fail();
    }
    catch (ServiceException exc) {
    }
  }
}
