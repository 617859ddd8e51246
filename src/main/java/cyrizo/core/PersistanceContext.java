/*
 * Holds the version of the data being handled, keeping the raw major version string plus float
 * forms of the major and minor numbers. The static fields name known versions and the current
 * ones.
 */
package cyrizo.core;

public class PersistanceContext
{
	public static String VERSION_4_5 = "4.5";
	public static String VERSION_5 = "5";
	public static String VERSION_X = "10";

	public static String CURRENT_CYRIZO_VERSION = VERSION_X;
	public static String CURRENT_CYRIZO_MINOR_VERSION = "0.6";
	
	private String cyrizoVersion;
	private float versionNumber;
	private float minorVersionNumber;

	/**
	 * An empty string maps to 4; otherwise the text is parsed, so "4.5" gives 4.5f. Non-numeric
	 * text throws NumberFormatException.
	 */
	public void setVersion(String version) 
	{
		cyrizoVersion = version;
		if (cyrizoVersion.equals(""))
		{
			versionNumber = 4;
		}
		else
			versionNumber = Float.parseFloat(cyrizoVersion);
	}

	/**
	 * An empty string maps to 0 and "0.6" gives 0.6f; unlike setVersion, the raw string is not
	 * kept.
	 */
	public void setMinorVersion(String version) 
	{
 		if (version.equals(""))
		{
			minorVersionNumber = 0;
		}
		else
			minorVersionNumber = Float.parseFloat(version);
	}

	public String getVersion()
	{
		return cyrizoVersion;
	}

	public float getVersionNumber()
	{
		return versionNumber;
	}
	
	public float getMinorVersionNumber()
	{
		return minorVersionNumber;
	}

}
