/*
 * Draws each Notice of a Swing list as its text in 20-point type, keeping the selection and focus
 * colours that DefaultListCellRenderer sets first.
 */
package taldelio.renderer;

import taldelio.model.Notice;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the text of a customer or line item notice.
 */
public class NoticesRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The cast needs every element of the list to be a Notice; any other type throws
        // ClassCastException.
        setText(((Notice) value).text);
        setFont(new Font("Lucida Grande", Font.PLAIN, 20));
        return this;
    }
}
