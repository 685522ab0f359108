package unnamed;

// parses the logo configuration from "/logo.fs", whose ';'-separated fields are:
// - logoLines[]: text lines taken from the '&'-separated first field
// - logoUrl: second field (null if "null" in file)
// - logoText: third field (null if "null" in file)

public final class LogoInfo
{
	private static LogoInfo INSTANCE = new LogoInfo();
	
	// lines of text from the first field
	public String[] logoLines;
	// URL from the second field
	private String logoUrl;
	// text from the third field
	private String logoText;
	
	public static LogoInfo getInstance()
	{
		return INSTANCE;
	}
	
	private LogoInfo()
	{
		logoLines = null;
		logoUrl = null;
		logoText = null;
		EncryptedResourceLoader enc = new EncryptedResourceLoader();
		try
		{
			String conf = new String(enc.loadVerified("/logo.fs"), "UTF-8");
			// input uses semicolons at the top level to separate the three logo config fields
			String[] params = EncryptedResourceLoader.splitString(conf, ';');
			
			logoUrl = params[1];
			logoText = params[2];
			
			// splits the first component by '&' to get individual display lines
			params = EncryptedResourceLoader.splitString(params[0], '&');
			logoLines = new String[params.length];
			for(int i = 0; i < logoLines.length; i++)
			{
				logoLines[i] = params[i];
			}
		}
		catch(Exception ex) {}
	}
	
	// "null" is the sentinel stored in the file when no URL is present
	public final String getLogoUrl()
	{
		return logoUrl.equals("null") ? null : logoUrl;
	}
	
	public final String getLogoText()
	{
		return logoText.equals("null") ? null : logoText;
	}
}
