// Stand-in for the game's native library (its C++ engine is not rebuilt here): a Robolectric shadow
// of SlideUtil's native methods that logs what each is handed.
package slide.picsFrenzy;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SlideUtil.class)
public class ShadowSlideUtil {
	@Implementation
	protected static void jniInit(String versionName_, float density_, float deviceSizeInches_, boolean hasSlideApp) {
		Log.d("native", "jniInit " + versionName_ + " " + density_ + " " + deviceSizeInches_ + " " + hasSlideApp);
	}
	
	@Implementation
	protected static void SendUpdateMessages(String updateMessages_) {
		Log.d("native", "SendUpdateMessages " + updateMessages_);
	}
}
