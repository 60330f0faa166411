package atg.management.service;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

//------------------------------------------------------------------------------

/**
 * Contains information about a remote MBean server, and manages the connection
 * to it.
 *
 */
 
public class RemoteMBeanServerInfo {

	//-------------------------------------
	/** Class version string **/
 
	public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/RemoteMBeanServerInfo.java#2 $$Change: 651448 $";

	//-------------------------------------
	// Constant(s)
	//-------------------------------------

	/** 
	 * An array of constants containing a single String. This is used to
	 * specify the method signature of MBeanRegistry.register().
	 **/

	static String[] STRING_CLASS_ARRAY = new String[]{"java.lang.String"};

	//-------------------------------------
	// Member variables
	//-------------------------------------

	long mLastInvokedMsec;
	boolean mConnected;

	String mDomain;
	String mServiceURLString;
	JMXServiceURL mJMXServiceURL;
	JMXConnector mJMXConnector;
	MBeanServerConnection mMBeanServerConnection;
	Map mEnv;

	/** 
	 * 
	 * The name of the component exporting the MBeanRegistry. This
	 * is used to check for connectivity.
	 *
	 **/

	String mMBeanRegistryComponentName = "/atg/management/MBeanRegistry";

	/** 
	 *
	 * The object name of the MBeanRegistry, used to test for
	 * connectivity with the remote server.
	 *
	 **/

	ObjectName mMBeanRegistryObjectName;

	/**
	 * The last time a network-based remote API operation was invoked.
	 */

	long mLastAttemptedCommunication;

	//-------------------------------------
	//-------------------------------------
	
	public String getMBeanRegistryComponentName () { return mMBeanRegistryComponentName; }

	/**
	 * The service URL is parsed here, so a malformed URL fails at construction and not at connect.
	 * A null registry component name keeps the default, and a null domain leaves object names
	 * without a domain prefix.
	 */
	RemoteMBeanServerInfo(String pServiceURLString, String pDomain,
		String pMBeanRegistryComponentName, Map pEnv)
		throws MalformedObjectNameException, MalformedURLException
		
	{
		mDomain = pDomain;
		mServiceURLString = pServiceURLString;
		if ( pMBeanRegistryComponentName != null )
			mMBeanRegistryComponentName = pMBeanRegistryComponentName;
	 	mJMXServiceURL = new JMXServiceURL (pServiceURLString);
	 	// A null environment stays null and is passed to JMXConnectorFactory.connect as-is.
	 	// Otherwise the entries are copied, so later changes to the caller's map do not affect
	 	// future connections.
	 	if ( pEnv != null ) {
			mEnv = new HashMap();
			mEnv.putAll (pEnv);
	 	}

		//----------------------------------------
		// Set up the registry component name

		mMBeanRegistryObjectName = getObjectNameForComponent (
			mMBeanRegistryComponentName);
	}

	//-------------------------------------

    /** 
     * Connects to the remote server, by calling JMXConnectorFactory.connect().
	 *
     **/

	protected synchronized void connect () throws IOException
	{
	 	// The timestamp is taken before connecting, so it records the attempt even when connect
	 	// throws.
	 	mLastAttemptedCommunication = System.currentTimeMillis();
		// A connector left from an earlier connection is closed first, so that its socket and
		// threads do not stay open; a failure to close it does not stop the new connection.
		if ( mJMXConnector != null ) {
			try {
				mJMXConnector.close();
			} catch ( IOException e ) {
			}
		}
		mJMXConnector = JMXConnectorFactory.connect (mJMXServiceURL, mEnv);
		mMBeanServerConnection = mJMXConnector.getMBeanServerConnection();
		// This is set only after both calls succeed. If either call throws, mConnected keeps its
		// previous value.
		mConnected = true;
	}

	//-------------------------------------

    /** 
	 * Attempts to communicate with the remote server, typically calling
	 * a lightweight method such as MBeanServerConnection.isRegistered().
	 * The method returns normally if the test succeeded. Otherwise, an
	 * exception is thrown.
	 *
     **/

	public synchronized void ping () throws IOException
	{
		boolean bPinged = false;
	 	try {
			// When not yet connected, a successful connect counts as a successful ping, and the
			// registry MBean is not checked on that pass.
			if ( ! mConnected ) {
				connectIfNeeded();
			} else {
			 	mLastAttemptedCommunication = System.currentTimeMillis();
				if ( ! mMBeanServerConnection.isRegistered (mMBeanRegistryObjectName) )
					throw (new IOException ("MBean not found: " + mMBeanRegistryObjectName));
			}
			bPinged = true;

		} finally {
			// Any exception from connecting or from isRegistered, runtime ones included, clears
			// mConnected, so the next ping or connectIfNeeded opens a new connection.
			if ( ! bPinged )
				mConnected = false;
		}
	}

