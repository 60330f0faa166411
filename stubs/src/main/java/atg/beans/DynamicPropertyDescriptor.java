// Stand-in for the host container's class atg.beans.DynamicPropertyDescriptor: the container is not available here.
package atg.beans;

/** Describes one property of a bean: its name, type, and whether it can be read and written. */
public class DynamicPropertyDescriptor {

  String mName;
  Class mPropertyType;
  boolean mReadable;
  boolean mWritable;

  public DynamicPropertyDescriptor(String pName) {
    mName = pName;
  }

  public void setPropertyType(Class pPropertyType) { mPropertyType = pPropertyType; }

  public void setReadable(boolean pReadable) { mReadable = pReadable; }

  public void setWritable(boolean pWritable) { mWritable = pWritable; }
}
