package atg.management.service;

//------------------------------------------------------------------------------
 
public class ValuedMultiResult extends MultiResult
{
	//-------------------------------------
	/** Class version string **/
 
	public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/ValuedMultiResult.java#2 $$Change: 651448 $";

	//-------------------------------------

	//-------------------------------------

	/**
	 * The list of ValuedResult objects.
	 */

	public ValuedResult[] getValuedResults ()
	{ return ((ValuedResult[]) mResults); }


	/**
	 * An individual ValuedResult object, given a specific index.
	 *
	 * @param pIndex The index of the ValuedResult to be returned.
	 *
	 */
	public ValuedResult getValuedResult (int pIndex)
	{
		// The cast succeeds only while mResults holds the ValuedResult[] given to the sole
		// constructor. An index out of range throws ArrayIndexOutOfBoundsException.
		return ((ValuedResult) mResults[pIndex]);
	}

	/**
	 * Returns the raw value of the remote method's return value. If the
	 * result at the supplied index is null, a null value is returned.
	 * @param pIndex The index of the value to be returned.
	 * @return The raw value of the remote method's return value.
	 **/

	public Object getValue (int pIndex)
	{
		// A null entry gives null, just as a successful call that returned null does.
		ValuedResult vr = getValuedResult (pIndex);
		if ( vr != null )
			return (vr.getValue());
		else
			return (null);
	}

	//-------------------------------------

	/**
	 * Returns the value of the first successfully invoked result,
	 * or null if there is none.
	 * @return The raw value of the remote method's return value.
	 **/

	public Object getSampleResult ()
	{
		// Null entries and failed results are skipped. A null return cannot tell "no success"
		// apart from a successful null value.
		if ( mResults != null ) {
			ValuedResult[] results = ((ValuedResult[]) mResults);
			for ( int i = 0; i < mResults.length; i++ ) {
				if ( results[i] != null && results[i].getSuccessfullyInvoked() )
					return (results[i].getValue());
			}
		}
		return (null);
	}

	//-------------------------------------

	/**
	 * Sole constructor
	 */
	ValuedMultiResult (ValuedResult[] pResults)
	{
		super (pResults);
	}

	//-------------------------------------
	//-------------------------------------
}
//------------------------------------------------------------------------------
