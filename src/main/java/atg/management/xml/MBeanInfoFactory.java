/*
 * Builds a JMX MBeanInfo from an already parsed DOM document. The root element's className and
 * description attributes supply the top-level strings. Each of the four top-level sections
 * (attributeInfos, constructorInfos, operationInfos and notificationInfos) becomes an array
 * through a section method, which finds the section under the root, and an item method, which
 * converts each entry. Constructor and operation entries share the params/param builders, and
 * notification entries use the notifTypes/notifType builders. createMBeanInfo calls all of these
 * and assembles the result. The class holds no per-instance state, so one instance can build any
 * number of documents.
 */
package atg.management.xml;

import java.io.File;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *    This utility class constructs a javax.management.MBeanInfo object from a
 *    DOM Document representation of an XML document.
 */
public class MBeanInfoFactory {

    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/xml/MBeanInfoFactory.java#2 $$Change: 651448 $";


    // Elements

    static final String ELEMENT_ATTRIBUTEINFOS = "attributeInfos";
    /**
     * Tag names passed to getElementsByTagName and compared with getNodeName. Plural names mark
     * container sections and singular names mark their entries. Matching is exact and
     * case-sensitive.
     */
    static final String ELEMENT_ATTRIBUTEINFO = "attributeInfo";
    static final String ELEMENT_CONSTRUCTORINFOS = "constructorInfos";
    static final String ELEMENT_CONSTRUCTORINFO = "constructorInfo";
    static final String ELEMENT_OPERATIONINFOS = "operationInfos";
    static final String ELEMENT_OPERATIONINFO = "operationInfo";
    static final String ELEMENT_NOTIFICATIONINFOS = "notificationInfos";
    static final String ELEMENT_NOTIFICATIONINFO = "notificationInfo";
    static final String ELEMENT_DESCRIPTOR = "descriptor";
    static final String ELEMENT_FIELDS = "fields";
    static final String ELEMENT_FIELD = "field";
    static final String ELEMENT_PARAMS = "params";
    static final String ELEMENT_PARAM = "param";
    static final String ELEMENT_NOTIFTYPES = "notifTypes";
    static final String ELEMENT_NOTIFTYPE = "notifType";

    // Attributes

    static final String ATTRIBUTE_CLASSNAME = "className";
    /**
     * Attribute names that are read either with getAttribute, which yields an empty string when
     * the attribute is absent, or with getNamedItem, which yields null.
     */
    static final String ATTRIBUTE_NAME = "name";
    static final String ATTRIBUTE_DESCRIPTION = "description";
    static final String ATTRIBUTE_GETTER = "getter";
    static final String ATTRIBUTE_SETTER = "setter";
    static final String ATTRIBUTE_TYPE = "type";
    static final String ATTRIBUTE_READABLE = "readable";
    static final String ATTRIBUTE_WRITABLE = "writable";
    static final String ATTRIBUTE_IS = "is";
    static final String ATTRIBUTE_CONSTRUCTOR = "constructor";
    static final String ATTRIBUTE_METHOD = "method";
    static final String ATTRIBUTE_IMPACT = "impact";

    /**
     * Constructor.
     */
    public MBeanInfoFactory() {}

    /**
     * Creates a String with the name of the MBean's class name.
     */
    String createMBeanClassName(Document pDocument) {
        // Reads from the root element, so a root without a className attribute yields an empty
        // class name rather than null.
        Element element = pDocument.getDocumentElement();
        String className = element.getAttribute(ATTRIBUTE_CLASSNAME);
        return className;
    }

    /**
     * Creates a String with the description of the MBean.
     */
    String createMBeanDescription(Document pDocument) {
        // Read from the root element in the same way as the class name; a missing attribute gives
        // an empty description.
        Element element = pDocument.getDocumentElement();
        String description = element.getAttribute(ATTRIBUTE_DESCRIPTION);
        return description;
    }

    //
    //  ATTRIBUTE

