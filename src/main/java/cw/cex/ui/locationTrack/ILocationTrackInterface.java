/*
 * The calls LocationTrackManager makes back into the map screen: list adapters, a new car
 * position, the end of a history query, ending either track, a dialog by id and the screen's
 * handler. historyTrackFinish gets the located records, all records, five sums and six bad-driving
 * counts; when isTimeOut is true, the lists are empty and the numbers all zero.
 */
package cw.cex.ui.locationTrack;

import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cw.cex.integrate.CarCoordinate;
import cw.cex.integrate.MileageFuelForDayData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What LocationTrackManager asks of the map screen.
 */
public interface ILocationTrackInterface {
	ArrayAdapter<String> getTimeAdapter();

	SimpleAdapter getSimpleAdapter(List<HashMap<String, Object>> list);

	void carCoodinateChanage(CarCoordinate coodinate, String content, int pointCount,
			boolean isRealTimeTrack, String strTimeString);

	void historyTrackFinish(ArrayList<MileageFuelForDayData> datas, List<MileageFuelForDayData> list,
			float sum[], int driverData[], boolean isTimeOut, Button btnData);

	void cancelReatime_track(PopupWindow popupWindow);

	void cancle_HistoryTrack(PopupWindow driving_pop, Button btnData);

	void dialogShow(int id);

	Handler gethandle();
}
