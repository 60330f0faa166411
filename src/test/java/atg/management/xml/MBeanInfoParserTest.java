/*
 * Reads XML MBean descriptors with MBeanInfoParser and its factories and checks the MBeanInfo
 * built from them: plain, model with descriptor fields, or open with simple open types. parse
 * wraps a body in an mbeaninfo element under a DOCTYPE, with the type attribute choosing which
 * kind is built. runMain writes a descriptor to a temporary file, runs a class's main on it and
 * returns what it printed to stdout or stderr.
 */
package atg.management.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.openmbean.OpenMBeanAttributeInfo;
import javax.management.openmbean.OpenMBeanInfo;
import javax.management.openmbean.OpenMBeanOperationInfo;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.SimpleType;

import org.junit.Test;

/** Descriptors read into plain, model and open MBean info. */
public class MBeanInfoParserTest {

  /**
   * DOCTYPE that declares the DTD; the factory test leaves it out.
   */
  static final String DOCTYPE = "<?xml version=\"1.0\"?>\n<!DOCTYPE mbeaninfo SYSTEM"
    + " \"http://www.atg.com/dtds/management/mbeaninfo_1.0.dtd\">\n";

  /** Attributes, a constructor, a two-parameter operation, a notification with two types. */
  static final String BODY =
      "<attributeInfos>"
    + "<attributeInfo name='Count' description='c' type='java.lang.Integer' readable='true'"
    + " writable='true'/>"
    + "<attributeInfo name='Enabled' description='e' type='boolean' readable='true' is='true'/>"
    + "</attributeInfos>"
    + "<constructorInfos><constructorInfo name='Counter' description='k'>"
    + "<params><param name='start' type='java.lang.Integer' description='s'/></params>"
    + "</constructorInfo></constructorInfos>"
    + "<operationInfos><operationInfo name='add' description='a' type='java.lang.Void'"
    + " impact='ACTION'>"
    + "<params><param name='amount' type='java.lang.Integer' description='x'/></params>"
    + "<params><param name='reason' type='java.lang.String' description='y'/></params>"
    + "</operationInfo></operationInfos>"
    + "<notificationInfos><notificationInfo name='javax.management.Notification' description='n'>"
    + "<notifTypes><notifType name='counter.added'/></notifTypes>"
    + "<notifTypes><notifType name='counter.reset'/></notifTypes>"
    + "</notificationInfo></notificationInfos>";

  /**
   * The empty type gives plain info, "Model" model info and "open" open info, as the tests below
   * show.
   */
  static MBeanInfo parse(String pType, String pBody) throws Exception {
    return new MBeanInfoParser().parse(new StringReader(DOCTYPE
      + "<mbeaninfo className='example.Counter' description='A counter' type='" + pType + "'>"
      + pBody + "</mbeaninfo>"));
  }

  static String runMain(Class pClass, String pDescriptor, boolean pErr) throws Exception {
    File file = File.createTempFile("descriptor", ".xml");
    file.deleteOnExit();
    // Files.writeString writes UTF-8.
    Files.writeString(file.toPath(), pDescriptor);
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    System.setErr(new PrintStream(errBytes, true));
    try {
      // The cast to Object passes the array as the single main argument instead of spreading it as
      // varargs.
      pClass.getMethod("main", String[].class).invoke(null, (Object) new String[] {file.getPath()});
    }
    finally {
      System.setOut(out);
      System.setErr(err);
    }
    // pErr picks which captured stream is returned.
    return pErr ? errBytes.toString() : bytes.toString();
  }

  @Test
  public void mainParsesADescriptorThatDeclaresTheDtd() throws Exception {
    String descriptor = DOCTYPE + "<mbeaninfo className='example.Counter' type='model'>"
      + BODY + "</mbeaninfo>";
    // Declaring the DTD keeps stderr empty while the descriptor is read.
    assertEquals("", runMain(MBeanInfoParser.class, descriptor, true));
    String out = runMain(MBeanInfoParser.class, descriptor, false);
    // The parser's main prints "mbeanInfo: " before the info.
    assertTrue(out, out.startsWith("mbeanInfo: javax.management.modelmbean.ModelMBeanInfoSupport["));
  }

