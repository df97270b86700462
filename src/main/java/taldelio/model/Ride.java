package taldelio.model;

public class Ride extends ApiModel {

	public String name;
	public String delivery_date;
	public Delivery[] deliveries;
	public Demand[] demands;

	/**
	 * Returns the first delivery whose order still has an item to pack at the current station, or
	 * null if none is left.
	 */
	public Delivery getDeliveryToPack()
	{
		for(Delivery delivery : deliveries) {
			if(delivery.order.itemToPack() != null) {
				return delivery;
			}
		}
		return null;
	}

}
