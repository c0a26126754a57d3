package proj;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * The device's part: AssetManager.list names only the direct children of a folder, as on a device
 * (the host's list gives every file below it).
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class DeviceAssets extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		LinkedHashSet<String> children = new LinkedHashSet<String>();
		for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
			// A host entry "ui/start.txt" listed under the root yields "ui". The set drops
			// repeats, such as the "ui" from "ui/big.bin", and keeps first-seen order.
			children.add(name.split("/")[0]);
		}
		return children.toArray(new String[0]);
	}
}
