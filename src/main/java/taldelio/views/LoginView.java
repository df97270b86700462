/*
 * Login screen: email and password fields, a login button and a version label laid out in the
 * middle column of a GridBagLayout. A BarcodeReader listener maps F1 to the settings view and
 * Enter to login and ignores other input. Both login and openSetting unregister that listener
 * before leaving the view, so these keys stop acting on this screen once another view opens.
 */
package taldelio.views;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.services.BarcodeReader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class LoginView extends JPanel {
	private JTextField emailField;
	private JPasswordField passwordField;
	private JPanel panel = new JPanel();
	
	BarcodeReader.BarcodeListener barcodeListener;
    BarcodeReader barcodeReader;
	
	public LoginView()
	{
		// Fixed size panel; it is not derived from Core's app dimensions as the home view's panel
		// is.
		panel.setPreferredSize(new Dimension(1200, 720));
		add(panel, BorderLayout.CENTER);
		
		GridBagLayout gbl_panel = new GridBagLayout();
		// Three columns with equal weight share the extra width, so the 300-pixel middle column
		// holding every control stays centred. Rows 0 to 2 hold no components.
		gbl_panel.columnWidths = new int[]{0, 300, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{3.0, 3.0, 3.0};
		// All row weights are zero, so GridBagLayout leaves the spare height outside the grid and
		// centres the form vertically.
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
		panel.setLayout(gbl_panel);
		
		JLabel emailLabel = new JLabel(Core.getInstance().labels.getString("email"));
		emailLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		GridBagConstraints gbc_emailLabel = new GridBagConstraints();
		gbc_emailLabel.anchor = GridBagConstraints.WEST;
		gbc_emailLabel.insets = new Insets(0, 0, 5, 0);
		gbc_emailLabel.gridx = 1;
		gbc_emailLabel.gridy = 3;
		panel.add(emailLabel, gbc_emailLabel);
		
		emailField = new JTextField();
		emailField.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		// In debug mode the fields are prefilled so login needs only Enter or a click.
		if(Core.getInstance().is_debug) {
			emailField.setText("debug.user@scale.example");
		}
		GridBagConstraints gbc_emailField = new GridBagConstraints();
		gbc_emailField.insets = new Insets(0, 0, 5, 0);
		gbc_emailField.fill = GridBagConstraints.HORIZONTAL;
		gbc_emailField.gridx = 1;
		gbc_emailField.gridy = 4;
		panel.add(emailField, gbc_emailField);
		emailField.setColumns(10);
		
		JLabel passwordLabel = new JLabel(Core.getInstance().labels.getString("password"));
		passwordLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		GridBagConstraints gbc_passwordLabel = new GridBagConstraints();
		gbc_passwordLabel.anchor = GridBagConstraints.WEST;
		gbc_passwordLabel.insets = new Insets(0, 0, 5, 0);
		gbc_passwordLabel.gridx = 1;
		gbc_passwordLabel.gridy = 5;
		panel.add(passwordLabel, gbc_passwordLabel);
		
		passwordField = new JPasswordField();
		if(Core.getInstance().is_debug) {
			passwordField.setText("DEBUG_PASSWORD");
		}
		passwordField.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		GridBagConstraints gbc_passwordField = new GridBagConstraints();
		gbc_passwordField.insets = new Insets(0, 0, 5, 0);
		gbc_passwordField.fill = GridBagConstraints.HORIZONTAL;
		gbc_passwordField.gridx = 1;
		gbc_passwordField.gridy = 6;
		panel.add(passwordField, gbc_passwordField);
		passwordField.setColumns(10);
		
		// The button sits in a FlowLayout panel placed in grid cell (1, 7) rather than directly in
		// the grid.
		JPanel buttonPanel = new JPanel(new FlowLayout());
		JButton loginBtn = new JButton(Core.getInstance().labels.getString("login"));
		loginBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		loginBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	login();
            }
        });
		GridBagConstraints gbc_loginBtn = new GridBagConstraints();
		gbc_loginBtn.gridx = 1;
		gbc_loginBtn.gridy = 7;
		panel.add(buttonPanel, gbc_loginBtn);
		buttonPanel.add(loginBtn);
		
		JLabel versionLabel = new JLabel(Core.getInstance().version);
		versionLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 10));
		GridBagConstraints gbc_versionLabel = new GridBagConstraints();
		gbc_versionLabel.anchor = GridBagConstraints.WEST;
		gbc_versionLabel.insets = new Insets(0, 0, 5, 0);
		gbc_versionLabel.gridx = 1;
		gbc_versionLabel.gridy = 8;
		panel.add(versionLabel, gbc_versionLabel);
		

		// Key and scan input comes through this reader. Only F1 and Enter have handlers here;
		// barcode, space and Esc events are ignored.
		barcodeReader = new BarcodeReader();
		
		barcodeListener = new BarcodeReader.BarcodeListener() {
			
			@Override
			public void onBarcodeRead(String barcode) {
				
			}
			
			@Override
			public void onSpaceRead() {
				
			}

			@Override
			public void onF1Read() {
				openSetting();
			}
			
			@Override
			public void onEnterRead() {
				login();
			}
			
			@Override
			public void onEscRead() {
				
			}
		};
		
		barcodeReader.addBarcodeListener(barcodeListener);
	}
	
	/**
	 * Sends the entered credentials to ApiConnection.login. On failure nothing changes in this
	 * view and the listener stays registered for another try.
	 */
	public void login() {
		String email = emailField.getText();
    	String password = passwordField.getText();
    	boolean success = ApiConnection.login(email, password);
    	if(success) {
    		// The listener is removed before switching views so Enter and F1 no longer trigger
    		// login or settings from the next screen.
    		barcodeReader.removeBarcodeListener(barcodeListener);
    		Application app = (Application) SwingUtilities.getWindowAncestor(panel);
			app.openHomeView();
    	} 
	}
	
	/**
	 * Removes the listener first for the same reason as login, then opens settings through the
	 * enclosing Application window.
	 */
	public void openSetting() {
		barcodeReader.removeBarcodeListener(barcodeListener);
		Application app = (Application) SwingUtilities.getWindowAncestor(panel);
    	app.openSettingsView();
	}
}
