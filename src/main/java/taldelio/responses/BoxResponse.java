/*
 * Reply body with an errors string, a Box and a Delivery.
 */
package taldelio.responses;

import taldelio.model.Box;
import taldelio.model.Delivery;

public class BoxResponse {

	public String errors;
	public Box box;
	public Delivery delivery;

}
