/*
 * Lists a history track's points, one row each for time, speed, direction and elevation. The
 * points arrive as a serialized ArrayList of HistoryTrackData in the EXTRA_DATA extra.
 * LocationTrackManager.btnDataListener starts this screen for a result. OK ends it with
 * RESULT_PLAY_BM; the back button or the Back key ends it with RESULT_BACK_BM, so the map screen
 * can tell the two apart.
 */
package cw.cex.ui.locationTrack;

import static cw.cex.ui.locationTrack.LocationTrackBMActivity.RESULT_BACK_BM;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.RESULT_PLAY_BM;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelberix.cex.module.R;

import cw.cex.integrate.HistoryTrackData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The list of a history track's points. Back answers RESULT_BACK_BM, Play RESULT_PLAY_BM.
 */
public class HistoryDataActivity extends Activity implements View.OnClickListener {
	/**
	 * The key that btnDataListener writes the list under.
	 */
	public static final String EXTRA_DATA = "historyTrackDatas";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.historydata);
		((TextView) findViewById(R.id.TextTitle)).setText(getString(R.string.his_data));
		// This screen offers no home action, so the title bar's home button is hidden.
		findViewById(R.id.btnHome).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);

		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// The cast is unchecked; the extra must be an ArrayList of HistoryTrackData, as
		// btnDataListener puts it.
		ArrayList<HistoryTrackData> datas = (ArrayList<HistoryTrackData>) getIntent()
				.getSerializableExtra(EXTRA_DATA);
		for (HistoryTrackData data : datas) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("time", data.getTrackTime());
			// Each value is formatted into a string resource that takes one float argument.
			row.put("speed", getString(R.string.speed, data.getTrackSpeed()));
			row.put("direction", getString(R.string.direction, data.getTrackDirection()));
			row.put("elevation", getString(R.string.elevation, data.getTrackElevation()));
			rows.add(row);
		}
		((ListView) findViewById(R.id.historyListView)).setAdapter(new SimpleAdapter(this, rows,
				R.layout.historyitem, new String[] { "time", "speed", "direction", "elevation" },
				new int[] { R.id.tvTime, R.id.tvSpeed, R.id.tvDirection, R.id.tvElevation }));
	}

	public void onClick(View v) {
		// Only btnBack and btnOk have this listener, so anything but OK means back.
		setResult(v.getId() == R.id.btnOk ? RESULT_PLAY_BM : RESULT_BACK_BM);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled here so that the Back key also sets RESULT_BACK_BM instead of the default
		// canceled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_BACK_BM);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
