/*
 * Draws each Ride of a Swing list, such as the one in RidesView, as its name and delivery date in
 * 24-point type.
 */
package taldelio.renderer;

import taldelio.model.Ride;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a ride's name and delivery date.
 */
public class RideRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The super call sets the selection colours and border first; setText then replaces the
        // toString text it put in.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Ride ride = (Ride) value;
        setText(ride.name + "  " + ride.delivery_date);
        setFont(new Font("Lucida Grande", Font.PLAIN, 24));
        return this;
    }
}