    /**
     * Creates a MBeanAttributeInfo object for a single &lt;attributeInfo&gt;
     * element.
     */
    MBeanAttributeInfo createAttributeInfo(Element pElement) {
        
        MBeanAttributeInfo attributeInfo = null;

        // getAttribute returns an empty string for a missing attribute, so name, type and
        // description are never null here.
        String name = pElement.getAttribute(ATTRIBUTE_NAME);
        String description = pElement.getAttribute(ATTRIBUTE_DESCRIPTION);
        String getter = pElement.getAttribute(ATTRIBUTE_GETTER);
        String setter = pElement.getAttribute(ATTRIBUTE_SETTER);
        String type = pElement.getAttribute(ATTRIBUTE_TYPE);
        // Boolean.valueOf is true only for the text true in any letter case. For example,
        // readable="TRUE" gives true, while readable="yes", readable="1" or a missing attribute
        // give false.
        boolean readable
            = Boolean.valueOf(pElement.getAttribute(ATTRIBUTE_READABLE))
            .booleanValue();
        boolean writable
            = Boolean.valueOf(pElement.getAttribute(ATTRIBUTE_WRITABLE))
            .booleanValue();
        boolean is
            = Boolean.valueOf(pElement.getAttribute(ATTRIBUTE_IS)).booleanValue();
        
        // MBeanAttributeInfo throws IllegalArgumentException when is is true but readable is
        // false, or when is is true and the type is not boolean or java.lang.Boolean.
        attributeInfo = new MBeanAttributeInfo(name, type, description,
                                               readable, writable, is);
        return attributeInfo;
    }

