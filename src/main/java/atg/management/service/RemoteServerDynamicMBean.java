package atg.management.service;

import atg.beans.DynamicBeanMap;
import atg.beans.DynamicBeans;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;

//------------------------------------------------------------------------------

/**
 * Presents an MBean on a remote MBean server as a DynamicMBean,
 * and as a Map through DynamicBeanMap.
 */

public class RemoteServerDynamicMBean
	extends DynamicBeanMap
	implements DynamicMBean
{
	
	//-------------------------------------
	/** Class version string **/
 
	public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/RemoteServerDynamicMBean.java#2 $$Change: 651448 $";

  //-------------------------------------

	static {
		// This runs once at class load and makes DynamicBeans resolve properties of every
		// DynamicMBean through MBeanDynamicPropertyMapper, meaning through MBean attributes.
		DynamicBeans.registerPropertyMapper (javax.management.DynamicMBean.class,
			MBeanDynamicPropertyMapper.INSTANCE);
	}  // end of static initializer

	//-------------------------------------
  // Member variables
  //-------------------------------------

	/**
	 * The ObjectName of the MBean in the remote server
	 */

	ObjectName mObjectName;

	/**
	 * The Server Connection to the remote server
	 */

	MBeanServerConnection mServerConnection;

  //-------------------------------------
	//-------------------------------------

	RemoteServerDynamicMBean(MBeanServerConnection pServerConnection, ObjectName pObjectName)
	{
		// `this` cannot be passed to a superclass constructor, so the map starts with null and is
		// pointed at this object right after.
		super(null);
		set_realObject(this);
		setMapper(MBeanDynamicPropertyMapper.INSTANCE);

	    mServerConnection = pServerConnection;
	    mObjectName = pObjectName;
	}

	/**
	 * Gets the MBeanInfo required for the MBean for basic instrumentation.
	 *
	 * @return The MBeanAttributeInfo,
	 * MBeanConstructorInfo,
	 * MBeanOperationInfo, and MBeanNotificationInfo for
	 * this MBean.
	 */
  @Override
  public MBeanInfo getMBeanInfo()
	{
	    // DynamicMBean.getMBeanInfo declares no checked exceptions. Checked failures such as
	    // IOException are wrapped in JMXRuntimeException, and runtime exceptions are rethrown
	    // unwrapped so they are not wrapped twice.
	    try
		{
		    return mServerConnection.getMBeanInfo(mObjectName);
		}
	    catch (RuntimeException e)
		{
		    throw e;
		}
	    catch (Exception e)
		{
		    throw new JMXRuntimeException(e);
		}
	}

	//------------------------------------------------------

	/**
	 * Gets an attribute from the MBean.
	 *
	 * @param attribute The name of the property being accessed.
	 * @return The value retrieved.
     * @exception AttributeNotFoundException
     * @exception MBeanException
     * @exception ReflectionException
	 */
	@Override
	public Object getAttribute(String attribute)
		throws AttributeNotFoundException,
			   MBeanException,
			   ReflectionException
	{
		// IOException and InstanceNotFoundException are not in the DynamicMBean signature, so they
		// are wrapped in MBeanException. The declared exceptions pass through from the connection
		// unchanged.
		try {
		    return mServerConnection.getAttribute(mObjectName, attribute);
		} catch (IOException e) {
			throw new MBeanException(e);
		} catch (InstanceNotFoundException e) {
			throw new MBeanException(e);
		}	
	}

	//------------------------------------------------------

	/**
	 * Gets attributes from the MBean.
	 *
	 * @param pPropertyNames The names of the properties being accessed.
	 * @return The list of values retrieved.
	 */
	@Override
	public AttributeList getAttributes(String[] pPropertyNames)
	{
	    // The wrapping here follows the same rule as getMBeanInfo, because getAttributes may not
	    // throw checked exceptions.
	    try
		{
		    return mServerConnection.getAttributes(mObjectName, pPropertyNames);
		}
	    catch (RuntimeException e)
		{
		    throw e;
		}
	    catch (Exception e)
		{
		    throw new JMXRuntimeException(e);
		}
	}

	//------------------------------------------------------

	/**
	 * Sets an attribute on the MBean.
	 *
	 * @param pAttribute The attribute to be set.
     * @exception AttributeNotFoundException
     * @exception InvalidAttributeValueException
     * @exception MBeanException
     * @exception ReflectionException
	 */
	@Override
	public void setAttribute(Attribute pAttribute)
	    throws AttributeNotFoundException,
			   InvalidAttributeValueException,
			   MBeanException,
			   ReflectionException
	{
	    // Declared exception types are rethrown unchanged, and only the rest are wrapped. The
	    // generic Exception catch must stay last, or the specific catches become unreachable and
	    // do not compile.
	    try
		{
		    mServerConnection.setAttribute(mObjectName, pAttribute);
		}
	    catch (RuntimeException e)
		{
		    throw e;
		}
	    catch (AttributeNotFoundException e)
		{
		    throw e;
		}
	    catch (InvalidAttributeValueException e)
		{
		    throw e;
		}
	    catch (MBeanException e)
		{
		    throw e;
		}
	    catch (ReflectionException e)
		{
		    throw e;
		}
	    catch (Exception e)
		{
			throw new MBeanException (e);
		}
	}

	//------------------------------------------------------

	/**
	 * Invokes an operation on the MBean.
	 *
	 * @param pActionName The name of the operation being invoked.
	 * @param pParams The parameters of the operation.
	 * @param pSignature The signature of the operation.
	 * @return The result of the operation.
	 *
     * @exception MBeanException
     * @exception ReflectionException
	 */
	@Override
	public Object invoke(String pActionName, Object[] pParams, String[] pSignature)
	     throws MBeanException,
                ReflectionException
	{
	    // Only MBeanException and ReflectionException may escape as-is. Other checked failures,
	    // such as IOException, become MBeanException.
	    try
		{
		    return mServerConnection.invoke(mObjectName, pActionName, pParams, pSignature);
		}
	    catch (RuntimeException e)
		{
		    throw e;
		}
	    catch (MBeanException e)
		{
		    throw e;
		}
	    catch (ReflectionException e)
		{
		    throw e;
		}
	    catch (Exception e)
		{
			throw new MBeanException (e);
		}
	}

	/**
	 * The wrapping here follows the same rule as getMBeanInfo, because setAttributes may not throw
	 * checked exceptions.
	 */
	@Override
	public AttributeList setAttributes(AttributeList pAttributes)
	{
	    try
		{
		    return mServerConnection.setAttributes(mObjectName, pAttributes);
		}
	    catch (RuntimeException e)
		{
		    throw e;
		}
	    catch (Exception e)
		{
			throw new JMXRuntimeException (e);
		}
	}


  //-------------------------------------
}
//------------------------------------------------------------------------------
