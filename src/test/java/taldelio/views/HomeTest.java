/*
 * Drives the home, rides and demand views of a running Application against the API server that
 * starts before each test, logged in at station index 0. Some steps change attachments directly
 * through ApiConnection, so the server state differs from what an open view shows. Widget actions
 * run on the event thread through TestSupport.onEdt, and the list models are read after they
 * finish. The server is stopped after each test.
 */
package taldelio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.TestSupport;
import taldelio.model.Demand;
import taldelio.model.Ride;

public class HomeTest {
	Application app;

	@Before
	public void start() throws Exception {
		TestSupport.startApi();
		app = TestSupport.startApplication();
		TestSupport.loginAtStation(app, 0);
	}

	@After
	public void stop() {
		TestSupport.stopApi();
	}

	/**
	 * Joins the names of every Ride in the model with a trailing ";", so two rides give "Tour
	 * Nord;Tour Süd;". It throws if the model holds anything but Ride.
	 */
	String rideNames(ListModel<?> rides) {
		String names = "";
		for(int i = 0; i < rides.getSize(); i++) {
			names += ((Ride) rides.getElementAt(i)).name + ";";
		}
		return names;
	}

	@Test
	public void homeShowsReloadsDetachesAndLogsOut() throws Exception {
		// Attaches rides 10 and 11 before the view opens, so its first load lists both.
		ApiConnection.attachRides(Arrays.asList("10", "11"));
		TestSupport.onEdt(() -> app.openHomeView());
		HomeView home = TestSupport.find(app, HomeView.class);
		assertEquals("Tour Nord;Tour Süd;", rideNames(home.ridesList.getModel()));

		// attached elsewhere: a reload shows it
		ApiConnection.attachRides(Arrays.asList("12"));
		// Ride 12 was attached after the view loaded, so it appears only after the reload button
		// is clicked.
		TestSupport.onEdt(() -> TestSupport.button(home, "home_reload_rides").doClick());
		assertEquals("Tour Nord;Tour Süd;Tour West;", rideNames(home.ridesList.getModel()));

		TestSupport.onEdt(() -> home.ridesList.setSelectedIndex(0));
		assertTrue(home.removeTour.isEnabled());
		// Detaches the selected ride. The later getRidesToPack call refills Core.rides, and its
		// first entry is then the detached Tour Nord.
		TestSupport.onEdt(() -> home.removeTour.doClick());
		assertEquals("Tour Süd;Tour West;", rideNames(home.ridesList.getModel()));
		assertTrue(ApiConnection.getRidesToPack());
		assertEquals("Tour Nord", Core.getInstance().rides[0].name);

		// Logging out has to bring back a LoginView.
		TestSupport.onEdt(() -> TestSupport.button(home, "home_log_out").doClick());
		assertNotNull(TestSupport.find(app, LoginView.class));
	}

	@Test
	public void loadRidesAttachesTheSelectedOnes() throws Exception {
		TestSupport.onEdt(() -> app.openHomeView());
		TestSupport.onEdt(() -> TestSupport.button(app, "home_load_rides").doClick());
		RidesView rides = TestSupport.find(app, RidesView.class);
		assertEquals("Tour Nord;Tour Süd;Tour West;", rideNames(rides.ridesList.getModel()));
		TestSupport.onEdt(() -> {
			// Indices 0 and 2 are Tour Nord and Tour West, so after the attach the HomeView lists
			// just those two.
			rides.ridesList.setSelectedIndices(new int[] {0, 2});
			TestSupport.button(rides, "rides_attach").doClick();
		});
		assertEquals("Tour Nord;Tour West;", rideNames(TestSupport.find(app, HomeView.class).ridesList.getModel()));
	}

	@Test
	public void demandShowsWhatIsLeftAtThisStationOverTheAttachedRides() throws Exception {
		// Only ride 11 is attached, so the demand covers Tour Süd alone.
		ApiConnection.attachRides(Arrays.asList("11"));
		TestSupport.onEdt(() -> app.openHomeView());
		TestSupport.onEdt(() -> TestSupport.button(app, "home_show_demand").doClick());
		JList<Demand> demands = TestSupport.find(app, DemandsView.class).demandList;
		// station 1 packs Kirschtomaten 2 x 250 g, Äpfel, Vollkornbrot and Bananen of Tour Süd
		assertEquals(4, demands.getModel().getSize());
		assertEquals("Kirschtomaten", demands.getModel().getElementAt(0).name);
		// The 500 is the two 250 g units added together: 2 × 250 = 500.
		assertEquals(500f, demands.getModel().getElementAt(0).full_quantity, 0.001f);
	}

	@Test
	public void aWrongTokenGetsNothing() {
		// Overwriting the logged-in user's API key makes the server refuse every call; each of the
		// three returns false instead of throwing.
		Core.getInstance().current_user.spree_api_key = "wrong";
		assertFalse(ApiConnection.getPackingLines());
		assertFalse(ApiConnection.getRidesToPack());
		assertFalse(ApiConnection.attachRides(Arrays.asList("10")));
	}
}
