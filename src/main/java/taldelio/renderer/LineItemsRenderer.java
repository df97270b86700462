/*
 * Swing list cell renderer that draws one LineItem row with an optional icon, the name and the
 * formatted quantity. Each call colours the row by packing status: packed items are green, orange
 * or red by weight deviation; items pending at a later station are pale green; the item currently
 * being packed in Core gets a blue tint that overrides the rest.
 */
package taldelio.renderer;

import taldelio.Core;
import taldelio.model.LineItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class LineItemsRenderer extends JPanel implements ListCellRenderer {
    ImageIcon itemSortimentImage;
    JLabel itemIsSortiment;
    JLabel itemName;
    JLabel itemQuantity;
    
    Color whiteColor = new Color(255,255,255);
    Color greenColor = new Color(0,150,0);
    Color orangeColor = new Color(150,150,0);
    Color redColor = new Color(150,0,0);
    
    public LineItemsRenderer() {
        setOpaque(true);
        // The null layout means the three labels are placed only by the fixed bounds below, inside
        // a 320x24 row.
        setLayout(null);
        setPreferredSize(new Dimension(320,24));
        
        itemSortimentImage = new ImageIcon(getClass().getResource("/res/sortiment.png"));
        itemIsSortiment = new JLabel(itemSortimentImage);
        itemIsSortiment.setBounds(new Rectangle(0, 2, 20, 20));
        add(itemIsSortiment);
        
        itemName = new JLabel();
        itemName.setBounds(new Rectangle(22, 2, 190, 20));
        add(itemName);
        
        itemQuantity = new JLabel();
        itemQuantity.setBounds(new Rectangle(210, 2, 120, 20));
        add(itemQuantity);
    }
    
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The same panel instance is reused for every row, so colours are reset on each call;
        // later branches copy this foreground onto the labels.
        setBackground(list.getBackground());
        setForeground(list.getForeground());
        
        LineItem this_item = (LineItem) value;
        
        // Any non-null packed_at takes this branch; the field's initial value is the empty string,
        // not null.
        if(this_item.packed_at != null)
        {
        	setBackground(new Color(230,230,230));
        	
        	// Only items in g or kg are checked for deviation; every other unit counts as
        	// correctly packed and shows green.
        	if(!this_item.unit.equalsIgnoreCase("g") && !this_item.unit.equalsIgnoreCase("kg")) {
        		setBackground(greenColor);
        		itemName.setForeground(whiteColor);
        		itemQuantity.setForeground(whiteColor);
        	} else {
        		// Example: warn offset 20 and limit 50 become 0.02 and 0.05. Ordered 1.00 and
        		// packed 1.03 give a delta of 0.03, which is orange; 0.06 would be red and 0.01
        		// green.
        		float delta =  Math.abs(this_item.ordered_full_quantity - this_item.full_quantity);
        		if(delta >= this_item.packing_warn_offset_quantity / 1000 && delta < this_item.packing_limit_offset_quantity / 1000) {
        			setBackground(orangeColor);
        			itemName.setForeground(whiteColor);
            		itemQuantity.setForeground(whiteColor);
        		} else if (delta >= this_item.packing_limit_offset_quantity / 1000) {
        			setBackground(redColor);
        			itemName.setForeground(whiteColor);
            		itemQuantity.setForeground(whiteColor);
        		} else {
        			setBackground(greenColor);
        			itemName.setForeground(whiteColor);
            		itemQuantity.setForeground(whiteColor);
        		}
        	}
        }
        else if(this_item.laterPackingStation() != null) {
        	setBackground(new Color(200,250,200));
	    	// The label foregrounds must be reset in every branch, or white text left from a
	    	// packed row would carry over.
	    	itemName.setForeground(getForeground());
	    	itemQuantity.setForeground(getForeground());
        } else {
	        setBackground(list.getBackground());
	    	itemName.setForeground(getForeground());
	    	itemQuantity.setForeground(getForeground());
        }
        
        // This is checked after the status colours, so the current item's highlight wins; it
        // changes only the background and keeps the text colour chosen above.
        if(Core.getInstance().current_delivery != null) {
    		LineItem current_item = Core.getInstance().current_item;
    		if(current_item != null && current_item.id.equalsIgnoreCase(this_item.id)) {
    			setBackground(new Color(200,200,250));
    		}
        }
        
        if(this_item.parent != null)
        {
        	itemIsSortiment.setVisible(true);
        } else {
        	itemIsSortiment.setVisible(false);
        }
        
        itemName.setText(this_item.name);
        itemName.setFont(new Font("Lucida Grande", Font.PLAIN, 20));
        
        
        // Balancing items always show kg, whatever their unit field says.
        if(this_item.is_balancing) {
        	itemQuantity.setText(Core.getInstance().weightFormater.format(this_item.full_quantity) + " kg");
        } else {
        	itemQuantity.setText(Core.getInstance().weightFormater.format(this_item.full_quantity) + " " + this_item.unit);
        }
        itemQuantity.setFont(new Font("Lucida Grande", Font.PLAIN, 20));
        
        return this;
    }
}
