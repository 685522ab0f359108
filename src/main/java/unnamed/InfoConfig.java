package unnamed;

// reads the info text from "/info.fs": the second of its '&'-separated fields

public final class InfoConfig
{
	/**
	 * Built when the class loads, and exceptions are swallowed, so infoText stays null if the
	 * resource is missing or has fewer than two fields.
	 */
	private static InfoConfig INSTANCE = new InfoConfig();
	
	// the info text message
	public String infoText;
	
	public static InfoConfig getInstance()
	{
		return INSTANCE;
	}
	
	// loads and splits the resource to extract the info text message
	private InfoConfig()
	{
		infoText = null;
		EncryptedResourceLoader res = new EncryptedResourceLoader();
		try
		{
			String info = new String(res.loadVerified("/info.fs"), "UTF-8");
			String[] infoData = EncryptedResourceLoader.splitString(info, '&');
			// extracts the info message from the second part
			infoText = infoData[1];
		}
		catch(Exception ex) {}
	}
}
