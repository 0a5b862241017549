/*
 * The callback ConnectionDirector calls on the main thread with the parsed records, which may be
 * empty.
 */
package cw.cex.integrate;

import java.util.ArrayList;

public interface IHistoryTrackResponse {
	/** The car's records between the two times, in time order. */
	void OnHistoryTrackResponse(ArrayList<MileageFuelForDayData> records);
}
