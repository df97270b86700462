/*
 * A Swing panel that lets the packer swap the line item being packed for another product the
 * station has on demand. The constructor builds a headline, a close button that returns to the
 * packing view, and, only when the station's full demand is loaded, a list of demands drawn with
 * the item's total. Picking one demand converts the item's total into a quantity of that offer,
 * rewrites the item's product fields and reopens the packing view; a quantity of zero shows a
 * warning instead.
 */
package taldelio.views;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.model.Delivery;
import taldelio.model.Demand;
import taldelio.model.LineItem;
import taldelio.renderer.ReplacementRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ReplacementView extends JPanel implements ListSelectionListener {
    /**
     * Stays null when the demand list is not built, so selection handling only runs when the list
     * exists.
     */
    JList demandList;
    final JPanel panel = new JPanel();

    public ReplacementView() {
        add(panel, BorderLayout.CENTER);
        // The inner panel takes the full application width and the application height less 100
        // pixels.
        panel.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, Core.getInstance().appDimension.height - 100));
        panel.setLayout(new BorderLayout(0, 0));

        // Headline
        JPanel headlinePanel = new JPanel();
        panel.add(headlinePanel, BorderLayout.NORTH);
        headlinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        JLabel headline = new JLabel(Core.getInstance().labels.getString("replacement_headline"));
        headline.setFont(new Font("Lucida Grande", Font.BOLD, 36));
        headlinePanel.add(headline);

        // When this returns false the view shows only the headline and the close button.
        if (ApiConnection.getFullStationDemand()) {
            JScrollPane listScrollPane = new JScrollPane();
            Delivery delivery = Core.getInstance().current_ride.getDeliveryToPack();
            LineItem item_to_pack = delivery.order.itemToPack();
            this.demandList = new JList<>(Core.getInstance().current_packing_station_demands);
            // The renderer is given the item's total so each demand row can be drawn against it.
            ReplacementRenderer renderer = new ReplacementRenderer(item_to_pack.total);

            this.demandList.addListSelectionListener(this);
            this.demandList.setCellRenderer(renderer);

            listScrollPane.setViewportView(demandList);
            panel.add(listScrollPane, BorderLayout.CENTER);
        }

        JPanel buttonsPanel = new JPanel();
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        JButton closeBtn = new JButton(Core.getInstance().labels.getString("close"));
        closeBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Casts the enclosing window to Application, so the panel must sit inside an
                // Application window.
                Application window = (Application) SwingUtilities.getWindowAncestor(panel);
                window.openPackingView(true);
            }
        });
        buttonsPanel.add(closeBtn);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Acts only on a settled selection of exactly one row, skipping intermediate adjusting
        // events and cleared selections.
        if (!e.getValueIsAdjusting() && demandList.getSelectedIndex() != -1 && demandList.getSelectedIndices().length <= 1) {
            Demand demand = (Demand) demandList.getSelectedValue();
            Delivery delivery = Core.getInstance().current_delivery;
            LineItem item_to_pack = delivery.order.itemToPack();
            // For example, a total of 6.0 with an offer price of 2.5 gives 2.4 units, and an offer
            // value of 500 makes the full quantity 1200.
            float quantity = item_to_pack.total / demand.offer_price;
            float full_quantity = quantity * demand.offer_value;

            // Items not sold by g or kg are rounded to whole counts, so 2.4 becomes 2 while 1200
            // stays 1200.
            if (!demand.unit.equalsIgnoreCase("g") && !demand.unit.equalsIgnoreCase("kg")) {
                quantity = Math.round(quantity);
                full_quantity = Math.round(full_quantity);
            }
            // A quantity of zero, e.g. from rounding a small total, keeps the view open with a
            // warning and the item unchanged.
            if (quantity > 0) {
                item_to_pack.name = demand.name;
                item_to_pack.unit = demand.unit;
                item_to_pack.quantity = quantity;
                item_to_pack.full_quantity = full_quantity;
                // The ordered full quantity is reset to the new full quantity.
                item_to_pack.ordered_full_quantity = full_quantity;
                item_to_pack.sku = demand.sku;
                Application window = (Application) SwingUtilities.getWindowAncestor(panel);
                window.openPackingView(true);
            } else {
                JOptionPane.showMessageDialog(null, Core.getInstance().labels.getString("error_no_replacement_quantity"), Core.getInstance().labels.getString("error"), JOptionPane.WARNING_MESSAGE);
            }

        }
    }
}
