// Example start: does the host container's part for one server, since the container itself is
// not available here. It builds what a deployment configures, binds and starts it in the
// stand-in Nucleus, serves until a line is entered or stdin ends, then stops it all.
package atg.management.example;

import atg.management.service.JMXConnectorServerService;
import atg.management.service.JMXConnectorService;
import atg.management.service.JMXServiceURLService;
import atg.management.service.MBeanInitialService;
import atg.management.service.MBeanRegistry;
import atg.management.service.MultiServerMBeanManager;
import atg.management.service.SimpleMultiServerSetsContext;
import atg.nucleus.Nucleus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;

/**
 * One server: an RMI registry on localhost:PORT, an MBeanServer in the managers' default domain,
 * the MBeanRegistry, a JMX connector server, the MBeanInitialService, a JMX service URL and a
 * JMX connector to it; given a sets string, also the server sets.
 *
 * <p>Usage: ServerStart PORT ["name" host[:port],...;...]
 */
public class ServerStart {

  Nucleus mNucleus = new Nucleus();
  Registry mRegistry;

  public ServerStart(int pPort, String pSets) throws Exception {
    String serviceURL = "service:jmx:rmi:///jndi/rmi://localhost:" + pPort + "/jmxrmi";
    mRegistry = LocateRegistry.createRegistry(pPort);
    MBeanServer mbeanServer =
      MBeanServerFactory.newMBeanServer(new MultiServerMBeanManager().getDefaultDomain());

    MBeanRegistry registry = new MBeanRegistry();
    registry.setMBeanServer(mbeanServer);
    mNucleus.addComponent("/atg/management/MBeanRegistry", registry);

    JMXConnectorServerService connectorServer = new JMXConnectorServerService();
    connectorServer.setServiceURL(serviceURL);
    connectorServer.setMBeanServer(mbeanServer);
    mNucleus.addComponent("/atg/management/JMXConnectorServer", connectorServer);

    MBeanInitialService initial = new MBeanInitialService();
    initial.setMBeanRegistry(registry);
    initial.setInitialServices(new String[] {"/atg/management/MBeanRegistry",
                                             "/atg/management/JMXConnectorServer"});
    mNucleus.addComponent("/atg/management/MBeanInitialService", initial);

    JMXServiceURLService url = new JMXServiceURLService();
    url.setProtocol("rmi");
    url.setHost("localhost");
    url.setPort(pPort);
    url.setURLPath("/jmxrmi");
    mNucleus.addComponent("/atg/management/JMXServiceURL", url);

    JMXConnectorService connector = new JMXConnectorService();
    connector.setServiceURL(url.getServiceURL());
    mNucleus.addComponent("/atg/management/JMXConnector", connector);

    if (pSets != null) {
      SimpleMultiServerSetsContext sets = new SimpleMultiServerSetsContext();
      sets.setTemplateServiceURL(serviceURL);
      sets.setSets(pSets);
      sets.setConnectOnStartup(true);
      mNucleus.addComponent("/atg/management/ServerSets", sets);
    }
  }

  public Nucleus getNucleus() {
    return mNucleus;
  }

  /** Stops every component, the last started first, and closes the RMI registry. */
  public void stop() throws Exception {
    mNucleus.stopAll();
    UnicastRemoteObject.unexportObject(mRegistry, true);
  }

  public static void main(String[] pArgs) throws Exception {
    ServerStart server = new ServerStart(Integer.parseInt(pArgs[0]),
                                         pArgs.length > 1 ? pArgs[1] : null);
    System.out.println("Serving on port " + pArgs[0] + "; enter a line to stop.");
    new BufferedReader(new InputStreamReader(System.in)).readLine();
    server.stop();
    System.exit(0);
  }
}
