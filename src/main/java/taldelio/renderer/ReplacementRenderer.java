package taldelio.renderer;

import taldelio.Core;
import taldelio.model.Demand;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a demand offered as replacement with the amount that the replaced item's total buys of
 * it, computed as ReplacementView does when the demand is picked.
 */
public class ReplacementRenderer extends DefaultListCellRenderer {
    float total;

    public ReplacementRenderer(float total) {
        this.total = total;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Demand demand = (Demand) value;
        float full_quantity = total / demand.offer_price * demand.offer_value;
        if (!demand.unit.equalsIgnoreCase("g") && !demand.unit.equalsIgnoreCase("kg")) {
            full_quantity = Math.round(full_quantity);
        }
        setText(demand.name + "  " + Core.getInstance().weightFormater.format(full_quantity) + " " + demand.unit);
        setFont(new Font("Lucida Grande", Font.PLAIN, 24));
        return this;
    }
}
