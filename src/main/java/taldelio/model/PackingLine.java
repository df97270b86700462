/*
 * A packing line with its inherited id, its name, its stations and its rides.
 */
package taldelio.model;

public class PackingLine extends ApiModel {

	public String name;
	public PackingStation[] packing_stations;
	public Ride[] rides;

}
