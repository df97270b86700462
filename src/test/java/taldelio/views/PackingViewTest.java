/*
 * Takes PackingView through its states, held as strings such as waiting_for_box,
 * waiting_for_box_weight, balancing and finished, the way a packer would. Barcodes and keys arrive
 * through TestSupport.type. Scale readings are simulated by setting Core.current_weight and
 * calling balanceRead in one event-thread task. The first openAtStation of a test logs in and
 * attaches ride 10; each later call closes the open view and only switches the station. Assertions
 * read Core's current delivery, item and ride, the view's fields, and the server's request log.
 */
package taldelio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.TestSupport;
import taldelio.model.Demand;
import taldelio.model.LineItem;
import taldelio.services.BalanceReader;

/**
 * Tour Nord at line 1: Anna Berg's Äpfel (weighed, warn 50, limit 100), Vollkornbrot, Bio-Eier
 * (also at the second station), Gouda (second station), Bananen; then Carl Dorn's Strauchtomaten.
 */
public class PackingViewTest {
	Application app;
	/**
	 * Null until the first openAtStation of a test; after that, a non-null value tells
	 * openAtStation that login and attachment are already done.
	 */
	PackingView view;

	@Before
	public void start() throws Exception {
		TestSupport.startApi();
		app = TestSupport.startApplication();
	}

	@After
	public void stop() {
		TestSupport.stopApi();
	}

	/**
	 * Later calls close the view with its close button and take the station from the current
	 * packing line's array, keeping the same ride and login. Every call opens a new PackingView
	 * and points view at it.
	 */
	void openAtStation(int station) throws Exception {
		if(view == null) {
			TestSupport.loginAtStation(app, station);
			ApiConnection.attachRides(Arrays.asList("10"));
			Core.getInstance().current_ride = Core.getInstance().current_packing_line.rides[0];
		}else {
			TestSupport.onEdt(() -> TestSupport.button(view, "close").doClick());
			Core.getInstance().current_packing_station = Core.getInstance().current_packing_line.packing_stations[station];
		}
		TestSupport.onEdt(() -> app.openPackingView(false));
		view = TestSupport.find(app, PackingView.class);
	}

	/**
	 * A scan is the barcode's characters followed by Enter, as a scanner sends them.
	 */
	void scan(String barcode) throws Exception {
		TestSupport.type(view, barcode, KeyEvent.VK_ENTER);
	}

	void press(int keyCode) throws Exception {
		TestSupport.type(view, "", keyCode);
	}

	/**
	 * Setting the weight and calling balanceRead in one event-thread task makes the view read this
	 * exact value, without BalanceReader.
	 */
	void weigh(float kg) throws Exception {
		TestSupport.onEdt(() -> {
			Core.getInstance().current_weight = kg;
			view.balanceRead();
		});
	}

	/** The item as the API last answered it. */
	LineItem item(int index) {
		// Indices follow the order's line item array: 0 Äpfel, 1 Vollkornbrot, 2 Bio-Eier, 3
		// Gouda, 4 Bananen.
		return Core.getInstance().current_delivery.order.line_items[index];
	}

	/** How often the stand-in was asked to attach that box. */
	long attachRequests(String ean) throws Exception {
		// The log grows across the whole run, so callers compare counts before and after a step.
		// The space after the EAN keeps longer EANs that start the same way from matching.
		return Files.readAllLines(Paths.get("api_server.log")).stream().filter(line -> line.contains("PUT /api/boxes/" + ean + " ")).count();
	}

	/**
	 * Searches the demand list by name; if the name is missing it runs past the end and the model
	 * throws.
	 */
	int demandIndex(ReplacementView replacement, String name) {
		int index = 0;
		while(!((Demand) replacement.demandList.getModel().getElementAt(index)).name.equals(name)) index++;
		return index;
	}

	/**
	 * Scans the first box, puts 0.8 kg on the scale and tares with Enter, which leaves Äpfel
	 * Elstar as the current item.
	 */
	void boxOnScaleAndTare() throws Exception {
		scan("4001234567890");
		weigh(0.8f);
		press(KeyEvent.VK_ENTER);
	}

