/*
 * The callback ConnectionDirector calls on the main thread with a coordinate answer.
 */
package cw.cex.integrate;

public interface ICarCoordinateResponse {
	/** The car's newest coordinate, or null when the server has none. */
	void OnCarCoordinateResponse(CarCoordinate coordinate);
}
