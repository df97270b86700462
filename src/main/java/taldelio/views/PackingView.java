/*
 * Runs a packing station screen: a scanner attaches boxes to the current delivery, a scale weighs
 * each line item, and the scanner's Enter, Space and Esc keys tare, submit, skip or undo. The
 * string field state steers every handler through waiting_for_box, waiting_for_box_weight,
 * balancing, waiting_for_item_weight, waiting_for_dialog_answer, waiting_for_nothing_to_pack and
 * finished. Some shared state lives here (tare baseline, undo snapshot, barcode gate) and some in
 * the Core singleton (current delivery, item, box and weight); after a successful ApiConnection
 * call the handlers read the updated delivery back from Core. refreshDelivery redraws the box,
 * item and notice panels from that state, while updatePrices and setWeightColors color the totals
 * by how far they are from the ordered values.
 */
package taldelio.views;

import taldelio.ApiConnection;
import taldelio.Application;
import taldelio.Core;
import taldelio.model.Delivery;
import taldelio.model.LineItem;
import taldelio.model.Notice;
import taldelio.model.PackingStation;
import taldelio.renderer.DemandsRenderer;
import taldelio.renderer.LineItemsRenderer;
import taldelio.renderer.NoticesRenderer;
import taldelio.services.BalanceReader;
import taldelio.services.BarcodeReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registered as the selection listener of the line-item list, so a worker can pick an item out of
 * order through valueChanged.
 */
public class PackingView extends JPanel implements ListSelectionListener{
	JPanel packingPanel;
	JPanel demandPanel;
	
	JLabel rideLabel;
	JLabel dateLabel;
	

	JLabel customerLabel;
	
	JLabel boxLabel;
	JPanel boxLabelContainer;
	
	JTextArea infosLabel;
	
	
	
	JList lineItemsList;
	JList noticesList;
	private JScrollPane listScrollPane;
	private JScrollPane listInfosScrollPane;
	
	
	JTextArea itemNameLabel;
	JTextArea packed_forLabel;
	
	JPanel packedPanel;
	
	JPanel parentPackedPanel;
	JLabel orderedValueLabel;
	JLabel packedValueLabel;

	JLabel orderNameLabel;
	JLabel packedLabel;
	
	JLabel packedOrderValueLabel;
	JLabel orderedOrderValueLabel;
	
	JPanel packedOrderPanel;
	
	JLabel parentValueLabel;
	JLabel parentNewPriceValueLabel;
	JPanel parentNewPricePanel;
	
	JLabel parentPriceLabel;
	JLabel parentNewPriceLabel;
	
	JLabel packedOrderLabel;
	

	JTextArea todosLabel;
	
	JButton changeItemBtn;
	
	BarcodeReader barcodeReader;
	/**
	 * Gate for scanner input: while it is false, barCodeFromScanner ignores every barcode. It
	 * starts open.
	 */
	Boolean can_read_barcode = true;
	Boolean can_submit_weight = false;
	
	Color whiteColor = new Color(255, 255, 255);
	Color greenColor = new Color(0, 150, 0);
	Color orangeColor = new Color(150, 150, 0);
	Color redColor= new Color(150, 0, 0);
	
	
	

	
	/**
	 * Tare baseline: the scale reading taken when the box, plus any items already packed, was last
	 * accepted. The current item's weight is current_weight minus this value. It is reset on tare
	 * in hitEnter and after each accepted submit.
	 */
	Float last_box_weight = 0f;
	
	/**
	 * Every input handler branches on this value using equalsIgnoreCase, so a value that no
	 * handler checks makes all input do nothing. The constructor sets it to waiting_for_box before
	 * any delivery is loaded.
	 */
	String state = "init";
	
	KeyEventDispatcher keyboard_listener;
	
	Delivery delivery;
	/**
	 * Undo snapshot, written by submitLineItem before each submit and restored by hitEsc while
	 * balancing. A null undo_item means there is nothing to undo; it is cleared on tare and when
	 * moving past an empty delivery.
	 */
	LineItem undo_item;
	Float undo_balance;
	Delivery undo_delivery;
	
	/**
	 * Time in milliseconds at which work on the current item started; submitLineItem sends the
	 * elapsed time with each line item and then restarts it.
	 */
	long startTime;

	JList demandList;
	
	
	BarcodeReader.BarcodeListener barcodeListener;
	BalanceReader.BalanceReaderListener balanceListener;
	
	JTextField debugBalanceField;
	

