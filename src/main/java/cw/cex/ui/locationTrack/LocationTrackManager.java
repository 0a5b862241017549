/*
 * Drives a map screen's track features through ILocationTrackInterface. It owns the time-range
 * popup and its pickers, and it sends history and coordinate requests with a 15 s time-out shown
 * by a waiting popup. For the real-time track it polls the coordinate every 10 s. Mode changes go
 * through confirm dialogs that the screen shows by id; their OK actions end one mode before
 * starting another. setIHistoryTrackInterface, init_pop, initViewaandButton, initBtnHome and
 * initDetailPopu must run before the handlers, since those use the fields they set.
 */
package cw.cex.ui.locationTrack;

import static cw.cex.ui.locationTrack.LocationTrackBMActivity.DATEPICKER_END;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.FIRST_COLUMN;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.FIVTH_COLUMN;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.NOTICE_CHANGETOCAR;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.NOTICE_CHANGETOHISTORY;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.NOTICE_CHANGETOREATIME;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.NOTICE_CHANGGETOCARCOORDINATE;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.NOTICE_TIMEMUSTBEFORE;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.SECOND_COLUMN;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.SEVENTH_COLUMN;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.SIXTH_COLUMN;
import static cw.cex.ui.locationTrack.LocationTrackBMActivity.TIMEPICKER_END;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.pelberix.cex.module.R;

import cw.cex.data.NotifyManager;
import cw.cex.integrate.CEXContext;
import cw.cex.integrate.CarCoordinate;
import cw.cex.integrate.ConnectionDirector;
import cw.cex.integrate.HistoryTrackData;
import cw.cex.integrate.ICarCoordinateResponse;
import cw.cex.integrate.IHistoryTrackResponse;
import cw.cex.integrate.IPreference;
import cw.cex.integrate.KeyValuePair;
import cw.cex.integrate.MileageFuelForDayData;
import cw.cex.ui.util.WaitingPop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The map screen's popups, dialogs and requests: the history query, the car's position and the
 * real-time track.
 */
public class LocationTrackManager {
	/**
	 * How long a request is waited for; ConnectionDirector posts nothing on failure, so this
	 * time-out is the only failure path once a request is sent.
	 */
	private static final long TIME_OUT = 15000;
	/**
	 * Ten seconds between coordinate polls; each poll reposts itself right after sending, not
	 * after the answer.
	 */
	static final long REALTIME_INTERVAL = 10000;
	/** The hours of each item of array track_choose_times. */
	private static final int[] SPAN_HOURS = { 1, 3, 6, 12, 24 };
	/** The names of the bad-driving kinds, DboFlag 1 to 6. */
	private static final int[] BAD_DRIVING = { R.string.slowdDown, R.string.speedUp,
			R.string.quickTurn, R.string.engineighrotation, R.string.mismatch, R.string.overSpeed };
	/**
	 * Count text views in DboFlag order, matched by index with BAD_DRIVING_TEXT and BAD_DRIVING,
	 * so all three arrays must keep the same order.
	 */
	private static final int[] BAD_DRIVING_COUNT = { R.id.historytrack_detail_content_jijiansu_id,
			R.id.historytrack_detail_content_jijiasu_id, R.id.historytrack_detail_content_jibiandaos_id,
			R.id.historytrack_detail_content_gaozhuansu_id, R.id.historytrack_detail_content_pipeishu_id,
			R.id.historytrack_detail_content_chaosu_id };
	private static final int[] BAD_DRIVING_TEXT = { R.string.historytrack_detail_content_jijiansu,
			R.string.historytrack_detail_content_jijiasu, R.string.historytrack_detail_content_jibiandaos,
			R.string.historytrack_detail_content_gaozhuansu, R.string.historytrack_detail_content_pipeishu,
			R.string.historytrack_detail_content_chaosu };
	/**
	 * Preference keys of the last saved position, stored as decimal text of integer microdegrees.
	 */
	private static final String KEY_LAST_LATITUDE = "last_latitude_e6";
	private static final String KEY_LAST_LONGITUDE = "last_longitude_e6";

