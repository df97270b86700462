/*
 * Lists the stations of Core.current_packing_line by name. Selecting one makes it
 * Core.current_packing_station, saves its id, name and is_first flag with Core.setProperty, and
 * has Application open the home view. No API call is made: the stations come with the line already
 * in Core, so current_packing_line must be set before this view is built.
 */
package taldelio.views;

import taldelio.Application;
import taldelio.Core;
import taldelio.model.PackingStation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Choice of the station on the current packing line, kept in property.dat. Picking one goes home.
 */
public class PackingStationsView extends JPanel implements ListSelectionListener {
	JList<String> packingStationsList = new JList<String>();
	final JPanel panel = new JPanel();

	public PackingStationsView()
	{
		panel.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, Core.getInstance().appDimension.height - 100));
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JLabel headline = new JLabel(Core.getInstance().labels.getString("packing_stations_headline") + " " + Core.getInstance().current_packing_line.name);
		headline.setFont(new Font("Lucida Grande", Font.BOLD, 36));
		panel.add(headline, BorderLayout.NORTH);

		PackingStation[] packingStations = Core.getInstance().current_packing_line.packing_stations;
		// Row i of names is station i of the line, and valueChanged uses that to map the selection
		// back.
		String[] names = new String[packingStations.length];
		for(int i = 0; i < names.length; i++) {
			names[i] = packingStations[i].name;
		}
		packingStationsList.setListData(names);
		packingStationsList.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		packingStationsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The listener is added after the rows are filled, so setListData causes no choice.
		packingStationsList.addListSelectionListener(this);
		panel.add(packingStationsList, BorderLayout.CENTER);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if(!e.getValueIsAdjusting() && packingStationsList.getSelectedIndex() != -1) {
			// The same index picks the station; for example, row 0 gives packing_stations[0], and
			// a station with is_first true is saved as "1".
			PackingStation packingStation = Core.getInstance().current_packing_line.packing_stations[packingStationsList.getSelectedIndex()];
			Core.getInstance().current_packing_station = packingStation;
			Core.getInstance().setProperty("current_packing_station_id", packingStation.id);
			Core.getInstance().setProperty("current_packing_station_name", packingStation.name);
			// Read back by Application as "1" or "0".
			Core.getInstance().setProperty("current_packing_station_is_first", packingStation.is_first ? "1" : "0");
			Application app = (Application) SwingUtilities.getWindowAncestor(panel);
			app.openHomeView();
		}
	}
}
