/*
 * Loads the native picsFrenzy library once when the class loads, then passes each created activity
 * to SlideUtil.InitApp.
 */
package slide.picsFrenzy;

import android.app.Activity;
import android.os.Bundle;

public class PicsFrenzyActivity extends Activity {
	static {
		System.loadLibrary("picsFrenzy");
	}
	
	@Override protected void onCreate(Bundle savedInstanceState_) {
		super.onCreate(savedInstanceState_);
		SlideUtil.InitApp(this);
	}
}
