/*
 * A station of a line; PackingStationsView saves is_first as "1" or "0".
 */
package taldelio.model;

public class PackingStation extends ApiModel {

	public String name;
	public boolean is_first;
	public boolean is_control;

}
