/*
 * Lists the demands of the current station, each drawn by DemandsRenderer under a headline with
 * the station's name. ApiConnection.getFullStationDemand runs while the view is built, and
 * Core.current_packing_station_demands is read only when that call returns true; otherwise the
 * list stays empty. Close goes back to the home view.
 */
package taldelio.views;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.model.Demand;
import taldelio.renderer.DemandsRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * What is still to pack at the current station over all rides of the line.
 */
public class DemandsView extends JPanel {
	JList<Demand> demandList = new JList<Demand>();
	final JPanel panel = new JPanel();

	public DemandsView()
	{
		// The size comes from Core.appDimension, so Core must be set up before any view is built.
		panel.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, Core.getInstance().appDimension.height - 100));
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		// Needs Core.current_packing_station to be set; if it is null, the constructor throws
		// NullPointerException.
		JLabel headline = new JLabel(Core.getInstance().labels.getString("demands_headline") + " " + Core.getInstance().current_packing_station.name);
		headline.setFont(new Font("Lucida Grande", Font.BOLD, 36));
		panel.add(headline, BorderLayout.NORTH);

		demandList.setCellRenderer(new DemandsRenderer());
		// The API call blocks whichever thread builds this view until it returns.
		if(ApiConnection.getFullStationDemand()) {
			demandList.setListData(Core.getInstance().current_packing_station_demands);
		}
		panel.add(new JScrollPane(demandList), BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		panel.add(buttonsPanel, BorderLayout.SOUTH);
		JButton closeBtn = new JButton(Core.getInstance().labels.getString("close"));
		closeBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The cast means the view works only inside the Application window; anywhere else
            	// it throws ClassCastException.
            	Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            	app.openHomeView();
            }
        });
		buttonsPanel.add(closeBtn);
	}
}
