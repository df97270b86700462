package taldelio.model;

import taldelio.Core;

public class Order {

	public LineItem[] line_items;
	public float total;
	public float ordered_total;

	/**
	 * Returns the unpacked item with the lowest packing_position that is listed for the current
	 * station and was not handed on from it, or null if there is none.
	 */
	public LineItem itemToPack()
	{
		String station_id = Core.getInstance().current_packing_station.id;
		LineItem item_to_pack = null;
		for(LineItem item : line_items) {
			if(item.packed_at != null || station_id.equalsIgnoreCase(item.last_packing_station_id)) {
				continue;
			}
			for(String packing_station_id : item.packing_station_ids) {
				if(packing_station_id.equalsIgnoreCase(station_id)
						&& (item_to_pack == null || item.packing_position < item_to_pack.packing_position)) {
					item_to_pack = item;
				}
			}
		}
		return item_to_pack;
	}

}
