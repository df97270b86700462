/*
 * Builds the main window on the Swing event thread and moves the operator between screens. The
 * constructor restores the last selected packing line, packing station and API endpoint from the
 * property file into Core. It then opens the settings screen or the login screen. Every open
 * method clears the single central panel and puts one new view in it, so only one screen exists at
 * a time.
 */
package taldelio;

import taldelio.model.PackingLine;
import taldelio.model.PackingStation;
import taldelio.views.DemandsView;
import taldelio.views.HomeView;
import taldelio.views.LoginView;
import taldelio.views.PackingLinesView;
import taldelio.views.PackingStationsView;
import taldelio.views.PackingView;
import taldelio.views.ReplacementView;
import taldelio.views.RidesView;
import taldelio.views.SettingsView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class Application extends JFrame {

	private JPanel contentPane;
	private JPanel mainPane;

	/**
	 * The frame is created inside invokeLater so Swing components are built on the event thread;
	 * outside debug mode the window is maximized.
	 */
	public static void main(String[] args) {


		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Application frame = new Application();

				if (!Core.getInstance().is_debug ) {

					frame.setExtendedState(JFrame.MAXIMIZED_BOTH);


				}


				frame.setVisible(true);

				Core.getInstance().application = this;
			}
		});
	}

	public Application() {

		try{

			Core.getInstance().loadProperties();

			// Only id and name are restored; the line's other fields stay at their defaults until
			// they are loaded from the server.
			if(Core.getInstance().getProperty("current_packing_line_id") != null) {
				Core.getInstance().current_packing_line = new PackingLine();
				Core.getInstance().current_packing_line.id = Core.getInstance().getProperty("current_packing_line_id");
				Core.getInstance().current_packing_line.name = Core.getInstance().getProperty("current_packing_line_name");
			}

			if(Core.getInstance().getProperty("current_packing_station_id") != null) {
				Core.getInstance().current_packing_station = new PackingStation();
				Core.getInstance().current_packing_station.id = Core.getInstance().getProperty("current_packing_station_id");
				Core.getInstance().current_packing_station.name = Core.getInstance().getProperty("current_packing_station_name");
				// is_first is true only when the stored flag equals "1", ignoring case; any other
				// text gives false.
				if (Core.getInstance().getProperty("current_packing_station_is_first").equalsIgnoreCase("1")) {
					Core.getInstance().current_packing_station.is_first = true;
				}else{
					Core.getInstance().current_packing_station.is_first = false;
				}
			}

			// A saved endpoint overrides Core's default httpRoot.
			if(Core.getInstance().getProperty("api_endpoint") != null) {
				Core.getInstance().httpRoot = Core.getInstance().getProperty("api_endpoint");
			}

		}catch(IOException e){
			e.printStackTrace();
		}

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With the default 1200x900 appDimension the frame is 1400 wide and 900 high; the central
		// panel keeps the 1200x900 preferred size.
		setBounds(0,0, Core.getInstance().appDimension.width+200, Core.getInstance().appDimension.height);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));
		mainPane = new JPanel();
		mainPane.setPreferredSize(Core.getInstance().appDimension);
		contentPane.add(mainPane, BorderLayout.CENTER);


		// A missing endpoint leads to settings first, since login needs a server to talk to.
		if(Core.getInstance().httpRoot == null){
			openSettingsView();
		}else{
			openLoginView();
		}




		Dimension objDimension = Toolkit.getDefaultToolkit().getScreenSize();
		int iCoordX = (objDimension.width - this.getWidth()) / 2;
		int iCoordY = (objDimension.height - this.getHeight()) / 2;
		// The window is placed in the top-left corner of the screen.
		this.setLocation(0,0);


		addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e){
				// JFrame runs window listeners before the EXIT_ON_CLOSE action, so the scale
				// connection is closed before the JVM ends.
				if(Core.getInstance().balanceReader != null && Core.getInstance().balanceReader.getConnected()){
					Core.getInstance().balanceReader.disconnect();
				}
			}
		});

	}


	/**
	 * Routes to the first step still missing: login when nobody is logged in, packing line
	 * selection when line or station is unset, otherwise the home screen.
	 */
	public void openHomeView() {

		mainPane.removeAll();

		if(Core.getInstance().current_user == null){
			openLoginView();
		}else if(Core.getInstance().current_packing_line == null || Core.getInstance().current_packing_station == null) {
			openPackingLinesView();
		}else{
			HomeView homeView = new HomeView();
			mainPane.add(homeView);
			mainPane.validate();
			mainPane.repaint();
		}

	}

	/**
	 * Each open method follows the same order: removeAll drops the old view, add inserts the new
	 * one, validate lays it out and repaint draws over what the old view left.
	 */
	public void openPackingLinesView() {

		mainPane.removeAll();
		PackingLinesView packingLinesView = new PackingLinesView();
		mainPane.add(packingLinesView);
		mainPane.validate();
		mainPane.repaint();

	}

	public void openPackingStationsView() {

		mainPane.removeAll();
		PackingStationsView packingStationsView = new PackingStationsView();
		mainPane.add(packingStationsView);
		mainPane.validate();
		mainPane.repaint();
	}

	public void openRidesView() {

		mainPane.removeAll();
		RidesView ridesView = new RidesView();
		mainPane.add(ridesView);
		mainPane.validate();
		mainPane.repaint();
	}

	public void openDemandsView() {

		mainPane.removeAll();
		DemandsView demandsView = new DemandsView();
		mainPane.add(demandsView);
		mainPane.validate();
		mainPane.repaint();

	}

	/**
	 * is_resume is passed to PackingView unchanged.
	 */
	public void openPackingView(Boolean is_resume) {

		mainPane.removeAll();
		PackingView packingView = new PackingView(is_resume);
		mainPane.add(packingView);
		mainPane.validate();
		mainPane.repaint();

	}
	public void openReplacementView() {

		mainPane.removeAll();
		ReplacementView replacementView = new ReplacementView();
		mainPane.add(replacementView);
		mainPane.validate();
		mainPane.repaint();
	}

	public void openLoginView() {

		mainPane.removeAll();
		LoginView loginView = new LoginView();
		mainPane.add(loginView);
		mainPane.validate();
		mainPane.repaint();
	}

	public void openSettingsView() {

		mainPane.removeAll();
		SettingsView  settingsView = new SettingsView();
		mainPane.add(settingsView);
		mainPane.validate();
		mainPane.repaint();
	}
}
