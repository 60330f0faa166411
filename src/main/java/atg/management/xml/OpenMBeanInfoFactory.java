/*
 * Builds an OpenMBeanInfo from a parsed XML DOM document by overriding MBeanInfoFactory's
 * element-level builders to produce open-type attribute, constructor, operation and parameter
 * infos. createOpenType turns the Java class name in a type attribute into a SimpleType. The
 * array-level overrides copy inherited arrays into OpenMBean-typed arrays, so createMBeanInfo and
 * the constructor and operation builders can cast them. Notifications use the inherited builders
 * unchanged, and no descriptors are read. main parses the file named by its first argument and
 * prints the result.
 */
package atg.management.xml;

import java.io.File;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.openmbean.OpenMBeanAttributeInfoSupport;
import javax.management.openmbean.OpenMBeanConstructorInfoSupport;
import javax.management.openmbean.OpenMBeanInfoSupport;
import javax.management.openmbean.OpenMBeanOperationInfoSupport;
import javax.management.openmbean.OpenMBeanParameterInfo;
import javax.management.openmbean.OpenMBeanParameterInfoSupport;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the generic Open MBean info factory which can generate all info
 * 	types.
 */
public class OpenMBeanInfoFactory
  extends MBeanInfoFactory
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/xml/OpenMBeanInfoFactory.java#2 $$Change: 651448 $";

  //-------------------------------------
  //---------- Helper method(s)
  //-------------------------------------
  OpenType createOpenType(String pType)
  {
    // The match is exact and case-sensitive on fully qualified class names. "java.lang.Integer"
    // gives SimpleType.INTEGER, while "int", "Integer" or an empty string from a missing attribute
    // fall through to null.
    if ("java.math.BigDecimal".equals(pType)) {
      return SimpleType.BIGDECIMAL;
    } else if ("java.math.BigInteger".equals(pType)) {
      return SimpleType.BIGINTEGER;
    } else if ("java.lang.Boolean".equals(pType)) {
      return SimpleType.BOOLEAN;
    } else if ("java.lang.Byte".equals(pType)) {
      return SimpleType.BYTE;
    } else if ("java.lang.Character".equals(pType)) {
      return SimpleType.CHARACTER;
    } else if ("java.util.Date".equals(pType)) {
      return SimpleType.DATE;
    } else if ("java.lang.Double".equals(pType)) {
      return SimpleType.DOUBLE;
    } else if ("java.lang.Float".equals(pType)) {
      return SimpleType.FLOAT;
    } else if ("java.lang.Integer".equals(pType)) {
      return SimpleType.INTEGER;
    } else if ("java.lang.Long".equals(pType)) {
      return SimpleType.LONG;
    } else if ("javax.management.ObjectName".equals(pType)) {
      return SimpleType.OBJECTNAME;
    } else if ("java.lang.Short".equals(pType)) {
      return SimpleType.SHORT;
    } else if ("java.lang.String".equals(pType)) {
      return SimpleType.STRING;
    } else if ("java.lang.Void".equals(pType)) {
      return SimpleType.VOID;
    }
    // Callers pass this null on unchecked. The open info constructors reject a null open type with
    // IllegalArgumentException, so an unmapped type name fails at construction rather than here.
    return null;
  }

  //-------------------------------------
  //---------- Attribute method(s)
  //-------------------------------------
  MBeanAttributeInfo createAttributeInfo(Element pElement)
  {
    MBeanAttributeInfo attributeInfo = null;
    String name = pElement.getAttribute("name");
    String description = pElement.getAttribute("description");
    String get = pElement.getAttribute("getter");
    String set = pElement.getAttribute("setter");
    // This is null when the type attribute is missing or names a class the mapping above does not
    // cover.
    OpenType type = createOpenType(pElement.getAttribute("type"));
    // As in the model factory, only "true" in any letter case gives true; a missing attribute
    // gives false.
    boolean readable = Boolean.valueOf(pElement.getAttribute("readable")).booleanValue();
    boolean writable = Boolean.valueOf(pElement.getAttribute("writable")).booleanValue();
    boolean is = Boolean.valueOf(pElement.getAttribute("is")).booleanValue();
    // No descriptor, default value or legal values are set. Name and description come from
    // getAttribute, so a missing attribute arrives as an empty string, which
    // OpenMBeanAttributeInfoSupport rejects with IllegalArgumentException.
    attributeInfo =
      new OpenMBeanAttributeInfoSupport(name, description, type, readable,
                                        writable, is);
    return attributeInfo;
  }

  MBeanAttributeInfo[] createMBeanAttributeInfos(Document pDocument)
  {
    OpenMBeanAttributeInfoSupport[] openMBeanAttributeInfos = null;
    MBeanAttributeInfo[] attributeInfos =
      super.createMBeanAttributeInfos(pDocument);
    if (attributeInfos != null) {
      // The array is created with this element type so that the cast in createMBeanInfo succeeds;
      // an array cast checks the array's own type.
      openMBeanAttributeInfos = new OpenMBeanAttributeInfoSupport[attributeInfos.length];
      // Any element that is not an OpenMBeanAttributeInfoSupport makes arraycopy throw
      // ArrayStoreException. A null result stays null.
      System.arraycopy(attributeInfos, 0, openMBeanAttributeInfos, 0, attributeInfos.length);
    }
    return openMBeanAttributeInfos;
  }

  //-------------------------------------
  //---------- Constructor(s) method(s)
  //-------------------------------------
  MBeanConstructorInfo createConstructorInfo(Element pElement)
  {
    MBeanConstructorInfo constructorInfo = null;
    String name = pElement.getAttribute("name");
    String description = pElement.getAttribute("description");
    String constructor = pElement.getAttribute("constructor");
    // The cast works because createMBeanParameterInfos here returns an
    // OpenMBeanParameterInfoSupport array, and that class implements OpenMBeanParameterInfo. A
    // null array casts to null.
    OpenMBeanParameterInfo[] signature =
      (OpenMBeanParameterInfo[]) createMBeanParameterInfos(pElement);
    constructorInfo =
      new OpenMBeanConstructorInfoSupport(name, description, signature);
    return constructorInfo;
  }

  MBeanConstructorInfo[] createMBeanConstructorInfos(Document pDocument)
  {
    OpenMBeanConstructorInfoSupport[] openMBeanConstructorInfos = null;
    MBeanConstructorInfo[] constructorInfos =
      super.createMBeanConstructorInfos(pDocument);
    if (constructorInfos != null) {
      openMBeanConstructorInfos = new OpenMBeanConstructorInfoSupport[constructorInfos.length];
      System.arraycopy(constructorInfos, 0, openMBeanConstructorInfos, 0,
                       constructorInfos.length);
    }
    return openMBeanConstructorInfos;
  }

  //-------------------------------------
  //---------- Operator method(s)
  //-------------------------------------
  MBeanOperationInfo createOperationInfo(Element pElement)
  {
    MBeanOperationInfo operationInfo = null;
    String name = pElement.getAttribute("name");
    String description = pElement.getAttribute("description");
    String method = pElement.getAttribute("method");
    OpenType type = createOpenType(pElement.getAttribute("type"));
    // Impact parsing matches the model factory: case-insensitive, and anything unrecognised or
    // missing leaves UNKNOWN.
    int impact = MBeanOperationInfo.UNKNOWN;
    String impactStr = pElement.getAttribute("impact");
    if (impactStr.equalsIgnoreCase("action")) {
      impact = MBeanOperationInfo.ACTION;
    } else if (impactStr.equalsIgnoreCase("actioninfo")) {
      impact = MBeanOperationInfo.ACTION_INFO;
    } else if (impactStr.equalsIgnoreCase("info")) {
      impact = MBeanOperationInfo.INFO;
    } else if (impactStr.equalsIgnoreCase("unknown")) {
      impact = MBeanOperationInfo.UNKNOWN;
    }
    // This cast relies on the same retyping in createMBeanParameterInfos as the constructor
    // builder does.
    OpenMBeanParameterInfo[] signature = (OpenMBeanParameterInfo[]) createMBeanParameterInfos(pElement);
    operationInfo =
      new OpenMBeanOperationInfoSupport(name, description, signature, type,
                                        impact);
    return operationInfo;
  }

  MBeanOperationInfo[] createMBeanOperationInfos(Document pDocument)
  {
    OpenMBeanOperationInfoSupport[] openMBeanOperationInfos = null;
    MBeanOperationInfo[] operationInfos =
      super.createMBeanOperationInfos(pDocument);
    if (operationInfos != null) {
      openMBeanOperationInfos = new OpenMBeanOperationInfoSupport[operationInfos.length];
      System.arraycopy(operationInfos, 0, openMBeanOperationInfos, 0, operationInfos.length);
    }
    return openMBeanOperationInfos;
  }

  //-------------------------------------
  //---------- Parameter method(s)
  //-------------------------------------
  MBeanParameterInfo createParameterInfo(Element pElement)
  {
    OpenMBeanParameterInfoSupport mbeanParameterInfo = null;
    // Only descendants of pElement are searched, never pElement itself. Each matching param
    // element builds a new info that replaces the previous one, so the last param found is
    // returned. The result is null when there are none.
    NodeList childNodes = pElement.getElementsByTagName("param");
    if ((childNodes != null) && (childNodes.getLength() > 0)) {
      for (int i=0; i < childNodes.getLength(); i++) {
        Node item = childNodes.item(i);
        if ((item != null) && (item.getNodeType() == Node.ELEMENT_NODE) &&
            ("param".equals(item.getNodeName()))) {
          String name = null;
          String description = null;
          // type stays null if the type attribute is absent or createOpenType does not recognise
          // it.
          OpenType type = null;
          NamedNodeMap namedNodeMap = item.getAttributes();
          if (namedNodeMap != null) {
            Node node = namedNodeMap.getNamedItem("name");
            if (node != null) {
              name = node.getNodeValue();
            }
            node = namedNodeMap.getNamedItem("description");
            if (node != null) {
              description = node.getNodeValue();
            }
            node = namedNodeMap.getNamedItem("type");
            if (node != null) {
              type = createOpenType(node.getNodeValue());
            }
          }
          // Any missing attribute here arrives as null. OpenMBeanParameterInfoSupport throws
          // IllegalArgumentException for a null or empty name or description, or a null type.
          mbeanParameterInfo = new OpenMBeanParameterInfoSupport(name, description, type);
        }
      }
    }
    return mbeanParameterInfo;
  }

  MBeanParameterInfo[] createMBeanParameterInfos(Element pElement)
  {
    OpenMBeanParameterInfoSupport[] openMBeanParameterInfos = null;
    MBeanParameterInfo[] parameterInfos =
      super.createMBeanParameterInfos(pElement);
    if (parameterInfos != null) {
      // The array is retyped so the OpenMBeanParameterInfo[] casts in createConstructorInfo and
      // createOperationInfo succeed.
      openMBeanParameterInfos = new OpenMBeanParameterInfoSupport[parameterInfos.length];
      // ArrayStoreException is raised if any inherited parameter info is not an
      // OpenMBeanParameterInfoSupport.
      System.arraycopy(parameterInfos, 0, openMBeanParameterInfos, 0, parameterInfos.length);
    }
    return openMBeanParameterInfos;
  }

  //-------------------------------------
  //---------- MBean method(s)
  //-------------------------------------
  MBeanInfo createMBeanInfo(Document pDocument)
  {
    OpenMBeanInfoSupport mbeanInfo = null;
    String className = createMBeanClassName(pDocument);
    String description = createMBeanDescription(pDocument);
    OpenMBeanAttributeInfoSupport[] attributeInfos =
      (OpenMBeanAttributeInfoSupport[]) createMBeanAttributeInfos(pDocument);
    OpenMBeanConstructorInfoSupport[] constructorInfos =
      (OpenMBeanConstructorInfoSupport[]) createMBeanConstructorInfos(pDocument);
    OpenMBeanOperationInfoSupport[] operationInfos =
      (OpenMBeanOperationInfoSupport[]) createMBeanOperationInfos(pDocument);
    // Notification infos are not retyped, because OpenMBeanInfoSupport takes a plain
    // MBeanNotificationInfo array.
    MBeanNotificationInfo[] notificationInfos =
      createMBeanNotificationInfos(pDocument);
    // Unlike ModelMBeanInfoSupport, this constructor takes no descriptor, so no class-level
    // descriptor is read from the document.
    mbeanInfo =
      new OpenMBeanInfoSupport(className, description, attributeInfos, constructorInfos,
                               operationInfos, notificationInfos);
    return mbeanInfo;
  }

  //-------------------------------------
  //---------- Static method(s)
  //-------------------------------------
  public static void main(String pArgs[])
  {
    try {
      DocumentBuilderFactory documentBuilderFactory =
        DocumentBuilderFactory.newInstance();
      // do not resolve external entities from the parsed file
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder documentBuilder =
        documentBuilderFactory.newDocumentBuilder();
      OpenMBeanInfoFactory openMBeanInfoFactory = new OpenMBeanInfoFactory();
      MBeanInfo mbeaninfo =
        openMBeanInfoFactory.createMBeanInfo(documentBuilder.parse(new File(pArgs[0])));
      System.out.println("mbeanInfo = " + mbeaninfo);
      System.out.println("mbeanInfo.className = " + mbeaninfo.getClassName());
      System.out.println("mbeanInfo.description = " + mbeaninfo.getDescription());
    } catch (Exception e) {
      // Parse errors, parser setup failures and IllegalArgumentExceptions from the open info
      // constructors are all printed here, and main returns normally.
      e.printStackTrace();
    }
  }
}
