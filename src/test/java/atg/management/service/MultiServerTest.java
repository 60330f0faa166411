/*
 * Starts three servers with ServerStart, each on a free port with its own RMI registry and
 * MBeanServer, and manages them from a separate client Nucleus through a
 * SimpleMultiServerSetsContext built from a sets string. Each test adds Counter components to
 * chosen servers, asks a manager for one or several of them, and checks reads, writes and
 * invocations that fan out to every server in a set, how stopped or lacking servers show in the
 * results, and reconnection. Teardown stops the client Nucleus first and then each server a test
 * has not stopped itself.
 */
package atg.management.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.management.example.ServerStart;
import atg.management.service.ServerSideTest.Counter;
import atg.nucleus.Nucleus;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Three servers built as the example start builds them, each with its own
 * MBeanServer and RMI registry on a free loopback port, managed through server sets.
 */
public class MultiServerTest {

  /**
   * Component path that tests add to server Nucleus instances and then reach remotely; its MBean
   * form is the Counter of ServerSideTest.
   */
  static final String COUNTER = "/test/Counter";

  /**
   * mServers and mPorts share indexes, so server i listens on mPorts[i]; a null slot marks a
   * server already stopped.
   */
  ServerStart[] mServers = new ServerStart[3];
  int[] mPorts = new int[3];
  /**
   * Client-side Nucleus that holds the ServerSets component and, through it, the managers.
   */
  Nucleus mNucleus = new Nucleus();

  @Before
  public void startServers() throws Exception {
    for (int i = 0; i < mServers.length; i++) {
      mPorts[i] = ServerSideTest.freePort();
      mServers[i] = new ServerStart(mPorts[i], null);
    }
  }

  @After
  public void stopServers() throws Exception {
    // The client Nucleus is stopped before the servers, so the sets and their connections are
    // stopped while the servers they talk to still exist.
    mNucleus.stopAll();
    for (int i = 0; i < mServers.length; i++) {
      // Skips servers a test already stopped with stopServer, so none is stopped twice.
      if (mServers[i] != null)
        mServers[i].stop();
    }
  }

  void stopServer(int pIndex) throws Exception {
    mServers[pIndex].stop();
    // Clearing the slot tells stopServers this server is already down.
    mServers[pIndex] = null;
  }

  void addCounter(int pIndex, int pCount) throws Exception {
    // The counter is only added to that server's Nucleus; it becomes an MBean later, when a
    // manager asks for it.
    mServers[pIndex].getNucleus().addComponent(COUNTER, new Counter(pCount));
  }

  MBeanRegistry registry(int pIndex) {
    return (MBeanRegistry) ServerSideTest.resolve(mServers[pIndex].getNucleus(),
                                                  "/atg/management/MBeanRegistry");
  }

  /**
   * Builds the host list of a set; with ports 5001 and 5003, hosts(0, 2) gives
   * "localhost:5001,localhost:5003", and the i == 0 check keeps a leading comma out.
   */
  String hosts(int... pIndexes) {
    StringBuffer hosts = new StringBuffer();
    for (int i = 0; i < pIndexes.length; i++)
      hosts.append(i == 0 ? "" : ",").append("localhost:").append(mPorts[pIndexes[i]]);
    return hosts.toString();
  }

  String url(int pIndex) {
    return "service:jmx:rmi://localhost:" + mPorts[pIndex] + "/jndi/rmi://localhost:"
      + mPorts[pIndex] + "/jmxrmi";
  }

