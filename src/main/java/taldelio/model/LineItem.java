/*
 * Packing-line item data from the API, plus a lookup of the station further down the current
 * packing line that will handle this item next. laterPackingStation reads the current station and
 * line from the Core singleton, so both must be set before it is called.
 */
package taldelio.model;

import taldelio.Core;

public class LineItem extends ApiModel {
	
	public String name;
	public float quantity;
	public float full_quantity;
	public float ordered_quantity;
	public float ordered_full_quantity;
	public String unit;
	public Boolean unit_can_calculation;
	public String packed_at = "";
	public String last_packing_station_id = "";
	public String[] packing_station_ids;
	public float packing_warn_offset_quantity;
	public float packing_limit_offset_quantity;
	public String sku;
	public float total;
	public float ordered_price;
	public int packing_position;
	public String variant_id;
	public LineItem parent;
	public LineItem packed_for;
	public Boolean is_balancing;
	public Notice[] notices;
	

	/**
	 * Example: item ids [A, B, C], current station B, line [A, B, C]. A is skipped, B sets the
	 * flag, and C is then searched on the line after B and returned. It returns null when the ids
	 * are empty or nothing matches.
	 */
	public PackingStation laterPackingStation()
	{
		if(packing_station_ids.length > 0) {
			boolean is_behind_current_station_at_item = false;
			for(int i = 0; i < packing_station_ids.length; i++) {
				if(!packing_station_ids[i].equalsIgnoreCase(Core.getInstance().current_packing_station.id)) {
					if(is_behind_current_station_at_item) {
						boolean is_behind_current_station = false;
						for(PackingStation packing_station: Core.getInstance().current_packing_line.packing_stations) {
							if(is_behind_current_station) {
								// find station
								if(packing_station_ids[i].equalsIgnoreCase(packing_station.id)) {
									return packing_station;
								}
							}
							if(packing_station.id.equalsIgnoreCase(Core.getInstance().current_packing_station.id)) {
								is_behind_current_station = true;
							}
						}
					}
				}
				// This runs after the check above, so the current station's own entry never
				// matches; only ids listed after it in the item's array are considered.
				if(packing_station_ids[i].equalsIgnoreCase(Core.getInstance().current_packing_station.id)) {
					is_behind_current_station_at_item = true;
				}
			}
		}
		
		return null;
	}
}