	/**
	 * Set by setIHistoryTrackInterface; the pickers, the poll and the mode dialogs call it.
	 */
	private ILocationTrackInterface iTrack;
	private PopupWindow timePop;
	private PopupWindow detailPop;
	/**
	 * The waiting popup of the latest request; startWaiting replaces it, and stopRealtime hands it
	 * to cancelReatime_track.
	 */
	private WaitingPop waitingPop;
	/**
	 * The view that detailPop is centered over, set by initBtnHome.
	 */
	private View anchor;
	/**
	 * Set by initViewaandButton and handed to the screen with every history result or cancel.
	 */
	private Button btnData;
	private TextView tvStartDate, tvStartTime, tvEndDate, tvEndTime;
	/**
	 * The query range: setSpan and the pickers edit these in place, and showTimes copies them into
	 * the popup's text views.
	 */
	private final Calendar start = Calendar.getInstance();
	private final Calendar end = Calendar.getInstance();
	/** The time-out of the request waited for; null when none is. */
	private Runnable timeoutRunnable;
	/**
	 * A main-looper handler owned here, so removing pollRunnable never touches the screen's own
	 * handler.
	 */
	private final Handler pollHandler = new Handler(Looper.getMainLooper());
	private Runnable pollRunnable;
	/**
	 * True while the real-time track polls; the answer callback checks it, so answers that arrive
	 * while stopped are dropped.
	 */
	private boolean isRealtime;
	/**
	 * Counts the accepted real-time coordinates and goes to the screen as pointCount; it restarts
	 * at 0 with each start.
	 */
	private int realtimeCount;
	/**
	 * Time text of the newest accepted coordinate; an answer that is not later is skipped, so a
	 * repeated position draws nothing.
	 */
	private String lastRealtimeTime;

	public void setIHistoryTrackInterface(ILocationTrackInterface iTrack) {
		this.iTrack = iTrack;
	}

	/** The time popup: start and end date and time, a span, query and cancel. */
	public void init_pop(Activity activity, View.OnClickListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.track_time_choose, null);
		timePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		tvStartDate = (TextView) view.findViewById(R.id.i_date);
		tvStartTime = (TextView) view.findViewById(R.id.i_time);
		tvEndDate = (TextView) view.findViewById(R.id.e_date);
		tvEndTime = (TextView) view.findViewById(R.id.e_time);
		// The date and time fields and both buttons all go to the screen's listener, which must
		// tell them apart by view id.
		for (int id : new int[] { R.id.i_date, R.id.i_time, R.id.e_date, R.id.e_time, R.id.btnQuery,
				R.id.btnCancel }) {
			view.findViewById(id).setOnClickListener(listener);
		}
		Spinner spinner = (Spinner) view.findViewById(R.id.timeChoose);
		// iTrack must already be set, or this line throws a NullPointerException.
		spinner.setAdapter(iTrack.getTimeAdapter());
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// position indexes SPAN_HOURS; for example, the third item sets the start 6 hours
				// before now.
				setSpan(SPAN_HOURS[position]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Fills start and end at once, so the text views hold a range as soon as the popup is
		// built.
		setSpan(SPAN_HOURS[0]);
	}

	/** From the given hours ago to now. */
	private void setSpan(int hours) {
		// The end's seconds are zeroed and the span subtracted, so 14:37:52 with 3 hours gives
		// 11:37 to 14:37.
		end.setTimeInMillis(System.currentTimeMillis());
		end.set(Calendar.SECOND, 0);
		start.setTimeInMillis(end.getTimeInMillis() - hours * 3600000L);
		showTimes();
	}

	private void showTimes() {
		// Shown in the device zone, the zone that queryHistory converts from when it sends UTC.
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
		tvStartDate.setText(date.format(start.getTime()));
		tvStartTime.setText(time.format(start.getTime()));
		tvEndDate.setText(date.format(end.getTime()));
		tvEndTime.setText(time.format(end.getTime()));
	}

	/** The start date picker; its set goes on to the end date picker. */
	public Dialog dataPickerStart(Activity activity) {
		return datePicker(activity, start, DATEPICKER_END);
	}

	public Dialog datePickerEnd(Activity activity) {
		return datePicker(activity, end, 0);
	}

	/** The start time picker; its set goes on to the end time picker. */
	public Dialog timePickerStart(Activity activity) {
		return timePicker(activity, start, TIMEPICKER_END);
	}

	public Dialog timePickerEnd(Activity activity) {
		return timePicker(activity, end, 0);
	}

