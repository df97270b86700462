package taldelio.renderer;

import taldelio.Core;
import taldelio.model.Demand;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a demand's name with the quantity still to pack and its full quantity in its unit.
 */
public class DemandsRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Demand demand = (Demand) value;
        setText(demand.name + "  " + Core.getInstance().unitFormater.format(demand.quantity) + "  (" + Core.getInstance().weightFormater.format(demand.full_quantity) + " " + demand.unit + ")");
        setFont(new Font("Lucida Grande", Font.PLAIN, 24));
        return this;
    }
}
