/*
 * Reply body with an errors string and an array of packing lines.
 */
package taldelio.responses;

import taldelio.model.PackingLine;

public class PackingLinesResponse {

	public String errors;
	public PackingLine[] packing_lines;

}
