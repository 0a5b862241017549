/*
 * Checks the help screen, which extracts its bundled help pages into a private app directory in
 * the background and then loads the page for the chosen or device language into a WebView. The
 * activity is also the page's script interface, telling it which sections to show and which anchor
 * to jump to, and its WebView client sends outside links to the browser and retries a failed page
 * load only once.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelberix.cex.module.R;

import cw.cex.CexTestServer;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	/**
	 * Captured at construction so the cases that change the default locale can restore it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * The language choice must be in the preferences before the activity starts, and the anchor
	 * travels as an intent extra.
	 */
	private static HelpActivity open(String language, String anchor) {
		CexTestServer.settings().edit().putString("choose_language", language).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
		intent.putExtra("anchor", anchor);
		return Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
	}

	private static String loadedPage(HelpActivity activity) {
		String url = shadowOf((WebView) activity.findViewById(R.id.cex_help_webView)).getLastLoadedUrl();
		// Keeps only the file name, so "…/cex_help/cex_help_hu.html" compares as
		// "cex_help_hu.html"; null until a page is loaded.
		return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
	}

	@Test
	public void extractsTheHelpAndLoadsThePageOfTheChosenLanguage() throws Exception {
		HelpActivity activity = open("language_magyar", "#LocationTrackBMActivity");
		File dir = new File(activity.getDir(HelpActivity.CWCEX_NAME, Context.MODE_PRIVATE), "cex_help");
		// Extraction runs off the main thread, so the page is loaded only after waiting.
		CexTestServer.waitFor(() -> loadedPage(activity) != null);
		assertEquals("cex_help_hu.html", loadedPage(activity));
		for (String page : new String[] { "cex_help.html", "cex_help_en.html", "cex_help_hu.html",
				"cex_help_ru.html" }) {
			assertTrue(page, new File(dir, page).isFile());
		}
		// The archive is removed once its pages are written.
		assertFalse(new File(dir, "cex_help.zip").exists());

		// The page's script asks the activity, under the name "android", which sections to show
		// and where to jump.
		HelpActivity page = (HelpActivity) shadowOf((WebView) activity.findViewById(R.id.cex_help_webView))
				.getJavascriptInterface("android");
		assertEquals("ChangePasswordActivity;DetialTaskofCarActivity;LocationTrackBMActivity", page.getArgs());
		// The target is the intent's anchor without its leading '#'.
		assertEquals("LocationTrackBMActivity", page.getArgsTarget());

		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void picksThePageByChoiceElseByDeviceLanguage() throws Exception {
		// Each case is a choice, a device language and the expected page: an explicit choice wins
		// over the device, an empty choice falls back to it, Russian and Chinese get their own
		// pages and any other language the English one.
		String[][] cases = { { "language_chinese", "de", "cex_help.html" },
				{ "language_english", "zh", "cex_help_en.html" }, { "", "ru", "cex_help_ru.html" },
				{ "", "zh", "cex_help.html" }, { "", "fr", "cex_help_en.html" } };
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[1]));
			HelpActivity activity = open(c[0], null);
			CexTestServer.waitFor(() -> loadedPage(activity) != null);
			assertEquals(c[0] + "/" + c[1], c[2], loadedPage(activity));
			// With no anchor extra the target is empty, not null.
			assertEquals("", activity.getArgsTarget());
		}
	}

	@Test
	public void backDuringTheFirstExtractionLeavesWithoutACrash() throws Exception {
		// Only create, not setup, so the first extraction is still running when back is pressed.
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).create().get();
		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
		// The waiting dialog is cleared once extraction ends, even though the activity has already
		// finished.
		CexTestServer.waitFor(() -> activity.mDialog == null);
	}

	@Test
	public void outsideLinksGoToTheBrowserAndAFailingPageIsRetriedOnce() throws Exception {
		HelpActivity activity = open("language_english", null);
		WebView view = (WebView) activity.findViewById(R.id.cex_help_webView);
		CexTestServer.waitFor(() -> loadedPage(activity) != null);
		String help = shadowOf(view).getLastLoadedUrl();
		WebViewClient client = shadowOf(view).getWebViewClient();

		// Returning true means the WebView does not load the link itself; an ACTION_VIEW intent is
		// started instead.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/"));
		assertEquals(help, shadowOf(view).getLastLoadedUrl());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/"), browser.getData());
		// An anchor within the help page is loaded in the WebView, not handed to the browser.
		assertTrue(client.shouldOverrideUrlLoading(view, help + "#LocationTrackBMActivity"));
		assertEquals(help + "#LocationTrackBMActivity", shadowOf(view).getLastLoadedUrl());

		WebView first = new WebView(activity);
		WebView second = new WebView(activity);
		// The first error reloads the failing URL into the view that reported it; the second, even
		// on another view, loads nothing, so the retry happens once for the client.
		client.onReceivedError(first, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", help);
		client.onReceivedError(second, WebViewClient.ERROR_FILE_NOT_FOUND, "missing", help);
		assertEquals(help, shadowOf(first).getLastLoadedUrl());
		assertNull(shadowOf(second).getLastLoadedUrl());
	}
}