	@Test
	public void packingTourNordAtTheFirstStation() throws Exception {
		openAtStation(0);
		assertEquals("waiting_for_box", view.state);
		scan("4001234567890");
		assertEquals("waiting_for_box_weight", view.state);
		// The 13-digit scan is stored with a leading zero as 14 digits.
		assertEquals("04001234567890", Core.getInstance().current_delivery.boxes[0].ean);
		weigh(0.8f);
		press(KeyEvent.VK_ENTER);
		assertEquals("Äpfel Elstar", view.itemNameLabel.getText());
		// 1.84 − 0.8 gives 1.04 kg of apples.
		weigh(1.84f);
		press(KeyEvent.VK_ENTER);
		assertNotNull(item(0).packed_at);
		weigh(2.5f);
		press(KeyEvent.VK_ENTER);
		assertEquals("Bio-Eier 6er", Core.getInstance().current_item.name);
		// Space passes Bio-Eier on to the later station, so it stays unpacked and records station
		// "1" as the last station.
		press(KeyEvent.VK_SPACE);
		assertNull(item(2).packed_at);
		assertEquals("1", item(2).last_packing_station_id);
		weigh(3.5f);
		// 3.5 kg packs Bananen; Gouda belongs to the second station, so Anna Berg's delivery is
		// done here and the view waits for the next customer's box.
		press(KeyEvent.VK_ENTER);
		assertEquals("waiting_for_box", view.state);
		assertEquals("Carl Dorn", view.customerLabel.getText());

		// Tab 1 holds the demand list.
		TestSupport.onEdt(() -> TestSupport.find(view, JTabbedPane.class).setSelectedIndex(1));
		assertEquals("Strauchtomaten", ((Demand) view.demandList.getModel().getElementAt(0)).name);
		scan("4001234567891");
		weigh(4.0f);
		press(KeyEvent.VK_ENTER);
		weigh(4.5f);
		press(KeyEvent.VK_ENTER);
		assertEquals("finished", view.state);
		// Each submit weighs the reading minus the previous one, so Bananen is 3.5 − 2.5 = 1.0 kg.
		assertEquals(1.0f, Core.getInstance().current_ride.deliveries[0].order.line_items[4].full_quantity, 0.001f);
	}

	@Test
	public void theDifferenceToTheTareIsColouredByTheItemsOffsets() throws Exception {
		openAtStation(0);
		scan("4001234567890");
		weigh(0.8f);
		// Before the tare the panel keeps the view's own background.
		assertEquals(view.getBackground(), view.packedPanel.getBackground());
		press(KeyEvent.VK_ENTER);
		weigh(1.82f);
		// 1.82 − 0.8 = 1.02 kg, which the label shows as 0.02 kg over 1.00; 20 g is inside the
		// warning offset of 50, so the panel is green.
		assertEquals(view.greenColor, view.packedPanel.getBackground());
		assertEquals(Core.getInstance().weightFormater.format(1.02f) + " kg (" + Core.getInstance().weightFormater.format(0.02f) + ")", view.packedValueLabel.getText());
		weigh(1.86f);
		// 1.06 kg is 60 g over, past the 50 g warning but under the 100 g limit, so the panel is
		// orange.
		assertEquals(view.orangeColor, view.packedPanel.getBackground());
		weigh(1.92f);
		// 1.12 kg is 120 g over the limit, so the panel is red. At 0.75 kg the difference is
		// negative and far below, so it is red as well.
		assertEquals(view.redColor, view.packedPanel.getBackground());
		weigh(0.75f);
		assertEquals(view.redColor, view.packedPanel.getBackground());
	}

	@Test
	public void outsideTheLimitEnterWarnsEscGoesBackAndASecondEnterSubmits() throws Exception {
		openAtStation(0);
		boxOnScaleAndTare();
		weigh(1.95f);
		// 1.95 − 0.8 = 1.15 kg, which is 150 g over the limit, so Enter opens a warning instead of
		// submitting.
		press(KeyEvent.VK_ENTER);
		assertEquals("waiting_for_dialog_answer", view.state);
		assertEquals(Core.getInstance().labels.getString("packing_view_offset_warning"), view.todosLabel.getText());
		press(KeyEvent.VK_ESCAPE);
		assertEquals("balancing", view.state);
		assertNull(item(0).packed_at);
		press(KeyEvent.VK_ENTER);
		// The first Enter raises the warning again and the second confirms it, so 1.15 kg is
		// stored.
		press(KeyEvent.VK_ENTER);
		assertNotNull(item(0).packed_at);
		assertEquals(1.15f, item(0).full_quantity, 0.001f);
	}

