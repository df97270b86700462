/*
 * Reply body with an errors string and a Delivery.
 */
package taldelio.responses;

import taldelio.model.Delivery;

public class LineItemResponse {

	public String errors;
	public Delivery delivery;

}
