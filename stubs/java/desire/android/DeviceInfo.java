// Stand-in for the desire library, which can't be had: desire.android.DeviceInfo, the device model and Android version.
package desire.android;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

	public static DeviceInfo getDeviceInfo(Context context) {
		return new DeviceInfo();
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	public String getDeviceSoftwareVersion() {
		return Build.VERSION.RELEASE;
	}
}