	@Test
	public void spaceHandsOnlyAnItemOfALaterStationOn() throws Exception {
		openAtStation(0);
		boxOnScaleAndTare();
		// Äpfel has no later station, so Space neither moves on nor sets last_packing_station_id.
		press(KeyEvent.VK_SPACE);
		assertEquals("Äpfel Elstar", Core.getInstance().current_item.name);
		assertNull(item(0).last_packing_station_id);
	}

	@Test
	public void escRightAfterASubmitTakesItBackUntilTheNextTare() throws Exception {
		openAtStation(0);
		boxOnScaleAndTare();
		LineItem apples = Core.getInstance().current_item;
		weigh(1.8f);
		press(KeyEvent.VK_ENTER);
		assertEquals("Vollkornbrot", Core.getInstance().current_item.name);
		// Esc right after a submit brings the apples back and restores the tare of 0.8 kg, so they
		// can be weighed again.
		press(KeyEvent.VK_ESCAPE);
		assertSame(apples, Core.getInstance().current_item);
		assertEquals(0.8f, view.last_box_weight, 0.001f);
		weigh(1.8f);
		press(KeyEvent.VK_ENTER);
		TestSupport.onEdt(() -> view.lineItemsList.setSelectedIndex(4));
		press(KeyEvent.VK_ENTER);
		// Once Enter has tared for the item picked from the list, Esc no longer takes back the
		// earlier submit, and Bananen stays current.
		press(KeyEvent.VK_ESCAPE);
		assertEquals("Bananen", Core.getInstance().current_item.name);
	}

	@Test
	public void anItemPickedFromTheListIsTaredWeighedAndSubmittedOrDroppedWithEsc() throws Exception {
		openAtStation(0);
		boxOnScaleAndTare();
		TestSupport.onEdt(() -> view.lineItemsList.setSelectedIndex(4));
		assertEquals("waiting_for_item_weight", view.state);
		assertEquals("Bananen", Core.getInstance().current_item.name);
		// While the picked item waits for its weight, Esc drops it and returns to the item that
		// was current before.
		press(KeyEvent.VK_ESCAPE);
		assertEquals("Äpfel Elstar", Core.getInstance().current_item.name);
		TestSupport.onEdt(() -> view.lineItemsList.setSelectedIndex(4));
		weigh(1.0f);
		press(KeyEvent.VK_ENTER);
		weigh(2.0f);
		// Bananen is tared at 1.0 and submitted at 2.0; the apples stay unpacked.
		press(KeyEvent.VK_ENTER);
		assertNotNull(item(4).packed_at);
		assertNull(item(0).packed_at);
	}

	@Test
	public void aReplacementIsPackedUnderItsOwnSku() throws Exception {
		openAtStation(0);
		boxOnScaleAndTare();
		TestSupport.onEdt(() -> view.changeItemBtn.doClick());
		ReplacementView replacement = TestSupport.find(app, ReplacementView.class);
		int index = demandIndex(replacement, "Bananen");
		TestSupport.onEdt(() -> replacement.demandList.setSelectedIndex(index));
		// Looked up again so that later helpers act on the PackingView that is showing after the
		// replacement is picked.
		view = TestSupport.find(app, PackingView.class);
		assertEquals("Bananen", view.itemNameLabel.getText());
		weigh(2.1f);
		press(KeyEvent.VK_ENTER);
		// The submitted line takes the replacement's sku and name.
		assertEquals("1002", item(0).sku);
		assertEquals("Bananen", item(0).name);
	}

