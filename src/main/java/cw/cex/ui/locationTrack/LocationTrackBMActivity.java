/*
 * Shows a vehicle's position on a Baidu map in three ways: one current position, a live track that
 * grows as new fixes arrive, and a playback of a stored history track. LocationTrackManager builds
 * the controls, runs the queries and dialogs, and calls back through ILocationTrackInterface into
 * carCoodinateChanage and historyTrackFinish, which convert WGS84 degrees (scaled by 1e6) to Baidu
 * coordinates and draw them. History playback runs on a background thread that posts one marker
 * update per point to the UI thread through mHandler. It waits on its own Thread object, so the
 * play toggle and stop button can wake it with notify. The fields isStop, sleepNum and thread are
 * shared between the UI thread and that playback thread, and both read mHandler.
 */
package cw.cex.ui.locationTrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.pelberix.cex.module.R;

import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.CarCoordinate;
import cw.cex.integrate.HistoryTrackData;
import cw.cex.integrate.IStatistics;
import cw.cex.integrate.MileageFuelForDayData;
import cw.cex.ui.util.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements ILocationTrackInterface so that LocationTrackManager can hand query results back to
 * the drawing methods below.
 */
public class LocationTrackBMActivity extends Activity implements View.OnClickListener,ILocationTrackInterface{
	/**
	 * True when playback is stopped or has finished. In that state the playback thread skips its
	 * waits, and unchecking the play toggle restarts playback from the first point instead of
	 * resuming. updateRunnable also uses it so the detail info is shown once per playback.
	 */
	private boolean isStop = false;
	/**
	 * Handed to LocationTrackManager calls so they know whether a history track is on screen. Set
	 * in historyTrackFinish and RESULT_PLAY_BM, cleared in cancle_HistoryTrack.
	 */
	private boolean isHistoryTrackShow = false;
	/**
	 * Keys of the row maps given to getSimpleAdapter; each must match a key the caller puts in its
	 * HashMaps.
	 */
	static final String FIRST_COLUMN = "1";
	static final String SECOND_COLUMN = "2";
	static final String FIVTH_COLUMN = "5";
	static final String SIXTH_COLUMN = "6";
	static final String SEVENTH_COLUMN = "7";
	private ToggleButton togBtn, togBtnPlay;
	private TextView tvShow;
	private ProgressBar realTimeTrackProg;
	private TableRow tableRowControl;
	private ImageView ic_realTime_track;
	private ImageButton btnBack;// finish当前页面的按钮
	/**
	 * sleepNum is the playback delay per point in units of 100 ms, and pausing sets it to 99999.
	 * sleepTag keeps the chosen speed so it can be restored on resume. showSleep is the speed
	 * number shown in tvShow. btnRew and btnFf step sleepTag within 2..10 and showSleep within
	 * 5..1.
	 */
	private int sleepNum, sleepTag, showSleep;
	private LocationTrackManager historyManager;

	/**
	 * The popup, single-position, live-track, driving-event and playback overlays; mHistory stays
	 * null until the first showHistoryTrack call.
	 */
	MyPopOverlay mPopup;
	QueryOverlay mQuery;
	RealOverlay mReal;
	BadDrvingOverlay mBadDrving;
	HistoryOverlay mHistory;
	/**
	 * Dialog ids passed to showDialog, directly or through dialogShow, and dispatched in
	 * onCreateDialog.
	 */
	private static final int TIMEPICKER_START = 3;
	static final int TIMEPICKER_END = 4;
	private Dialog dialog;
	private static final int DATEPICKER_START = 1;
	static final int DATEPICKER_END = 2;

	/**
	 * Result codes compared with resultCode, not requestCode, in onActivityResult.
	 */
	static final int RESULT_PLAY_BM = 14;
	static final int RESULT_BACK_BM = 15;
	static final int NOTICE_TIMEMUSTBEFORE = 5;
	static final int NOTICE_CHANGGETOCARCOORDINATE = 6;
	static final int NOTICE_CHANGETOCAR = 8;
	static final int NOTICE_CHANGETOHISTORY = 9;
	static final int NOTICE_CHANGETOREATIME = 10;
	/**
	 * The map view's own overlay list, so adding or clearing entries here changes what the map
	 * draws.
	 */
	private List<Overlay> overlays;
	/**
	 * MapView 是地图主控件
	 */
	private MapView mMapView;
	/**
	 * mGeoPoint holds the raw WGS84 position scaled by 1e6; mNewGeoPotint is the same point after
	 * conversion to Baidu coordinates, used for centering.
	 */
	private GeoPoint mGeoPoint;
	private GeoPoint mNewGeoPotint;
	
	/**
	 * Created on the UI thread, so runnables posted to it run there. Replaced in showHistoryTrack
	 * and set to null in onDestroy and on the back key, which is why the playback thread checks it
	 * for null before each use.
	 */
	private static Handler mHandler;// 实时车辆坐标返回
	/**
	 * Both arrays of each pair are filled with the same converted Baidu points.
	 */
	private GeoPoint[] pointArrSatelliteMode,carArrSatelliteMode;// 用于存放历史里程和车辆的百度坐标系坐标
	private GeoPoint[] pointArrMapMode,carArrMapMode;
	
	/**
	 * Current playback thread; it also serves as the monitor that btnStop and the play toggle
	 * notify to end its wait early.
	 */
	private Thread thread;
	private Runnable realTimeMap_runnable;
	/**
	 * Runnable for the most recently queued playback point, kept so the next point can remove it
	 * and so it can be handed to the manager on destroy or back.
	 */
	private Runnable map_runnable;
	/**
	 * Posted after the last point of a playback: shows the detail info and leaves the play toggle
	 * checked, so the next uncheck replays from the start.
	 */
	Runnable updateRunnable;
	/**
	 * Day data used for the driving-event markers, the detail info and replays; replaced with the
	 * list given to historyTrackFinish.
	 */
	private List<MileageFuelForDayData> historyDatas;
	/**
	 * Display data per playback point; index i matches index i of the point arrays, which the
	 * playback runnables rely on.
	 */
	private ArrayList<HistoryTrackData> historyTrackDatas;
	private List<CarCoordinate> carLocationDataList;
	private MapController mMapController;
	private BMapManager mBMapManager = null;
	private IStatistics iStatistics;
	/**
	 * Chooses the marker drawable: map_mark when the last fix is under ten minutes old,
	 * map_mark_stop otherwise.
	 */
	boolean isNewPos = false;
	/**
	 * Live-track fixes gathered by carCoodinateChanage; emptied in cancelReatime_track and
	 * onDestroy so the next live track starts fresh.
	 */
	private List<CarCoordinate> locationPointList = null;
	/**
	 * Holds the line graphics: the green history route and the red live-track segments.
	 */
	GraphicsOverlay graphicsOverlay;
	private String apikey = "YOUR_BAIDU_MAP_API_KEY";

