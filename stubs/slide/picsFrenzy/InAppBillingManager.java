// Stand-in for Google Play billing, which is not rebuilt here: nothing is ever bought.
package slide.picsFrenzy;

import android.app.Activity;

public class InAppBillingManager {
	public static void Init(Activity activity_) {
	}
}