	@Test
	public void aReplacementOfWhichTheItemsTotalBuysNoUnitWarnsAndLeavesTheItem() throws Exception {
		openAtStation(0);
		boxOnScaleAndTare();
		LineItem apples = Core.getInstance().current_item;
		// A total of 1.0 is too small to buy one unit of the replacement, which should bring up a
		// warning.
		apples.total = 1.0f;
		TestSupport.onEdt(() -> view.changeItemBtn.doClick());
		ReplacementView replacement = TestSupport.find(app, ReplacementView.class);
		int bread = demandIndex(replacement, "Vollkornbrot");
		// invokeLater rather than onEdt, so this thread can go on to look for the dialog while the
		// selection is handled on the event thread.
		SwingUtilities.invokeLater(() -> replacement.demandList.setSelectedIndex(bread));
		JDialog warning = null;
		// Polls every 50 ms, at most 100 times, for any JDialog that is showing.
		for(int i = 0; warning == null && i < 100; i++) {
			Thread.sleep(50);
			for(Window window : Window.getWindows()) {
				if(window instanceof JDialog && window.isShowing()) warning = (JDialog) window;
			}
		}
		assertNotNull(warning);
		TestSupport.onEdt(warning::dispose);
		// After the warning the apples keep their name, sku and ordered quantity.
		assertEquals("Äpfel Elstar", apples.name);
		assertEquals("1001", apples.sku);
		assertEquals(1.0f, apples.ordered_full_quantity, 0.001f);
	}

	@Test
	public void aBoxScannedAgainWhileWeighingIsAttachedOnceAndTheRestAwaited() throws Exception {
		openAtStation(0);
		boxOnScaleAndTare();
		scan("4001234567899");
		press(KeyEvent.VK_ENTER);
		// The count is taken after setup, so the assertion measures only the request caused by the
		// rescan.
		long attached = attachRequests("04001234567890");
		scan("4001234567890");
		assertEquals("waiting_for_box", view.state);
		assertEquals(attached + 1, attachRequests("04001234567890"));
	}

	@Test
	public void aClosedViewTakesNoMoreReadingsOfTheScale() throws Exception {
		openAtStation(0);
		PackingView closed = view;
		openAtStation(0);
		Method weightRead = BalanceReader.class.getDeclaredMethod("weightRead", String.class);
		weightRead.setAccessible(true);
		String before = closed.packedValueLabel.getText();
		// Calls BalanceReader's private weightRead with "1.5" by reflection, as if a line had come
		// from the scale.
		weightRead.invoke(Core.getInstance().balanceReader, "1.5");
		// An empty event-thread task returns only after the listener updates queued before it have
		// run.
		TestSupport.onEdt(() -> { });
		assertEquals(before, closed.packedValueLabel.getText());
		assertNotEquals(before, view.packedValueLabel.getText());
	}

	@Test
	public void withTheServerDownAScanAndTheDemandTabChangeNothing() throws Exception {
		openAtStation(0);
		TestSupport.stopApi();
		scan("4001234567890");
		assertEquals("waiting_for_box", view.state);
		TestSupport.onEdt(() -> TestSupport.find(view, JTabbedPane.class).setSelectedIndex(1));
		assertEquals(0, view.demandList.getModel().getSize());
	}

	@Test
	public void laterStationsFindTheDeliveryByItsBoxesAndWaitForTheRest() throws Exception {
		openAtStation(0);
		boxOnScaleAndTare();
		scan("4001234567899");
		assertEquals(2, Core.getInstance().current_delivery.boxes.length);
		scan("4001234567898");
		weigh(1.0f);
		press(KeyEvent.VK_ENTER);
		scan("4001234567898");
		TestSupport.onEdt(() -> ((JButton) view.boxLabelContainer.getComponent(6)).doClick());
		// The delivery still has the two boxes it had after the second scan.
		assertEquals(2, Core.getInstance().current_delivery.boxes.length);

		// The second station finds the delivery from its first box, reports one box still to come,
		// and starts with Bio-Eier once the second box is scanned.
		openAtStation(1);
		// a box the server does not know leaves the scanner open
		scan("4001234567777");
		scan("4001234567890");
		assertEquals("waiting_for_box", view.state);
		assertEquals(Core.getInstance().labels.getString("packing_view_boxes_to_come_1") + " 1 "
				+ Core.getInstance().labels.getString("packing_view_boxes_to_come_2"), view.todosLabel.getText());
		scan("4001234567899");
		assertEquals("waiting_for_box_weight", view.state);
		assertEquals("Bio-Eier 6er", Core.getInstance().current_item.name);

		// The third station has nothing to pack in this delivery; Space and then Enter bring back
		// the wait for a box.
		openAtStation(2);
		scan("4001234567890");
		assertEquals("waiting_for_nothing_to_pack", view.state);
		press(KeyEvent.VK_SPACE);
		press(KeyEvent.VK_ENTER);
		assertEquals("waiting_for_box", view.state);
	}
}
