/*
 * Reply body with an errors string and a single Ride.
 */
package taldelio.responses;

import taldelio.model.Ride;

public class RideResponse {

	public String errors;
	public Ride ride;

}
