/*
 * Turns MBeanInfo XML read from a Reader into a DOM document, validating it against its DTD, which
 * is served from the classpath. It then picks a factory from the root element's type attribute and
 * hands the document to that factory. Each parse call creates its own builder and factory, so no
 * state carries over between calls.
 */
package atg.management.xml;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.management.MBeanInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *    This utility class constructs a javax.management.MBeanInfo object from an
 *    XML representation of the MBeanInfo.
 */
public class MBeanInfoParser {

    /** Class version string. */
    public static String CLASS_VERSION =
        "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/xml/MBeanInfoParser.java#2 $$Change: 651448 $";
    
    /**
     * Root-element attribute whose value selects the open, model or default factory.
     */
    static final String ATTRIBUTE_TYPE = "type";

    /**
     * Constructor.
     */
    public MBeanInfoParser() {}

    /**
     * Returns the MBeanInfoFactory appropriate to the mbeaninfo element's
     * type attribute.
     */
    MBeanInfoFactory createMBeanInfoFactory(Document pDocument) {
        MBeanInfoFactory mbeanInfoFactory = null;

        Element element = pDocument.getDocumentElement();
        String type = element.getAttribute(ATTRIBUTE_TYPE);
        // getAttribute returns an empty string rather than null when type is absent, so that case
        // reaches the default factory below.
        if (type != null) {
            // Case-insensitive: for example, type="Model" selects ModelMBeanInfoFactory, and any
            // other value leaves the variable null.
            if (type.equalsIgnoreCase("open")) {
                mbeanInfoFactory = new OpenMBeanInfoFactory();
            }
            if (type.equalsIgnoreCase("model")) {
                mbeanInfoFactory = new ModelMBeanInfoFactory();
            }
        }
        if (mbeanInfoFactory == null) {
            mbeanInfoFactory = new MBeanInfoFactory();
        }
        return mbeanInfoFactory;
    }

    /**
     * Returns a MBeanInfo object for the MBeanInfo xml representation
     * contained in the supplied Reader.
     */
    public MBeanInfo parse(Reader pIn)
        throws SAXException, ParserConfigurationException, IOException {

        MBeanInfoFactory mbeanInfoFactory;
        
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Validation checks the document against the DTD it declares. Without the resolver below,
        // the builder would try to load that DTD from its system id.
        factory.setValidating(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        
        // Serve the mbeaninfo DTD from the classpath.
        builder.setEntityResolver
            (new EntityResolver() {
                public static final String CLASS_VERSION =
                    "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/xml/MBeanInfoParser.java#2 $$Change: 651448 $";
                @Override
                public InputSource resolveEntity (String publicId, String systemId)
                    throws IOException {
                    // Only this exact system id is served from the bundled classpath copy of the
                    // DTD.
                    if ("http://www.atg.com/dtds/management/mbeaninfo_1.0.dtd".equals
                        (systemId))
                        return new InputSource (getClass().getResourceAsStream
                                                ("/atg/dtds/management/mbeaninfo_1.0.dtd"));
                    // Any other external entity resolves to empty content.
                    return new InputSource(new StringReader(""));
                }
            });

        InputSource in = new InputSource(pIn);
        Document doc = builder.parse(in);
        // The factory can only be chosen after parsing, because the choice depends on the root
        // element's type attribute.
        mbeanInfoFactory = createMBeanInfoFactory(doc);
        return mbeanInfoFactory.createMBeanInfo(doc);
    }

    // TEST
    public static void main(String args[]) {
        try {
            MBeanInfoParser parser = new MBeanInfoParser();
            // args[0] contains the path of the MBeanInfo XML file.
            try (FileReader reader = new FileReader(args[0])) {
                MBeanInfo mbeanInfo = parser.parse(reader);
                System.out.println("mbeanInfo: " + mbeanInfo);
            }
        } catch(Exception e) {
            System.err.println(e);
            e.printStackTrace(System.err);
        }
    }
}
