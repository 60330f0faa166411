package atg.management.service;

//--------------------------------------------------
/**
 * Holds the results of an operation performed on multiple servers.
 */

public class MultiResult {
    
    public static String CLASS_VERSION = 
	"$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/MultiResult.java#2 $$Change: 651448 $";

    //--------------------------------------------------
    // member variables
    //--------------------------------------------------
    protected Result[] mResults;
    
    //--------------------------------------------------
    // attributes
    //--------------------------------------------------
    boolean mCompletedCounts;
    /**
     * Both counts are filled lazily by doCounts and stay 0 until then.
     */
    int     mExceptionCount;
    int     mMissingRemoteCount;

    //--------------------------------------------------
    // accessor methods
    //--------------------------------------------------
    
    //--------------------------------------------------
    public int getSize()
    {
	if (mResults == null) return 0;

	return mResults.length;
    }

    public Result[] getResults()
    {
	return mResults;
    }

    
    //--------------------------------------------------
    public boolean hasException()
    {
	return (0 != getExceptionCount());
    }


    //--------------------------------------------------
    /**
     * returns the count of results that encountered an exception.
     */
    public int getExceptionCount()
    {
	// Counts are computed on first use and cached. Results changed in the shared array afterwards
	// are not reflected.
	doCounts();
	return mExceptionCount;
    }


    //-------------------------------------
    /**
     * returns the count of servers that did not have the corresponding
     * remote that the user invoked the operation on.
     */
    public int getMissingRemoteCount()
    {
	doCounts();
	return mMissingRemoteCount;
    }

    //-------------------------------------
    /**
     * returns the count of servers that successfully returns results
     * for the cluster operation.
     */
    public int getSuccessfullyInvokedCount()
    {
	doCounts();
	// A result that has both an exception and a missing remote is subtracted twice. Example: 5
	// results, 1 exception and 1 missing remote give 3, if they are different results.
	return (getSize() - mMissingRemoteCount - mExceptionCount);
    }

    
    //--------------------------------------------------
    /**
     * returns the first exception encountered.
     */
    public Exception getFirstException()
    {
	if (mResults != null) {
	    for (int i = 0; i < mResults.length; i++) {
		// "First" means lowest array index, not earliest in time.
		if (mResults[i].getException() != null)
		    return mResults[i].getException();
	    }
	}
	
	return null;
    }

    //--------------------------------------------------
    public int getResultCount()
    {
	if (mResults == null) return 0;
	return mResults.length;
    }

    //--------------------------------------------------
    public Result getResult(int pIndex)
    {
	return mResults[pIndex];
    }


    //--------------------------------------------------
    // constructor methods
    //--------------------------------------------------
    MultiResult(Result[] pResults)
    {
	// The array is kept as given, not copied; getResults hands out the same array.
	mResults = pResults;

	// the results have not been counted yet
    }
    
    

    //--------------------------------------------------
    /**
     * returns a string rep for the result.
     */
    public String toString()
    {
	StringBuffer strbuf = new StringBuffer(getClass().getName());
	
        strbuf.append("[");
	
	if (mResults == null || mResults.length == 0) {
	    // Null and empty results both print as "[*none*]" after the class name. Two results print
	    // as "[r1, r2]".
	    strbuf.append("*none*");
	}
	else {
            for (int i = 0; i < mResults.length; i++) {
		if (i != 0)
		    strbuf.append(", ");
		strbuf.append(mResults[i]);
            }
        }
	
        strbuf.append("]");
	
	return strbuf.toString();
    }

    protected void doCounts()
    {
	// The flag is set even when there are no results, so later calls see counts of 0 without
	// rescanning.
	if (!mCompletedCounts)
	    {
		if (mResults != null)
		{
		    int numExceptions = 0;
		    int numMissingRemote = 0;
		    for (int i = 0; i < mResults.length; i++)
		    {
		    if (mResults[i].hasException())
			numExceptions++;
		    if (mResults[i].isMissingRemote())
			numMissingRemote++;
		    }
		    mExceptionCount = numExceptions;
		    mMissingRemoteCount = numMissingRemote;
		}
		mCompletedCounts = true;
	    }
    }
}



//--------------------------------------------------
// EOF
//--------------------------------------------------
