/*
 * Home screen with a toolbar of buttons that reload rides or switch views, a single-selection list
 * of the current packing line's rides, and start and remove buttons for the chosen ride. On
 * construction it fetches packing lines through ApiConnection, rebinds Core's current line and
 * station to the freshly loaded objects by id, then fills the list. Selecting a ride sets
 * Core.current_ride and ride_ids, which the start and remove handlers read. View switches go
 * through the Application window that holds the panel.
 */
package taldelio.views;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.model.PackingLine;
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
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class HomeView extends JPanel implements ListSelectionListener {
	JList ridesList;
	/**
	 * Holds only the id of the selected ride, because valueChanged clears it before adding one; it
	 * is sent as is when detaching.
	 */
	List<String> ride_ids = new ArrayList<String>();
	JButton startTour;
	JButton removeTour;
	
	public HomeView()
	{
		JPanel panel = new JPanel();
		// Leaves 100 pixels of the app height for the area outside this panel.
		panel.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, Core.getInstance().appDimension.height - 100));
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));
		
		JPanel buttonsPanel = new JPanel();
		panel.add(buttonsPanel, BorderLayout.NORTH);
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		
		JButton reloadRidesBtn = new JButton(Core.getInstance().labels.getString("home_reload_rides"));
		reloadRidesBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		reloadRidesBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	reloadRides();
            }
        });
		buttonsPanel.add(reloadRidesBtn);
		
		JButton loadRidesBtn = new JButton(Core.getInstance().labels.getString("home_load_rides"));
		loadRidesBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		loadRidesBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Assumes the panel sits in an Application window; the same cast is used by every
            	// navigation button.
            	Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            	app.openRidesView();
            }
        });
		buttonsPanel.add(loadRidesBtn);
		
		JButton fullDemandBtn = new JButton(Core.getInstance().labels.getString("home_show_demand"));
		fullDemandBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		fullDemandBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            	app.openDemandsView();
            }
        });
		buttonsPanel.add(fullDemandBtn);
		
		JButton settingsBtn = new JButton(Core.getInstance().labels.getString("home_settings"));
		settingsBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		settingsBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            	app.openSettingsView();
            }
        });
		buttonsPanel.add(settingsBtn);
		
		JButton logoutBtn = new JButton(Core.getInstance().labels.getString("home_log_out"));
		logoutBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		logoutBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            	app.openLoginView();
            }
        });
		buttonsPanel.add(logoutBtn);
		
	    ridesList = new JList();
	    ridesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ridesList.addListSelectionListener(this);
		ridesList.setBorder(new EmptyBorder(10, 10, 10, 10));
	    RideRenderer renderer = new RideRenderer();
		ridesList.setCellRenderer(renderer);
		panel.add(ridesList, BorderLayout.CENTER);
		
		JPanel tourPanel = new JPanel();
		panel.add(tourPanel, BorderLayout.SOUTH);
		tourPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		
		startTour = new JButton(Core.getInstance().labels.getString("home_start_packing"));
		startTour.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		// Both ride buttons stay disabled until valueChanged sees a selection; they are never
		// disabled again in this class.
		startTour.setEnabled(false);
		startTour.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Guards against no ride ever having been chosen, since current_ride is only set
            	// on selection.
            	if(Core.getInstance().current_ride == null) {
            		JOptionPane.showMessageDialog(null, Core.getInstance().labels.getString("error_no_selected_tour"), Core.getInstance().labels.getString("error"), JOptionPane.WARNING_MESSAGE);
            	} else {
            		Application app = (Application) SwingUtilities.getWindowAncestor(panel);
                	app.openPackingView(false);
            	}
            }
        });
		tourPanel.add(startTour);
		
		removeTour = new JButton(Core.getInstance().labels.getString("home_remove_tour"));
		removeTour.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		removeTour.setEnabled(false);
		removeTour.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if(Core.getInstance().current_ride == null) {
            		JOptionPane.showMessageDialog(null, Core.getInstance().labels.getString("error_no_selected_tour"), Core.getInstance().labels.getString("error"), JOptionPane.WARNING_MESSAGE);
            	} else {
            		// On success the list is redrawn from the packing_lines Core already holds; no
            		// new fetch is made here.
            		boolean success = ApiConnection.dettachRides(ride_ids);
                	if(success) {
                		displayRides();
                	}
            	}
            }
        });
		tourPanel.add(removeTour);
		
		// If the fetch fails, the list stays empty and the current line and station are left
		// unchanged.
		boolean success = ApiConnection.getPackingLines();
		if(success) {
			for(int i = 0; i < Core.getInstance().packing_lines.length; i++)
			{
				// Matching is case-insensitive by id, and the loaded objects replace the old
				// references so later code sees the fresh rides and stations.
				if(Core.getInstance().current_packing_line.id.equalsIgnoreCase(Core.getInstance().packing_lines[i].id))
				{
					Core.getInstance().current_packing_line = Core.getInstance().packing_lines[i];
					for(int j = 0; j < Core.getInstance().packing_lines[i].packing_stations.length; j++)
					{
						if(Core.getInstance().current_packing_station.id.equalsIgnoreCase(Core.getInstance().packing_lines[i].packing_stations[j].id))
						{
							Core.getInstance().current_packing_station = Core.getInstance().packing_lines[i].packing_stations[j];
						}
						
					}
				}
			}
			displayRides();
		}
    }
	
	public void displayRides()
	{
		// This re-selects the current line by id on each call, so a reloaded packing_lines array
		// is picked up. When rides is null, the list keeps whatever it showed before.
		for(PackingLine packingLine : Core.getInstance().packing_lines) {
			if(packingLine.id.equalsIgnoreCase(Core.getInstance().current_packing_line.id))
			{
				Core.getInstance().current_packing_line = packingLine;			
				if(Core.getInstance().current_packing_line.rides != null) {
					ridesList.setListData(Core.getInstance().current_packing_line.rides);
				}
			}
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events fired while the user is still changing the selection are ignored.
		if(e.getValueIsAdjusting() == false) {
 
	        // only a single selected ride is taken over
	        if (ridesList.getSelectedIndex() != -1 && ridesList.getSelectedIndices().length <= 1) {
	        	// A cleared selection (index -1) skips this block, so the buttons stay enabled and
	        	// current_ride keeps the last chosen ride.
	        	startTour.setEnabled(true);
	        	removeTour.setEnabled(true);
	        	Core.getInstance().current_ride = (Ride)ridesList.getSelectedValue();
	        	ride_ids.clear();
	        	ride_ids.add(((Ride)ridesList.getSelectedValue()).id);
	        }
	    }
	}
	
	/**
	 * The list is refreshed only when the fetch reports success; on failure the old rides remain
	 * shown.
	 */
	public void reloadRides()
	{
		if(ApiConnection.getPackingLines()) {
			//update list
			displayRides();
		}
	}
}
