/*
 * A view of one car's last saved coordinate, read anew at each call.
 */
package cw.cex.integrate;

public interface ICarCoordinate {
	/** The car's last coordinate the server answered, or null before any. */
	CarCoordinate getCarCoordinate();
}
