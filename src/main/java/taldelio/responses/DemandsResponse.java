/*
 * Reply body with an errors string and an array of demands.
 */
package taldelio.responses;

import taldelio.model.Demand;

public class DemandsResponse {

	public String errors;
	public Demand[] demands;

}