  SimpleMultiServerSetsContext startSets(String pSets, boolean pConnectOnStartup)
    throws Exception
  {
    SimpleMultiServerSetsContext sets = new SimpleMultiServerSetsContext();
    sets.setTemplateServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + mPorts[0] + "/jmxrmi");
    sets.setSets(pSets);
    sets.setConnectOnStartup(pConnectOnStartup);
    sets.setDefaultRMIUsername("admin");
    sets.setDefaultRMIPassword("secret");
    // Adding the component starts it; with pConnectOnStartup true the managers connect at this
    // point.
    mNucleus.addComponent("/atg/management/ServerSets", sets);
    return sets;
  }

  MultiServerMBeanManager manager(int... pIndexes) throws Exception {
    // One set named "A" over the given servers, in the given order, without connecting on startup.
    return startSets("\"A\" " + hosts(pIndexes), false).getMBeanManagerWithDisplayName("A");
  }

  @Test
  public void setsGiveManagersThatUpdatesRebuildOrDrop() throws Exception {
    // Two sets separated by ";", each a quoted display name and its hosts; "B 2" checks a name
    // with a space.
    String sets = "\"A\" " + hosts(0, 1) + ";\"B 2\" " + hosts(2);
    // Connecting on startup is why infos[1] already reports connected below.
    SimpleMultiServerSetsContext context = startSets(sets, true);
    MultiServerMBeanManager a = context.getMBeanManagerWithDisplayName("A");
    RemoteMBeanServerInfo[] infos = a.getRemoteMBeanServerInfos();
    assertTrue(infos[1].isConnected());
    assertArrayEquals(new String[] {"admin", "secret"},
                      (String[]) infos[1].mEnv.get("jmx.remote.credentials"));
    assertEquals(url(0), infos[0].getJMXServiceURL().toString());
    assertEquals(url(1), infos[1].getJMXServiceURL().toString());
    MultiServerMBeanManager b = context.getMBeanManagerWithDisplayName("B 2");
    assertEquals(url(2), b.getRemoteMBeanServerInfos()[0].getJMXServiceURL().toString());
    // The manager of "B 2" is bound in the client Nucleus under ServerSets with the space turned
    // into "_".
    assertSame(b, ServerSideTest.resolve(mNucleus, "/atg/management/ServerSets/B_2"));
    assertEquals(sets, context.getSets());

    // New sets take effect only once updateMultiServerConfigurations runs; set "A" gets a new
    // manager and "B 2" is dropped.
    context.setSets("\"A\" " + hosts(1));
    context.updateMultiServerConfigurations(true);
    MultiServerMBeanManager rebuilt = context.getMBeanManagerWithDisplayName("A");
    assertNotSame(a, rebuilt);
    assertEquals(url(1), rebuilt.getRemoteMBeanServerInfos()[0].getJMXServiceURL().toString());
    // The rebuilt manager replaces the old one under the same path.
    assertSame(rebuilt, ServerSideTest.resolve(mNucleus, "/atg/management/ServerSets/A"));
    assertNull(context.getMBeanManagerWithDisplayName("B 2"));
    assertEquals(1, context.getAllMBeanManagers().length);

    try {
      context.setSets("\"A " + hosts(0));
      fail();
    }
    catch (IllegalArgumentException exc) {
    }
    assertEquals("\"A\" " + hosts(1), context.getSets());
  }

  @Test
  public void componentIsRegisteredRemotelyAndAnsweredWithoutAStoppedServer() throws Exception {
    for (int i = 0; i < 3; i++)
      addCounter(i, i);
    MultiServerMBeanManager manager = manager(0, 1, 2);
    // Building the manager alone registers nothing on the servers.
    assertFalse(registry(0).isRegistered(COUNTER));

    // Asking for the multi-server MBean registers COUNTER on every server of the set, as the loop
    // below checks.
    manager.getMultiServerDynamicMBean(COUNTER);
    for (int i = 0; i < 3; i++)
      assertTrue(registry(i).isRegistered(COUNTER));

    // With server 2 stopped, the lookup still answers from servers 0 and 1, so there are two
    // results and index 1 holds server 1's count of 1.
    stopServer(2);
    ValuedMultiResult counts =
      manager.getMultiServerDynamicMBean(COUNTER).getAttributeMulti("Count");
    assertEquals(2, counts.getSize());
    assertEquals(Integer.valueOf(1), counts.getValue(1));
    try {
      // Passing true makes the lookup fail with InstanceNotFoundException when a server of the set
      // cannot supply the component, here the stopped server 2.
      manager.getMultiServerDynamicMBean(COUNTER, true);
      fail();
    }
    catch (InstanceNotFoundException exc) {
    }
  }

  @Test
  public void componentOnSomeServersOnly() throws Exception {
    addCounter(0, 5);
    // Server 1 comes first in the set but has no counter; only server 0 has one, holding 5.
    MultiServerMBeanManager manager = manager(1, 0);

    ValuedMultiResult counts = manager.getMultiServerDynamicMBean(COUNTER).getAttributeMulti("Count");
    // One answer, from server 0, found at index 0 even though server 0 is second in the set.
    assertEquals(1, counts.getSize());
    assertEquals(Integer.valueOf(5), counts.getValue(0));
    try {
      manager.getMultiServerDynamicMBean(COUNTER, true);
      fail();
    }
    catch (InstanceNotFoundException exc) {
    }
    // The single-server MBean reaches the one server that has the component.
    assertEquals(5, manager.getRemoteServerDynamicMBean(COUNTER).getAttribute("Count"));
    try {
      manager.getMultiServerDynamicMBean("/no/such/Component");
      fail();
    }
    catch (InstanceNotFoundException exc) {
    }
  }

  @Test
  public void connectionFansOutToEveryServer() throws Exception {
    for (int i = 0; i < 3; i++)
      addCounter(i, i + 1);
    MultiServerMBeanManager manager = manager(0, 1, 2);
    // All servers use the same domain, so one ObjectName names the counter on each of them.
    ObjectName counter = manager.getMultiServerDynamicMBean(COUNTER).mObjectName;
    stopServer(2);
    // Pinging after the stop marks server 2 as disconnected, which the results below count as
    // missing rather than as an exception.
    manager.pingAll();
    MultiMBeanServerConnection connection = manager.getMultiMBeanServerConnection();

    ValuedMultiResult counts = connection.getAttributeMulti(counter, "Count");
    assertEquals(2, counts.getSuccessfullyInvokedCount());
    assertEquals(1, counts.getMissingRemoteCount());
    assertEquals(Integer.valueOf(2), counts.getValue(1));

    // Each live counter adds 10 and returns the sum: 1 + 10 = 11 and 2 + 10 = 12, while index 2,
    // the stopped server, holds null.
    ValuedMultiResult sums = connection.invokeMulti(counter, "add", new Object[] {10},
                                                    new String[] {"int"});
    assertEquals(Arrays.asList(11, 12, null),
                 Arrays.asList(sums.getValue(0), sums.getValue(1), sums.getValue(2)));

    // An unknown attribute fails on both live servers, giving two exceptions and no successes.
    ValuedMultiResult missing = connection.getAttributeMulti(counter, "Nope");
    assertEquals(2, missing.getExceptionCount());
    assertEquals(0, missing.getSuccessfullyInvokedCount());
    try {
      // The single-value form throws the servers' AttributeNotFoundException instead of returning
      // a result.
      connection.getAttribute(counter, "Nope");
      fail();
    }
    catch (AttributeNotFoundException exc) {
    }

    // each server: the delegate, the MBeanRegistry, the connector server and the counter
    assertEquals(Integer.valueOf(8), connection.getMBeanCount());
    // queryNames merges the servers' answers into one set, so names the servers share appear once;
    // the delegate lies outside DOMAIN and is not matched.
    assertEquals(new HashSet(Arrays.asList(counter,
                   manager.getObjectNameForComponent("/atg/management/MBeanRegistry"),
                   manager.getObjectNameForComponent("/atg/management/JMXConnectorServer"))),
                 connection.queryNames(new ObjectName(ServerSideTest.DOMAIN + ":*"), null));
  }

  @Test
  public void connectionFailsWhereItsServersFail() throws Exception {
    addCounter(0, 1);
    addCounter(1, 2);
    MultiServerMBeanManager manager = manager(0, 1);
    ObjectName counter = manager.getMultiServerDynamicMBean(COUNTER).mObjectName;
    MultiMBeanServerConnection connection = manager.getMultiMBeanServerConnection();
    // The counter is gone from server 0 only, and isRegistered stays true while server 1 still has
    // it.
    registry(0).unregister(COUNTER);
    assertTrue(connection.isRegistered(counter));

    ObjectName loader = new ObjectName(ServerSideTest.DOMAIN + ":type=Loader");
    // The MLet loader exists on server 1 only.
    registry(1).getMBeanServer().createMBean("javax.management.loading.MLet", loader);
    try {
      connection.createMBean("javax.management.timer.Timer",
                             new ObjectName(ServerSideTest.DOMAIN + ":type=Timer"), loader);
      fail();
    }
    catch (InstanceNotFoundException exc) {
    }
    try {
      connection.createMBean("javax.management.timer.Timer",
                             new ObjectName(ServerSideTest.DOMAIN + ":type=Timer2"), loader,
                             new Object[0], new String[0]);
      fail();
    }
    catch (InstanceNotFoundException exc) {
    }

    // Both servers are stopped but not yet pinged, so the calls below still try them and fail with
    // IOException.
    stopServer(0);
    stopServer(1);
    try {
      connection.getDefaultDomain();
      fail();
    }
    catch (IOException exc) {
    }
    try {
      connection.getDomains();
      fail();
    }
    catch (IOException exc) {
    }
    // After the ping no server counts as connected, so isRegistered turns false and setAttribute
    // fails with InstanceNotFoundException.
    manager.pingAll();
    assertFalse(connection.isRegistered(counter));
    try {
      connection.setAttribute(counter, new Attribute("Count", 3));
      fail();
    }
    catch (InstanceNotFoundException exc) {
    }
    // An empty result, built from null, counts zero successes.
    assertEquals(0, new MultiResult(null).getSuccessfullyInvokedCount());
  }

  @Test
  public void reconnectClosesTheEarlierConnection() throws Exception {
    MultiServerMBeanManager manager = manager(0);
    manager.pingAll();
    JMXConnectorServerService connectorServer = (JMXConnectorServerService)
      ServerSideTest.resolve(mServers[0].getNucleus(), "/atg/management/JMXConnectorServer");
    int connections = connectorServer.getConnectionIds().length;

    // Without a registered MBeanRegistry on the server, a ping marks it disconnected.
    registry(0).unregister("/atg/management/MBeanRegistry");
    manager.pingAll();
    assertFalse(manager.getRemoteMBeanServerInfos()[0].isConnected());
    // Re-registering and pinging reconnects, and the unchanged count shows the earlier connection
    // was closed, not left open beside the new one.
    registry(0).register("/atg/management/MBeanRegistry");
    manager.pingAll();
    assertTrue(manager.getRemoteMBeanServerInfos()[0].isConnected());
    assertEquals(connections, connectorServer.getConnectionIds().length);
  }

  @Test
  public void remoteMBeansReadAndWrittenAsBeans() throws Exception {
    addCounter(0, 1);
    addCounter(1, 2);
    MultiServerMBeanManager manager = manager(0, 1);

    // The remote MBean also works as a map and as a dynamic bean: get, put, keySet and
    // DynamicBeans read the same Count.
    RemoteServerDynamicMBean remote = manager.getRemoteServerDynamicMBean(COUNTER);
    assertEquals(1, remote.get("Count"));
    remote.put("Count", 40);
    assertEquals(40, DynamicBeans.getPropertyValue(remote, "Count"));
    assertTrue(remote.keySet().contains("Count"));
    try {
      // The property mapper reports an unknown attribute as PropertyNotFoundException.
      MBeanDynamicPropertyMapper.INSTANCE.getPropertyValue(remote, "Nope");
      fail();
    }
    catch (PropertyNotFoundException exc) {
    }

    MultiServerDynamicMBean multi = manager.getMultiServerDynamicMBean(COUNTER);
    // A put on the multi-server MBean writes 7 to both servers; index 1 confirms server 1 got it.
    multi.put("Count", 7);
    assertEquals(7, multi.get("Count"));
    assertEquals(7, DynamicBeans.getPropertyValue(multi, "Count"));
    assertEquals(Integer.valueOf(7), multi.getAttributeMulti("Count").getValue(1));
  }
}
