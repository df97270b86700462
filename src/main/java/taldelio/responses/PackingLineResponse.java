/*
 * Reply body with an errors string and a single PackingLine.
 */
package taldelio.responses;

import taldelio.model.PackingLine;

public class PackingLineResponse {

	public String errors;
	public PackingLine packing_line;

}
