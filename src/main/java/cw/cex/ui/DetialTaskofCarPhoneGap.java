/*
 * Shows the bundled page task_of_car.html from the app's assets in a WebView, in a window with no
 * title bar.
 */
package cw.cex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.pelberix.cex.module.R;

/**
 * The car's task page, shown in a WebView; DetialTaskofCarActivity embeds this window.
 */
public class DetialTaskofCarPhoneGap extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_of_car_layout);
		WebView webView = (WebView) findViewById(R.id.detial_task_of_car_html);
		webView.loadUrl("file:///android_asset/task_of_car.html");
	}
}
