/*
 * Holds one record of the records answer as ConnectionDirector parses it: position, two speeds,
 * direction, altitude, a DboFlag, and the mileage and fuel since the record before.
 * LocationTrackManager draws the route only from records with a non-zero position. It sums mileage
 * and fuel over all records and counts DboFlag values 1 to 6 as bad-driving kinds.
 */
package cw.cex.integrate;

/** One record the box reported: time is local, for display; mileage (km) and fuel (L) since the record before. */
public class MileageFuelForDayData {
	/**
	 * Local yyyy-MM-dd HH:mm:ss text. LocationTrackManager.sums parses it back for the driving
	 * time, so any other format makes that time 0.
	 */
	private String time;
	private double latitude;
	private double longitude;
	private float speed;
	private float gpsSpeed;
	private float direction;
	private float altitude;
	/**
	 * Values 1 to 6 name a bad-driving kind in LocationTrackManager; any other value counts as
	 * none.
	 */
	private int dboFlag;
	private float mileage;
	private float fuel;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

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

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getGpsSpeed() {
		return gpsSpeed;
	}

	public void setGpsSpeed(float gpsSpeed) {
		this.gpsSpeed = gpsSpeed;
	}

	public float getDirection() {
		return direction;
	}

	public void setDirection(float direction) {
		this.direction = direction;
	}

	public float getAltitude() {
		return altitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public int getDboFlag() {
		return dboFlag;
	}

	public void setDboFlag(int dboFlag) {
		this.dboFlag = dboFlag;
	}

	public float getMileage() {
		return mileage;
	}

	public void setMileage(float mileage) {
		this.mileage = mileage;
	}

	public float getFuel() {
		return fuel;
	}

	public void setFuel(float fuel) {
		this.fuel = fuel;
	}
}
