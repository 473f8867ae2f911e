package com.tormemex.alarmpuzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.Button;

import com.appraterlibrary.activity.AppRaterActivity;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;
import com.tormemex.alarmpuzzle.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AdsAndRaterTest {

	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	private void config(String json) {
		// commit writes at once, so displayAdd sees the config on its next read.
		prefs.edit().putString("config_file", json).commit();
	}

	/**
	 * Returns the stored time of the last shown ad, 0 when none.
	 */
	private long show(int code) {
		DisplayAddClass.displayAdd(activity, code, new InterstitialAd(activity));
		return prefs.getLong("ad_last_appearance", 0);
	}

	@Test
	public void adForSetAlarmShowsLoadingThenFreesTheWindowWhenNoAdLoaded() throws Exception {
		config("[{\"set_alarm_ad\":\"A\"}]");
		// The stamp is written when the loading dialog opens.
		assertTrue(show(Constants.FROM_SET_ALARM) > 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading...", shadowOf((ProgressDialog) dialog).getMessage().toString());
		TestSupport.waitDismissed(dialog);
		// No ad loads in the test, so the stamp is reset to 0 once the dialog closes and the next
		// ad is not held back.
		assertEquals(0, prefs.getLong("ad_last_appearance", -1));
	}

	@Test
	public void adConfigRulesWindowAndOffline() throws Exception {
		// With no config stored, nothing is shown.
		assertEquals(0, show(Constants.FROM_SET_ALARM));
		config("[{\"coverpage_ad\":\"C\",\"activate_alarm_ad\":\"A\",\"dismiss_alarm_ad\":\"R\"}]");
		assertEquals(0, show(Constants.FROM_APP_START));
		assertEquals(0, show(Constants.FROM_SET_ALARM));
		// Neither request above opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());

		long stamp = show(Constants.FROM_DISMISS);
		assertTrue(stamp > 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A request while an ad is already pending returns the same stamp and opens no second
		// dialog.
		assertEquals(stamp, show(Constants.FROM_ACTIVATE));
		assertSame(dialog, ShadowDialog.getLatestDialog());
		TestSupport.waitDismissed(dialog);
		// On this path the stamp stays after the dialog closes.
		assertEquals(stamp, prefs.getLong("ad_last_appearance", 0));

		// Cleared so that only the offline state can stop the next ad.
		prefs.edit().putLong("ad_last_appearance", 0).commit();
		TestSupport.offline();
		assertEquals(0, show(Constants.FROM_ACTIVATE));
	}

	private AppRaterActivity rater() {
		Intent intent = new Intent(activity, AppRaterActivity.class).putExtra("package_name", "com.tormemex.alarmpuzzle");
		return Robolectric.buildActivity(AppRaterActivity.class, intent).setup().get();
	}

	private static View button(Activity rater, int index, String text) {
		// bg holds Submit at index 1 and No Thanks at 2; the text check catches a reordered
		// layout.
		View button = ((ViewGroup) rater.findViewById(com.teldatia.appraterlibrary.activity.R.id.bg)).getChildAt(index);
		assertEquals(text, ((Button) button).getText().toString());
		return button;
	}

	@Test
	public void raterSubmitOpensStorePageAndNoThanksJustCloses() {
		AppRaterActivity rater = rater();
		assertTrue(button(rater, 1, "Submit").performClick());
		Intent market = shadowOf(rater).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.tormemex.alarmpuzzle", market.getDataString());
		assertTrue(rater.isFinishing());

		rater = rater();
		button(rater, 2, "No Thanks").performClick();
		assertTrue(rater.isFinishing());
		assertNull(shadowOf(rater).getNextStartedActivity());
	}

	@Test
	public void jsonParserReturnsBodyAndNullFor404OrRefused() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config", exchange -> {
			// Length 3 matches the three bytes of "[1]".
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("[1]".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("[1]\n", new JSONParser().getJSONFromUrl(url + "/config"));
			// HttpServer answers 404 for a path with no context.
			assertNull(new JSONParser().getJSONFromUrl(url + "/missing"));
		} finally {
			server.stop(0);
		}
		// The server is stopped, so the connection is refused.
		assertNull(new JSONParser().getJSONFromUrl(url + "/config"));
	}
}
