/*
 * Process-wide mutable state: init flag, display metrics and app version name.
 */
package slide.picsFrenzy;

import android.util.DisplayMetrics;

public class Globals {
	public static boolean IsInitializedApp = false;
	public static DisplayMetrics DisplayMetrics = null;
	public static String VersionName = "";
}
