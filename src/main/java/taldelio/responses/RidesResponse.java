/*
 * Reply body with an errors string and an array of rides.
 */
package taldelio.responses;

import taldelio.model.Ride;

public class RidesResponse {

	public String errors;
	public Ride[] rides;

}
