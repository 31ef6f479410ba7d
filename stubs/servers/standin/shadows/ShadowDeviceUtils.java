// Stands in for the phone the player runs on: an ARMv7 CPU with neon (what DeviceUtils would read from
// /proc/cpuinfo) and the app's native-library folder, stubs/native-libs/armeabi-v7a, which holds the engine's
// libraries as empty placeholders under the names DeviceUtils looks for (the engine itself is
// ShadowNativeVideoPlayer).
package standin.shadows;

import android.content.Context;

import cn.sylevan.player.media.utils.DeviceUtils;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DeviceUtils.class)
public class ShadowDeviceUtils {

	public static final File LIB_DIR = new File("stubs/native-libs/armeabi-v7a").getAbsoluteFile();

	@Implementation
	protected static Object[] getCpuArchitecture() {
		return new Object[] { "ARM", 7, "neon" };
	}

	@Implementation
	protected static String getNativeLibraryDir(Context context) {
		return context == null ? null : LIB_DIR.getPath();
	}
}
