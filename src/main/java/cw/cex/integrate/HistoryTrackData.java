/*
 * A serializable point of a history track. A list of them travels in an Intent extra to
 * HistoryDataActivity, which reads time, speed, direction and elevation to fill its rows. Latitude
 * and longitude have setters only.
 */
package cw.cex.integrate;

import java.io.Serializable;

public class HistoryTrackData implements Serializable {
	/**
	 * Kept fixed so that the list passed through the Intent deserializes against this class.
	 */
	private static final long serialVersionUID = 1L;
	private String trackTime;
	private double trackLatitude;
	private double trackLongitude;
	private float trackSpeed;
	private float trackDirection;
	private float trackElevation;

	public String getTrackTime() {
		return trackTime;
	}

	public void setTrackTime(String trackTime) {
		this.trackTime = trackTime;
	}

	public void setTrackLatitude(double trackLatitude) {
		this.trackLatitude = trackLatitude;
	}

	public void setTrackLongitude(double trackLongitude) {
		this.trackLongitude = trackLongitude;
	}

	public float getTrackSpeed() {
		return trackSpeed;
	}

	public void setTrackSpeed(float trackSpeed) {
		this.trackSpeed = trackSpeed;
	}

	public float getTrackDirection() {
		return trackDirection;
	}

	public void setTrackDirection(float trackDirection) {
		this.trackDirection = trackDirection;
	}

	public float getTrackElevation() {
		return trackElevation;
	}

	public void setTrackElevation(float trackElevation) {
		this.trackElevation = trackElevation;
	}
}