	/**
	 * When is_resume is true, the view continues the delivery already in Core, takes the scale
	 * reading as the baseline and goes straight to balancing. When it is false, the view loads the
	 * ride from the API and starts with the next delivery that still needs packing. Both readers
	 * get their listeners before the layout is built, so the listeners must be removed again when
	 * leaving; both navigation buttons do this.
	 */
	public PackingView(Boolean is_resume) {
		setPreferredSize(Core.getInstance().appDimension);
		this.barcodeReader = new BarcodeReader();

		
		
		// Maps scanner input to the view's actions: Esc undoes or cancels, Enter tares or submits,
		// Space skips the item for a later station, and any other read counts as a barcode. F1
		// does nothing.
		this.barcodeListener = new BarcodeReader.BarcodeListener() {
			
			@Override
			public void onEscRead() {
				PackingView.this.hitEsc();
				
			}
			
			@Override
			public void onEnterRead() {
				PackingView.this.hitEnter();
				
			}
			
			@Override
			public void onBarcodeRead(String barcode) {
				PackingView.this.barCodeFromScanner(barcode);
				
			}

			@Override
			public void onSpaceRead() {
				PackingView.this.hitSpace();
				
			}

			@Override
			public void onF1Read() {
				
			}
			
			
			
			
		
		};
		this.barcodeReader.addBarcodeListener(this.barcodeListener);
		this.balanceListener = new BalanceReader.BalanceReaderListener() {
			
			@Override
			public void onBalanceRead() {
				PackingView.this.balanceRead();
				
			}
		};
		// The scale reader belongs to Core, while the scanner reader is created for each view; in
		// both cases leaving the view detaches only this view's listener.
		Core.getInstance().balanceReader.addBalanceReaderListener(this.balanceListener);
		
		
		
		
		
	
		// Null layouts are used throughout, with fixed pixel bounds sized for Core's appDimension,
		// so the panels keep these positions and do not reflow.
		JPanel topMenuPanel = new JPanel();
		topMenuPanel.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, 50));
		topMenuPanel.setLayout(null);
		this.add(topMenuPanel, BorderLayout.NORTH);
		
		dateLabel = new JLabel("New label");
		
		dateLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		dateLabel.setBounds(new Rectangle(10, 0, 200, 30));
		topMenuPanel.add(dateLabel);
		
		rideLabel = new JLabel("New label");
		rideLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		rideLabel.setBounds(new Rectangle(400, 0, 400, 30));
		rideLabel.setHorizontalAlignment(SwingConstants.CENTER);
		topMenuPanel.add(rideLabel);
		
		topMenuPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		JButton closeBtn = new JButton(Core.getInstance().labels.getString("close"));
		closeBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		
		closeBtn.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		      	// The scanner and scale listeners are removed before switching views so scans and
		      	// readings no longer reach this view.
		      	PackingView.this.barcodeReader.removeBarcodeListener(PackingView.this.barcodeListener);		      	
		      	Core.getInstance().balanceReader.removeBalanceReaderListener(PackingView.this.balanceListener);
		    	  Application w= (Application)SwingUtilities.getWindowAncestor( topMenuPanel );
			      w.openHomeView();		    	  
		      }
			});
		
		closeBtn.setBounds(new Rectangle(990, 0, 200, 40));
		topMenuPanel.add(closeBtn);

		
		// Tab 0 is the packing card and tab 1 the demand card; the change listener below relies on
		// this index order.
		final JTabbedPane tabbedPane = new JTabbedPane();
		
		tabbedPane.setPreferredSize(new Dimension(Core.getInstance().appDimension.width, Core.getInstance().appDimension.height-100));
		tabbedPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		this.add(tabbedPane, BorderLayout.CENTER);
		this.state = "waiting_for_box";
		
		
		
		this.packingPanel = new JPanel(null);
		packingPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		JPanel customerPanel = new JPanel(null);
		customerPanel.setBounds(new Rectangle(10, 10, Core.getInstance().appDimension.width - 40, 60));
		packingPanel.add(customerPanel);
		
		customerLabel = new JLabel(Core.getInstance().labels.getString("packing_view_customer_name_empty"));

		customerLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		customerLabel.setBounds(new Rectangle(0, 0, Core.getInstance().appDimension.width - 40, 30));
		customerPanel.add(customerLabel);
		
		// refreshDelivery rebuilds this row on every call: first a caption, then, for each box,
		// its EAN label and a release button.
		boxLabelContainer = new JPanel(new FlowLayout(FlowLayout.LEFT));
		boxLabelContainer.setBounds(new Rectangle(-13, 30, Core.getInstance().appDimension.width - 40, 30));
		customerPanel.add(boxLabelContainer);
		
		
		
		
		listInfosScrollPane = new JScrollPane();
		this.noticesList = new JList();
		NoticesRenderer noticesRenderer = new NoticesRenderer();
		
		this.noticesList.setCellRenderer(noticesRenderer);
		
		
		noticesList.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		listInfosScrollPane.setViewportView(this.noticesList);
		
		
		listInfosScrollPane.setBounds(new Rectangle(10, 100, Core.getInstance().appDimension.width - 40, 80));
		packingPanel.add(listInfosScrollPane);		
		
		// Selecting a row in this list switches the current item by hand through valueChanged.
		this.listScrollPane = new JScrollPane();
		this.lineItemsList = new JList();
		LineItemsRenderer renderer = new LineItemsRenderer();
		
		this.lineItemsList.addListSelectionListener(this);
		
		this.lineItemsList.setCellRenderer(renderer);
		lineItemsList.setBorder(new EmptyBorder(10, 10, 10, 10));
		
	    
		this.listScrollPane.setViewportView(lineItemsList);
		
		this.listScrollPane.setBounds(new Rectangle(10, 200, 350, 500));
		
		packingPanel.add(this.listScrollPane);
		itemNameLabel = new JTextArea();
		itemNameLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
		itemNameLabel.setFont(new Font("Lucida Grande", Font.BOLD, 48));
		itemNameLabel.setBounds(new Rectangle(370, 200, 400, 110));
		itemNameLabel.setLineWrap(true);
		itemNameLabel.setWrapStyleWord(true);
		itemNameLabel.setBackground(this.getBackground());
		
		packingPanel.add(itemNameLabel);
		
		
		packed_forLabel = new JTextArea();
		
		
		packed_forLabel.setLineWrap(true);
		packed_forLabel.setWrapStyleWord(true);
		packed_forLabel.setText(Core.getInstance().labels.getString("packing_view_packed_for_label"));
		packed_forLabel.setBackground(this.getBackground());
		packed_forLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		packed_forLabel.setBounds(new Rectangle(780, 200, 388, 60));
		packingPanel.add(packed_forLabel);
		
		// Starts disabled; refreshDelivery enables it when the current item has packed_for or a
		// parent. Before opening the replacement view, both listeners are detached, just as the
		// close button does.
		changeItemBtn = new JButton(Core.getInstance().labels.getString("packing_view_change_item"));
		changeItemBtn.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		changeItemBtn.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		    	  PackingView.this.barcodeReader.removeBarcodeListener(PackingView.this.barcodeListener);
		    	  Core.getInstance().balanceReader.removeBalanceReaderListener(PackingView.this.balanceListener);
		    	  Application w= (Application)SwingUtilities.getWindowAncestor( topMenuPanel );
			      w.openReplacementView();
		    	  
		      }
			});
		changeItemBtn.setEnabled(false);
		changeItemBtn.setBounds(new Rectangle(780, 270, 388, 40));
		packingPanel.add(changeItemBtn);
		
		
		
		
		JPanel orderedPanel = new JPanel(null);
		orderedPanel.setBounds(new Rectangle(370, 320, 400, 95));
		JLabel orderedLabel = new JLabel(Core.getInstance().labels.getString("packing_view_ordered"));
		orderedLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		orderedLabel.setAlignmentX(Label.LEFT_ALIGNMENT);
		orderedLabel.setBounds(new Rectangle(5, 5, 400, 30));
		orderedPanel.add(orderedLabel);
		orderedValueLabel = new JLabel();
		orderedValueLabel.setFont(new Font("Lucida Grande", Font.BOLD, 48));
		orderedValueLabel.setBounds(new Rectangle(5, 35, 400, 60));
		orderedPanel.add(orderedValueLabel);
		packingPanel.add(orderedPanel);

		// Shows the weight on the scale minus the baseline; setWeightColors colors it with the
		// packed_* keys.
		packedPanel = new JPanel(null);
		packedPanel.setBounds(new Rectangle(780, 320, 388, 95));
		packedLabel = new JLabel(Core.getInstance().labels.getString("packing_view_in_box"));
		packedLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		packedLabel.setBounds(new Rectangle(5, 5, 400, 30));
		packedPanel.add(packedLabel);
		packedValueLabel = new JLabel("0kg");
		packedValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
	
		packedValueLabel.setFont(new Font("Lucida Grande", Font.BOLD, 48));
		packedValueLabel.setBounds(new Rectangle(5, 35, 400, 60));
		packedPanel.add(packedValueLabel);
		packingPanel.add(packedPanel);
		
		
		
		
		// The worker's instruction line. setTodo sets its text and color scheme, and is called
		// here before the font and bounds are applied.
		todosLabel =  new JTextArea();
		todosLabel.setBackground(this.getBackground());
		setTodo(Core.getInstance().labels.getString("packing_view_scan_a_box"), "normal");
		todosLabel.setFont(new Font("Lucida Grande", Font.BOLD, 24));
		todosLabel.setBounds(new Rectangle(370, 425, 788, 80));
		todosLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
		
		todosLabel.setLineWrap(true);
		todosLabel.setWrapStyleWord(true);
		packingPanel.add(this.todosLabel);
		
		JPanel parentOrderedPanel = new JPanel(null);
		parentOrderedPanel.setBounds(new Rectangle(370, 565, 400, 65));
		parentPriceLabel = new JLabel();
		parentPriceLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		parentPriceLabel.setBounds(new Rectangle(5, 0, 400, 30));
		parentOrderedPanel.add(parentPriceLabel);
		parentValueLabel = new JLabel();
		parentValueLabel.setFont(new Font("Lucida Grande", Font.BOLD, 24));
		parentValueLabel.setBounds(new Rectangle(5, 30, 400, 30));
		parentOrderedPanel.add(parentValueLabel);
		packingPanel.add(parentOrderedPanel);

		parentPackedPanel = new JPanel(null);
		
		parentPackedPanel.setBounds(new Rectangle(780, 565, 388, 65));
		parentNewPriceLabel = new JLabel();
		parentNewPriceLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		parentNewPriceLabel.setBounds(new Rectangle(5, 0, 400, 30));
		parentPackedPanel.add(parentNewPriceLabel);
		parentNewPriceValueLabel = new JLabel();
		
		parentNewPriceValueLabel.setFont(new Font("Lucida Grande", Font.BOLD, 24));
		parentNewPriceValueLabel.setBounds(new Rectangle(5, 30, 400, 30));
		parentPackedPanel.add(parentNewPriceValueLabel);
		packingPanel.add(parentPackedPanel);
		
		
		JPanel orderedOrderPanel = new JPanel(null);
		orderedOrderPanel.setBounds(new Rectangle(370, 640, 400, 65));
		JLabel orderedOrderLabel = new JLabel(Core.getInstance().labels.getString("packing_view_ordered_total"));
		orderedOrderLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		orderedOrderLabel.setBounds(new Rectangle(5, 0, 400, 30));
		orderedOrderPanel.add(orderedOrderLabel);
		orderedOrderValueLabel = new JLabel("0.00 €");
		orderedOrderValueLabel.setFont(new Font("Lucida Grande", Font.BOLD, 24));
		orderedOrderValueLabel.setBounds(new Rectangle(5, 30, 400, 30));
		orderedOrderPanel.add(orderedOrderValueLabel);
		packingPanel.add(orderedOrderPanel);
		
		packedOrderPanel = new JPanel(null);
		packedOrderPanel.setBounds(new Rectangle(780, 640, 388, 65));
		packedOrderLabel = new JLabel(Core.getInstance().labels.getString("packing_view_in_box_total"));
		packedOrderLabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		packedOrderLabel.setBounds(new Rectangle(5, 0, 400, 30));
		packedOrderPanel.add(packedOrderLabel);
		packedOrderValueLabel = new JLabel("0.00 €");
		
		packedOrderValueLabel.setFont(new Font("Lucida Grande", Font.BOLD, 24));
		packedOrderValueLabel.setBounds(new Rectangle(5, 30, 400, 30));
		packedOrderPanel.add(packedOrderValueLabel);
		packingPanel.add(packedOrderPanel);
		
		// debug
		if(Core.getInstance().is_debug) {
			// In debug mode this field and the button beside it simulate the scale. The typed
			// number is added to Core's current_weight, then balanceRead runs as if the scale had
			// reported. For example, entering 0.5 at a reading of 1.2 gives 1.7. Text that is not
			// a number makes Float.parseFloat throw NumberFormatException.
			this.debugBalanceField = new JTextField();
			debugBalanceField.setBounds(new Rectangle(370, 710, 400, 30));
			debugBalanceField.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Core.getInstance().current_weight = Core.getInstance().current_weight + Float.parseFloat(PackingView.this.debugBalanceField.getText());
					PackingView.this.balanceRead();
					
					
				}
			});
			packingPanel.add(debugBalanceField);
			
			JButton setBalanceButton = new JButton("ok");
			setBalanceButton.setBounds(new Rectangle(780, 710, 400, 30));
			setBalanceButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Core.getInstance().current_weight = Core.getInstance().current_weight + Float.parseFloat(PackingView.this.debugBalanceField.getText());
					PackingView.this.balanceRead();
					
					
				}
			});
			packingPanel.add(setBalanceButton);
		}
		
		

		
		
		
		tabbedPane.addTab(Core.getInstance().labels.getString("packing_view_packing_card"), packingPanel);
		tabbedPane.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		
		
		// DEMAND
		this.demandPanel = new JPanel();
		JScrollPane demandScrollPane = new JScrollPane();
		demandScrollPane.setBorder(new EmptyBorder(0, 20, 0, 20));
		demandScrollPane.setPreferredSize(new Dimension(Core.getInstance().appDimension.width,700));
		

		this.demandList = new JList();
		DemandsRenderer demands_renderer = new DemandsRenderer();

		this.demandList.setCellRenderer(demands_renderer);

		
		demandScrollPane.setViewportView(this.demandList);
		demandPanel.add(demandScrollPane, BorderLayout.CENTER);
		tabbedPane.addTab(Core.getInstance().labels.getString("packing_view_demand_card"), demandPanel);
		// Covers the resumed case; in the fresh case hitEnter restarts the timer on tare.
		this.startTime = System.currentTimeMillis();
		
		// The delivery and scale reading already in Core are taken as they stand, so packing
		// continues at the order's next item with the current reading as tare.
		if(is_resume) {
			rideLabel.setText(Core.getInstance().current_ride.name);
			dateLabel.setText(Core.getInstance().current_ride.delivery_date);
			setTodo(Core.getInstance().labels.getString("packing_view_start_packing"), "normal");
	    	this.last_box_weight = Core.getInstance().current_weight;
	    	this.delivery = Core.getInstance().current_delivery;
	    	Core.getInstance().current_item = delivery.order.itemToPack();
	    	refreshDelivery();
	    	this.state = "balancing";
			
		}else {
			// If the ride cannot be loaded, the labels keep their placeholder text and the state
			// stays waiting_for_box. If it loads, nextDelivery resets the item panel to ask for a
			// box scan, or tourFinished runs when no delivery needs packing.
			if(ApiConnection.getRide()) {
				rideLabel.setText(Core.getInstance().current_ride.name);
				dateLabel.setText(Core.getInstance().current_ride.delivery_date);
				delivery = Core.getInstance().current_ride.getDeliveryToPack();
				this.state = "waiting_for_box";
				if(this.delivery != null) {
					refreshDelivery();
					Core.getInstance().current_item = delivery.order.itemToPack();
					nextDelivery();
					
				}else {
					tourFinished();
				}
			}
		}
		// Demands are fetched from the API each time tab 1 is chosen. A failed fetch, or null
		// demands, leaves the previously shown list in place.
		tabbedPane.addChangeListener(new ChangeListener() {
			
			
		
		

		      public void stateChanged(ChangeEvent e) {
		        System.out.println("Tab: "+tabbedPane.getSelectedIndex());
		        if(tabbedPane.getSelectedIndex() == 1) {
		        	if(ApiConnection.getCurrentRideDemand()) {
		        		if(Core.getInstance().current_ride.demands != null) {
		        			demandList.setListData(Core.getInstance().current_ride.demands);		        			
		        		}
			            
			        }
			       
		        	
			    }
		      }
		    });
		
	}
	

	public void barCodeFromScanner(String barcode) {
		// Each scan closes this gate. It reopens only on tare in hitEnter, on leaving
		// waiting_for_nothing_to_pack, or in attachNewBox when more boxes are still to come or
		// the box is not attached.
		if(this.can_read_barcode == true) {
			this.can_read_barcode = false;
			// "0" is sent unless a branch below supplies the delivery id. In waiting_for_box, only
			// a first station sends the real id. In any state other than the two handled here, the
			// gate is still closed and nothing is attached.
			String delivery_id = "0";
			if(state.equalsIgnoreCase("balancing")) {
				if(delivery != null)
					delivery_id = delivery.id;
				attachNewBox(barcode, delivery_id);
			}
			else if(state.equalsIgnoreCase("waiting_for_box")) {
				if(Core.getInstance().current_packing_station.is_first) {
					if(delivery != null)
						delivery_id = delivery.id;
					
				}
				attachNewBox(barcode, delivery_id);
			}
			
		}
		
	}
	/**
	 * After a successful attach, the delivery is read back from Core and its next item is chosen,
	 * with three outcomes. With no item left, a nothing-to-pack notice appears. If more boxes are
	 * still behind on a non-control station, the view asks for the next box and reopens the gate.
	 * Otherwise it waits for the box on the scale, and the gate stays closed until Enter tares. On
	 * failure, only the gate reopens.
	 */
	public void attachNewBox(String barcode, String delivery_id) {
		if(ApiConnection.attachBoxToDelivery(barcode, delivery_id)) {
			//refresh delivery in core
			delivery = Core.getInstance().current_delivery;
	    	Core.getInstance().current_item = delivery.order.itemToPack();
	    	
	    	if(Core.getInstance().current_item == null) {
				refreshDelivery();
				setTodo(Core.getInstance().labels.getString("packing_view_nothing_to_pack"), "red");
				state = "waiting_for_nothing_to_pack";
				
			}else {
				refreshDelivery();
				
				// For example, with 2 boxes behind, the instruction reads the boxes_to_come_1
				// text, then 2, then the boxes_to_come_2 text, shown in green.
				int boxes_behind = delivery.boxes_behind(Core.getInstance().current_box_id);
				
				
				if(boxes_behind > 0 &&
						Core.getInstance().current_packing_station.is_control == false) {
					
					 String todo_label = Core.getInstance().labels.getString("packing_view_boxes_to_come_1") + " "
							 		   + boxes_behind + " " 
							 		   + Core.getInstance().labels.getString("packing_view_boxes_to_come_2");
							 
					setTodo(todo_label, "green");
					state = "waiting_for_box";
					this.can_read_barcode = true;
				}else {
					state = "waiting_for_box_weight";
					setTodo(Core.getInstance().labels.getString("packing_view_put_on_blance"), "normal");
						
						
				}
			}
			
		}else {
			this.can_read_barcode = true;
		}
	}
	/**
	 * Does nothing while no item is current. In waiting_for_box_weight it only resets the panel
	 * colors. In balancing it colors the panel by tolerance and, for weighed items, recomputes the
	 * order and parent totals. In every other state it just updates the weight text.
	 */
	public void balanceRead() {
		if(Core.getInstance().current_item != null) {
			
			// Example: a reading of 2.35 with a baseline of 1.10 gives 1.25; with 1.2 ordered, the
			// difference is 0.05.
			float item_weight = Core.getInstance().current_weight - last_box_weight;
			float difference = item_weight - Core.getInstance().current_item.ordered_full_quantity;
			String packedText = Core.getInstance().weightFormater.format(item_weight) + " kg ";
			
			// Scales the line total by the weight difference per unit of full quantity. For
			// example, total 6.00, ordered_full_quantity 1.2 and ordered_quantity 1 give 6.00 ×
			// 0.05 / 1.2 = 0.25.
			float money_difference = Core.getInstance().current_item.total * difference / (Core.getInstance().current_item.ordered_full_quantity / Core.getInstance().current_item.ordered_quantity);
			
			if(state.equalsIgnoreCase("waiting_for_box_weight")) {
				packedPanel.setBackground(getBackground());
				packedPanel.setForeground(getForeground());
				
			}else if(state.equalsIgnoreCase("balancing")) {
				if( Core.getInstance().current_item.is_balancing) {
					// The item's offsets are divided by 1000 to compare them with the kg weight,
					// and the sign is dropped. With warn 30 and limit 100, a difference of 0.05
					// lies between 0.03 and 0.1, so it gives packed_warn. A difference of 0.1 or
					// more gives packed_limit, and anything below 0.03 gives packed_success.
					if(Math.abs(difference) >= Core.getInstance().current_item.packing_warn_offset_quantity /1000f &&
							Math.abs(difference) < Core.getInstance().current_item.packing_limit_offset_quantity / 1000f
							) {
						this.setWeightColors("packed_warn");
					}else if(Math.abs(difference) >= Core.getInstance().current_item.packing_limit_offset_quantity / 1000f) {
						this.setWeightColors("packed_limit");
					}else {
						this.setWeightColors("packed_success");
					}
					packedText += "(" + Core.getInstance().weightFormater.format(difference) + ")";
					
					// Recomputed from ordered_total on every reading instead of accumulating, so
					// repeated readings do not stack. With 0.25 and an ordered_total of 50.00, the
					// total becomes 50.25. The parent total is recomputed from ordered_price in
					// the same way.
					delivery.order.total = delivery.order.ordered_total + money_difference;					
					
					if(Core.getInstance().current_item.parent != null) {
						Core.getInstance().current_item.parent.total = Core.getInstance().current_item.parent.ordered_price + money_difference;
					}
					updatePrices();
					
					
				}else {
					
					// Items without a target weight only need more than 0.05 kg on the scale to
					// turn green; otherwise the panel turns orange.
					if(item_weight > 0.05) {
						
						this.setWeightColors("packed_success");
					}else {
						this.setWeightColors("packed_warn");
					}
					
				}
			}
			packedValueLabel.setText(packedText);
			
		}
		

	}
	/**
	 * Each key touches one panel group: packed_* for the item weight, order_* for the order total
	 * and sortiment_* for the parent. Warn is orange, limit is red, success is green and reset
	 * restores the default colors. The checks are independent ifs, so an unknown key changes
	 * nothing.
	 */
	public void setWeightColors(String packedState) {
		
		if(packedState.equalsIgnoreCase("packed_warn")) {
			packedPanel.setBackground(orangeColor);
			packedLabel.setForeground(whiteColor);
			packedValueLabel.setForeground(whiteColor);
			
		}
		if(packedState.equalsIgnoreCase("packed_limit")) {
			packedPanel.setBackground(redColor);
			packedLabel.setForeground(whiteColor);
			packedValueLabel.setForeground(whiteColor);
		}
		if(packedState.equalsIgnoreCase("packed_success")) {
			packedPanel.setBackground(greenColor);
			packedLabel.setForeground(whiteColor);
			packedValueLabel.setForeground(whiteColor);
		}
		if(packedState.equalsIgnoreCase("packed_reset")) {
			packedPanel.setBackground(getBackground());
			packedLabel.setForeground(getForeground());
			packedValueLabel.setForeground(getForeground());
		}
		
		//PACKED_ORDER
		if(packedState.equalsIgnoreCase("order_warn")) {
			packedOrderPanel.setBackground(orangeColor);
			packedOrderLabel.setForeground(whiteColor);
			packedOrderValueLabel.setForeground(whiteColor);
			
		}
		if(packedState.equalsIgnoreCase("order_limit")) {
			packedOrderPanel.setBackground(redColor);
			packedOrderLabel.setForeground(whiteColor);
			packedOrderValueLabel.setForeground(whiteColor);
		}
		if(packedState.equalsIgnoreCase("order_success")) {
			packedOrderPanel.setBackground(greenColor);
			packedOrderLabel.setForeground(whiteColor);
			packedOrderValueLabel.setForeground(whiteColor);
		}
		if(packedState.equalsIgnoreCase("order_reset")) {
			packedOrderPanel.setBackground(getBackground());
			packedOrderLabel.setForeground(getForeground());
			packedOrderValueLabel.setForeground(getForeground());
		}
		
		//packed_parent
		
		if(packedState.equalsIgnoreCase("sortiment_warn")) {
			parentPackedPanel.setBackground(orangeColor);
			parentNewPriceLabel.setForeground(whiteColor);
			parentNewPriceValueLabel.setForeground(whiteColor);
			
		}
		if(packedState.equalsIgnoreCase("sortiment_limit")) {
			parentPackedPanel.setBackground(redColor);
			parentNewPriceLabel.setForeground(whiteColor);
			parentNewPriceValueLabel.setForeground(whiteColor);
		}
		if(packedState.equalsIgnoreCase("sortiment_success")) {
			parentPackedPanel.setBackground(greenColor);
			parentNewPriceLabel.setForeground(whiteColor);
			parentNewPriceValueLabel.setForeground(whiteColor);
		}
		if(packedState.equalsIgnoreCase("sortiment_reset")) {
			parentPackedPanel.setBackground(getBackground());
			parentNewPriceLabel.setForeground(getForeground());
			parentNewPriceValueLabel.setForeground(getForeground());
		}
		

	}
	public void hitSpace() {
		// current_item is read only when the state is balancing. The item is then submitted with
		// weight 0 and the skip flag, but only if it can still be packed at a later station.
		PackingStation later_station = state.equalsIgnoreCase("balancing") ? Core.getInstance().current_item.laterPackingStation() : null;
		if(later_station != null) {
			this.submitLineItem(0, true);
		}
		
	}
	public void hitEnter() {
		
		
		// Computed from the baseline as it stands before any branch below resets it.
		float item_weight = Core.getInstance().current_weight - last_box_weight;
		
		
		// Tare: the current reading becomes the baseline, the gate reopens, the undo snapshot is
		// dropped and the item timer restarts. Waiting_for_item_weight is handled the same way, so
		// after a manual pick the box is re-tared.
		if(this.state.equalsIgnoreCase("waiting_for_box_weight") || this.state.equalsIgnoreCase("waiting_for_item_weight") ) {
			//balancing
			
			setTodo(Core.getInstance().labels.getString("packing_view_start_packing"), "normal");
			
			last_box_weight = Core.getInstance().current_weight;
			refreshDelivery();
			this.can_read_barcode = true;
			this.state = "balancing";
			this.undo_item = null;
			
			this.startTime = System.currentTimeMillis();
			
		}
		else if(this.state.equalsIgnoreCase("waiting_for_nothing_to_pack") ) {
			
			// Enter confirms the nothing-to-pack notice and moves on to the next delivery that
			// needs packing, waiting for a box.
			this.delivery = Core.getInstance().current_ride.getDeliveryToPack();
			nextDelivery();
			refreshDelivery();
			
			this.can_read_barcode = true;
			this.state = "waiting_for_box";
			this.undo_item = null;
			
		}
		else if(this.state.equalsIgnoreCase("balancing") ) {
			
			if(Core.getInstance().current_item.is_balancing) {
				
				float delta = Math.abs(Core.getInstance().current_item.ordered_full_quantity - item_weight);
				System.out.println(delta);
				System.out.println(item_weight);
				
				// Example with 1.2 ordered and a limit of 100 (0.1 kg): 1.25 gives a delta of 0.05
				// and is submitted. 1.35 gives 0.15, which raises the alarm and moves to
				// waiting_for_dialog_answer, where a second Enter submits anyway and Esc returns
				// to balancing. A weight of zero or less always goes to the dialog.
				if(item_weight > 0 && delta < Core.getInstance().current_item.packing_limit_offset_quantity / 1000d) {
					this.submitLineItem(item_weight, false);
				}else {
					this.state = "waiting_for_dialog_answer";
					setTodo(Core.getInstance().labels.getString("packing_view_offset_warning"), "alarm");
					
				}
			}else {
				this.submitLineItem(item_weight, false);
			}
		}
		else if(this.state.equalsIgnoreCase("waiting_for_dialog_answer") ) {
			setTodo(Core.getInstance().labels.getString("packing_view_start_packing"), "normal");
			this.submitLineItem(item_weight, false);
			
		}
		
	}
	/**
	 * The undo snapshot is written before the API call, whatever its outcome. The weight is sent
	 * in thousandths (1.25 becomes 1250) together with the elapsed milliseconds. On failure
	 * nothing else changes and the state stays as it was. On success, the timer and baseline are
	 * reset so the next item weighs only what is added, and the delivery and next item are read
	 * from Core.
	 */
	public void submitLineItem(float item_weight, boolean skip_item) {
		undo_delivery = this.delivery;
		undo_item = Core.getInstance().current_item;
		undo_balance = last_box_weight;
		long timePassed = System.currentTimeMillis() - this.startTime;
		if(ApiConnection.updateLineItem(Core.getInstance().current_item, item_weight*1000, timePassed, skip_item)) {
			
		   	
			this.startTime = System.currentTimeMillis();
			last_box_weight = Core.getInstance().current_weight;
	    	this.delivery = Core.getInstance().current_delivery;
	    	
	    	Core.getInstance().current_item = delivery.order.itemToPack();
	    	state = "balancing";
	    	// With no item left, a control station stops at a nothing-to-pack notice that waits
	    	// for Enter. Other stations move on to the next delivery that needs packing, or finish
	    	// the tour when none remains.
	    	if(Core.getInstance().current_item == null) {
				if(Core.getInstance().current_packing_station.is_control) {
					refreshDelivery();
					setTodo(Core.getInstance().labels.getString("packing_view_nothing_to_pack"), "red");
					state = "waiting_for_nothing_to_pack";
				}else {
					
			    	checkNextDelivery();
			    	
			    	this.delivery = Core.getInstance().current_ride.getDeliveryToPack();
				
					if(this.delivery != null) {
						state = "waiting_for_box";
						refreshDelivery();
						nextDelivery();
						
					}else {
						tourFinished();
					}
				}
		    	
	    	}else {
	    		// setTodo runs before refreshDelivery, so a later-station hint set there wins over
	    		// this prompt.
	    		setTodo(Core.getInstance().labels.getString("packing_view_start_packing"), "normal");
	    		refreshDelivery();
	    	}
		}
	}
	public void hitEsc() {
		//soll zurückspringen ins balancing
		
		if(state.equalsIgnoreCase("balancing")) {
			// Restores the item, delivery and baseline from before the last submit, then re-reads
			// the scale against the old baseline. No API call is made here. At most one branch of
			// this method acts per call, because no state it sets matches a later check.
			if(this.undo_item != null) {
				this.last_box_weight = this.undo_balance;
				Core.getInstance().current_item = undo_item;
				delivery = undo_delivery;
				
				refreshDelivery();
				balanceRead();
			}
			
		}
		// Cancels a manual pick and returns to the item the order chooses itself, or to the
		// nothing-to-pack notice if none is left.
		if(state.equalsIgnoreCase("waiting_for_item_weight")) {
			//set auto item
			
			Core.getInstance().current_item = delivery.order.itemToPack();
			
	    	if(Core.getInstance().current_item == null) {
				refreshDelivery();
				setTodo(Core.getInstance().labels.getString("packing_view_nothing_to_pack"), "red");
				state = "waiting_for_nothing_to_pack";
				
			}else {
				refreshDelivery();
				
				state = "balancing";
				setTodo(Core.getInstance().labels.getString("packing_view_start_packing"), "normal");
				balanceRead();
		
				
			}
			
		}
		// Dismisses the offset alarm without submitting and goes back to weighing the same item.
		if(state.equalsIgnoreCase("waiting_for_dialog_answer")) {
			
			state = "balancing";
			setTodo(Core.getInstance().labels.getString("packing_view_continue_packing"), "normal");
			balanceRead();
			
		}
		
		
		
	}
	/**
	 * Advances to the ride's next delivery that needs packing, setting waiting_for_box with a scan
	 * prompt, or finishes the tour when none remains.
	 */
	public void checkNextDelivery() {
		
		this.delivery = Core.getInstance().current_ride.getDeliveryToPack();
		
		if(this.delivery != null) {
			state = "waiting_for_box";
			refreshDelivery();
			nextDelivery();
			
		}else {
			tourFinished();
		}
		
		
	}
	/**
	 * Resets the item panel to the green box prompt and resets all three color groups; it changes
	 * neither the state nor current_item.
	 */
	public void nextDelivery() {
		itemNameLabel.setText(Core.getInstance().labels.getString("packing_view_box"));
		itemNameLabel.setForeground(whiteColor);
		itemNameLabel.setBackground(greenColor);
		setTodo(Core.getInstance().labels.getString("packing_view_scan_a_box"), "normal");
		orderedValueLabel.setText(Core.getInstance().labels.getString("packing_view_box_value"));
		setWeightColors("packed_reset");
		setWeightColors("order_reset");
		setWeightColors("sortiment_reset");
		
		
	}
	/**
	 * Redraws from this.delivery and Core.current_item. The box row is always rebuilt, the
	 * customer and line list are filled only when a delivery is set, and the item section is
	 * filled only when an item is current.
	 */
	public void refreshDelivery() {
		this.boxLabelContainer.removeAll();
		this.boxLabelContainer.repaint();
		JLabel emptyboxlabel = new JLabel();
		emptyboxlabel.setText(" " + Core.getInstance().labels.getString("packing_view_box_id"));
		emptyboxlabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
		
		this.boxLabelContainer.add(emptyboxlabel);
		
		Notice[] customer_notices = null;
		Notice[] line_item_notices = null;
		this.setWeightColors("packed_reset");
		if(delivery != null) {
			for(int i = 0; i < delivery.boxes.length; i++) {
				JLabel boxlabel = new JLabel();

				String boxes_eans = "";
				// Copied to a final local so that each button's listener releases its own box.
				final String ean  = delivery.boxes[i].ean;
				// The box whose id equals Core.current_box_id is shown in green using Swing's HTML
				// label rendering.
				if(delivery.boxes[i].id.equalsIgnoreCase(Core.getInstance().current_box_id)) {
					boxes_eans += "<html><font color='green'>" + delivery.boxes[i].ean + "</font></html>";
				}else {
					boxes_eans += "<html>" + delivery.boxes[i].ean + "</html>";
				}
				
				boxlabel.setFont(new Font("Lucida Grande", Font.PLAIN, 24));
				boxlabel.setText(boxes_eans);
				this.boxLabelContainer.add(boxlabel);
				JButton releaseBoxButton = new JButton();
				releaseBoxButton.setText("x");
				releaseBoxButton.setFont(new Font("Lucida Grande", Font.PLAIN, 18));
				releaseBoxButton.addActionListener(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						// The listener reads the delivery field at click time. On a successful
						// release, the delivery is read back from Core and the row is rebuilt; on
						// failure nothing changes.
						if(ApiConnection.releaseBox(ean, delivery.id)) {
							delivery = Core.getInstance().current_delivery;
							refreshDelivery();
						}
						
					}
				});
				this.boxLabelContainer.add(releaseBoxButton);
			}
			customerLabel.setText(delivery.customer.fullName());
			customer_notices = delivery.customer.notices;
			lineItemsList.setListData(delivery.order.line_items);
			
		}
		if(Core.getInstance().current_item != null) {
			itemNameLabel.setText(Core.getInstance().current_item.name);
			itemNameLabel.setForeground(this.getForeground());
			itemNameLabel.setBackground(this.getBackground());
			orderedValueLabel.setText(Core.getInstance().weightFormater.format(Core.getInstance().current_item.ordered_full_quantity) + " " + Core.getInstance().current_item.unit);
			packedValueLabel.setText("0 kg");
			line_item_notices = Core.getInstance().current_item.notices;
			PackingStation laterStation = Core.getInstance().current_item.laterPackingStation();
			// Overrides any instruction set earlier. Callers that call setTodo after
			// refreshDelivery, as attachNewBox does, replace this hint in turn.
			if(laterStation != null) {
				setTodo(Core.getInstance().labels.getString("packing_view_at_other_stations") + ": " + laterStation.name , "green");
				
			}
			
			setWeightColors("sortiment_reset");
			updatePrices();
			
			// Customer notices come first, then item notices; concat needs both arrays to be
			// non-null.
			Notice[] noticesArray = concat(customer_notices, line_item_notices);
			noticesList.setListData(noticesArray);
			
			// With packed_for set, that item's name and ordered full quantity are shown on white
			// and the change button is enabled. A parent alone enables the button with an empty
			// label; with neither, the button is disabled.
			if(Core.getInstance().current_item.packed_for != null) {
				packed_forLabel.setBackground(whiteColor);
				packed_forLabel.setText(Core.getInstance().labels.getString("packing_view_packed_for") + " " + Core.getInstance().current_item.packed_for.name + " " + "\n" + "(" + Float.toString(Core.getInstance().current_item.packed_for.ordered_full_quantity) + " " + Core.getInstance().current_item.packed_for.unit + ")");
				changeItemBtn.setEnabled(true);
			}else {
				
				if(Core.getInstance().current_item.parent != null) {
					changeItemBtn.setEnabled(true);
					packed_forLabel.setText("");
					packed_forLabel.setBackground(parentPriceLabel.getBackground());
				}else {
					packed_forLabel.setText("");
					packed_forLabel.setBackground(parentPriceLabel.getBackground());
					changeItemBtn.setEnabled(false);
				}
			}
			
			
			
			
		}
		
	}
	/**
	 * Needs a delivery and a current item. The order offset is relative to the ordered total:
	 * ordered 50.00 and total 52.00 give |−2 / 50| = 0.04, which with a warn of 0.03 and a limit
	 * of 0.1 yields order_warn. The parent is checked the same way against ordered_price; without
	 * a parent, its labels are cleared.
	 */
	public void updatePrices() {
		orderedOrderValueLabel.setText(Core.getInstance().moneyFormater.format(delivery.order.ordered_total)+"€");
		packedOrderValueLabel.setText(Core.getInstance().moneyFormater.format(delivery.order.total)+"€");
		float orderOffset = Math.abs((delivery.order.ordered_total - delivery.order.total) / delivery.order.ordered_total);
		
		if(orderOffset >= Core.getInstance().orderWarnOffset &&
				 orderOffset < Core.getInstance().orderLimitOffset
				) {
			this.setWeightColors("order_warn");
		}else if(orderOffset >= Core.getInstance().orderLimitOffset) {
			this.setWeightColors("order_limit");
		}else {
			this.setWeightColors("order_success");
		}
		
		if(Core.getInstance().current_item.parent != null) {
			// parentPriceLabel is set twice in this branch; the later line wins, leaving only the
			// parent name.
			parentPriceLabel.setText(Core.getInstance().current_item.parent.name + Core.getInstance().weightFormater.format(Core.getInstance().current_item.parent.ordered_quantity)+ " " + Core.getInstance().current_item.parent.unit);
			parentValueLabel.setText(Core.getInstance().moneyFormater.format(Core.getInstance().current_item.parent.ordered_price)+"€");
			parentNewPriceValueLabel.setText(Core.getInstance().moneyFormater.format(Core.getInstance().current_item.parent.total)+"€");
			parentNewPriceLabel.setText(Core.getInstance().labels.getString("packing_view_current_parent_price"));
			parentPriceLabel.setText(Core.getInstance().current_item.parent.name);
			
			float sortimentOffset = Math.abs((Core.getInstance().current_item.parent.ordered_price - Core.getInstance().current_item.parent.total) / Core.getInstance().current_item.parent.ordered_price);
			
			if(sortimentOffset >= Core.getInstance().sortimentWarnOffset &&
					 sortimentOffset < Core.getInstance().sortimentLimitOffset
					) {
				this.setWeightColors("sortiment_warn");
			}else if(sortimentOffset >= Core.getInstance().sortimentLimitOffset) {
				this.setWeightColors("sortiment_limit");
			}else {
				this.setWeightColors("sortiment_success");
			}
		}else {
			
			parentPriceLabel.setText("");
			parentValueLabel.setText("");
			parentNewPriceValueLabel.setText("");
			parentNewPriceLabel.setText("");
			parentPriceLabel.setText("");
		}	
		
	}
	public void setTodo(String text, String state) {
		//set todos Label-Colors
		this.todosLabel.setText(text);
		if(state.equalsIgnoreCase("green")) {			
			this.todosLabel.setBackground(whiteColor);
			this.todosLabel.setForeground(greenColor);
		}
		if(state.equalsIgnoreCase("red")) {			
			this.todosLabel.setBackground(whiteColor);
			this.todosLabel.setForeground(redColor);
		}
		if(state.equalsIgnoreCase("alarm")) {
			this.todosLabel.setBackground(redColor);
			this.todosLabel.setForeground(whiteColor);
		}
		if(state.equalsIgnoreCase("normal")) {
			this.todosLabel.setBackground(this.getBackground());
			this.todosLabel.setForeground(this.getForeground());
		}
	}
	public void tourFinished() {
		// No handler branch matches finished, so scans, Enter, Esc, Space and list picks no longer
		// change anything. balanceRead only refreshes the weight text if an item is still set.
		this.state = "finished";
		itemNameLabel.setText(Core.getInstance().labels.getString("packing_view_finished"));
		
		setTodo(Core.getInstance().labels.getString("packing_view_finish_close_tour"), "green");
		
	}
	/**
	 * Returns a new array of a's runtime component type with a's elements first: lengths 2 and 3
	 * give length 5, with a at indices 0–1 and b at 2–4. Both arguments must be non-null.
	 */
	static <T> T[] concat(T[] a, T[] b) {
	    final int alen = a.length;
	    final int blen = b.length;
	    final T[] result = (T[]) Array.
	      newInstance(a.getClass().getComponentType(), alen + blen);
	    System.arraycopy(a, 0, result, 0, alen);
	    System.arraycopy(b, 0, result, alen, blen);
	    return result;
	  }
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Acts only on a settled single selection, and only while balancing or at a
		// nothing-to-pack notice. The state becomes waiting_for_item_weight, so the next Enter
		// re-tares with the chosen item and Esc reverts to the order's own choice; the red prompt
		// asks the worker to clear the scale first.
		if (!e.getValueIsAdjusting() && this.lineItemsList.getSelectedIndex() != -1 && this.lineItemsList.getSelectedIndices().length <= 1) {
			if(this.state.equalsIgnoreCase("balancing") || this.state.equalsIgnoreCase("waiting_for_nothing_to_pack")) {
				this.state = "waiting_for_item_weight";
				Core.getInstance().current_item = (LineItem) lineItemsList.getSelectedValue();
				refreshDelivery();
				this.balanceRead();
				setTodo(Core.getInstance().labels.getString("packing_view_wait_for_item_null"), "red");
				
			}
		}
		
	}
}
