/*
 * Robolectric tests of SlideUtil. One HTTP server serves stubs/updates for the whole class. Before
 * each test, a sibling package is installed, the init flag is cleared, and a fresh activity is
 * built whose onCreate runs InitApp. Native calls are observed only as log messages under the tag
 * "native".
 */
package slide.picsFrenzy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SlideUtilTest {
	/**
	 * Shared by all tests. The short-update test stops and restarts it, so later tests and stop()
	 * still find a live server.
	 */
	private static HttpServer m_server;
	private PicsFrenzyActivity m_activity;
	
	@BeforeClass public static void serve() throws Exception {
		m_server = UpdateServer.Start("stubs/updates");
	}
	
	@AfterClass public static void stop() {
		m_server.stop(0);
	}
	
	@Before public void launch() {
		// Installing slide.flowFrenzy lets CheckAppInstalled find it, so the last jniInit argument
		// is expected to be true.
		PackageInfo sibling = new PackageInfo();
		sibling.packageName = "slide.flowFrenzy";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(sibling);
		// Statics can outlive a test, so the flag is reset to make each new activity run the full
		// initialization.
		Globals.IsInitializedApp = false;
		m_activity = Robolectric.buildActivity(PicsFrenzyActivity.class).setup().get();
	}
	
	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), because the update message can be logged
	 * after setup returns. Returns the first message with the given prefix, or null if none
	 * appears.
	 */
	private static String nativeLog(String start_) throws Exception {
		// The update part of the for loop bumps i and sleeps before each new pass.
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native"))
				if (item.msg.startsWith(start_))
					return item.msg;
		return null;
	}
	
	@Test public void start() throws Exception {
		float density = m_activity.getResources().getDisplayMetrics().density;
		// Expected message: version, density, diagonal inches, and true for the installed sibling.
		assertEquals("jniInit 1.2.3 " + density + " " + SlideUtil.GetDeviceSizeInches() + " true", nativeLog("jniInit"));
		String served = new String(Files.readAllBytes(new File("stubs/updates/whats_the_photo.html").toPath()), StandardCharsets.UTF_8);
		// The update message should carry the served file's full text.
		assertEquals("SendUpdateMessages " + served, nativeLog("SendUpdateMessages"));
		// The flag is still true, so this second activity must not log jniInit again.
		Robolectric.buildActivity(PicsFrenzyActivity.class).setup();
		assertEquals(1, ShadowLog.getLogsForTag("native").stream().filter(item -> item.msg.startsWith("jniInit")).count());
		// GetVersionName must reread the package info and refresh Globals.VersionName.
		shadowOf(m_activity.getPackageManager()).getInternalMutablePackageInfo("slide.picsFrenzy").versionName = "1.2";
		SlideUtil.GetVersionName(m_activity);
		assertEquals("1.2", Globals.VersionName);
	}
	
	@Test public void updateOfFewerThanSixLinesIsNotSent() throws Exception {
		File folder = Files.createTempDirectory("updates").toFile();
		Files.write(new File(folder, "whats_the_photo.html").toPath(), "1\n2\n3\n4\n5\n".getBytes());
		// Only one server can hold port 80, so the shared one is stopped first and restarted
		// afterwards.
		m_server.stop(0);
		HttpServer server = UpdateServer.Start(folder.getPath());
		// Runs the check on the test thread, so no polling is needed before checking the logs.
		new SlideUtil.CheckUpdateRunnable().run();
		server.stop(0);
		m_server = UpdateServer.Start("stubs/updates");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("native"))
			assertNotEquals("SendUpdateMessages 1\n2\n3\n4\n5\n", item.msg);
	}
	
	@Test public void linksAndFeedbackStartTheirIntents() {
		SlideUtil.OpenURL("http://app.example/");
		assertViewStarted("http://app.example/");
		// An empty package name falls back to the app's own package.
		SlideUtil.GoToGooglePlayLink("");
		assertViewStarted("market://details?id=slide.picsFrenzy");
		SlideUtil.GoToGooglePlayLink("slide.flowFrenzy");
		assertViewStarted("market://details?id=slide.flowFrenzy");
		SlideUtil.GiveFeedback();
		// The feedback mail comes wrapped in a chooser intent.
		Intent chooser = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[]{ "feedback@app.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Flow Frenzy Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
	
	private void assertViewStarted(String uri_) {
		// Takes the next started activity in order, so calls and checks must match one for one.
		Intent intent = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri_, intent.getDataString());
	}
	
	@Test public void checkAppInstalled() {
		assertTrue(SlideUtil.CheckAppInstalled(m_activity, "slide.flowFrenzy"));
		assertFalse(SlideUtil.CheckAppInstalled(m_activity, "slide.cameraZoom"));
	}
	
	@Test public void prefsReadBackWhatWasSetOrTheDefault() {
		assertEquals("none", SlideUtil.GetPrefString("s", "none"));
		assertEquals(7L, SlideUtil.GetPrefLong("l", 7L));
		assertEquals(8, SlideUtil.GetPrefInt("i", 8));
		assertTrue(SlideUtil.GetPrefBool("b", true));
		SlideUtil.SetPrefString("s", "text");
		// 1L << 40 is beyond int range, so this checks the long is stored without truncation.
		SlideUtil.SetPrefLong("l", 1L << 40);
		SlideUtil.SetPrefInt("i", 3);
		SlideUtil.SetPrefBool("b", false);
		assertEquals("text", SlideUtil.GetPrefString("s", "none"));
		assertEquals(1L << 40, SlideUtil.GetPrefLong("l", 7L));
		assertEquals(3, SlideUtil.GetPrefInt("i", 8));
		assertFalse(SlideUtil.GetPrefBool("b", true));
	}
	
	@Test public void deviceSizeIsTheDiagonalInInches() {
		// Width 300/100 = 3 in, height 800/200 = 4 in, and sqrt(9 + 16) = 5 in.
		Globals.DisplayMetrics.widthPixels = 300;
		Globals.DisplayMetrics.xdpi = 100;
		Globals.DisplayMetrics.heightPixels = 800;
		Globals.DisplayMetrics.ydpi = 200;
		assertEquals(5f, SlideUtil.GetDeviceSizeInches(), 1e-5f);
	}
	
	@Test public void logExceptionKeepsTheFirstLineAndTheSlideFrames() {
		SlideUtil.LogException("tag", "extra", new RuntimeException("boom"));
		SlideUtil.LogException("tag", "none", null);
		String[] lines = ShadowLog.getLogsForTag("tag").get(0).msg.split("\n");
		assertEquals("java.lang.RuntimeException: boom", lines[1]);
		assertTrue(lines.length > 2);
		for (int i = 2; i < lines.length; i++)
			assertTrue(lines[i], lines[i].startsWith("\tat slide."));
		// A null exception gives the extra text plus a fixed notice.
		assertEquals("none\nException occurred", ShadowLog.getLogsForTag("tag").get(1).msg);
	}
	
	@Test public void textRemoveCharsCutsOnlyLongerTexts() {
		// Six chars minus two gives "abcd". A two-char text is left as is.
		assertEquals("abcd", SlideUtil.TextRemoveChars("abcdef", 2));
		assertEquals("ab", SlideUtil.TextRemoveChars("ab", 2));
	}
	
	@Test public void datesMoveByDaysHoursAndMinutes() {
		Date date = new Date(1700000000000L);
		// A day is 86,400,000 ms, an hour 3,600,000 and a minute 60,000.
		assertEquals(1700000000000L + 2 * 86400000L, SlideUtil.AddDays(date, 2).getTime());
		assertEquals(1700000000000L + 3 * 3600000L, SlideUtil.AddHours(date, 3).getTime());
		assertEquals(1700000000000L + 4 * 60000L, SlideUtil.AddMinutes(date, 4).getTime());
	}
}