	//-------------------------------------

	public MBeanServerConnection getMBeanServerConnection ()
	{ return (mMBeanServerConnection); }

	//-------------------------------------

	ObjectName getObjectNameForComponent (String pNucleusName)
		throws MalformedObjectNameException
	{
		return (getObjectNameForComponent (mDomain, pNucleusName));
	}
	
	//-------------------------------------

	public static ObjectName getObjectNameForComponent (String pDomain, String pNucleusName)
		throws MalformedObjectNameException
	{
		// Example: domain "Dom" and name "/atg/management/MBeanRegistry" give
		// "Dom:absoluteName=/atg/management/MBeanRegistry".
		StringBuffer strbuf = new StringBuffer();
		if ( pDomain != null )
			strbuf.append (pDomain + ":");
		strbuf.append ("absoluteName=").append (pNucleusName);
		return (new ObjectName (strbuf.toString()));
	}

	//-------------------------------------

	/**
	 * Returns an ObjectInstance for the MBean of the named Nucleus
	 * component, given its absolute name. If the MBean is not found
	 * and pCreate is true, the MBeanRegistry is asked to register
	 * one. If the MBean is not found and is not registered, the
	 * method returns null.
	 *
	 **/

	public ObjectInstance getNucleusComponent (String pNucleusName, boolean pCreate)
		throws JMException, IOException
	{
	 	// This builds the same name format as getObjectNameForComponent. pNucleusName must be
	 	// non-null, and the +30 only sizes the buffer.
	 	StringBuffer strbuf = new StringBuffer (pNucleusName.length() + 30);
		if ( mDomain != null )
			strbuf.append (mDomain + ":");
		strbuf.append ("absoluteName=").append (pNucleusName);

	 	String strObjectName = strbuf.toString();

	 	try {
			ObjectInstance oiResult = getObjectInstance (strObjectName);
		 	return (oiResult);

		} catch ( InstanceNotFoundException e ) {
			// Registration is tried at most once. The recursive call passes false, so an MBean
			// that is still missing yields null rather than another register call.
			if ( pCreate ) {
				// If the registry MBean itself is absent, this throws InstanceNotFoundException
				// out of the catch block to the caller instead of returning null.
				ObjectInstance oiMBeanRegistry = getObjectInstance (mMBeanRegistryObjectName);
				if ( oiMBeanRegistry != null ) {
					Object[] objArray = new Object[]{pNucleusName};
					mMBeanServerConnection.invoke (mMBeanRegistryObjectName,
						"register", objArray, STRING_CLASS_ARRAY);
					return (getNucleusComponent (pNucleusName, false));
				}
			}
		 	return (null);
		}
	}

	//-------------------------------------

	/**
	 * Returns an ObjectInstance given pObjectName, a String containing the
	 * name of the MBean. Throws an InstanceNotFoundException if the object
	 * does not exist.
	 *
	 * @param pObjectName The String JMX ObjectName
	 * @return The ObjectInstance for the supplied name.
	 *
	 **/

	public ObjectInstance getObjectInstance (String pObjectName)
		throws MalformedObjectNameException, InstanceNotFoundException,
		IOException
	{
		ObjectInstance oiResult = getObjectInstance (new ObjectName (pObjectName));
		return (oiResult);
	}

	//------------------------------------

	/**
	 * Returns an ObjectInstance given pObjectName, the ObjectName of
	 * the MBean. Throws an InstanceNotFoundException if the object
	 * does not exist.
	 *
	 * @param pObjectName The JMX ObjectName
	 * @return The ObjectInstance for the supplied name.
	 *
	 **/

	public ObjectInstance getObjectInstance (ObjectName pObjectName)
		throws InstanceNotFoundException, IOException
	{
		// This uses the connection set by connect(), so a connect must have succeeded before the
		// call.
		return (mMBeanServerConnection.getObjectInstance (pObjectName));
	}

	//-------------------------------------

	public synchronized boolean isConnected ()
	{ return (mConnected); }

	//-------------------------------------

	synchronized void connectIfNeeded () throws IOException
	{
		// This is synchronized so concurrent callers cannot both see mConnected false and open two
		// connectors. The nested call to the synchronized connect() re-enters the same lock.
		if ( ! mConnected )
			connect ();
	}

	//-------------------------------------

	public JMXServiceURL getJMXServiceURL()
	{ return mJMXServiceURL; }

	//-------------------------------------
	//-------------------------------------
	
}  // end of class
//------------------------------------------------------------------------------
