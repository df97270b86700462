/*
 * Lists the packing lines loaded by ApiConnection.getPackingLines, showing each by name. Selecting
 * one stores it as Core.current_packing_line, saves its id and name with Core.setProperty and has
 * Application open the stations view. The rows are plain strings, so the selected index is the
 * only link back to Core.packing_lines. If the load returns false, the list stays empty.
 */
package taldelio.views;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.model.PackingLine;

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
 * Choice of the packing line, kept in property.dat. Picking one goes on to its stations.
 */
public class PackingLinesView extends JPanel implements ListSelectionListener {
	JList<String> packingLinesList = new JList<String>();
	final JPanel panel = new JPanel();

	public PackingLinesView()
	{
		panel.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, Core.getInstance().appDimension.height - 100));
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JLabel headline = new JLabel(Core.getInstance().labels.getString("packing_lines_headline"));
		headline.setFont(new Font("Lucida Grande", Font.BOLD, 36));
		panel.add(headline, BorderLayout.NORTH);

		packingLinesList.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		packingLinesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if(ApiConnection.getPackingLines()) {
			// Names are copied in the order of Core.packing_lines, so row i stays line i;
			// valueChanged depends on that.
			String[] names = new String[Core.getInstance().packing_lines.length];
			for(int i = 0; i < names.length; i++) {
				names[i] = Core.getInstance().packing_lines[i].name;
			}
			packingLinesList.setListData(names);
		}
		// The listener is added after setListData, so filling the list never counts as a choice.
		packingLinesList.addListSelectionListener(this);
		panel.add(packingLinesList, BorderLayout.CENTER);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips the interim events of a drag and the event of a cleared selection, where the index
		// is -1.
		if(!e.getValueIsAdjusting() && packingLinesList.getSelectedIndex() != -1) {
			PackingLine packingLine = Core.getInstance().packing_lines[packingLinesList.getSelectedIndex()];
			// Set before the stations view opens, because the PackingStationsView constructor
			// reads current_packing_line for its headline and rows.
			Core.getInstance().current_packing_line = packingLine;
			Core.getInstance().setProperty("current_packing_line_id", packingLine.id);
			Core.getInstance().setProperty("current_packing_line_name", packingLine.name);
			Application app = (Application) SwingUtilities.getWindowAncestor(panel);
			app.openPackingStationsView();
		}
	}
}
