/*
 * Holds one position as ConnectionDirector parses it from the server's comma-separated coordinate
 * line; CEXContext keeps the newest one for each car. The time stays raw UTC text, which
 * LocationTrackManager compares as text and converts with toLocalTime only for display.
 */
package cw.cex.integrate;

/** A position the box reported; time is UTC, yyMMddHHmmss. */
public class CarCoordinate {
	private double latitude;
	private double longitude;
	private float altitude;
	private float speed;
	private float orientation;
	private float precision;
	/**
	 * The real-time track orders these with String.compareTo; with fixed-width yyMMddHHmmss text,
	 * that order is time order within one century.
	 */
	private String time;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getOrientation() {
		return orientation;
	}

	public void setOrientation(float orientation) {
		this.orientation = orientation;
	}

	public float getPrecision() {
		return precision;
	}

	public void setPrecision(float precision) {
		this.precision = precision;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
