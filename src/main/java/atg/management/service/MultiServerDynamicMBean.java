package atg.management.service;

import atg.beans.DynamicBeanMap;
import atg.beans.DynamicBeans;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * This class is the client side proxy of a server side MBean.  Every
 * call is forwarded to a <code>MultiMBeanServerConnection</code> for
 * the object name this proxy was created with.
 */

public class MultiServerDynamicMBean extends DynamicBeanMap implements DynamicMBean
{
     public static String CLASS_VERSION =
        "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MultiServerDynamicMBean.java#2 $$Change: 651448 $";

  //---------------------------------------------
  /* static methods */

  static {
    // Runs once when this class is initialized. From then on DynamicBeans maps every
    // DynamicMBean's properties through the MBean attribute mapper, not only this proxy's.
    DynamicBeans.registerPropertyMapper(DynamicMBean.class, MBeanDynamicPropertyMapper.INSTANCE);
  }

    //---------------------------------------------
    /* attributes */
    ObjectName mObjectName;
    MultiMBeanServerConnection mServerConnection;

    //---------------------------------------------
    /* constructor */
    MultiServerDynamicMBean(MultiMBeanServerConnection pServerConnection, ObjectName pObjectName)
    {
        // Java does not allow this in the super call's arguments, so the map starts empty and is
        // pointed at the proxy on the next line.
        super(null);

	this.set_realObject(this);
        // The mapper turns property reads and writes on this map into getAttribute and
        // setAttribute calls on this proxy.
        this.setMapper(MBeanDynamicPropertyMapper.INSTANCE);

        mServerConnection = pServerConnection;
        mObjectName = pObjectName;
    }

    //---------------------------------------------
    /* DynamicMBean methods */

    // Fetches the MBeanInfo of the remote mbean
    public MBeanInfo getMBeanInfo()
    {
        try {
            // DynamicMBean.getMBeanInfo declares no checked exceptions, so checked failures are
            // wrapped. Runtime exceptions are rethrown as-is to avoid double wrapping.
            return mServerConnection.getMBeanInfo(mObjectName);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JMXRuntimeException(e);
        }
    }

  //--------------------------------------------------
  /**
   * Get the value of a property.
   *
   * @param attribute name of the property to be retrieved
   * @return the property's value
   */

    public Object getAttribute(String attribute)
	throws ReflectionException, AttributeNotFoundException, MBeanException
    {
        // Exceptions from the connection pass through unchanged; it can throw only the checked
        // types this method declares.
        Object ret = mServerConnection.getAttribute(mObjectName, attribute);

        return ret;
    }

    //---------------------------------------------
    /**
     * Get the value of a property from the instances of this MBean on all the servers.
     *
     * @return the value of the property on each server
     */

    public ValuedMultiResult getAttributeMulti(String pPropertyName)
    {
        // Per-server outcomes are collected in the result instead of being thrown.
        return mServerConnection.getAttributeMulti(mObjectName, pPropertyName);
    }


    //---------------------------------------------
    /**
     * Gets the values of an array of attributes.
     *
     * @param pPropertyNames the names of the properties to be retrieved
     * @return a list containing each of the retrieved attribute values.
     */

    public AttributeList getAttributes(String[] pPropertyNames)
    {
        AttributeList al;
        try {
            // getAttributes declares no checked exceptions in DynamicMBean, hence the same
            // wrapping as getMBeanInfo.
            al = mServerConnection.getAttributes(mObjectName, pPropertyNames);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JMXRuntimeException(e);
        }
        return al;
    }



    //---------------------------------------------
    /**
     * Gets the values of an array of attributes from the instances of
     * this MBean on all the servers.
     *
     * @param pPropertyNames the names of the properties to be retrieved
     * @return the retrieved attribute values on each server.
     */

    public ValuedMultiResult getAttributesMulti(String[] pPropertyNames)
    {
        ValuedMultiResult mrvl = mServerConnection.getAttributesMulti(mObjectName, pPropertyNames);

        return mrvl;
    }


