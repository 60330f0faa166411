/*
 * Builds a javax.management ModelMBeanInfo from a parsed XML DOM document. It overrides
 * MBeanInfoFactory's element-level builders so that each attribute, constructor, operation and
 * notification carries a Descriptor read from nested fields/field elements. The array-level
 * overrides take whatever the inherited methods return and copy it into ModelMBean-typed arrays,
 * so createMBeanInfo can cast them. createMBeanInfo passes those arrays to ModelMBeanInfoSupport
 * with a class-level descriptor taken from a descriptor element directly under the root. main
 * parses the file named by its first argument and prints the result.
 */
package atg.management.xml;

import java.io.File;

import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This is the generic Model MBean info factory which can generate all info
 * 	types.
 */
public class ModelMBeanInfoFactory
  extends MBeanInfoFactory
{
  public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/xml/ModelMBeanInfoFactory.java#2 $$Change: 651448 $";

  //-------------------------------------
  //---------- Constructor(s)
  //-------------------------------------
  ModelMBeanInfoFactory()
  {
  }

  //-------------------------------------
  //---------- Attribute methods(s)
  //-------------------------------------
  MBeanAttributeInfo createAttributeInfo(Element pElement)
  {
    MBeanAttributeInfo attributeInfo = null;
    String name = pElement.getAttribute("name");
    String description = pElement.getAttribute("description");
    String get = pElement.getAttribute("getter");
    String set = pElement.getAttribute("setter");
    String type = pElement.getAttribute("type");
    // Boolean.valueOf yields true only for the text "true" in any letter case. A missing
    // attribute, for which getAttribute returns an empty string, gives false, and so do "yes" and
    // "1".
    boolean readable = Boolean.valueOf(pElement.getAttribute("readable")).booleanValue();
    boolean writable = Boolean.valueOf(pElement.getAttribute("writable")).booleanValue();
    boolean is = Boolean.valueOf(pElement.getAttribute("is")).booleanValue();
    // Null when the element has no fields element below it, and then the null is passed straight
    // to the info constructor.
    Descriptor descriptor = createDescriptor(pElement);
    // The constructor takes type before description, which is the reverse of the order in which
    // they were read above.
    attributeInfo = new ModelMBeanAttributeInfo(name, type, description,
                                                readable, writable, is,
                                                descriptor);
    return attributeInfo;
  }

  MBeanAttributeInfo[] createMBeanAttributeInfos(Document pDocument)
  {
    ModelMBeanAttributeInfo[] modelMBeanAttributeInfos = null;
    MBeanAttributeInfo[] attributeInfos =
      super.createMBeanAttributeInfos(pDocument);
    if (attributeInfos != null) {
      // The array must be created with this element type because createMBeanInfo casts the
      // returned array. An array cast checks the array's own runtime type, not its elements.
      modelMBeanAttributeInfos = new ModelMBeanAttributeInfo[attributeInfos.length];
      // arraycopy checks each element as it stores it, so any inherited info that is not a
      // ModelMBeanAttributeInfo raises ArrayStoreException. A null result from the superclass
      // stays null rather than becoming an empty array.
      System.arraycopy(attributeInfos, 0, modelMBeanAttributeInfos, 0, attributeInfos.length);
    }
    return modelMBeanAttributeInfos;
  }

  //-------------------------------------
  //---------- Constructor(s) methods(s)
  //-------------------------------------

  MBeanConstructorInfo createConstructorInfo(Element pElement)
  {
    MBeanConstructorInfo constructorInfo = null;
    String name = pElement.getAttribute("name");
    String description = pElement.getAttribute("description");
    String constructor = pElement.getAttribute("constructor");
    // The signature comes from the inherited parameter builder, applied to this same element.
    MBeanParameterInfo[] signature = createMBeanParameterInfos(pElement);
    Descriptor descriptor = createDescriptor(pElement);
    constructorInfo =
      new ModelMBeanConstructorInfo(name, description, signature, descriptor);
    return constructorInfo;
  }

  MBeanConstructorInfo[] createMBeanConstructorInfos(Document pDocument)
  {
    ModelMBeanConstructorInfo[] modelMBeanConstructorInfos = null;
    MBeanConstructorInfo[] constructorInfos =
      super.createMBeanConstructorInfos(pDocument);
    if (constructorInfos != null) {
      modelMBeanConstructorInfos = new ModelMBeanConstructorInfo[constructorInfos.length];
      System.arraycopy(constructorInfos, 0, modelMBeanConstructorInfos, 0, constructorInfos.length);
    }
    return modelMBeanConstructorInfos;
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
    String type = pElement.getAttribute("type");
    // UNKNOWN stays in place whenever no branch below matches.
    int impact = MBeanOperationInfo.UNKNOWN;
    String impactStr = pElement.getAttribute("impact");
    // Matching ignores case, so impact="ActionInfo" gives ACTION_INFO. A missing attribute (empty
    // string) or a value such as "write" matches nothing, which leaves UNKNOWN without an error.
    if (impactStr.equalsIgnoreCase("action")) {
      impact = MBeanOperationInfo.ACTION;
    } else if (impactStr.equalsIgnoreCase("actioninfo")) {
      impact = MBeanOperationInfo.ACTION_INFO;
    } else if (impactStr.equalsIgnoreCase("info")) {
      impact = MBeanOperationInfo.INFO;
    } else if (impactStr.equalsIgnoreCase("unknown")) {
      impact = MBeanOperationInfo.UNKNOWN;
    }
    MBeanParameterInfo[] signature = createMBeanParameterInfos(pElement);
    Descriptor descriptor = createDescriptor(pElement);
    operationInfo =
      new ModelMBeanOperationInfo(name, description, signature,
                                  type, impact, descriptor);
    return operationInfo;
  }

  MBeanOperationInfo[] createMBeanOperationInfos(Document pDocument)
  {
    ModelMBeanOperationInfo[] modelMBeanOperationInfos = null;
    MBeanOperationInfo[] operationInfos =
      super.createMBeanOperationInfos(pDocument);
    if (operationInfos != null) {
      modelMBeanOperationInfos = new ModelMBeanOperationInfo[operationInfos.length];
      System.arraycopy(operationInfos, 0, modelMBeanOperationInfos, 0, operationInfos.length);
    }
    return modelMBeanOperationInfos;
  }

  //-------------------------------------
  //---------- Notification method(s)
  //-------------------------------------
  MBeanNotificationInfo createNotificationInfo(Element pElement)
  {
    MBeanNotificationInfo notificationInfo = null;
    String name = pElement.getAttribute("name");
    String description = pElement.getAttribute("description");
    // Unlike the other infos, ModelMBeanNotificationInfo takes the type array first and the name
    // second.
    String[] notifTypes = createMBeanNotificationTypes(pElement);
    Descriptor descriptor = createDescriptor(pElement);
    notificationInfo =
      new ModelMBeanNotificationInfo(notifTypes, name, description,
                                     descriptor);
    return notificationInfo;
  }

  MBeanNotificationInfo[] createMBeanNotificationInfos(Document pDocument)
  {
    ModelMBeanNotificationInfo[] modelMBeanNotificationInfos = null;
    MBeanNotificationInfo[] notificationInfos = super.createMBeanNotificationInfos(pDocument);
    if (notificationInfos != null) {
      // The array is retyped as in createMBeanAttributeInfos, and for the same reason:
      // createMBeanInfo casts it to ModelMBeanNotificationInfo[].
      modelMBeanNotificationInfos = new ModelMBeanNotificationInfo[notificationInfos.length];
      System.arraycopy(notificationInfos, 0, modelMBeanNotificationInfos, 0, notificationInfos.length);
    }
    return modelMBeanNotificationInfos;
  }

  //-------------------------------------
  //---------- Descriptor field methods
  //-------------------------------------
  void addDescriptorFields(Element pElement, Descriptor pDescriptor)
  {
    // getElementsByTagName matches field elements at any depth below pElement, in document order,
    // not only its direct children.
    NodeList childNodes = pElement.getElementsByTagName("field");
    if ((childNodes != null) && (childNodes.getLength() > 0)) {
      for (int i=0; i < childNodes.getLength(); i++) {
        Node item = childNodes.item(i);
        if ((item != null) && (item.getNodeType() == Node.ELEMENT_NODE) &&
            ("field".equals(item.getNodeName()))) {
          String name = null;
          String value = null;
          NamedNodeMap namedNodeMap = item.getAttributes();
          if (namedNodeMap != null) {
            Node node = namedNodeMap.getNamedItem("name");
            if (node != null) {
              name = node.getNodeValue();
            }
          }
          // Only a first child that is a text node supplies the value. <field name="x">5</field>
          // sets x to "5", but an empty field, or one whose first child is a comment or CDATA
          // section, is skipped. The text is not trimmed, so " 5 " is stored as is.
          Node firstChild = item.getFirstChild();
          if ((firstChild != null) && (firstChild.getNodeType() == Node.TEXT_NODE)) {
            Text text = (Text)firstChild;
            value = text.getData();
          }
          // Fields lacking either a name or text are dropped silently. A repeated name overwrites
          // the earlier value, because setField replaces existing fields.
          if ((name != null) && (value != null)) {
            pDescriptor.setField(name, value);
          }
        }
      }
    }
  }

  Descriptor createDescriptor(Element pElement)
  {
    Descriptor descriptor = null;
    // This is also a deep search. For a constructor or operation element, fields elements nested
    // inside its parameter elements end up in this same descriptor.
    NodeList childNodes = pElement.getElementsByTagName("fields");
    if ((childNodes != null) && (childNodes.getLength() > 0)) {
      // A descriptor exists only if at least one fields element was found; otherwise the method
      // returns null. Every fields element feeds one shared descriptor, so a later field with the
      // same name wins.
      descriptor = new DescriptorSupport();
      for (int i=0; i < childNodes.getLength(); i++) {
        Node item = childNodes.item(i);
        if ((item != null) && (item.getNodeType() == Node.ELEMENT_NODE) &&
            ("fields".equals(item.getNodeName()))) {
          addDescriptorFields((Element)item, descriptor);
        }
      }
    }
    return descriptor;
  }

  Descriptor createMBeanDescriptor(Document pDocument)
  {
    Descriptor descriptor = null;
    // The search covers the whole document but then keeps only descriptor elements whose parent is
    // the root element. Descriptor elements nested deeper, for example inside an attribute, are
    // ignored here.
    NodeList childNodes = pDocument.getElementsByTagName("descriptor");
    if ((childNodes != null) && (childNodes.getLength() > 0)) {
      for (int i=0; i < childNodes.getLength(); i++) {
        Node item = childNodes.item(i);
        if ((item != null) && (item.getNodeType() == Node.ELEMENT_NODE) &&
            ("descriptor".equals(item.getNodeName())) &&
            (item.getParentNode() == pDocument.getDocumentElement())) {
          // Each qualifying element replaces the previous result, so with several top-level
          // descriptor elements the last one wins. A descriptor element with no fields below it
          // yields null.
          descriptor = createDescriptor((Element)item);
        }
      }
    }
    return descriptor;
  }

  //-------------------------------------
  //---------- MBean method
  //-------------------------------------
  MBeanInfo createMBeanInfo(Document pDocument)
  {
    ModelMBeanInfoSupport mbeanInfo = null;
    String className = createMBeanClassName(pDocument);
    String description = createMBeanDescription(pDocument);
    // These casts succeed because the overrides above create their arrays as ModelMBean-typed
    // arrays. A null array passes through a cast unchanged.
    ModelMBeanAttributeInfo[] attributeInfos =
      (ModelMBeanAttributeInfo[]) createMBeanAttributeInfos(pDocument);
    ModelMBeanConstructorInfo[] constructorInfos =
      (ModelMBeanConstructorInfo[]) createMBeanConstructorInfos(pDocument);
    ModelMBeanOperationInfo[] operationInfos =
      (ModelMBeanOperationInfo[]) createMBeanOperationInfos(pDocument);
    ModelMBeanNotificationInfo[] notificationInfos =
      (ModelMBeanNotificationInfo[]) createMBeanNotificationInfos(pDocument);
    Descriptor descriptor = createMBeanDescriptor(pDocument);
    mbeanInfo =
      new ModelMBeanInfoSupport(className, description, attributeInfos,
                                constructorInfos, operationInfos,
                                notificationInfos, descriptor);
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
      ModelMBeanInfoFactory modelMBeanInfoFactory =
        new ModelMBeanInfoFactory();
      MBeanInfo mbeaninfo =
        modelMBeanInfoFactory.createMBeanInfo(documentBuilder.parse(new File(pArgs[0])));
      System.out.println("mbeanInfo = " + mbeaninfo);
      System.out.println("mbeanInfo.className = " + mbeaninfo.getClassName());
      System.out.println("mbeanInfo.description = " + mbeaninfo.getDescription());
    } catch (Exception e) {
      // Parser setup, parse and info-construction failures all end here. They are printed and main
      // returns normally.
      e.printStackTrace();
    }
  }
}
