/*
 * Edits the API root held in Core.httpRoot and lets the chosen line and station be dropped. Save
 * writes the field text to the api_endpoint property and to Core.httpRoot, then goes home. The
 * packing-line button clears the line and station in Core only and goes home; the saved properties
 * stay as they were.
 */
package taldelio.views;

import taldelio.Application;
import taldelio.Core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Settings: the API endpoint, kept as api_endpoint in property.dat, and the way back to the choice
 * of packing line and station.
 */
public class SettingsView extends JPanel {
	private JTextField endpointField;
	final JPanel panel = new JPanel();

	public SettingsView()
	{
		panel.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, Core.getInstance().appDimension.height - 100));
		add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		JLabel headline = new JLabel(Core.getInstance().labels.getString("settings_headline"));
		headline.setFont(new Font("Lucida Grande", Font.BOLD, 36));
		panel.add(headline, BorderLayout.NORTH);

		JPanel formPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panel.add(formPanel, BorderLayout.CENTER);
		JLabel endpointLabel = new JLabel(Core.getInstance().labels.getString("settings_api_endpoint"));
		endpointLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		formPanel.add(endpointLabel);
		// Starts with the current Core.httpRoot; because this is a JTextField, BarcodeReader
		// leaves digits and spaces typed here in the field.
		endpointField = new JTextField(Core.getInstance().httpRoot, 30);
		endpointField.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		formPanel.add(endpointField);

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		panel.add(buttonsPanel, BorderLayout.SOUTH);

		JButton packingLineBtn = new JButton(Core.getInstance().labels.getString("settings_packing_line"));
		packingLineBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		packingLineBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Without a line and station the home view offers the choice, after the login.
            	Core.getInstance().current_packing_line = null;
            	// Only Core is cleared; the line and station properties saved by PackingLinesView
            	// and PackingStationsView are left untouched.
            	Core.getInstance().current_packing_station = null;
            	Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            	app.openHomeView();
            }
        });
		buttonsPanel.add(packingLineBtn);

		JButton saveBtn = new JButton(Core.getInstance().labels.getString("settings_save"));
		saveBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The text is stored unchanged, with no trimming or URL check, as the property for
            	// later starts and as httpRoot for this run.
            	Core.getInstance().setProperty("api_endpoint", endpointField.getText());
            	Core.getInstance().httpRoot = endpointField.getText();
            	Application app = (Application) SwingUtilities.getWindowAncestor(panel);
            	app.openHomeView();
            }
        });
		buttonsPanel.add(saveBtn);
	}
}
