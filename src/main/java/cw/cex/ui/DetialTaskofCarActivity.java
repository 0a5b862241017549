/*
 * Shows a task detail screen titled from the launching intent's "title" extra, with its body
 * supplied by DetialTaskofCarPhoneGap running as an embedded child activity. onCreate sets up the
 * header through init, then a LocalActivityManager starts the child and places its window's decor
 * view into the task_of_car_html frame.
 */
package cw.cex.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelberix.cex.module.R;

public class DetialTaskofCarActivity extends Activity {

	ImageButton btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detial_taskof_car);
		init();
		// Single-mode manager; dispatchCreate gets the bundle saved under key "123" when there is
		// saved state, else null, before the child is started.
		LocalActivityManager manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState != null ? savedInstanceState
				.getBundle("123") : null);
		FrameLayout task = (FrameLayout) findViewById(R.id.task_of_car_html);

		// Embed the PhoneGap activity's window inside this layout
		Intent taskHtml = new Intent(this, DetialTaskofCarPhoneGap.class);
		Window window = manager.startActivity("phoneGap", taskHtml);
		View view = window.getDecorView();
		// Clearing first leaves the embedded window as the frame's only child.
		task.removeAllViews();
		task.addView(view);
	}

	public void init() {
		// A missing extra gives null, which setText shows as empty text.
		String title = this.getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.TextTitle)).setText(title);
		((ImageButton) this.findViewById(R.id.btnHome))
				.setVisibility(View.INVISIBLE);
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
