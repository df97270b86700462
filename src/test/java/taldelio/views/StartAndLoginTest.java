/*
 * Checks start, settings and login against the API server that starts before each test. Values
 * kept through Core.getProperty, the API endpoint and the chosen packing station, are checked by
 * calling TestSupport.startApplication again and looking at what carries over. Views are found
 * with TestSupport.find, and their lists and buttons are driven on the event thread.
 */
package taldelio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.TestSupport;

public class StartAndLoginTest {
	Application app;

	@Before
	public void start() throws Exception {
		TestSupport.startApi();
		app = TestSupport.startApplication();
	}

	@After
	public void stop() {
		TestSupport.stopApi();
	}

	@Test
	public void startShowsTheLoginViewWithTheStoredEndpoint() {
		assertNotNull(TestSupport.find(app, LoginView.class));
		// At start httpRoot must equal the stored api_endpoint property.
		assertEquals(Core.getInstance().getProperty("api_endpoint"), Core.getInstance().httpRoot);
	}

	@Test
	public void f1OpensTheSettingsWhoseEndpointIsUsedAndKept() throws Exception {
		// F1 typed into the login view's first text field opens the settings.
		TestSupport.type(TestSupport.find(app, JTextField.class), "", KeyEvent.VK_F1);
		SettingsView settings = TestSupport.find(app, SettingsView.class);
		// Naming the same server as localhost gives a different endpoint, and the login that
		// follows shows it is the one in use.
		String endpoint = Core.getInstance().httpRoot.replace("127.0.0.1", "localhost");
		TestSupport.onEdt(() -> {
			TestSupport.find(settings, JTextField.class).setText(endpoint);
			TestSupport.button(settings, "settings_save").doClick();
		});
		assertEquals(endpoint, Core.getInstance().httpRoot);
		assertNotNull(TestSupport.find(app, LoginView.class));
		assertTrue(ApiConnection.login(TestSupport.EMAIL, TestSupport.PASSWORD));

		// With Core.table cleared and httpRoot set to null, the restart has to read the endpoint
		// back from what the save stored.
		Core.table.clear();
		Core.getInstance().httpRoot = null;
		TestSupport.startApplication();
		assertEquals(endpoint, Core.getInstance().httpRoot);
	}

	@Test
	public void wrongOrEmptyLoginStaysOnTheLoginView() throws Exception {
		TestSupport.login(app, TestSupport.EMAIL, "packen41");
		assertNotNull(TestSupport.find(app, LoginView.class));
		// Neither a wrong password nor empty fields leave the login view, and current_user stays
		// null.
		TestSupport.login(app, "", "");
		assertNotNull(TestSupport.find(app, LoginView.class));
		assertNull(Core.getInstance().current_user);
	}

	@Test
	public void firstLoginOffersLinesThenStationsAndTheNextStartGoesHome() throws Exception {
		TestSupport.login(app, TestSupport.EMAIL, TestSupport.PASSWORD);
		PackingLinesView lines = TestSupport.find(app, PackingLinesView.class);
		TestSupport.onEdt(() -> lines.packingLinesList.setSelectedIndex(0));
		PackingStationsView stations = TestSupport.find(app, PackingStationsView.class);
		assertEquals(3, stations.packingStationsList.getModel().getSize());
		// Choosing the second of the line's three stations goes home and stores its id "2" and
		// is_first "0".
		TestSupport.onEdt(() -> stations.packingStationsList.setSelectedIndex(1));
		assertNotNull(TestSupport.find(app, HomeView.class));
		assertEquals("2", Core.getInstance().getProperty("current_packing_station_id"));
		assertEquals("0", Core.getInstance().getProperty("current_packing_station_is_first"));

		Core.getInstance().current_packing_station = null;
		// With no station in memory, the restart restores Kühlung, which is not first, from the
		// stored properties, and the next login goes straight to the home view.
		app = TestSupport.startApplication();
		assertEquals("Kühlung", Core.getInstance().current_packing_station.name);
		assertFalse(Core.getInstance().current_packing_station.is_first);
		TestSupport.login(app, TestSupport.EMAIL, TestSupport.PASSWORD);
		assertNotNull(TestSupport.find(app, HomeView.class));
	}
}