    /**
     * Constructs an array of MBeanAttributeInfo objects from the
     * &lt;attributeInfos&gt; element.
     */
    MBeanAttributeInfo[] createAttributeInfos(Element pElement) {

        MBeanAttributeInfo[] attributeInfos = null;

        // getElementsByTagName matches entries at any depth in document order. The array is sized
        // to that count, so slot i holds match i; for example, two attributeInfo entries give an
        // array of length 2.
        NodeList nodeList = pElement.getElementsByTagName(ELEMENT_ATTRIBUTEINFO);
        // With no entries the result stays null instead of an empty array; the MBeanInfo
        // constructor treats a null array as empty.
        if (nodeList != null && nodeList.getLength() > 0) {
            attributeInfos = new MBeanAttributeInfo[nodeList.getLength()];
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_ATTRIBUTEINFO.equals(node.getNodeName())) {
                    attributeInfos[i] = createAttributeInfo((Element)node);
                }
            }
        }
        return attributeInfos;
    }

    /**
     * Creates an array of MBeanAttributeInfo objects for the entire
     * MBeanInfo Document.
     */
    MBeanAttributeInfo[] createMBeanAttributeInfos(Document pDocument) {
        MBeanAttributeInfo[] attributeInfos = null;

        // Searches the whole document, and the parent test below keeps only a section that sits
        // directly under the root element. A same-named element nested deeper is therefore
        // ignored.
        NodeList nodeList
            = pDocument.getElementsByTagName(ELEMENT_ATTRIBUTEINFOS);
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_ATTRIBUTEINFOS.equals(node.getNodeName())
                    && node.getParentNode() == pDocument.getDocumentElement()) {
                    attributeInfos
                        = createAttributeInfos((Element)node);
                }
            }
        }
        // Null when the document has no attributeInfos section directly under the root.
        return attributeInfos;
    }
    
    //
    //  CONSTRUCTOR

    /**
     * Creates an MBeanConstructorInfo object from a &lt;constructorInfo&gt;
     * element.
     */
    MBeanConstructorInfo createConstructorInfo(Element pElement) {

        MBeanConstructorInfo constructorInfo = null;

        // As with attributes, missing name or description attributes become empty strings.
        String name = pElement.getAttribute(ATTRIBUTE_NAME);
        String description = pElement.getAttribute(ATTRIBUTE_DESCRIPTION);
        String constructor = pElement.getAttribute(ATTRIBUTE_CONSTRUCTOR);
        // Parameters come from params elements beneath this constructorInfo. With none, the
        // signature is null, which MBeanConstructorInfo accepts as an empty parameter list.
        MBeanParameterInfo[] signature
            = createMBeanParameterInfos(pElement);

        constructorInfo = new MBeanConstructorInfo(name, description,
                                                  signature);

        return constructorInfo;
    }

    /**
     * Creates an array of MBeanConstructorInfo objects from a
     * &lt;constructorInfos&gt; element.
     */
    MBeanConstructorInfo[] createConstructorInfos(Element pElement) {

        MBeanConstructorInfo[] constructorInfos = null;

        // One slot per constructorInfo found beneath the section, in document order; the result is
        // null when there are none.
        NodeList nodeList = pElement.getElementsByTagName(ELEMENT_CONSTRUCTORINFO);
        if (nodeList != null && nodeList.getLength() > 0) {
            constructorInfos = new MBeanConstructorInfo[nodeList.getLength()];
            for (int i=0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_CONSTRUCTORINFO.equals(node.getNodeName())) {
                    constructorInfos[i] = createConstructorInfo((Element)node);
                }
            }
        }
        return constructorInfos;
    }

    /**
     * Creates an array of MBeanConstuctorInfo objects from the
     * MBeanInfo Document.
     */
    MBeanConstructorInfo[] createMBeanConstructorInfos(Document pDocument) {

        MBeanConstructorInfo[] constructorInfos = null;

        // Only a constructorInfos element whose parent is the root element is converted; otherwise
        // the result stays null.
        NodeList nodeList
            = pDocument.getElementsByTagName(ELEMENT_CONSTRUCTORINFOS);
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i=0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_CONSTRUCTORINFOS.equals(node.getNodeName())
                    && node.getParentNode() == pDocument.getDocumentElement()) {
                    constructorInfos = createConstructorInfos((Element)node);
                }
            }
        }
        return constructorInfos;
    }

    //
    //  OPERATION
    
    /**
     * Creates an MBeanOperationInfo object from a &lt;operationInfo&gt;
     * element.
     */
    MBeanOperationInfo createOperationInfo(Element pElement) {

        MBeanOperationInfo operationInfo = null;

        String name = pElement.getAttribute(ATTRIBUTE_NAME);
        String description = pElement.getAttribute(ATTRIBUTE_DESCRIPTION);
        String method = pElement.getAttribute(ATTRIBUTE_METHOD);
        String type = pElement.getAttribute(ATTRIBUTE_TYPE);
        // Starts at UNKNOWN, so a missing impact attribute (an empty string) or an unrecognised
        // word leaves the impact unknown.
        int impact = MBeanOperationInfo.UNKNOWN;
        String impactStr = pElement.getAttribute(ATTRIBUTE_IMPACT);
        // Comparison ignores case: for example, impact="ActionInfo" maps to ACTION_INFO and
        // impact="INFO" maps to INFO.
        if (impactStr.equalsIgnoreCase("action"))
            impact = MBeanOperationInfo.ACTION;
        else if (impactStr.equalsIgnoreCase("actioninfo"))
            impact = MBeanOperationInfo.ACTION_INFO;
        else if (impactStr.equalsIgnoreCase("info"))
            impact = MBeanOperationInfo.INFO;
        else if (impactStr.equalsIgnoreCase("unknown"))
            impact = MBeanOperationInfo.UNKNOWN;
        // Uses the same params/param builder as constructors; no params elements give a null
        // signature, which MBeanOperationInfo treats as no parameters.
        MBeanParameterInfo[] signature
            = createMBeanParameterInfos(pElement);

        // type is passed as the operation's return type name, exactly as written in the XML.
        operationInfo = new MBeanOperationInfo(name, description,
                                               signature, type, impact);
        return operationInfo;
    }

    /**
     * Creates an array of MBeanOperationInfo objects from a
     * &lt;operationInfos&gt; element.
     */
    MBeanOperationInfo[] createOperationInfos(Element pElement) {

        MBeanOperationInfo[] operationInfos = null;

        // Collects operationInfo entries at any depth beneath the section, with slot i filled from
        // match i.
        NodeList nodeList
            = pElement.getElementsByTagName(ELEMENT_OPERATIONINFO);
        if (nodeList != null && nodeList.getLength() > 0) {
            operationInfos = new MBeanOperationInfo[nodeList.getLength()];
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_OPERATIONINFO.equals(node.getNodeName())) {
                    operationInfos[i] = createOperationInfo((Element)node);
                }
            }
        }
        return operationInfos;
    }
    
    /**
     * Creates an array of MBeanOperationInfo objects from the
     * MBeanInfo Document.
     */
    MBeanOperationInfo[] createMBeanOperationInfos(Document pDocument) {
        MBeanOperationInfo[] operationInfos = null;

        // As with the other sections, only an operationInfos element directly under the root is
        // used.
        NodeList nodeList
            = pDocument.getElementsByTagName(ELEMENT_OPERATIONINFOS);
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_OPERATIONINFOS.equals(node.getNodeName())
                    && node.getParentNode() == pDocument.getDocumentElement()) {
                    operationInfos = createOperationInfos((Element)node);
                }
            }
        }
        return operationInfos;
    }

    // 
    // NOTIFICATION

    /**
     * Creates an MBeanNotificationInfo object from a &lt;notificationInfo&gt;
     * element.
     */
    MBeanNotificationInfo createNotificationInfo(Element pElement) {

        MBeanNotificationInfo notificationInfo = null;
        
        String name = pElement.getAttribute(ATTRIBUTE_NAME);
        String description = pElement.getAttribute(ATTRIBUTE_DESCRIPTION);
        // Types come from notifTypes elements beneath this entry. MBeanNotificationInfo takes the
        // types first, then the name (as the notification class name), then the description.
        String[] notifTypes = createMBeanNotificationTypes(pElement);

        notificationInfo = new MBeanNotificationInfo(notifTypes,
                                                     name, description);
        return notificationInfo;
    }

    /**
     * Constructs an array of MBeanNotificationInfo objects from the
     * &lt;notificationInfos&gt; element.
     */
    MBeanNotificationInfo[] createNotificationInfos(Element pElement) {

        MBeanNotificationInfo[] notificationInfos = null;

        // Array length equals the number of notificationInfo entries found; it is null when there
        // are none.
        NodeList nodeList
            = pElement.getElementsByTagName(ELEMENT_NOTIFICATIONINFO);
        if (nodeList != null && nodeList.getLength() > 0) {
            notificationInfos = new MBeanNotificationInfo[nodeList.getLength()];
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_NOTIFICATIONINFO.equals(node.getNodeName())) {
                    notificationInfos[i] = createNotificationInfo((Element)node);
                }
            }
        }

        return notificationInfos;
    }

    /**
     * Creates an array of MBeanNotificationInfo objects for the entire
     * MBeanInfo Document.
     */
    MBeanNotificationInfo[] createMBeanNotificationInfos(Document pDocument) {
        MBeanNotificationInfo[] notificationInfos = null;

        // Ignores notificationInfos elements nested below the root's direct children.
        NodeList nodeList
            = pDocument.getElementsByTagName(ELEMENT_NOTIFICATIONINFOS);
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_NOTIFICATIONINFOS.equals(node.getNodeName())
                    && node.getParentNode() == pDocument.getDocumentElement()) {
                    notificationInfos
                        = createNotificationInfos((Element)node);
                }
            }
        }
        return notificationInfos;
    }

    //
    //  PARAMS -- and their sub-elements, PARAM

    /**
     * Creates an MBeanParameterInfo object from a &lt;param&gt; element.
     */
    MBeanParameterInfo createParameterInfo(Element pElement) {

        MBeanParameterInfo mbeanParameterInfo = null;

        // Scans param elements anywhere beneath the given params element and builds an
        // MBeanParameterInfo from the attributes of the matched element.
        NodeList nodeList = pElement.getElementsByTagName(ELEMENT_PARAM);
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_PARAM.equals(node.getNodeName())) {
                    String name = null;
                    String description = null;
                    String type = null;
                    // Reads through the attribute map, so a missing name, description or type
                    // stays null rather than becoming an empty string as it would with
                    // getAttribute.
                    NamedNodeMap namedNodeMap = node.getAttributes();
                    if (namedNodeMap != null) {
                        Node temp;
                        temp = namedNodeMap.getNamedItem(ATTRIBUTE_NAME);
                        if (temp != null) name = temp.getNodeValue();
                        temp
                            = namedNodeMap.getNamedItem(ATTRIBUTE_DESCRIPTION);
                        if (temp != null) description = temp.getNodeValue();
                        temp = namedNodeMap.getNamedItem(ATTRIBUTE_TYPE);
                        if (temp != null) type = temp.getNodeValue();
                    }
                    mbeanParameterInfo
                        = new MBeanParameterInfo(name, type, description);
                }
            }
        }
        // Null when the params element contains no param element.
        return mbeanParameterInfo;
    }
    
    /**
     * Creates an array of MBeanParameterInfo objects.
     */
    MBeanParameterInfo[] createMBeanParameterInfos(Element pElement) {

        MBeanParameterInfo[] signature = null;

        // One slot per params element beneath the constructor or operation entry, in document
        // order, each filled by createParameterInfo.
        NodeList nodeList = pElement.getElementsByTagName(ELEMENT_PARAMS);
        if (nodeList != null && nodeList.getLength() > 0) {
            signature = new MBeanParameterInfo[nodeList.getLength()];
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_PARAMS.equals(node.getNodeName())) {
                    signature[i] = createParameterInfo((Element)node);
                }
            }
        }
        
        return signature;
    }

    //
    //  NOTIFTYPES -- and their sub-elements, NOTIFTYPE
    
    /**
     * Creates a String containing a notification type.
     */
    String createNotificationType(Element pElement) {

        String notifType = null;

        // Looks for notifType elements at any depth beneath the given notifTypes element.
        NodeList nodeList
            = pElement.getElementsByTagName(ELEMENT_NOTIFTYPE);
        if (nodeList != null && nodeList.getLength() > 0) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_NOTIFTYPE.equals(node.getNodeName())) {
                    String name = null;
                    NamedNodeMap namedNodeMap = node.getAttributes();
                    if (namedNodeMap != null) {
                        Node temp;
                        temp = namedNodeMap.getNamedItem(ATTRIBUTE_NAME);
                        // A notifType without a name attribute leaves name null.
                        if (temp != null) name = temp.getNodeValue();
                    }
                    notifType = name;
                }
            }
        }
        // Null when no notifType element is present.
        return notifType;
    }
    
    /**
     * Creates an array of Strings object.
     */
    String[] createMBeanNotificationTypes(Element pElement) {

        String[] notifTypes = null;

        // The array length equals the number of notifTypes elements beneath the notificationInfo.
        // With none the result is null, which MBeanNotificationInfo treats as no types.
        NodeList nodeList = pElement.getElementsByTagName(ELEMENT_NOTIFTYPES);
        if (nodeList != null && nodeList.getLength() > 0) {
            notifTypes = new String[nodeList.getLength()];
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE
                    && ELEMENT_NOTIFTYPES.equals(node.getNodeName())) {
                    notifTypes[i] = createNotificationType((Element)node);
                }
            }
        }
        return notifTypes;
    }

    //
    // The External Interface
    
    /**
     * Builds and returns a MBeanInfo object using the MBeanInfo Document
     * object.
     */
    MBeanInfo createMBeanInfo(Document pDocument) {

       MBeanInfo mbeanInfo = null;

       // Reads the root attributes first, then each of the four top-level sections independently.
       // Any section can be absent without affecting the others, because the calls share no state.
       String className = createMBeanClassName(pDocument);
       String description = createMBeanDescription(pDocument);
       MBeanAttributeInfo[] attributeInfos =
           createMBeanAttributeInfos(pDocument);
       MBeanConstructorInfo[] constructorInfos =
           createMBeanConstructorInfos(pDocument);
       MBeanOperationInfo[] operationInfos =
           createMBeanOperationInfos(pDocument);
       MBeanNotificationInfo[] notificationInfos =
           createMBeanNotificationInfos(pDocument);

       // Because MBeanInfo treats null arrays as empty, an XML file holding only a root element
       // yields an MBeanInfo with no attributes, constructors, operations or notifications.
       mbeanInfo
           = new MBeanInfo(className, description, attributeInfos,
                           constructorInfos, operationInfos,
                           notificationInfos);

       return mbeanInfo;
    }

    //
    // TEST
    public static void main (String[] pArgs) {

        try {

            // A default factory is non-validating and has no classpath entity resolver like the
            // one MBeanInfoParser installs, so this path performs no DTD check.
            DocumentBuilderFactory documentBuilderFactory
                = DocumentBuilderFactory.newInstance();
            DocumentBuilder  documentBuilder
                = documentBuilderFactory.newDocumentBuilder();
            MBeanInfoFactory mbeanInfoFactory = new MBeanInfoFactory();
            // args[0] is the XML file path. A missing argument, an unreadable file or a parse
            // error ends in the catch below, which prints the stack trace.
            MBeanInfo mbeaninfo
                = mbeanInfoFactory.createMBeanInfo(documentBuilder.parse
                             (new File (pArgs [0])));
            System.out.println("mbeanInfo = " + mbeaninfo);
            System.out.println("mbeanInfo.className = "
                               + mbeaninfo.getClassName());
            System.out.println("mbeanInfo.description = "
                               + mbeaninfo.getDescription());

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

}
