/*
 * Tests Order.itemToPack and Ride.getDeliveryToPack at a station with id "2", which is put in Core
 * before each test. Gson builds the orders and rides from relaxed JSON and turns the numeric ids
 * into strings. Each test then marks items as packed or handed on and checks that the choice moves
 * down step by step until null.
 */
package taldelio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import com.google.gson.Gson;

import taldelio.Core;

public class OrderTest {

	@Before
	public void atStationTwo() {
		// itemToPack reads the station id from Core, so each test needs this fresh station.
		Core.getInstance().current_packing_station = new PackingStation();
		Core.getInstance().current_packing_station.id = "2";
	}

	static Order order(String items) {
		// Gson reads this JSON leniently, so unquoted keys and single-quoted strings are accepted.
		return new Gson().fromJson("{line_items: [" + items + "]}", Order.class);
	}

	@Test
	public void itemToPackIsTheUnpackedOneOfThisStationWithTheLowestPosition() {
		Order order = order("{id: 1, packed_at: '2026-12-17', packing_station_ids: [2], packing_position: 1},"
				+ "{id: 2, packed_at: null, packing_station_ids: [1], packing_position: 2},"
				+ "{id: 3, packed_at: null, last_packing_station_id: 2, packing_station_ids: [2, 3], packing_position: 3},"
				+ "{id: 4, packed_at: null, last_packing_station_id: 1, packing_station_ids: [1, 2], packing_position: 6},"
				+ "{id: 5, packed_at: null, packing_station_ids: [2], packing_position: 5}");
		// Item 1 is packed, item 2 is not for station 2 and item 3 was handed on from station 2,
		// so of item 4 at position 6 and item 5 at position 5, the lower position wins.
		assertEquals("5", order.itemToPack().id);
		order.line_items[4].packed_at = "2026-12-17";
		// With item 5 packed, item 4 is the only one left for station 2.
		assertEquals("4", order.itemToPack().id);
		order.line_items[3].last_packing_station_id = "2";
		// Once item 4 also counts as handed on from station 2, no item qualifies and null comes
		// back.
		assertNull(order.itemToPack());
	}

	@Test
	public void deliveryToPackIsTheFirstWithAnItemLeftAtThisStation() {
		Ride ride = new Gson().fromJson("{deliveries: ["
				+ "{id: 1, order: {line_items: [{packed_at: null, packing_station_ids: [1]}]}},"
				+ "{id: 2, order: {line_items: [{packed_at: null, packing_station_ids: [2]}]}},"
				+ "{id: 3, order: {line_items: [{packed_at: null, packing_station_ids: [2]}]}}]}", Ride.class);
		// Delivery 1 only has an item for station 1, so the first delivery that matches is 2.
		assertEquals("2", ride.getDeliveryToPack().id);
		ride.deliveries[1].order.line_items[0].packed_at = "2026-12-17";
		// With delivery 2's only item packed, the search moves on to delivery 3.
		assertEquals("3", ride.getDeliveryToPack().id);
		ride.deliveries[2].order.line_items[0].packed_at = "2026-12-17";
		// Once both station-2 items are packed, no delivery is left and null comes back.
		assertNull(ride.getDeliveryToPack());
	}
}
