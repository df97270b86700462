/*
 * Loads the rides with ApiConnection.getRidesToPack, lists Core.rides through RideRenderer and
 * lets several be selected. Attach collects the ids of the selected rides and passes them to
 * ApiConnection.attachRides; the window goes home only when that returns true. Close goes home
 * without attaching anything.
 */
package taldelio.views;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.model.Ride;
import taldelio.renderer.RideRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The rides not yet attached to a line. The selected ones are attached to the current line.
 */
public class RidesView extends JPanel {
	JList<Ride> ridesList = new JList<Ride>();
	final JPanel panel = new JPanel();

	public RidesView()
	{
		panel.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, Core.getInstance().appDimension.height - 100));
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JLabel headline = new JLabel(Core.getInstance().labels.getString("rides_headline"));
		headline.setFont(new Font("Lucida Grande", Font.BOLD, 36));
		panel.add(headline, BorderLayout.NORTH);

		// Multiple-interval selection lets rides that are not next to each other be picked
		// together.
		ridesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		ridesList.setCellRenderer(new RideRenderer());
		// With no rides to load the list stays empty.
		if(ApiConnection.getRidesToPack()) {
			// Core.rides is read only after the call returns true.
			ridesList.setListData(Core.getInstance().rides);
		}
		panel.add(new JScrollPane(ridesList), BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		panel.add(buttonsPanel, BorderLayout.SOUTH);

		JButton attachBtn = new JButton(Core.getInstance().labels.getString("rides_attach"));
		attachBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		attachBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Ids come in list order; with nothing selected, an empty list still goes to
            	// attachRides.
            	List<String> ride_ids = new ArrayList<String>();
            	for(Ride ride : ridesList.getSelectedValuesList()) {
            		ride_ids.add(ride.id);
            	}
            	// On a false result the view stays open with its selection, so attaching can be
            	// tried again.
            	if(ApiConnection.attachRides(ride_ids)) {
            		Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            		app.openHomeView();
            	}
            }
        });
		buttonsPanel.add(attachBtn);

		JButton closeBtn = new JButton(Core.getInstance().labels.getString("close"));
		closeBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Leaves without attaching; selected rides are not sent.
            	Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            	app.openHomeView();
            }
        });
		buttonsPanel.add(closeBtn);
	}
}
