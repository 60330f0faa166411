/*
 * Parses and prints a text description of named server sets, and supplies the parsed
 * MultiServerConfig array to the parent context. setSets parses a string such as "name"
 * host,host;"name" host into mConfigs, which getMultiServerConfigurations returns. getSets writes
 * the string back from each config's display name and host ports. main reads lines from standard
 * input and prints the configs each line parses to.
 */
package atg.management.service;

import atg.core.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

//------------------------------------------------------------------------------

public class SimpleMultiServerSetsContext extends MultiServerSetsContext {

	//-------------------------------------
	/** Class version string */
 
	public static String CLASS_VERSION = "$Id: //product/DAF/version/10.0.3/DAF/Management/src/classes/atg/management/service/SimpleMultiServerSetsContext.java#2 $$Change: 651448 $";

	//-------------------------------------
	// Member variables
	//-------------------------------------

	MultiServerConfig[] mConfigs;

	//-------------------------------------
	//-------------------------------------

	@Override
	protected MultiServerConfig[] getMultiServerConfigurations ()
	{ return (mConfigs); }

	//-------------------------------------

	/**
	 * Sets the server sets from a string of the form
	 * "name" host,host;"name" host,...
	 */

	public void setSets (String pSets)
	{
		// A malformed set throws IllegalArgumentException before the assignment, so mConfigs keeps
		// its old value; a null string gives an empty array.
		mConfigs = parseSetsString (pSets);
	}

	//-------------------------------------

	public String getSets ()
	{
		// Null and empty configs both give null, so an empty array does not come back as an empty
		// string.
		if ( mConfigs == null || mConfigs.length == 0 )
			return (null);
		StringBuffer strbuf = new StringBuffer();
		for ( int i = 0; i < mConfigs.length; i++ ) {
			if ( i != 0 )
				strbuf.append (";");
			// The name is quoted without escaping, and parseSetString ends the name at the next
			// quote, so a name that contains a quote does not parse back the same.
			strbuf.append ("\"").append (mConfigs[i].getDisplayName()).append ("\" ");
			for ( int j = 0; j < mConfigs[i].getHostPorts().length; j++ ) {
				if ( j != 0 )
					strbuf.append (",");
				strbuf.append (mConfigs[i].getHostPorts()[j]);
			}
		}
		return (strbuf.toString());
	}

	//-------------------------------------

	MultiServerConfig[] parseSetsString (String pSets)
	{
		if ( pSets == null )
			return (new MultiServerConfig[0]);

		// Each ';' piece must be a complete quoted set; for example "\"A\" h1,h2;\"B\" h3" gives
		// two configs, A with h1 and h2, and B with h3.
		String[] sets = StringUtils.splitStringAtCharacter (pSets, ';');
		MultiServerConfig[] configs = new MultiServerConfig[sets.length];
		for ( int i = 0; i < configs.length; i++ )
			configs[i] = parseSetString (sets[i]);
		return (configs);
	}

	//-------------------------------------

	MultiServerConfig parseSetString (String pSetString) throws IllegalArgumentException
	{
		if ( pSetString == null )
			throw (new IllegalArgumentException ("null"));

		pSetString = pSetString.trim();
		if ( pSetString.length() == 0 )
			throw (new IllegalArgumentException ("\"" + pSetString + "\""));

		if ( ! pSetString.startsWith ("\"") )
			throw (new IllegalArgumentException ("Set string must begin with a double quote: " +
				pSetString));

		// The search starts at index 1 so the opening quote is not taken as the closing one; for
		// "\"Prod\" h1" the closing quote is at 5 and the name is Prod.
		int idxCloseQuote = pSetString.indexOf ("\"", 1);
		if ( idxCloseQuote == -1 )
			throw (new IllegalArgumentException ("Missing closing quote: " +
				pSetString));
		String strName = pSetString.substring (1, idxCloseQuote);

		String strHosts = pSetString.substring (idxCloseQuote + 1).trim();
		if ( strHosts.length() == 0 )
			throw (new IllegalArgumentException ("Set must contain at least one host: " +
				pSetString));

		String[] hosts = StringUtils.splitStringAtCharacter (strHosts, ',');
		for ( int i = 0; i < hosts.length; i++ ) {
			// Hosts are trimmed, so "h1, h2" gives h1 and h2, and an entry that is empty after
			// trimming is rejected.
			hosts[i] = hosts[i].trim();
			if ( hosts[i].length() == 0 )
				throw (new IllegalArgumentException ("Empty host name in: " +
					pSetString));
		}

		return (new MultiServerConfig (strName, hosts));
	}

	//-------------------------------------
	//-------------------------------------

	public static void main(String[] pArgs) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		String strLine = in.readLine();
		SimpleMultiServerSetsContext setsContext = new SimpleMultiServerSetsContext();
		// Reads lines until end of input, an empty line or "exit"
		while (strLine != null && strLine.length() > 0 && ! strLine.equals("exit")) {

			// A malformed line throws IllegalArgumentException, which is not caught here and ends
			// the loop.
			MultiServerConfig[] configs = setsContext.parseSetsString (strLine);
			if ( configs == null )
				System.out.println ("configs = " + null);
			else
				System.out.println ("configs = " + Arrays.asList (configs));

			strLine = in.readLine();
		}
	}

	//-------------------------------------
	//-------------------------------------
}
//------------------------------------------------------------------------------
