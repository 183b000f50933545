// Stand-in for the Facebook SDK, which is not rebuilt here: it connects to nothing.
package slide.picsFrenzy;

import android.app.Activity;

public class FacebookManager {
	public static void Init(Activity activity_) {
	}
}
