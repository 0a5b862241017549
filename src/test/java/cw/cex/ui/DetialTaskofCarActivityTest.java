/*
 * Opens the car-task screen with a title extra and checks that the header shows the title, that
 * the task container holds one inflated child whose WebView loads the bundled task page, and that
 * the back button finishes the activity.
 */
package cw.cex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelberix.cex.module.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetialTaskofCarActivityTest {
	@Test
	public void embedsTheTaskPageUnderTheTitle() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetialTaskofCarActivity.class);
		intent.putExtra("title", "Task of the car");
		DetialTaskofCarActivity activity = Robolectric.buildActivity(DetialTaskofCarActivity.class,
				intent).setup().get();

		assertEquals("Task of the car", ((TextView) activity.findViewById(R.id.TextTitle)).getText()
				.toString());
		// The page is not in the activity layout itself but in a single child view placed inside
		// this container.
		ViewGroup task = (ViewGroup) activity.findViewById(R.id.task_of_car_html);
		assertEquals(1, task.getChildCount());
		WebView page = (WebView) task.getChildAt(0).findViewById(R.id.detial_task_of_car_html);
		assertEquals("file:///android_asset/task_of_car.html", shadowOf(page).getLastLoadedUrl());

		activity.findViewById(R.id.btnBack).performClick();
		assertTrue(activity.isFinishing());
	}
}