	/**
	 * Sets up the map manager, layout, manager callbacks, map and toggle in an order where each
	 * step finds the objects it needs already created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The BMapManager is created and initialised before setContentView inflates the layout
		// that contains the MapView.
		initMapView();
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.historytrack_bm);
		// Created before init, which calls into it straight away, and registered as the callback
		// target for query results.
		historyManager = new LocationTrackManager();
		historyManager.setIHistoryTrackInterface(this);
		// init and initMap both use historyManager. initMap must run before initTog, which reads
		// the satellite state from mMapView.
		init();
		initMap();
		initTog();
		// Runs last, after every view and overlay it may touch exists.
		historyManager.initDetailPopu(this);
	}

	/**
	 * The null check makes a repeated call do nothing, so only one BMapManager exists per activity
	 * instance.
	 */
	private void initMapView() {
		if(mBMapManager == null){
			mBMapManager = new BMapManager(this);
			mBMapManager.init(apikey, new MyGeneralListener());
		}	
	}

	/**
	 * Allocates the lists before any manager call can read them, binds the views, and builds the
	 * end-of-playback runnable.
	 */
	private void init() {

		historyTrackDatas = new ArrayList<HistoryTrackData>();
		historyDatas = new ArrayList<MileageFuelForDayData>();
		carLocationDataList = new ArrayList<CarCoordinate>();
		locationPointList = new ArrayList<CarCoordinate>();
		// Called after the lists are allocated because the manager receives this activity and may
		// call back at once.
		historyManager.init_pop(this,this);

		realTimeTrackProg = (ProgressBar) findViewById(R.id.realTrackProg);
		realTimeTrackProg.setVisibility(View.INVISIBLE);

		ic_realTime_track = (ImageView) findViewById(R.id.ic_realTime_track);

		tvShow = (TextView) findViewById(R.id.tvShow);
		tvShow.setShadowLayer(3F, 3F, 3F, Color.GRAY);
		historyManager.initViewaandButton(this,this);
		historyManager.initBtnHome(this, R.id.historytrack_baidu_linear);
		TextView TextTitle = (TextView) findViewById(R.id.TextTitle);
		TextTitle.setText(getResources().getString(R.string.parking_track));
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// Statistics object for the current vehicle number; onPause and onResume report to it.
		iStatistics = CEXContext.getIStatistics(CEXContext.getCurrentCexNumber());
		// Built on the UI thread in onCreate, so the runnables posted to it later draw on the UI
		// thread.
		mHandler = new Handler();

		// Runs on the UI thread after the final point has been drawn. If btnStop already set
		// isStop and showed the info, the guard stops it from being shown twice.
		updateRunnable = new Runnable() {
			public void run() {
				if (!isStop) {
					isStop = true;
					historyManager.showMoreInfo(historyDatas,LocationTrackBMActivity.this);
				}
				// Checking the toggle fires its listener, which swaps in the play image and sets
				// sleepNum to 99999.
				togBtnPlay.setChecked(true);
			}
		};

	}

