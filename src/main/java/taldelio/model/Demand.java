/*
 * Plain data holder for one demanded product, with name, quantity, price and unit fields and no
 * behavior.
 */
package taldelio.model;

public class Demand {

	public String name;
	public Float quantity;
	public String sku;
	public String variant_id;
	public float offer_price;
	public float full_quantity;
	public float offer_value;
	public String unit;
	public Boolean unit_can_calculation;

	public Boolean has_multiple_stations;

}
