// Stand-in for the Android support library's ActivityCompat, which no registry here serves:
// only the call that MainActivity makes, handed on to the platform.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Needs API 23, unlike the library, which also works on older platforms.
		activity.requestPermissions(permissions, requestCode);
	}
}