	private Dialog datePicker(Activity activity, final Calendar day, final int next) {
		return new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Only the date changes; the hour and minute set before stay.
				day.set(year, month, dayOfMonth);
				showTimes();
				// next 0 means no follow-on dialog; the end pickers pass 0, so the chain stops
				// there.
				if (next != 0) {
					iTrack.dialogShow(next);
				}
			}
		}, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
	}

	private Dialog timePicker(Activity activity, final Calendar time, final int next) {
		return new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				time.set(Calendar.HOUR_OF_DAY, hourOfDay);
				time.set(Calendar.MINUTE, minute);
				// Seconds are zeroed, so a picked range runs from a whole minute to a whole
				// minute.
				time.set(Calendar.SECOND, 0);
				showTimes();
				if (next != 0) {
					iTrack.dialogShow(next);
				}
			}
		}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
	}

	public void btnPop_timeCancle() {
		timePop.dismiss();
	}

	/** Opens the time popup; a shown track pauses, a real-time track asks first. */
	public void btnChoose(Activity activity, ToggleButton togBtnPlay, ILocationTrackInterface iface,
			boolean isHistoryTrackShow) {
		// While polling, the time popup opens only through the confirm dialog, whose OK stops the
		// real-time track first.
		if (isRealtime) {
			iface.dialogShow(NOTICE_CHANGETOHISTORY);
			return;
		}
		if (isHistoryTrackShow && togBtnPlay != null) {
			togBtnPlay.setChecked(true);
		}
		timePop.showAsDropDown(activity.findViewById(R.id.btnChoose));
	}

	/** Asks the server for the car's records between start and end and shows them. */
	public void queryHistory(final Activity activity, Handler handler,
			final ILocationTrackInterface iface, boolean isHistoryTrackShow,
			ArrayList<HistoryTrackData> historyTrackDatas) {
		// An empty or reversed range is refused before anything is dismissed; equal times count as
		// empty.
		if (!start.before(end)) {
			iface.dialogShow(NOTICE_TIMEMUSTBEFORE);
			return;
		}
		timePop.dismiss();
		if (isHistoryTrackShow) {
			// A shown track is handed to cancle_HistoryTrack before the new query starts.
			iface.cancle_HistoryTrack(detailPop, btnData);
		}
		// On time-out the screen gets the same call as on success, with isTimeOut true, empty
		// lists and all sums and counts zero.
		final Runnable timeout = startWaiting(activity, handler, new Runnable() {
			public void run() {
				iface.historyTrackFinish(new ArrayList<MileageFuelForDayData>(),
						new ArrayList<MileageFuelForDayData>(), new float[5], new int[6], true, btnData);
				showNotice(activity, R.string.historytrack_request_overtime);
			}
		});
		// The range goes out as UTC yyMMddHHmmss; for example, local 16:30 at UTC+8 is sent with a
		// clock part of 083000.
		SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		boolean sent = CEXContext.getConnectionDirector().requestHistoryTrack(
				new IHistoryTrackResponse() {
					public void OnHistoryTrackResponse(ArrayList<MileageFuelForDayData> records) {
						// An answer after the time-out, or after a newer request, is dropped here.
						if (!finishWaiting(timeout)) {
							return;
						}
						// Only the records with a position make the route.
						ArrayList<MileageFuelForDayData> located = new ArrayList<MileageFuelForDayData>();
						for (MileageFuelForDayData record : records) {
							// A record with either coordinate exactly 0 counts as unlocated; the
							// sums and counts still use every record.
							if (record.getLatitude() != 0 && record.getLongitude() != 0) {
								located.add(record);
							}
						}
						iface.historyTrackFinish(located, records, sums(records), counts(records),
								false, btnData);
					}
				}, utc.format(start.getTime()), utc.format(end.getTime()));
		// Nothing was sent, so the waiting popup is closed and the posted time-out disarmed; that
		// time-out still fires later, finds it is no longer current and does nothing.
		if (!sent) {
			finishWaiting(timeout);
			showNotice(activity, R.string.connect_error);
		}
	}

	/** Asks for the car's position; from a shown track or a real-time track, asks first. */
	public void btnGetLocation(Activity activity, ILocationTrackInterface iface, Handler handler,
			boolean isHistoryTrackShow, TableRow tableRowControl) {
		// A shown track is checked before the real-time track; each blocked case shows its confirm
		// dialog instead.
		if (isHistoryTrackShow) {
			iface.dialogShow(NOTICE_CHANGGETOCARCOORDINATE);
		} else if (isRealtime) {
			iface.dialogShow(NOTICE_CHANGETOCAR);
		} else {
			getLocation(activity, iface, handler);
		}
	}

	private void getLocation(final Activity activity, final ILocationTrackInterface iface,
			Handler handler) {
		// On time-out only a notice shows, and the map is left as it was.
		final Runnable timeout = startWaiting(activity, handler, new Runnable() {
			public void run() {
				showNotice(activity, R.string.net_overtime);
			}
		});
		boolean sent = CEXContext.getConnectionDirector().requestCarCoordinate(
				new ICarCoordinateResponse() {
					public void OnCarCoordinateResponse(CarCoordinate coordinate) {
						if (!finishWaiting(timeout)) {
							return;
						}
						// null means the server sent no line.
						if (coordinate == null) {
							showNotice(activity, R.string.no_points);
						} else {
							// pointCount 0 and isRealTimeTrack false mark a one-off position.
							iface.carCoodinateChanage(coordinate, content(activity, coordinate), 0,
									false, ConnectionDirector.toLocalTime(coordinate.getTime()));
						}
					}
				});
		if (!sent) {
			finishWaiting(timeout);
			showNotice(activity, R.string.connect_error);
		}
	}

	/** Switches the real-time track off, or on; from a shown track, asks first. */
	public void btnrealtimetrack(Activity activity, ImageView icon, ProgressBar progressBar,
			boolean isHistoryTrackShow) {
		// The same button stops polling without asking, but starting from a shown track needs the
		// confirm dialog.
		if (isRealtime) {
			stopRealtime();
		} else if (isHistoryTrackShow) {
			iTrack.dialogShow(NOTICE_CHANGETOREATIME);
		} else {
			startRealtime(activity, icon, progressBar);
		}
	}

	/** Polls the car's coordinate; each newer one goes to the map with the count of points. */
	private void startRealtime(final Activity activity, ImageView icon, ProgressBar progressBar) {
		isRealtime = true;
		realtimeCount = 0;
		// An empty last time lets the first answer with a non-empty time through, since such text
		// compares after the empty string.
		lastRealtimeTime = "";
		icon.setImageResource(R.drawable.switch_on);
		progressBar.setVisibility(View.VISIBLE);
		// The runnable reposts itself every REALTIME_INTERVAL after a send, whether or not the
		// last answer came, so requests may overlap.
		pollRunnable = new Runnable() {
			public void run() {
				boolean sent = CEXContext.getConnectionDirector().requestCarCoordinate(
						new ICarCoordinateResponse() {
							public void OnCarCoordinateResponse(CarCoordinate coordinate) {
								// Dropped when polling stopped meanwhile, when the server had no
								// position, or when the time is not newer than the last accepted
								// one.
								if (!isRealtime || coordinate == null
										|| coordinate.getTime().compareTo(lastRealtimeTime) <= 0) {
									return;
								}
								lastRealtimeTime = coordinate.getTime();
								realtimeCount++;
								iTrack.carCoodinateChanage(coordinate, content(activity, coordinate),
										realtimeCount, true,
										ConnectionDirector.toLocalTime(coordinate.getTime()));
							}
						});
				// A failed send ends the real-time track at once instead of retrying.
				if (!sent) {
					showNotice(activity, R.string.connect_error);
					stopRealtime();
					return;
				}
				pollHandler.postDelayed(this, REALTIME_INTERVAL);
			}
		};
		// The first poll runs right away; later ones follow every REALTIME_INTERVAL.
		pollHandler.post(pollRunnable);
	}

	private void stopRealtime() {
		isRealtime = false;
		// Removes only the pending repost; a request already sent may still answer, and the
		// isRealtime check drops it.
		pollHandler.removeCallbacks(pollRunnable);
		iTrack.cancelReatime_track(waitingPop);
	}

	public Dialog noticeTimeMustBefore(Activity activity) {
		return notice(activity, R.string.timemustbefore, null);
	}

	/** From a shown track to the car's position. */
	public Dialog notice_trackToCarCoodinate(final Activity activity,
			final ILocationTrackInterface iface) {
		return notice(activity, R.string.changetocarcoordinate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The track ends first; the position is then asked for, with the screen's own
				// handler carrying the time-out.
				iface.cancle_HistoryTrack(detailPop, btnData);
				getLocation(activity, iface, iface.gethandle());
			}
		});
	}

	/** From the real-time track to the car's position. */
	public Dialog realTimeToCarCoodinate(final Activity activity,
			final ILocationTrackInterface iface, final Handler handler) {
		return notice(activity, R.string.changetocarcoordinate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Polling stops before the one-off request, so the poll's late answers cannot
				// reach the map.
				stopRealtime();
				getLocation(activity, iface, handler);
			}
		});
	}

	/** From the real-time track to the time popup. */
	public Dialog changeToHistoryTrack(final Activity activity, ILocationTrackInterface iface) {
		return notice(activity, R.string.changeToHistory, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				stopRealtime();
				// Opens the popup directly, skipping btnChoose's checks, since polling has just
				// stopped.
				timePop.showAsDropDown(activity.findViewById(R.id.btnChoose));
			}
		});
	}

	/** From a shown track to the real-time track. */
	public Dialog changeToRealtime(final Activity activity, final ProgressBar progressBar,
			final ImageView icon) {
		return notice(activity, R.string.changeToRealTime, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				iTrack.cancle_HistoryTrack(detailPop, btnData);
				startRealtime(activity, icon, progressBar);
			}
		});
	}

	/** A notice; with an OK action it also has cancel, which does nothing. */
	private Dialog notice(Activity activity, int message, DialogInterface.OnClickListener ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.notice)
				.setMessage(message).setPositiveButton(R.string.ok, ok);
		if (ok != null) {
			builder.setNegativeButton(R.string.cancel, null);
		}
		return builder.create();
	}

	/** Pauses the playback and lists the track's points; its result comes back to the screen. */
	public void btnDataListener(Activity activity, ILocationTrackInterface iface,
			ToggleButton togBtnPlay, int requestCode, ArrayList<HistoryTrackData> historyTrackDatas) {
		if (togBtnPlay != null) {
			togBtnPlay.setChecked(true);
		}
		Intent intent = new Intent(activity, HistoryDataActivity.class);
		// The list goes as a Serializable extra, so HistoryTrackData must stay serializable and
		// the list must be an ArrayList.
		intent.putExtra(HistoryDataActivity.EXTRA_DATA, historyTrackDatas);
		// The result reaches the screen's onActivityResult with requestCode, as RESULT_PLAY_BM or
		// RESULT_BACK_BM.
		activity.startActivityForResult(intent, requestCode);
	}

	public void initViewaandButton(Activity activity, View.OnClickListener listener) {
		for (int id : new int[] { R.id.btnGetPosition, R.id.btnRealtime_track, R.id.btnChoose,
				R.id.btnData, R.id.btnStop, R.id.btnRew, R.id.btnFf }) {
			activity.findViewById(id).setOnClickListener(listener);
		}
		// Must run before any query or mode change, since those pass btnData to the screen.
		btnData = (Button) activity.findViewById(R.id.btnData);
	}

	/** The screen has no home button; the popups show over the given layout. */
	public void initBtnHome(Activity activity, int layoutId) {
		activity.findViewById(R.id.btnHome).setVisibility(View.INVISIBLE);
		// Must run before showMoreInfo, which centers detailPop over this view.
		anchor = activity.findViewById(layoutId);
	}

	/** The summary popup shown after a playback. */
	public void initDetailPopu(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.map_particular_content, null);
		detailPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				detailPop.dismiss();
			}
		});
	}

	/** The track's sums, its count of each bad-driving kind and the list of those records. */
	public void showMoreInfo(List<MileageFuelForDayData> list, Activity activity) {
		View view = detailPop.getContentView();
		float[] sum = sums(list);
		// Recomputed from the list given; sum indexes follow sums, and count indexes follow
		// DboFlag minus one.
		int[] count = counts(list);
		((TextView) view.findViewById(R.id.historytrack_detail_content_totalMeal_id)).setText(
				activity.getString(R.string.historytrack_detail_content_mailage, sum[0]));
		((TextView) view.findViewById(R.id.historytrack_detail_content_fuel_id)).setText(
				activity.getString(R.string.historytrack_detail_content_fuel, sum[1]));
		((TextView) view.findViewById(R.id.historytrack_detail_content_drivtime_id)).setText(
				activity.getString(R.string.historytrack_detail_content_drivtime, sum[2]));
		((TextView) view.findViewById(R.id.historytrack_detail_avgSpeed)).setText(
				activity.getString(R.string.avg_Speed, sum[3]));
		((TextView) view.findViewById(R.id.historytrack_detail_content_age_fuel_id)).setText(
				activity.getString(R.string.historytrack_detail_content_age_fuel, sum[4]));
		// count has 6 entries, matching both resource arrays.
		for (int i = 0; i < count.length; i++) {
			((TextView) view.findViewById(BAD_DRIVING_COUNT[i])).setText(
					activity.getString(BAD_DRIVING_TEXT[i], count[i]));
		}
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (MileageFuelForDayData record : list) {
			// Only bad-driving records become rows; flag 1 shows BAD_DRIVING[0] and flag 6 shows
			// BAD_DRIVING[5].
			if (record.getDboFlag() >= 1 && record.getDboFlag() <= 6) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put(FIRST_COLUMN, record.getTime());
				row.put(SECOND_COLUMN, activity.getString(BAD_DRIVING[record.getDboFlag() - 1]));
				row.put(FIVTH_COLUMN, activity.getString(R.string.speed, record.getSpeed()));
				row.put(SIXTH_COLUMN, activity.getString(R.string.direction, record.getDirection()));
				row.put(SEVENTH_COLUMN, activity.getString(R.string.elevation, record.getAltitude()));
				rows.add(row);
			}
		}
		((ListView) view.findViewById(R.id.mileagefuel_listViews)).setAdapter(iTrack
				.getSimpleAdapter(rows));
		detailPop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * Total mileage (km), fuel (L), driving time (h, first to last record), average speed (km/h)
	 * and average fuel (L/100 km); an average without its divisor is 0.
	 */
	private static float[] sums(List<MileageFuelForDayData> list) {
		float[] sum = new float[5];
		for (MileageFuelForDayData record : list) {
			sum[0] += record.getMileage();
			sum[1] += record.getFuel();
		}
		// Driving time needs two records and is the gap between the first and last times, so the
		// list must be in time order; for example, 08:00:00 to 10:30:00 gives 2.5 h.
		if (list.size() > 1) {
			SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
				sum[2] = (local.parse(list.get(list.size() - 1).getTime()).getTime() - local.parse(
						list.get(0).getTime()).getTime()) / 3600000f;
			} catch (ParseException e) {
				// A time that does not parse, such as raw text that toLocalTime kept, gives 0
				// hours and therefore 0 average speed.
				sum[2] = 0;
			}
		}
		// For example, 120 km over 2.5 h gives 48 km/h.
		sum[3] = sum[2] > 0 ? sum[0] / sum[2] : 0;
		// For example, 9 L over 120 km gives 900 / 120 = 7.5 L/100 km.
		sum[4] = sum[0] > 0 ? sum[1] * 100 / sum[0] : 0;
		return sum;
	}

	/** The count of records of each bad-driving kind, DboFlag 1 to 6. */
	private static int[] counts(List<MileageFuelForDayData> list) {
		int[] count = new int[6];
		for (MileageFuelForDayData record : list) {
			if (record.getDboFlag() >= 1 && record.getDboFlag() <= 6) {
				// Flag n goes to index n - 1; flags outside 1 to 6 are ignored.
				count[record.getDboFlag() - 1]++;
			}
		}
		return count;
	}

	private String content(Activity activity, CarCoordinate coordinate) {
		// Speed is cut to whole units while orientation keeps its decimals; the strings around
		// them carry the labels.
		return activity.getString(R.string.history_speed) + (int) coordinate.getSpeed()
				+ activity.getString(R.string.history_direction) + coordinate.getOrientation()
				+ activity.getString(R.string.history_limit);
	}

	/** Shows the waiting pop and posts a time-out that runs onTimeOut unless answered first. */
	private Runnable startWaiting(Activity activity, Handler handler, final Runnable onTimeOut) {
		// A new popup for each request, replacing the reference to any earlier one.
		waitingPop = new WaitingPop(activity);
		waitingPop.showProgressBar();
		waitingPop.hiddenBtnCancel();
		waitingPop.showAsDropDown(activity.findViewById(R.id.btnBack));
		Runnable timeout = new Runnable() {
			public void run() {
				// The time-out passes itself, so it acts only while it is still the current
				// request; an answer that came first has already cleared it.
				if (finishWaiting(this)) {
					onTimeOut.run();
				}
			}
		};
		timeoutRunnable = timeout;
		// Posted on the caller's handler and never removed; once timeoutRunnable has moved on, it
		// fires and does nothing.
		handler.postDelayed(timeout, TIME_OUT);
		return timeout;
	}

	/** True when the request of this time-out was still waited for; it no longer is. */
	private boolean finishWaiting(Runnable timeout) {
		// Each request holds its own time-out instance, so of an answer and its time-out at most
		// one gets past this check.
		if (timeoutRunnable != timeout) {
			return false;
		}
		timeoutRunnable = null;
		// The isShowing check covers a popup that was already closed some other way.
		if (waitingPop != null && waitingPop.isShowing()) {
			waitingPop.cancel();
		}
		return true;
	}

	private void showNotice(Activity activity, int message) {
		// Shown as a short toast through the app's NotifyManager.
		CEXContext.getNotifyManager().showNotifyMessage(NotifyManager.TYPE_INFO,
				activity.getString(message), NotifyManager.SHOWTIME_SHORT);
	}

	/** The car's last saved position, WGS84 microdegrees; 0, 0 before any. */
	public int[] getLastSavedLatLong() {
		// Read for the current car, so switching cars gives that car's saved position.
		IPreference preference = CEXContext.getPreference(CEXContext.getCurrentCexNumber());
		String latitude = preference.getPreference(KEY_LAST_LATITUDE).getValue();
		String longitude = preference.getPreference(KEY_LAST_LONGITUDE).getValue();
		// An empty value, meaning never saved, reads as 0; for example, 31.2304 degrees is stored
		// as 31230400.
		return new int[] { "".equals(latitude) ? 0 : Integer.parseInt(latitude),
				"".equals(longitude) ? 0 : Integer.parseInt(longitude) };
	}

	public void setLastSavedLatLong(int latitudeE6, int longitudeE6) {
		IPreference preference = CEXContext.getPreference(CEXContext.getCurrentCexNumber());
		KeyValuePair kvp = new KeyValuePair();
		kvp.setKey(KEY_LAST_LATITUDE);
		kvp.setValue(String.valueOf(latitudeE6));
		preference.setPreference(kvp);
		// One KeyValuePair is reused; setPreference has already written the latitude before the
		// key changes, so both keys are saved.
		kvp.setKey(KEY_LAST_LONGITUDE);
		kvp.setValue(String.valueOf(longitudeE6));
		preference.setPreference(kvp);
	}

	/** No polling while the screen is not shown. */
	public void onPauseMethod() {
		// isRealtime stays true, so onResumeMethod restarts polling.
		pollHandler.removeCallbacks(pollRunnable);
	}

	public void onResumeMethod() {
		if (isRealtime) {
			// After onPauseMethod removed the pending repost, this restarts a single chain at
			// once.
			pollHandler.post(pollRunnable);
		}
	}

	public void onStopMethod() {
		// Only the time popup closes on stop; the others wait for onKeyBackMethod.
		timePop.dismiss();
	}

	public void onDistoryMethod(Runnable mapRunnable, Runnable realTimeMapRunnable) {
		// Destruction does the same cleanup as Back.
		onKeyBackMethod(mapRunnable, realTimeMapRunnable);
	}

	/** Stops polling, drops the screen handler's runnables and every popup. */
	public void onKeyBackMethod(Runnable mapRunnable, Runnable realTimeMapRunnable) {
		// Clearing the flag as well as the callback drops any coordinate answer still on its way.
		isRealtime = false;
		pollHandler.removeCallbacks(pollRunnable);
		// Any pending time-out or answer now finds no match and does nothing.
		timeoutRunnable = null;
		Handler handler = iTrack.gethandle();
		if (handler != null) {
			// Either runnable may be null; removing them from the screen's handler stops the map's
			// own posted work.
			for (Runnable runnable : new Runnable[] { mapRunnable, realTimeMapRunnable }) {
				if (runnable != null) {
					handler.removeCallbacks(runnable);
				}
			}
		}
		// A popup may never have been made, so nulls are skipped.
		for (PopupWindow popup : new PopupWindow[] { timePop, detailPop, waitingPop }) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		}
	}
}
