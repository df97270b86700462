package taldelio.services;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * The keyboard-wedge scanner: it types a barcode's digits in quick succession and closes them with
 * Enter. While a listener is registered, every key of the window passes through here; Enter alone,
 * Space, F1 and Esc are passed on as their own calls. Digits typed into a text field stay there.
 */
public class BarcodeReader implements KeyEventDispatcher {

	/**
	 * A scanner types faster than this; a slower digit starts the barcode anew.
	 */
	static final long MAX_KEY_GAP_MILLIS = 100;

	public interface BarcodeListener {
		void onBarcodeRead(String barcode);
		void onEnterRead();
		void onSpaceRead();
		void onF1Read();
		void onEscRead();
	}

	private final List<BarcodeListener> listeners = new ArrayList<BarcodeListener>();
	private final StringBuilder barcode = new StringBuilder();
	private long lastDigitTime;

	public void addBarcodeListener(BarcodeListener listener) {
		if(listeners.isEmpty()) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
		}
		listeners.add(listener);
	}

	public void removeBarcodeListener(BarcodeListener listener) {
		listeners.remove(listener);
		if(listeners.isEmpty()) {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean typing = e.getComponent() instanceof JTextField;
		if(e.getID() == KeyEvent.KEY_TYPED) {
			if(typing) {
				return false;
			}
			if(Character.isDigit(e.getKeyChar())) {
				if(e.getWhen() - lastDigitTime > MAX_KEY_GAP_MILLIS) {
					barcode.setLength(0);
				}
				barcode.append(e.getKeyChar());
				lastDigitTime = e.getWhen();
			}
			return true;
		}
		if(e.getID() != KeyEvent.KEY_PRESSED) {
			return false;
		}
		// A copy, as a listener may remove itself while it is called.
		List<BarcodeListener> called = new ArrayList<BarcodeListener>(listeners);
		switch(e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			String code = e.getWhen() - lastDigitTime > MAX_KEY_GAP_MILLIS ? "" : barcode.toString();
			barcode.setLength(0);
			for(BarcodeListener listener : called) {
				if(code.isEmpty()) {
					listener.onEnterRead();
				}else {
					listener.onBarcodeRead(code);
				}
			}
			return true;
		case KeyEvent.VK_SPACE:
			if(typing) {
				return false;
			}
			for(BarcodeListener listener : called) {
				listener.onSpaceRead();
			}
			return true;
		case KeyEvent.VK_F1:
			for(BarcodeListener listener : called) {
				listener.onF1Read();
			}
			return true;
		case KeyEvent.VK_ESCAPE:
			for(BarcodeListener listener : called) {
				listener.onEscRead();
			}
			return true;
		default:
			return false;
		}
	}
}
