package atg.management.service;

//------------------------------------------------------------------------------
 
public class ValuedResult extends Result
{

	//-------------------------------------
	/** Class version string **/
 
	public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/ValuedResult.java#2 $$Change: 651448 $";

	//-------------------------------------

	Object mValue;
	boolean mNoRemote;

	/**
	 * The value returned by the invoked remote method, or null
	 * if no value was supplied.
	 **/

	public Object getValue () { return mValue; }

	//-------------------------------------
	//-------------------------------------

	ValuedResult (RemoteMBeanServerInfo pRemoteServerInfo, Object pValue,
		Exception pException)
	{
		// The value and exception are both stored. The value is reported by toString only when the
		// call succeeded.
		super (pRemoteServerInfo, pException);
		mValue = pValue;
	}
	
	/**
	 * The missing-remote form leaves mValue null.
	 */
	ValuedResult (RemoteMBeanServerInfo pRemoteServerInfo, boolean pMissingRemote)
	{
		super (pRemoteServerInfo, pMissingRemote);
	}
	
	//-------------------------------------

	/**
	 * This method is overridden from Result to append to the StringBuffer
	 * additional details about this instance, specifically, the
	 * return value.
	 *
	 **/

	@Override
	protected void appendProperties (StringBuffer pStringBuffer)
	{
		super.appendProperties (pStringBuffer);
		// The value is appended only on success, e.g. "...(h1:1099,value=42)". Missing or failed
		// results print no value.
		if ( getSuccessfullyInvoked() )
			pStringBuffer.append (",value=").append (mValue);
	}

	//-------------------------------------
	//-------------------------------------

}  // end of class
//------------------------------------------------------------------------------
