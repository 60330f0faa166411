package atg.management.service;

import javax.management.remote.JMXServiceURL;

//------------------------------------------------------------------------------
 
public class Result {

	//-------------------------------------
	/** Class version string */
 
	public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/Result.java#2 $$Change: 651448 $";

	//-------------------------------------

	//------------------------------------------------------

  RemoteMBeanServerInfo mRemoteServerInfo;
  /**
   * Each constructor sets only one of these two fields, and the other keeps its default of null or
   * false.
   */
  Exception mException;
  boolean mMissingRemote;

  //------------------------------------------------------

	/**
	 * Returns the Exception encountered during the remote
	 * invocation, or null if there was none.
	 *
     */

  public Exception getException ()
  { return mException; }

	//-------------------------------------

	public boolean hasException ()
	{ return (mException != null); }

	//-------------------------------------

	public JMXServiceURL getJMXServiceURL ()
	{ return (mRemoteServerInfo.getJMXServiceURL()); }

  //------------------------------------------------------

  Result (RemoteMBeanServerInfo pRemoteServerInfo, boolean pMissingRemote)
  {
      mRemoteServerInfo = pRemoteServerInfo;
      mMissingRemote = pMissingRemote;
  }
  
  Result (RemoteMBeanServerInfo pRemoteServerInfo, Exception pException)
  {
      mRemoteServerInfo = pRemoteServerInfo;
      mException = pException;
  }
  
	//-------------------------------------

	/**
	 * If the MBean does not exist on the remote server, this
	 * returns true.
	 */

	public boolean isMissingRemote ()
	{ return (mMissingRemote); }

	//-------------------------------------

	/**
	 * If the remote method was successfully invoked without
	 * throwing an Exception, this method returns true.
	 */

	public boolean getSuccessfullyInvoked ()
	{
		// Success means neither flag is set. A result built with a null exception therefore counts
		// as successful.
		if ( mMissingRemote )
			return (false);
		if ( mException != null )
			return (false);
		return (true);
	}

	//-------------------------------------

	/**
	 * Appends the member variables of this class to a StringBuffer
	 * as property descriptions. The purpose of this method is to
	 * reduce redundant code in subclasses that want to append their
	 * own properties.
	 *
	 **/

	protected void appendProperties (StringBuffer pStringBuffer)
	{
		// mRemoteServerInfo must be non-null here. Example: host "h1" and port 1099 append
		// "h1:1099".
		if ( getJMXServiceURL() != null ) {
			pStringBuffer.append (getJMXServiceURL().getHost()).append (":");
			pStringBuffer.append (getJMXServiceURL().getPort());
		} else {
			pStringBuffer.append ("url=").append (getJMXServiceURL());
		}
		if ( mException != null )
			pStringBuffer.append (",exc=").append (mException);
		if ( mMissingRemote )
			pStringBuffer.append (",noRemote=true");
	}

	//-------------------------------------

	@Override
	public String toString ()
	{
		// The runtime class name is used, so subclasses print their own name, e.g.
		// "atg.management.service.Result(h1:1099,noRemote=true)".
		StringBuffer strbuf = new StringBuffer (getClass().getName());
		strbuf.append ("(");
		appendProperties (strbuf);
		strbuf.append (")");
		return (strbuf.toString());
	}
  
  //------------------------------------------------------
}
//------------------------------------------------------------------------------
