// Stand-in for the host container's class atg.xml.XMLFile: the container is not available here.
package atg.xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** An XML file looked up by name on the classpath, e.g. "/atg/FooMBeanInfo.xml". */
public class XMLFile {

  String mName;

  public XMLFile(String pName) {
    mName = pName;
  }

  /** The file's contents; FileNotFoundException when there is none. */
  public InputStream getAsStream() throws IOException {
    InputStream in = XMLFile.class.getResourceAsStream(mName);
    if (in == null)
      throw new FileNotFoundException(mName);
    return in;
  }

  public byte[] getAsBytes() throws IOException {
    try (InputStream in = getAsStream()) {
      return in.readAllBytes();
    }
  }
}
