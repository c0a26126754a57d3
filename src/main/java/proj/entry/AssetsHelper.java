/*
 * Records, in a stored boolean preference, whether assets were copied, through one lazily created
 * instance.
 */
package proj.entry;

import proj.debug.Logger;
import proj.store.PreferenceStore;

public class AssetsHelper implements Constant
{
	private static Logger logger = null;
	public static void setLogger(Logger l) { logger = l; }
	
	// singleton
	private static AssetsHelper instance = null;
	
	private AssetsHelper()
	{
		
	}
	
	public static AssetsHelper getInstance()
	{
		if (instance == null)
			instance = new AssetsHelper();
		return instance;
	}
	
	public boolean needCopyAssets()
	{
		boolean ret = true;
		// Stored true means copying is done, so after setAssetsCopied(true) this returns false;
		// setLogger must run before either method logs.
		boolean flag = PreferenceStore.getInstance().getBoolean("need_copy_assets");
		if (flag == true)
		{
			ret = false;
			logger.debug("sp:assets has copied");
		}
		return ret;
	}
	
	public void setAssetsCopied(boolean flag)
	{
		PreferenceStore.getInstance().put("need_copy_assets", flag);
		logger.debug("sp:assets set copied:" + flag);
	}
	
}