	/**
	 * Starts at sleepNum 6 (600 ms per point), shown as 3 followed by the R.string.X text.
	 */
	private void initTog() {
		sleepNum = 6;
		sleepTag = sleepNum;
		showSleep = 3;
		tvShow.setText(showSleep + getString(R.string.X));

		// 获取地图模式
		togBtn = (ToggleButton) findViewById(R.id.togBtn);
		// Checked means satellite mode; the toggle starts from whatever mode the map view is
		// already in.
		if (mMapView.isSatellite()) {
			togBtn.setChecked(true);
			togBtn.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.map_mode));
		} else {
			togBtn.setChecked(false);
			togBtn.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.satellite_mode));
		}
		// Each change switches the map mode and swaps the button background to match.
		togBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == false) {
					mMapView.setSatellite(false);
					togBtn
							.setBackgroundDrawable(LocationTrackBMActivity.this.getResources()
									.getDrawable(R.drawable.satellite_mode));
				} else {
					mMapView.setSatellite(true);
					togBtn
							.setBackgroundDrawable(LocationTrackBMActivity.this.getResources()
									.getDrawable(R.drawable.map_mode));
				}
			}
		});
	}

	/**
	 * 初始化地图
	 */
	private void initMap(){
		// 设置百度地图点Marker 以及各种弹出事件的响应
		mMapView = (MapView) findViewById(R.id.MapView02);
		// Centres the map on the last saved position, or on a built-in default when none is
		// stored, and places one marker there. The overlay list is taken from the map view here
		// and cleared before initOverlay fills it.
		overlays = mMapView.getOverlays();
		overlays.clear();
		mMapController = mMapView.getController();
		
		mMapView.setEnabled(true);
		mMapView.setClickable(true);
		mMapView.setBuiltInZoomControls(true);
		// Starts at zoom level 16.
		mMapController.setZoom(16);
		// Needs overlays to be set first, since initOverlay adds to it.
		initOverlay();
		
		CEXContext.getCarCoordinate(
				CEXContext.getCurrentCexNumber()).getCarCoordinate();
		
		// Default position as WGS84 latitude and longitude scaled by 1e6, used when nothing is
		// saved.
		int[] valueInts1 = {22555850 , 113941117};
		// Returns the saved latitude and longitude scaled by 1e6, as written by
		// carCoodinateChanage.
		int valueInts[] = historyManager.getLastSavedLatLong();
		Log.i("yjj", String.valueOf(valueInts[0]) + "   " + valueInts[1]);
		
		String strTittle = getString(R.string.location_ok);
		String strMsg = getString(R.string.morenweizhi);
		// Only when both saved values are non-zero is the saved position used; its marker then
		// gets empty title and message instead of the default-position notice.
		if(valueInts[0] !=0 && valueInts[1] !=0){
			valueInts1[0] = valueInts[0];
			valueInts1[1] = valueInts[1];
			strTittle = "";
			strMsg = "";
		}
		
		mGeoPoint	= new GeoPoint(valueInts1[0], valueInts1[1]);
		// Stored values are WGS84, so they are converted before the map is centred on them.
		mNewGeoPotint = CoordinateConvert.fromWgs84ToBaidu(mGeoPoint);
		mMapController.setCenter(mNewGeoPotint);
		mMapController.animateTo(mNewGeoPotint);
		
		// Replaces any markers with a single marker in mQuery at the converted point.
		this.showCarIcon(mNewGeoPotint, strTittle, strMsg);
	}
	
	/**
	 * Creates the overlays shared by all three modes. mHistory is not created here;
	 * showHistoryTrack builds and adds it.
	 */
	private void initOverlay(){
		// isNewPos is still false on first start, so the marker begins as map_mark_stop.
		Drawable marker = getResources().getDrawable(isNewPos?R.drawable.map_mark:R.drawable.map_mark_stop);
		overlays.clear();
		
		mQuery = new QueryOverlay(marker, this,mMapView);
		mReal = new RealOverlay(marker, mMapView);
		mBadDrving = new BadDrvingOverlay(marker, mMapView);
		mPopup = new MyPopOverlay(mMapView, this, null);
		graphicsOverlay = new GraphicsOverlay(mMapView);
		
		// The line overlay goes into the list ahead of the marker and popup overlays.
		overlays.add(graphicsOverlay);
		overlays.add(mQuery);
		overlays.add(mReal);
		overlays.add(mBadDrving);
		overlays.add(mPopup);
	}
	
	/**
	 * Empties each overlay but leaves it in the map's list, so it can be reused. The null checks
	 * cover mHistory before the first playback. Callers refresh the map themselves.
	 */
	private void clearAllOverlay(){
		if (mQuery != null){
			mQuery.removeAll();
		}
		
		if (mHistory != null){
			mHistory.removeAll();
		}
		
		if (mReal != null){
			mReal.removeAll();
		}
		
		if (mBadDrving != null){
			mBadDrving.removeAll();
		}
		
		if (graphicsOverlay != null){
			graphicsOverlay.removeAll();
		}
		
		// Hides the popup so no stale text stays on screen after the markers are gone.
		if (mPopup != null){
			mPopup.hidePop();
		}
	}
	
	/**
	 * Clears every overlay, then shows a single marker whose popup text is strTitle and strMsg.
	 */
	private void showCarIcon(GeoPoint point,String strTitle,String strMsg){
		Drawable marker = getResources().getDrawable(isNewPos?R.drawable.map_mark:R.drawable.map_mark_stop);
		clearAllOverlay();
		
		OverlayItem itemOverlay = new OverlayItem(point, strTitle,strMsg);
		itemOverlay.setMarker(marker);

		mQuery.addItem(itemOverlay);
		mMapView.refresh();
	}
	
	
	
	/**
	 * Turns the day data into per-point display records and Baidu points. Null or empty input
	 * returns at once and leaves the previous arrays and records in place.
	 */
	public void getHistoryTrackPoint(List<MileageFuelForDayData> historyTrackData) {
		if (historyTrackData == null || historyTrackData.size() == 0) {
			return;
		}
		pointArrSatelliteMode = new GeoPoint[historyTrackData.size()];
		pointArrMapMode = new GeoPoint[historyTrackData.size()];
		historyTrackDatas.clear();
		for (int i = 0; i < historyTrackData.size(); i++) {
			HistoryTrackData historyTrackDataForDay = new HistoryTrackData();
			historyTrackDataForDay.setTrackTime(historyTrackData.get(i).getTime());
			historyTrackDataForDay.setTrackLatitude(historyTrackData.get(i).getLatitude());
			historyTrackDataForDay.setTrackLongitude(historyTrackData.get(i)
					.getLongitude());
			// A speed of 0 falls back to the GPS speed, so a point with speed 0 and GPS speed 42
			// shows 42.
			if (historyTrackData.get(i).getSpeed() == 0) {
				historyTrackDataForDay.setTrackSpeed(historyTrackData.get(i).getGpsSpeed());
			} else {
				historyTrackDataForDay.setTrackSpeed(historyTrackData.get(i).getSpeed());
			}
			historyTrackDataForDay.setTrackDirection(historyTrackData.get(i)
					.getDirection());
			historyTrackDataForDay.setTrackElevation(historyTrackData.get(i)
					.getAltitude());
			historyTrackDatas.add(historyTrackDataForDay);

			// Degrees are scaled by 1e6 and truncated to int: a latitude of 22.5 becomes 22500000.
			GeoPoint gPoint = new GeoPoint(
					(int) (historyTrackData.get(i).getLatitude() * 1E6),
					(int) (historyTrackData.get(i).getLongitude() * 1E6));
			pointArrMapMode[i] = CoordinateConvert.fromWgs84ToBaidu(gPoint);
			pointArrSatelliteMode[i] = CoordinateConvert.fromWgs84ToBaidu(gPoint);
		}
	}

	/**
	 * Spinner adapter over the R.array.track_choose_times strings.
	 */
	public ArrayAdapter<String> getTimeAdapter() {
		String[] mItems = getResources().getStringArray(R.array.track_choose_times);
		ArrayAdapter<String> timeChoooseAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, mItems);
		return timeChoooseAdapter;
	}

	/**
	 * Each column key maps, in order, to one TextView of the mileagefuel_list row.
	 */
	public SimpleAdapter getSimpleAdapter(List<HashMap<String, Object>> list) {
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.mileagefuel_list,
				new String[] { FIRST_COLUMN, SECOND_COLUMN, FIVTH_COLUMN,
						SIXTH_COLUMN, SEVENTH_COLUMN }, new int[] {
						R.id.FirstText_m, R.id.SecondText_m, R.id.FifthText_m,
						R.id.SixthText_m, R.id.SeventhText_m });
		return adapter;
	}

	/**
	 * Adds one coloured marker to mBadDrving for each driving event in tracklist, titled with the
	 * event name and with the point's time as snippet. It does not clear mBadDrving itself;
	 * showHistoryTrack, which clears all overlays, is called before it on each path shown.
	 */
	public void showBadBehavior(List<MileageFuelForDayData> tracklist) {
		// dboFlag 1 to 6 each select a label string and a marker colour; any other value adds no
		// marker.
		for (int i = 0; i < tracklist.size(); i++) {
			GeoPoint point = new GeoPoint(
					(int) (tracklist.get(i).getLatitude() * 1E6),
					(int) (tracklist.get(i).getLongitude() * 1E6));
			GeoPoint newPoint = CoordinateConvert.fromWgs84ToBaidu(point);
			// 急减速
			if (tracklist.get(i).getDboFlag() == 1) {
				OverlayItem item = new OverlayItem(newPoint,getString(R.string.slowdDown),tracklist.get(i).getTime());

				item.setMarker(getResources().getDrawable(R.drawable.red));
				mBadDrving.addItem(item);
			}
			// 急加速
			else if (tracklist.get(i).getDboFlag() == 2) {
				OverlayItem item = new OverlayItem(newPoint,
						getString(R.string.speedUp),
						tracklist.get(i).getTime());

				item.setMarker(getResources().getDrawable(R.drawable.blue));
				mBadDrving.addItem(item);
			}
			// 急转弯
			else if (tracklist.get(i).getDboFlag() == 3) {

				OverlayItem item = new OverlayItem(newPoint,
						getString(R.string.quickTurn),
						tracklist.get(i).getTime());

				item.setMarker(getResources().getDrawable(R.drawable.green));
				mBadDrving.addItem(item);
			}
			// 发动机高转
			else if (tracklist.get(i).getDboFlag() == 4) {
				OverlayItem item = new OverlayItem(newPoint,
						getString(R.string.engineighrotation),
						tracklist.get(i).getTime());

				item.setMarker(getResources().getDrawable(
						R.drawable.cambridge_blue));
				mBadDrving.addItem(item);
			}
			// 速度不匹配
			else if (tracklist.get(i).getDboFlag() == 5) {
				OverlayItem item = new OverlayItem(newPoint,
						getString(R.string.mismatch),
						tracklist.get(i).getTime());

				item.setMarker(getResources().getDrawable(R.drawable.purple));
				mBadDrving.addItem(item);
			}
			// 超速
			else if (tracklist.get(i).getDboFlag() == 6) {
				OverlayItem item = new OverlayItem(newPoint,
						getString(R.string.overSpeed),
						tracklist.get(i).getTime());

				item.setMarker(getResources().getDrawable(R.drawable.yellow));
				mBadDrving.addItem(item);
			}
		}
		
	}

	/**
	 * Clears the overlays and draws the whole route as a green line. A background thread then
	 * posts one marker update per point to the UI thread through mHandler. A new HistoryOverlay
	 * and popup are built on each call, and the previous playback thread is interrupted, which
	 * ends it.
	 */
	public void showHistoryTrack() {
		// A fresh Handler on the UI thread; the new playback thread reads mHandler through the
		// field, so its posts go to this one.
		if (mHandler != null) {
			mHandler = null;
		}
		mHandler = new Handler();
		
		if(mMapView != null){
			clearAllOverlay();
		}
		// The whole route is drawn at once in green before the marker starts moving along it.
		drawLine(pointArrSatelliteMode);

		if (mPopup != null) {
			mPopup = null;
		}
		// mPopup now refers to this new popup, which the playback runnables and QueryOverlay.onTap
		// use.
		mPopup = new MyPopOverlay(mMapView, LocationTrackBMActivity.this, null);
		
		if (mHistory != null) {
			mHistory = null;
		}
		// Passing null as the marker is fine because each OverlayItem sets its own marker below.
		mHistory = new HistoryOverlay(null, LocationTrackBMActivity.this,mMapView);
		// Added to the map's overlay list so the moving marker is drawn.
		overlays.add(mHistory);
		if (thread != null) {
			thread.interrupt();
		}
		thread = new Thread() {
			public void run() {
				// No points means no thread work; the UI stays with just the route cleared.
				if (pointArrSatelliteMode == null
						|| pointArrMapMode.length == 0) {
					return;
				}
				Log.i("lxh", "sleepNum:" + sleepNum);
				// isInterrupted is checked each step so a thread replaced by a newer call stops
				// between points.
				for (int i = 0; i < pointArrSatelliteMode.length && !isInterrupted(); i++) {
					// The runnable runs later on the UI thread, so it needs its own final copy of
					// the loop index.
					final int index = i;
					// Removing the previous point's runnable before queuing the next one drops any
					// point the UI thread has not drawn yet, so stale positions never pile up
					// behind a slow UI.
					// mHandler is read once for each use: the UI thread may clear it meanwhile.
					Handler handler = mHandler;
					if (handler != null && map_runnable != null) {
						handler.removeCallbacks(map_runnable);
					}
					map_runnable = new Runnable() {
						public void run() {
							Log.i("lxh", "BaiduMap:开始画轨迹");
							String trackTime = historyTrackDatas.get(index).getTrackTime();
							String trackDirectio = Float
									.toString(historyTrackDatas.get(index).getTrackDirection());
							String trackSpeed = Integer.toString((int) (historyTrackDatas.get(index).getTrackSpeed()));
							String strMsg = getString(R.string.history_speed)
									+ trackSpeed
									+ getString(R.string.history_direction)
									+ trackDirectio + getString(R.string.history_limit);
							Log.i("lxh","content:"+strMsg);
							Log.i("lxh","index:"+index);
							// The first point creates the one marker; every later point moves that
							// same marker, found as the last item of mHistory, and updates its
							// text.
							if (index == 0) {
								
								Drawable marker = getResources().getDrawable(isNewPos?R.drawable.map_mark:R.drawable.map_mark_stop);
								OverlayItem item = new OverlayItem(
										pointArrSatelliteMode[index],
										trackTime, strMsg);
								item.setMarker(marker);
								mHistory.addItem(item);
								
								mPopup.show(item);
							} else {
								// getAllItem returns HistoryOverlay's own list, whose last entry
								// is the marker added for point 0.
								OverlayItem ov = mHistory
										.getItem(mHistory.getAllItem()
												.size() - 1);
								if (ov != null && pointArrSatelliteMode.length > 0) {
									ov.setGeoPoint(pointArrSatelliteMode[index]);
									ov.setTitle(trackTime);
									ov.setSnippet(strMsg);
									mHistory.updateItem(ov);

									mPopup.show(ov);
								}
							}
							// isOut uses the pixel position stored by the last updateItem. At
							// point 0 nothing is stored yet, so the map does not recentre there.
							if (mHistory.isOut()) {
								mMapController.setCenter(pointArrSatelliteMode[index]);
								mMapController.animateTo(pointArrSatelliteMode[index]);
							}
							mMapView.refresh();
						}
					};
					// Read again because the UI thread may have cleared mHandler while the
					// runnable was being built.
					handler = mHandler;
					if (handler != null && map_runnable != null) {
						handler.post(map_runnable);
					}
					// Waits sleepNum * 100 ms between points, so the default 6 gives 600 ms. The
					// wait is on this thread's own object so that btnStop and the play toggle can
					// cut it short with notify. Once isStop is set no wait happens, the remaining
					// points are posted back to back, and the marker runs to the last point. An
					// interrupt ends the playback.
					synchronized (this) {
						try {
							if (!isStop) {
								// While paused, sleepNum is 99999, so this wait lasts 9,999,900
								// ms, about 2.8 hours. In practice it ends only on notify or
								// interrupt.
								wait(sleepNum * 100);
							}
						} catch (InterruptedException e) {
							return;
						}
					}
					
					// After the last point's wait, updateRunnable is removed and then posted, so
					// at most one copy is queued.
					if (i == pointArrSatelliteMode.length - 1) {
						try {
							if(mHandler != null && updateRunnable != null){
								mHandler.removeCallbacks(updateRunnable);
								mHandler.post(updateRunnable);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		// Started only after the runnable fields, mPopup and mHistory are all in place.
		thread.start();

	}
	
	//获取车辆实时坐标信息
	public void getCarCoordinateList(List<CarCoordinate> carCoordinateList) {
		// Rebuilds both arrays and carLocationDataList from the whole list on every call, so each
		// call is linear in the number of live fixes gathered so far.
		carArrSatelliteMode = new GeoPoint[carCoordinateList.size()];
		carArrMapMode = new GeoPoint[carCoordinateList.size()];
		carLocationDataList.clear();
		for (int i = 0; i < carCoordinateList.size(); i++) {
			CarCoordinate carCoordinate = new CarCoordinate();
			carCoordinate.setAltitude(carCoordinateList.get(i).getAltitude());
			carCoordinate.setLatitude(carCoordinateList.get(i).getLatitude());
			carCoordinate.setLongitude(carCoordinateList.get(i).getLongitude());
			carCoordinate.setSpeed(carCoordinateList.get(i).getSpeed());
			carCoordinate.setOrientation(carCoordinateList.get(i).getOrientation());
			carCoordinate.setTime(carCoordinateList.get(i).getTime());
			carCoordinate.setPrecision(carCoordinateList.get(i).getPrecision());
			carLocationDataList.add(carCoordinate);

			// Same scaling as the history points: degrees × 1e6, truncated, then converted to
			// Baidu coordinates.
			GeoPoint gPoint = new GeoPoint(
					(int) (carCoordinateList.get(i).getLatitude() * 1E6),
					(int) (carCoordinateList.get(i).getLongitude() * 1E6));
			carArrMapMode[i] = CoordinateConvert.fromWgs84ToBaidu(gPoint);
			carArrSatelliteMode[i] = CoordinateConvert.fromWgs84ToBaidu(gPoint);
		}
	}
	
	public void showRealTimeCar(final int point) {
	}

	/**
	 * Called with each new fix. It always recentres the map and saves the raw position. In
	 * live-track mode it appends the fix and either restarts the drawing (pointCount 1) or adds a
	 * red segment from the previous fix. Otherwise it shows a single position marker with a popup.
	 */
	public void carCoodinateChanage(CarCoordinate coodinate,final String content,int pointCount,boolean isRealTimeTrack,String strTimeString){
		if(mMapView != null){
			
			// The fix time is read as two-digit year through seconds in UTC, so it can be compared
			// with the device clock in milliseconds.
			SimpleDateFormat dmformatUTC = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
			dmformatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
	        Date strDate;
			try {
				strDate = dmformatUTC.parse(coodinate.getTime());
				// 定位时间在10分钟以内视为新位置
				isNewPos = new Date().getTime() - strDate.getTime() < 600000L;
			} catch (ParseException e) {
				// On a parse failure isNewPos keeps its previous value.
				e.printStackTrace();
			}
            
			
			mGeoPoint = new GeoPoint((int) (coodinate.getLatitude() * 1e6),
					(int) (coodinate.getLongitude() * 1e6));
			// The raw WGS84 values are saved, not the converted ones; initMap converts them again
			// on the next start.
			historyManager.setLastSavedLatLong(mGeoPoint.getLatitudeE6(), mGeoPoint.getLongitudeE6());
			mNewGeoPotint = CoordinateConvert.fromWgs84ToBaidu(mGeoPoint);
			
			if (mGeoPoint != null && mNewGeoPotint != null) {
				mMapController.setCenter(mNewGeoPotint);
				mMapController.animateTo(mNewGeoPotint);
			}
			// strTimeString, not the fix's own time, is stored as the time of the appended point.
			if(isRealTimeTrack){
				CarCoordinate carData = new CarCoordinate();
				carData.setLatitude(coodinate.getLatitude());
				carData.setLongitude(coodinate.getLongitude());
				carData.setAltitude(coodinate.getAltitude());
				carData.setOrientation(coodinate.getOrientation());
				carData.setPrecision(coodinate.getPrecision());
				carData.setTime(strTimeString);
				carData.setSpeed(coodinate.getSpeed());
				if(carData != null){
					locationPointList.add(carData);
				}
				
				if(locationPointList != null && locationPointList.size() > 0){
					// The first fix of a live track clears every overlay and shows just the marker
					// with its popup; no line is drawn for a single point.
					if(pointCount == 1){
						clearAllOverlay();
						Drawable markerLine = getResources().getDrawable(isNewPos?R.drawable.map_mark:R.drawable.map_mark_stop);
						
						getCarCoordinateList(locationPointList);
						mMapController.setCenter(carArrSatelliteMode[carArrSatelliteMode.length-1]);
						mMapController.animateTo(carArrSatelliteMode[carArrSatelliteMode.length-1]);
						OverlayItem item = new OverlayItem(carArrSatelliteMode[carArrSatelliteMode.length-1],
								strTimeString, content);
						item.setMarker(markerLine);
						mReal.removeAll();
						mReal.addItem(item);
						mPopup.show(item);
						mMapView.refresh();
					}
					// From the second fix on, the marker moves to the newest point and a segment
					// is drawn between the last two; the overlays are not cleared first.
					if (pointCount > 1) {
						Drawable marker = getResources().getDrawable(isNewPos?R.drawable.map_mark:R.drawable.map_mark_stop);
						getCarCoordinateList(locationPointList);
						mMapController.setCenter(carArrSatelliteMode[carArrSatelliteMode.length-1]);
						mMapController.animateTo(carArrSatelliteMode[carArrSatelliteMode.length-1]);
						// With pointCount 2 and three stored fixes, the segment joins index 1 to
						// index 2.
						if (carArrSatelliteMode.length > 1) {
							GeoPoint gp[] = new GeoPoint[] {
									carArrSatelliteMode[carArrSatelliteMode.length - 2],
									carArrSatelliteMode[carArrSatelliteMode.length - 1] };
						
							
							OverlayItem item = new OverlayItem(
									carArrSatelliteMode[carArrSatelliteMode.length - 1],
									strTimeString, content);
							
							item.setMarker(marker);
							mReal.removeAll();
							mReal.addItem(item);
							mPopup.show(item);
							drawRealLine(gp);
						}
						
					}
				}
			}else{
				// Single-position mode: everything is cleared and only the current position is
				// marked, with its popup open.
				clearAllOverlay();
				Drawable marker = getResources().getDrawable(isNewPos?R.drawable.map_mark:R.drawable.map_mark_stop);
				OverlayItem itemOverlay = new OverlayItem(mNewGeoPotint, strTimeString,content);
				itemOverlay.setMarker(marker);
				mQuery.addItem(itemOverlay);
				mPopup.show(itemOverlay);
				mMapView.refresh();
				mMapController.animateTo(itemOverlay.getPoint());
			}
		}
	}
	

	/**
	 * Handles the end of a history query; a timed-out query changes nothing. With data, it shows
	 * the play controls, builds the points, starts playback and adds the driving-event markers.
	 * With no track data, it notifies only when the event list is also empty and recentres on the
	 * last known position.
	 */
	public void historyTrackFinish(ArrayList<MileageFuelForDayData> datas,List<MileageFuelForDayData> list,float sum[],int driverData[],boolean isTimeOut,Button btnData){
		if(!isTimeOut){
			if (datas.size() != 0) {
				// Cleared before the toggle is unchecked below, so its listener takes the resume
				// branch rather than starting a second playback; showHistoryTrack starts the one
				// playback.
				isStop = false;
				tableRowControl = (TableRow) findViewById(R.id.tableRowControl);
				tableRowControl.setVisibility(View.VISIBLE);
				// togBtnPlay and its listener exist only after this call, and cancle_HistoryTrack
				// and onActivityResult use it afterwards.
				initTogBtnPlay();
				
				// The listener runs only if the state actually changes; when it does, it restores
				// sleepNum from sleepTag.
				togBtnPlay.setChecked(false);
				
				isHistoryTrackShow = true;
				btnData.setVisibility(View.VISIBLE);
				
				findViewById(R.id.track_data_icon).setVisibility(View.VISIBLE);

				getHistoryTrackPoint(datas);

				// getHistoryTrackPoint has just filled the arrays from the non-empty datas, so
				// index 0 exists.
				mMapController.setCenter(pointArrSatelliteMode[0]);
				mMapController.animateTo(pointArrSatelliteMode[0]);

				showHistoryTrack();
				showBadBehavior(list);
				// Stored for btnStop, updateRunnable and replays, which show its info and redraw
				// its markers.
				historyDatas = list;
			} else {
				// Inside the if, only the notify call is guarded.
				if(list == null || list.size() == 0) {
				CEXContext.getNotifyManager()
						.showNotifyMessage(
								NotifyManager.TYPE_INFO,
								LocationTrackBMActivity.this.getString(R.string.no_historyData),
								NotifyManager.SHOWTIME_SHORT);
				}
				
				// Recentring and clearing the point records depend only on whether a position has
				// been seen before.
				if (mNewGeoPotint != null) {
					mMapController.setCenter(mNewGeoPotint);
					mMapController.animateTo(mNewGeoPotint);
					historyTrackDatas.clear();
				}
			}
		}
		
		
	}
	
	/**
	 * Ends live-track mode: sets isStop, resets the progress bar and switch icon, closes the popup
	 * window, and clears the markers and gathered fixes.
	 */
	public void cancelReatime_track(PopupWindow popupWindow){
		isStop = true;
		realTimeTrackProg.setVisibility(View.INVISIBLE);
		ic_realTime_track.setImageResource(R.drawable.switch_off);
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

		}

		clearAllOverlay();
		// Emptied so the next live track starts from its first fix instead of joining old points.
		locationPointList.clear();
		mMapView.refresh();		
	}

	/**
	 * Expects historyTrackFinish to have run, since togBtnPlay and tableRowControl are assigned
	 * only there.
	 */
	public void cancle_HistoryTrack(PopupWindow driving_pop,Button btnData){
		// The playback thread is interrupted, which ends it. Checking the play toggle leaves it
		// in the paused state.
		isStop = true;
		if (thread != null) {
			thread.interrupt();
		}
		clearAllOverlay();
		mMapView.refresh();
		// Fires the toggle listener if the state changes, which sets sleepNum to 99999.
		togBtnPlay.setChecked(true);	
		// Hides the playback controls and the data button and icon, and closes the driving popup
		// if it is showing.
		tableRowControl.setVisibility(View.GONE);
		isHistoryTrackShow = false;
		btnData.setVisibility(View.INVISIBLE);	
		
		findViewById(R.id.track_data_icon).setVisibility(View.INVISIBLE);
		
		if (driving_pop != null){
			if (driving_pop.isShowing())
				driving_pop.dismiss();
		}
	}
	
	/**
	 * Lets LocationTrackManager open a dialog by id; onCreateDialog builds it.
	 */
	public void dialogShow(int id){
		showDialog(id);
	}
	
	public void clearOverlay(){
		clearAllOverlay();
		mMapView.refresh();
	}
	
	/**
	 * Returns null after onDestroy or the back key has cleared the handler.
	 */
	public Handler gethandle(){
		return mHandler;
	}

	/**
	 * Routes every registered button. Most actions go through LocationTrackManager; the playback
	 * speed and stop controls change this activity's shared playback fields directly.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.btnGetPosition) {
			// mHandler is passed so the manager can post results back to the UI thread.
			historyManager.btnGetLocation(this,this,mHandler,isHistoryTrackShow,tableRowControl);
		}

		else if (view.getId() == R.id.btnBack) {
			finish();
		}

		else if (view.getId() == R.id.btnHome) {

		} else if (view.getId() == R.id.e_date || view.getId() == R.id.i_date) {
			showDialog(DATEPICKER_START);
		} else if (view.getId() == R.id.e_time || view.getId() == R.id.i_time) {
			showDialog(TIMEPICKER_START);
		} else if (view.getId() == R.id.btnQuery) {
			// Query results come back through the ILocationTrackInterface callbacks, such as
			// historyTrackFinish.
			historyManager.queryHistory(this, mHandler, this,isHistoryTrackShow,historyTrackDatas);
			
		} else if (view.getId() == R.id.btnCancel) {
			historyManager.btnPop_timeCancle();
		} else if (view.getId() == R.id.btnChoose) {
			historyManager.btnChoose(this, togBtnPlay, this,isHistoryTrackShow);
		} else if (view.getId() == R.id.btnData) {
			historyManager
					.btnDataListener(this, this, togBtnPlay, RESULT_BACK_BM,historyTrackDatas);
		} else if (view.getId() == R.id.btnStop) {
			// Setting isStop before notify makes the woken thread post the remaining points
			// without waiting, so the marker runs to the end.
			isStop = true;
			togBtnPlay.setChecked(true);
			// Assumes a playback has run, since both the point array and the thread are needed
			// here.
			mMapController.setCenter(pointArrSatelliteMode[pointArrSatelliteMode.length-1]);
			mMapController.animateTo(pointArrSatelliteMode[pointArrSatelliteMode.length-1]);
			// The thread waits on its own object, so locking and notifying the same Thread object
			// here wakes it.
			synchronized (thread) {
				thread.notify();
			}
			// Shown here with isStop already true, so updateRunnable will not show it a second
			// time.
			historyManager.showMoreInfo(historyDatas, this);
		} else if (view.getId() == R.id.btnRew) {
			// Slower: sleepNum 6 → 8 → 10 while showSleep 3 → 2 → 1; the check stops at sleepTag
			// 10.
			if (sleepTag < 10) {
				sleepNum += 2;
				sleepTag += 2;
				showSleep -= 1;
				tvShow.setText(showSleep + getString(R.string.X));
			}
		} else if (view.getId() == R.id.btnFf) {
			// Faster: sleepNum 6 → 4 → 2 while showSleep 3 → 4 → 5; the check stops at sleepTag 2.
			if (sleepTag > 2) {
				sleepNum -= 2;
				sleepTag -= 2;
				showSleep += 1;
				tvShow.setText(showSleep + getString(R.string.X));
			}
		} else if (view.getId() == R.id.btnRealtime_track) {
			Log.i("yjj", "btnRealtime_track is click");
			// Starts or stops live tracking in the manager, which updates the switch icon and
			// progress bar it is given.
			historyManager.btnrealtimetrack(this, ic_realTime_track, realTimeTrackProg,isHistoryTrackShow);

		}
	}

	/**
	 * The manager and the statistics object are told first; super.onPause runs last.
	 */
	@Override
	protected void onPause() {
		historyManager.onPauseMethod();
		 iStatistics.setOnPause(this);
		 super.onPause();
	}

	@Override
	protected void onStop() {
		historyManager.onStopMethod();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Set first so a still-running playback thread stops waiting between points.
		isStop = true;
		if(overlays != null && overlays.size() != 0){
			clearAllOverlay();
			overlays.clear();
		}
		historyManager.onDistoryMethod(map_runnable, realTimeMap_runnable);
		
		// Removes the end-of-playback runnable so it cannot run on a destroyed activity.
		if (mHandler != null && updateRunnable != null) {
			mHandler.removeCallbacks(updateRunnable);
		}
		// With mHandler null, the playback thread's null checks skip any further posts.
		mHandler = null;

		if (togBtn != null)
			togBtn.setChecked(false);

		if (locationPointList != null)
			locationPointList.clear();
		
		// The map view is destroyed before the BMapManager that was set up ahead of it in
		// onCreate.
		if(mMapView != null){
			mMapView.destroy();
		}
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		historyManager.onResumeMethod();
		 iStatistics.setOnResume(this);
		 super.onResume();
	}

	/**
	 * RESULT_BACK_BM resumes a paused playback that had not ended. RESULT_PLAY_BM sets isStop and
	 * unchecks the toggle; if the toggle was checked, its listener restarts playback from the
	 * first point.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_BACK_BM:
			if (!isStop) {
				togBtnPlay.setChecked(false);
			}
			break;
		case RESULT_PLAY_BM:
			isStop = true;
			tableRowControl.setVisibility(View.VISIBLE);
			togBtnPlay.setChecked(false);
			isHistoryTrackShow = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Each id maps to a dialog built by LocationTrackManager. Activity's managed-dialog handling
	 * calls this once per id and reuses the dialog afterwards.
	 */
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATEPICKER_START:
			dialog = historyManager.dataPickerStart(LocationTrackBMActivity.this);
			break;
		case DATEPICKER_END:
			dialog = historyManager.datePickerEnd(LocationTrackBMActivity.this);
			break;
		case TIMEPICKER_START:
			dialog = historyManager.timePickerStart(LocationTrackBMActivity.this);
			break;
		case TIMEPICKER_END:
			dialog = historyManager.timePickerEnd(LocationTrackBMActivity.this);
			break;
		case NOTICE_TIMEMUSTBEFORE:
			dialog = historyManager.noticeTimeMustBefore(LocationTrackBMActivity.this);
			break;
		case NOTICE_CHANGGETOCARCOORDINATE:
			dialog = historyManager.notice_trackToCarCoodinate(LocationTrackBMActivity.this,this);
			break;
		case NOTICE_CHANGETOCAR:
			dialog = historyManager.realTimeToCarCoodinate(LocationTrackBMActivity.this,this,mHandler);
			break;
		case NOTICE_CHANGETOHISTORY:
			dialog = historyManager.changeToHistoryTrack(this,this);
			break;
		case NOTICE_CHANGETOREATIME:
			dialog = historyManager.changeToRealtime(this, realTimeTrackProg, ic_realTime_track);
			break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Checked means paused and unchecked means playing. The listener either lengthens the wait,
	 * restarts playback, or restores the speed and wakes the thread.
	 */
	private void initTogBtnPlay() {
		togBtnPlay = (ToggleButton) findViewById(R.id.togBtnPlay);
		togBtnPlay.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.play_pause_selector));
		togBtnPlay
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked == true) {

							togBtnPlay
									.setBackgroundDrawable(LocationTrackBMActivity.this
											.getResources()
											.getDrawable(
													R.drawable.play_play_selector));
							// Makes the thread's next wait about 2.8 hours, so it stays paused
							// until notified.
							sleepNum = 99999;
						} else {

							togBtnPlay
									.setBackgroundDrawable(LocationTrackBMActivity.this
											.getResources()
											.getDrawable(
													R.drawable.play_pause_selector));
							// After a finished or stopped playback, unchecking replays from the
							// first point and redraws the driving-event markers.
							if (isStop) {
								sleepNum = sleepTag;
								isStop = false;
								showHistoryTrack();
								showBadBehavior(historyDatas);
							} else {
								// Mid-playback, this restores the chosen speed and wakes the
								// thread; if it is not waiting at that moment, its next wait
								// simply uses the restored sleepNum.
								sleepNum = sleepTag;
								if (thread != null) {
									synchronized (thread) {
										thread.notify();
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Back key: the manager removes its runnables and the end-of-playback runnable is dropped
	 * before the activity finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			historyManager.onKeyBackMethod(map_runnable, realTimeMap_runnable);
			if (mHandler != null && updateRunnable != null) {
				mHandler.removeCallbacks(updateRunnable);
				mHandler = null;
			}

			finish();

		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Both callbacks ignore the error code they are given.
	 */
	class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetPermissionState(int iError) {
			
		}
		@Override
		public void onGetNetworkState(int iError) {
			
		}
	}

	// 绘制多点覆盖物
	// 百度的容器Overlay(覆盖物)的Item
	class RealOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * Live-track marker overlay; carCoodinateChanage keeps at most one item in it by calling
		 * removeAll before each add.
		 */
		public RealOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		public void addItem(OverlayItem item) {
			// boundCenter anchors the marker's centre on the point.
			boundCenter(item);
			super.addItem(item);
		}

	}
	
	/**
	 * Single-position overlay that keeps its own list of added items; size and onTap work from
	 * that list.
	 */
	class QueryOverlay extends ItemizedOverlay<OverlayItem> {

		private List<OverlayItem> GeoList = new ArrayList<OverlayItem>();

		public QueryOverlay(Drawable marker, Context context, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		public int size() {
			return GeoList.size();
		}

		/**
		 * Any tapped item opens the popup for the most recently added item.
		 */
		@Override
		protected boolean onTap(int index) {
			if (index < GeoList.size()){
				if(GeoList.size() != 0){
					if(mPopup != null)
						mPopup.show(GeoList.get(GeoList.size()-1));
				}
			}
			return true;
		}

		@Override
		public void addItem(OverlayItem item) {
			boundCenter(item);
			GeoList.add(item);
			super.addItem(item);
		}

		/**
		 * A tap on the map away from an item hides the popup; returning false leaves the event for
		 * other overlays.
		 */
		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			if (mPopup != null) {
				mPopup.hidePop();
			}

			super.onTap(geoPoint, mapView);
			return false;
		}
	}
	
	// 自定义Overlay(覆盖物)的Item
	class HistoryOverlay extends ItemizedOverlay<OverlayItem> {

		Context mContext;
		MapView mView;
		/**
		 * Own item list returned by getAllItem, so showHistoryTrack can find the playback marker
		 * as its last entry.
		 */
		private ArrayList<OverlayItem> GeoList = new ArrayList<OverlayItem>();
		TextView tvMsg;
		TextView tvTitle;
		LinearLayout mPopView;
		boolean flag = false;
		OverlayItem mItem = null;
		int height = 0;
		/**
		 * Screen pixel position of the last updated item; null until updateItem first runs, and
		 * read by isOut.
		 */
		private Point p;

		public HistoryOverlay(Drawable marker, Context context,MapView mapView) {
			super(marker, mapView);
			mContext = context;
			mView = mapView;
		}

		// 管理所有的Overlay(覆盖物) 中的Item
		@Override
		public ArrayList<OverlayItem> getAllItem() {
			// Returns the live list, not a copy.
			return GeoList;
		}

		
		@Override
		public void addItem(OverlayItem item) {
			boundCenter(item);
			GeoList.add(item);
			super.addItem(item);
		}


		
		/**
		 * Records the item's pixel position through the map projection before updating it, so
		 * isOut can judge it afterwards.
		 */
		@Override
		public boolean updateItem(OverlayItem item) {
			boundCenter(item);
			Projection proj = mView.getProjection();
			p = new Point();
			proj.toPixels(item.getPoint(), p);
			return super.updateItem(item);
		}
		
		// 标注点是否超出屏幕中间五分之三的区域
		public boolean isOut(){
			// Compares with the whole display size, not the map view size. With a 1080-pixel
			// width, x from 216 to 864 counts as inside; x = 900 returns true.
			boolean flag =false;
			int sWidth;
			int sHeight;
			Display display = LocationTrackBMActivity.this.getWindowManager().getDefaultDisplay();
			
			sWidth = display.getWidth();
			sHeight = display.getHeight();
			
			if (p == null){
				flag = false;
			}else{
				if(sWidth*4/5 < p.x || sWidth/5 > p.x ){
					flag = true;
				}
				if (sHeight*4/5 < p.y || sHeight/5 > p.y){
					flag = true;
				}
			}
			return flag;
		}
	}
	
	/**
	 * Driving-event markers from showBadBehavior; each item carries its own coloured marker.
	 */
	class BadDrvingOverlay extends ItemizedOverlay<OverlayItem> {
		public BadDrvingOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}
	}

	/**
	 * Popup that draws the title and snippet of an OverlayItem above its point by rendering a
	 * layout into a bitmap.
	 */
	class MyPopOverlay extends PopupOverlay {

		/**
		 * Intrinsic height of the map_mark_stop marker, read once in initPopview.
		 */
		int height;
		Bitmap mBitmap;
		TextView tvMsg;
		TextView tvTitle;
		LinearLayout mPopView;
		Drawable mMarker;
		Context mContext;

		public MyPopOverlay(MapView mapView, Context context, PopupClickListener click) {
			
			super(mapView, click);
			mContext = context;
			initPopview(context);
		}
		
		@Override
		public void showPopup(Bitmap popBitmap, GeoPoint position, int yOffset) {
			super.showPopup(popBitmap, position, yOffset);
		}

		@Override
		public void hidePop() {
			super.hidePop();
		}

		/**
		 * Fills the text views, then measures and lays out the view at its natural size, because
		 * it is never attached to a window. It then takes the drawing cache as the popup bitmap.
		 */
		public void show(OverlayItem item) {
			tvTitle.setText(item.getTitle());
			tvMsg.setText(item.getSnippet());

			mPopView.setDrawingCacheEnabled(true);
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mPopView.measure(widthSpec, heightSpec);
			mPopView.layout(0, 0, mPopView.getMeasuredWidth(),
					mPopView.getMeasuredHeight());
			mPopView.buildDrawingCache();
			mBitmap = mPopView.getDrawingCache();
			Drawable dPop = new BitmapDrawable(mBitmap);
			dPop.setBounds(-mBitmap.getWidth() / 2, -mBitmap.getHeight()
					- height, mBitmap.getWidth() / 2, -height);
			// Shown 30 dp above the item's point, converted to pixels for this screen.
			this.showPopup(mBitmap,item.getPoint(),DensityUtil.dp2px(mContext, 30));
		}

		/**
		 * The layout is inflated once per popup instance and reused by every show call.
		 */
		private void initPopview(Context context) {
			mPopView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.history_detail_pop, null);
			tvTitle = (TextView) (mPopView.findViewById(R.id.tvTitle));
			tvMsg = (TextView) mPopView.findViewById(R.id.tvMsg);
			Drawable myMarker = LocationTrackBMActivity.this.getResources().getDrawable(R.drawable.map_mark_stop);
			height = myMarker.getIntrinsicHeight();
		}
	}

	/**
	 * Draws the history route as a green, fully opaque polyline 2 dp wide and refreshes the map.
	 */
	private void drawLine(GeoPoint[] point) {
		Geometry lineGeometry = new Geometry();
		lineGeometry.setPolyLine(point);
		Symbol lineSymbol = new Symbol();
		Symbol.Color color = lineSymbol.new Color();

		color.red = 0;
		color.green = 255;
		color.blue = 0;
		color.alpha = 255;

		lineSymbol.setLineSymbol(color, DensityUtil.dp2px(this, 2));// 设置颜色
		// 生成Graphic对象
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		// 添加线对象到图层
		graphicsOverlay.setData(lineGraphic);
		// 刷新地图以生效
		mMapView.refresh();
	}
	
	/**
	 * Same as drawLine but in red, used for the segment between the last two live-track fixes.
	 */
	private void drawRealLine(GeoPoint[] point) {
		Geometry lineGeometry = new Geometry();
		lineGeometry.setPolyLine(point);
		Symbol lineSymbol = new Symbol();
		Symbol.Color color = lineSymbol.new Color();

		color.red = 255;
		color.green = 0;
		color.blue = 0;
		color.alpha = 255;

		lineSymbol.setLineSymbol(color, DensityUtil.dp2px(this, 2));// 设置颜色
		// 生成Graphic对象
		
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol);
		// 添加线对象到图层
		graphicsOverlay.setData(lineGraphic);
		// 刷新地图以生效
		mMapView.refresh();
	}
	
}