    //----------------------------------------------------------------------
    /**
     * Set the value of a property on the remote mbean.
     * This method generally throws an exception if any errors occur.  If
     * one wants to find out details on errors that occur from the remote
     * call then setAttributeMulti should be used instead.
     *
     * @param pAttribute the value to be set
     */

    public void setAttribute(Attribute pAttribute)
	throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
    {
        // The four checked types DynamicMBean.setAttribute allows pass through unchanged. Any
        // other checked exception becomes an MBeanException. The Exception catch must stay last.
        try {
            mServerConnection.setAttribute(mObjectName, pAttribute);
        } catch (RuntimeException e) {
            throw e;
        } catch (AttributeNotFoundException e) {
            throw e;
        } catch (InvalidAttributeValueException e) {
            throw e;
        } catch (MBeanException e) {
            throw e;
        } catch (ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw new MBeanException(e);
        }
    }

    //----------------------------------------------------------------------
    /**
     * Set the value of a property on the remote servers.
     *
     * @param pAttribute the value to be set on the remote servers.
     *
     * @return the results of setting the property on the remote servers.
     */

    public MultiResult setAttributeMulti(Attribute pAttribute)
    {
        MultiResult mr;
        try {
            mr = mServerConnection.setAttributeMulti(mObjectName, pAttribute);
        } catch (RuntimeException e) {
            throw e;
        }

        return mr;
    }

    //----------------------------------------------------------------------
    /**
     * Invoke an operation of the remote mbean.
     *
     * @param pActionName the name of the operation to be invoked
     * @param pParams the operation's parameters
     * @param pSignature the operation's signature
     *
     * @return the value returned by the operation
     */

    public Object invoke(String pActionName, Object[] pParams, String[] pSignature)
	throws MBeanException, ReflectionException
    {
	Object ret;
        try {
            // Same pattern as setAttribute: the declared types pass through, and other checked
            // exceptions become MBeanException.
            ret = mServerConnection.invoke(mObjectName, pActionName, pParams, pSignature);
        } catch (RuntimeException e) {
            throw e;
        } catch (MBeanException e) {
            throw e;
        } catch (ReflectionException e) {
            throw e;
        } catch (Exception e) {
            throw new MBeanException(e);
        }

	return ret;
    }


    //----------------------------------------------------------------------
    /**
     * Invoke an operation of the instances of this MBean on all the servers.
     *
     * @param pActionName the name of the operation to be invoked
     * @param pParams the operation's parameters
     * @param pSignature the operation's signature
     *
     * @return the values returned by the operation on each server
     */

    public ValuedMultiResult invokeMulti(String pActionName, Object[] pParams, String[] pSignature)
    {
        // Per-server return values and failures are carried in the result.
        ValuedMultiResult mrvl =
            mServerConnection.invokeMulti(mObjectName, pActionName, pParams, pSignature);
        return mrvl;
    }


    //----------------------------------------------------------------------
    /**
     * Set the values of properties on the remote mbean.
     * This method generally throws an exception if any errors occur.  If
     * one wants to find out details on errors that occur from the remote
     * call then setAttributesMulti should be used instead.
     *
     * @param pAttributes the values to be set
     *
     * @return any attribute values returned after calling this method
     */

    public AttributeList setAttributes(AttributeList pAttributes)
    {
        AttributeList al;
        try {
            // setAttributes declares no checked exceptions, so checked failures are wrapped in
            // JMXRuntimeException.
            al = mServerConnection.setAttributes(mObjectName, pAttributes);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new JMXRuntimeException(e);
        }

	return al;
    }


    //----------------------------------------------------------------------
    /**
     * Set the value of a property on the remote servers.
     *
     * @param pAttributes the value to be set on the remote servers.
     *
     * @return the results of setting the property on the remote servers.
     */

    public ValuedMultiResult setAttributesMulti(AttributeList pAttributes)
    {
        ValuedMultiResult mrvl;

        // Unlike setAttributeMulti, this returns a ValuedMultiResult, carrying values as well as
        // per-server outcomes.
        mrvl = mServerConnection.setAttributesMulti(mObjectName, pAttributes);

        return mrvl;
    }
    


}
