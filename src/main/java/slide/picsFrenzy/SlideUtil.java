/*
 * Static helpers for an Android app, set up by InitApp, which stores the activity that the URL,
 * store, feedback and preference methods later use. InitApp fills Globals with display metrics and
 * a shortened version name and checks for sibling packages. It passes these to native code through
 * jniInit, initializes the billing and Facebook managers, then starts a background thread. That
 * thread downloads update text and hands it to native SendUpdateMessages. The rest are logging,
 * string trimming and date arithmetic helpers.
 */
package slide.picsFrenzy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SlideUtil {
	/**
	 * Stays null until InitApp runs, so calling any method that uses it before then throws a
	 * NullPointerException.
	 */
	private static Activity m_activity = null;
	
	public static void InitApp(Activity activity_) {
		// Makes setup run once per process: later calls, even with a different activity, keep the
		// first m_activity. The flag is set only at the end, so if a step throws, the next call
		// retries the whole setup.
		if (!Globals.IsInitializedApp) {
			m_activity = activity_;
			Globals.DisplayMetrics = m_activity.getResources().getDisplayMetrics();
			
			// Must run before jniInit, which reads Globals.VersionName.
			GetVersionName(activity_);
			boolean hasSlideApp = CheckAppInstalled(activity_, "slide.cameraZoom") || CheckAppInstalled(activity_, "slide.flowFrenzy") ||
					CheckAppInstalled(activity_, "slide.colorSplashFX") || CheckAppInstalled(activity_, "slide.photoWallpaper");
			// GetDeviceSizeInches reads the DisplayMetrics stored above, so this call has to come
			// after that assignment.
			jniInit(Globals.VersionName, Globals.DisplayMetrics.density, GetDeviceSizeInches(), hasSlideApp);
			InAppBillingManager.Init(m_activity);
			FacebookManager.Init(m_activity);
			
			// The download runs on its own thread because Android rejects network calls on the
			// main thread.
			new Thread(new CheckUpdateRunnable()).start();
			
			Globals.IsInitializedApp = true;
		}
	}
	
	static public void OpenURL(String url_) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		m_activity.startActivity(intent);
	}
	
	static public void GoToGooglePlayLink(String packageName_) {
		// An empty name opens this app's own store page; a null name throws here.
		if (packageName_.equals(""))
			packageName_ = "slide.picsFrenzy";
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName_));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		m_activity.startActivity(intent);
	}
	
	static public float GetDeviceSizeInches() {
		// Pixels divided by dots per inch gives inches; for example 1080 px / 400 dpi = 2.7 and
		// 1920 px / 400 dpi = 4.8, so the diagonal is sqrt(7.29 + 23.04) ≈ 5.51.
		float x = Globals.DisplayMetrics.widthPixels / Globals.DisplayMetrics.xdpi;
		float y = Globals.DisplayMetrics.heightPixels / Globals.DisplayMetrics.ydpi;
		
	    return (float)Math.sqrt(Math.pow(x,2) + Math.pow(y, 2));
	}
	
	static public void AnalyticsRecordView(String view_) {
	}
	
	static public void AnalyticsRecordEvent(String event_) {
	}
	
	static public void LogException(String tag_, String extraInfo_, Throwable e_) {
		// A null throwable still logs the extra info with a generic line.
		if (e_ != null)
			Log.d(tag_, extraInfo_ + "\n" + Stack2String(e_));
		else
			Log.d(tag_, extraInfo_ + "\nException occurred");
	}
	
	public static String Stack2String(Throwable e) {
		String s;
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String stackTrace = sw.toString();
			
			s = "";
			int lineNo = 0;
			// Keeps the first line (exception type and message) and only frames containing "at
			// slide.", dropping other frames and "Caused by" lines.
			for (String line : stackTrace.split( "\n") ) {
				if (lineNo == 0)
					s += line + "\n";
				else if (line.contains("at slide."))
					s += line + "\n";
				
				lineNo++;
			}
		} catch (Exception e1) {
			// Any failure while formatting yields this fixed text, so callers always get a string.
			s = "bad stack2string";
		}
		
		return s;
	}
	
	/**
	 * Cuts noCharsEnd_ characters from the end only when the text is longer than that: "hello"
	 * with 2 gives "hel", while "hi" with 2 stays "hi".
	 */
	public static String TextRemoveChars(String text_, int noCharsEnd_) {
		if (text_.length() > noCharsEnd_)
			text_ = text_.substring(0, text_.length() - noCharsEnd_);
		return text_;
	}
	
	public static void GiveFeedback() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ "feedback@app.example" });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Flow Frenzy Feedback");
		sendIntent.setType("message/rfc822");
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_activity.startActivity(Intent.createChooser(sendIntent, "Send Mail ..."));
	}
	
	public static void GetVersionName(Context context_) {
		try {
			String versionName = context_.getPackageManager().getPackageInfo(context_.getPackageName(), 0).versionName;
			// Keeps at most five characters, so "2.0.15" becomes "2.0.1". On any exception
			// Globals.VersionName keeps its previous value.
			Globals.VersionName = versionName.substring(0, Math.min(5, versionName.length()));
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Returns true only when the package lookup succeeds; NameNotFoundException means not
	 * installed, and other exceptions propagate.
	 */
	public static boolean CheckAppInstalled(Context context_, String packageName_) {
	    PackageManager pm = context_.getPackageManager();
	    boolean app_installed = false;
	    try{
	      PackageInfo info = pm.getPackageInfo(packageName_,0);
	      if (info != null)
	    	  app_installed = true;
	    }
	    catch(PackageManager.NameNotFoundException e){
	    }
	    
	    return app_installed;
	}
	
	public static String GetPrefString(String name_, String default_) {
		// Every getter and setter uses the same private "PicsFrenzy" file, so a value written with
		// a name is read back with that name. Reading it as a different type throws
		// ClassCastException.
		SharedPreferences prefs = m_activity.getSharedPreferences("PicsFrenzy", Context.MODE_PRIVATE);
		return prefs.getString(name_, default_);
	}
	
	public static long GetPrefLong(String name_, long default_) {
		SharedPreferences prefs = m_activity.getSharedPreferences("PicsFrenzy", Context.MODE_PRIVATE);
		return prefs.getLong(name_, default_);
	}
	
	public static int GetPrefInt(String name_, int default_) {
		SharedPreferences prefs = m_activity.getSharedPreferences("PicsFrenzy", Context.MODE_PRIVATE);
		return prefs.getInt(name_, default_);
	}
	
	public static boolean GetPrefBool(String name_, boolean default_) {
		SharedPreferences prefs = m_activity.getSharedPreferences("PicsFrenzy", Context.MODE_PRIVATE);
		return prefs.getBoolean(name_, default_);
	}
	
	public static void SetPrefString(String name_, String value_) {
		SharedPreferences prefs = m_activity.getSharedPreferences("PicsFrenzy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name_, value_);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	}
	
	public static void SetPrefInt(String name_, int value_) {
		SharedPreferences prefs = m_activity.getSharedPreferences("PicsFrenzy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(name_, value_);
		editor.commit();
	}
	
	public static void SetPrefLong(String name_, long value_) {
		SharedPreferences prefs = m_activity.getSharedPreferences("PicsFrenzy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(name_, value_);
		editor.commit();
	}
	
	public static void SetPrefBool(String name_, boolean value_) {
		SharedPreferences prefs = m_activity.getSharedPreferences("PicsFrenzy", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(name_, value_);
		editor.commit();
    }
	
	public static Date AddDays(Date date, int days) {
		// Uses the local time zone, so adding days across a daylight-saving change keeps the
		// wall-clock time rather than adding exact 24-hour spans.
		Calendar cal = new GregorianCalendar(TimeZone.getDefault());
		cal.setTime(date);
		cal.add( Calendar.DATE, days);
		return cal.getTime();
	}
	
	public static Date AddHours(Date date, int hours_) {
		Calendar cal = new GregorianCalendar(TimeZone.getDefault());
		cal.setTime(date);
		cal.add( Calendar.HOUR, hours_);
		return cal.getTime();
	}
	
	public static Date AddMinutes(Date date, int minutes_) {
		Calendar cal = new GregorianCalendar(TimeZone.getDefault());
		cal.setTime(date);
		cal.add( Calendar.MINUTE, minutes_);
		return cal.getTime();
	}
	
	public static native void jniInit(String versionName_, float density_, float deviceSizeInches_, boolean hasSlideApp);
	/**
	 * Called from the update thread, not the UI thread.
	 */
	public static native void SendUpdateMessages(String updateMessages_);
	
	static class CheckUpdateRunnable implements Runnable {
		@Override public void run() {
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet("http://updates.example/whats_the_photo.html");
				
				HttpResponse responseGet = client.execute(get);
				HttpEntity resEntityGet = responseGet.getEntity();
				// Non-200 responses are ignored without reading the body.
				if (responseGet.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream inputStream = resEntityGet.getContent();
					InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
					StringBuffer sb = new StringBuffer();
						
					int i;
					// Decodes the stream as UTF-8 one character at a time until end of stream.
					while ( (i = reader.read()) != -1) {
						sb.append( (char)i );
					}
					inputStream.close();
					
					String updateMessagesStr = sb.toString();
					String[] updateMessages = updateMessagesStr.split("\n");
					// split drops trailing empty strings, so "a\nb\nc\nd\ne\n" gives 5 parts and
					// is not sent, while "a\nb\nc\nd\ne\nf" gives 6 and is forwarded whole.
					if (updateMessages.length >= 6) {
						Log.d("dd", "sending " + updateMessagesStr);
						SlideUtil.SendUpdateMessages(updateMessagesStr);
					}
				}
			}
			catch (Exception e) {}
			finally {
				// Runs after success or any swallowed exception, releasing the client's
				// connections on every path.
				client.getConnectionManager().shutdown();
			}
		}
	}
}
