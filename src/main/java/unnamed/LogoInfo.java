package unnamed;

// parses the logo configuration from "/logo.fs", whose ';'-separated fields are:
// - logoImages[]: image paths taken from the '&'-separated first field
// - logoUrl: second field (null if "null" in file)
// - linkUrl: third field, the address a link opens (null if "null" in file)

public final class LogoInfo
{
	private static LogoInfo INSTANCE = new LogoInfo();
	
	// image paths from the first field
	public String[] logoImages;
	// URL from the second field
	private String logoUrl;
	// link address from the third field
	private String linkUrl;
	
	public static LogoInfo getInstance()
	{
		return INSTANCE;
	}
	
	private LogoInfo()
	{
		logoImages = null;
		logoUrl = null;
		linkUrl = null;
		EncryptedResourceLoader enc = new EncryptedResourceLoader();
		try
		{
			String conf = new String(enc.loadVerified("/logo.fs"), "UTF-8");
			// input uses semicolons at the top level to separate the three logo config fields
			String[] params = EncryptedResourceLoader.splitString(conf, ';');
			
			// Fields are assigned in order, so with only two fields logoUrl is set, while linkUrl
			// and logoImages stay null.
			logoUrl = params[1];
			linkUrl = params[2];
			
			// splits the first component by '&' to get individual display lines
			params = EncryptedResourceLoader.splitString(params[0], '&');
			// One array slot per '&' piece. For example, "a.png&b.png" gives two images.
			logoImages = new String[params.length];
			for(int i = 0; i < logoImages.length; i++)
			{
				logoImages[i] = params[i];
			}
		}
		catch(Exception ex) {}
	}
	
	// "null" is the sentinel stored in the file when no URL is present
	public final String getLogoUrl()
	{
		// This needs a successful load; if logoUrl is still null, this throws
		// NullPointerException.
		return logoUrl.equals("null") ? null : logoUrl;
	}
	
	public final String getLinkUrl()
	{
		return linkUrl.equals("null") ? null : linkUrl;
	}
}