  @Test
  public void factoryMainsBuildTheirOwnKindWithoutValidation() throws Exception {
    String descriptor = "<mbeaninfo className='example.Counter'>" + BODY.replace("boolean",
      "java.lang.Boolean") + "</mbeaninfo>";
    // The factory mains print "mbeanInfo = ", unlike the parser's "mbeanInfo: ".
    assertTrue(runMain(MBeanInfoFactory.class, descriptor, false)
               .startsWith("mbeanInfo = javax.management.MBeanInfo["));
    assertTrue(runMain(ModelMBeanInfoFactory.class, descriptor, false)
               .startsWith("mbeanInfo = javax.management.modelmbean.ModelMBeanInfoSupport["));
    assertTrue(runMain(OpenMBeanInfoFactory.class, descriptor, false)
               .startsWith("mbeanInfo = javax.management.openmbean.OpenMBeanInfoSupport("));
  }

  @Test
  public void plainInfoCarriesTheWholeSignature() throws Exception {
    MBeanInfo info = parse("", BODY);
    // An empty type gives info that is neither model nor open.
    assertFalse(info instanceof ModelMBeanInfo || info instanceof OpenMBeanInfo);
    assertEquals("example.Counter", info.getClassName());
    assertEquals("A counter", info.getDescription());

    assertEquals(2, info.getAttributes().length);
    assertEquals("Count", info.getAttributes()[0].getName());
    assertTrue(info.getAttributes()[0].isWritable());
    // is='true' makes the second attribute an "is" getter.
    assertTrue(info.getAttributes()[1].isIs());

    assertEquals("start", info.getConstructors()[0].getSignature()[0].getName());

    MBeanOperationInfo operation = info.getOperations()[0];
    assertEquals("add", operation.getName());
    assertEquals("java.lang.Void", operation.getReturnType());
    assertEquals(MBeanOperationInfo.ACTION, operation.getImpact());
    // The two params elements join into one signature of two, in document order.
    MBeanParameterInfo[] signature = operation.getSignature();
    assertEquals(2, signature.length);
    assertEquals("amount", signature[0].getName());
    assertEquals("java.lang.Integer", signature[0].getType());
    assertEquals("reason", signature[1].getName());
    assertEquals("java.lang.String", signature[1].getType());

    // Both notifTypes elements join into one type list, in order.
    assertArrayEquals(new String[] {"counter.added", "counter.reset"},
                      info.getNotifications()[0].getNotifTypes());
  }

  @Test
  public void modelTypeGivesModelInfoWithDescriptorFields() throws Exception {
    // Descriptor fields are read at both the MBean and the attribute level, as the two checks
    // below show.
    MBeanInfo info = parse("Model",
      "<descriptor><fields><field name='name'>example.Counter</field>"
      + "<field name='descriptorType'>mbean</field><field name='log'>F</field></fields></descriptor>"
      + "<attributeInfos><attributeInfo name='Count' description='c' type='java.lang.Integer'"
      + " readable='true'><descriptor><fields><field name='name'>Count</field>"
      + "<field name='descriptorType'>attribute</field><field name='getMethod'>getCount</field>"
      + "</fields></descriptor></attributeInfo></attributeInfos>");
    ModelMBeanInfo model = (ModelMBeanInfo) info;
    assertEquals("getCount", model.getAttribute("Count").getDescriptor().getFieldValue("getMethod"));
    assertEquals("F", model.getMBeanDescriptor().getFieldValue("log"));
  }

  @Test
  public void openTypeGivesOpenInfoOfSimpleTypes() throws Exception {
    // Class names map to simple open types: java.lang.Integer to INTEGER, java.lang.Void to VOID,
    // java.lang.String to STRING.
    OpenMBeanInfo info = (OpenMBeanInfo) parse("open", BODY.replace("boolean", "java.lang.Boolean"));
    assertEquals(SimpleType.INTEGER,
                 ((OpenMBeanAttributeInfo) info.getAttributes()[0]).getOpenType());
    OpenMBeanOperationInfo operation = (OpenMBeanOperationInfo) info.getOperations()[0];
    assertEquals(SimpleType.VOID, operation.getReturnOpenType());
    MBeanParameterInfo[] signature = operation.getSignature();
    assertEquals(SimpleType.INTEGER, ((OpenMBeanParameterInfo) signature[0]).getOpenType());
    assertEquals(SimpleType.STRING, ((OpenMBeanParameterInfo) signature[1]).getOpenType());
  }

  @Test(expected = IllegalArgumentException.class)
  public void openAttributeOfATypeWithNoOpenMappingIsRejected() throws Exception {
    // The primitive "int" has no open type mapping, so building open info fails.
    parse("open", "<attributeInfos><attributeInfo name='Count' description='c' type='int'"
      + " readable='true'/></attributeInfos>");
  }
}
