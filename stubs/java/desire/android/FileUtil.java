// Stand-in for the desire library, which can't be had: desire.android.FileUtil, only the SD-card check the app calls.
package desire.android;

import android.os.Environment;

public class FileUtil {

	public static boolean hasSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
