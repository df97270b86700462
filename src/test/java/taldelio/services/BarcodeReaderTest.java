/*
 * Checks how BarcodeReader sorts made-up key events into barcodes, single keys and keys it leaves
 * to the focused component. Each listener callback adds an entry to one string, so a single
 * assertEquals checks which callbacks fired and in what order. The listener is added before each
 * test and removed after it. Timestamps are chosen by hand so that the gaps between events decide
 * whether digits count as one scanner burst.
 */
package taldelio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPasswordField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BarcodeReaderTest {
	BarcodeReader reader = new BarcodeReader();
	/**
	 * Collects entries such as "barcode 123;" and "enter;" in the order they arrive.
	 */
	String calls = "";
	BarcodeReader.BarcodeListener listener = new BarcodeReader.BarcodeListener() {
		public void onBarcodeRead(String barcode) { calls += "barcode " + barcode + ";"; }
		public void onEnterRead() { calls += "enter;"; }
		public void onSpaceRead() { calls += "space;"; }
		public void onF1Read() { calls += "f1;"; }
		public void onEscRead() { calls += "esc;"; }
	};
	/**
	 * A JList is a component that takes no text, so the reader claims digits typed while it has
	 * the focus.
	 */
	Component list = new JList<String>();

	@Before
	public void listen() {
		reader.addBarcodeListener(listener);
	}

	@After
	public void stopListening() {
		reader.removeBarcodeListener(listener);
	}

	/**
	 * Returns whether the reader consumed the event, which is what the assertions check.
	 */
	boolean typed(Component source, long when, char c) {
		return reader.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
	}

	boolean pressed(Component source, long when, int keyCode) {
		return reader.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, when, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	public void quickDigitsClosedByEnterAreOneBarcodeAndEnterAloneIsEnter() {
		long when = 1000;
		for(char digit : "4001234567890".toCharArray()) {
			assertTrue(typed(list, when += 15, digit));
		}
		// Enter 15 ms after the last digit closes the burst as one barcode; the Enter 2000 ms
		// later is reported only as an Enter.
		assertTrue(pressed(list, when + 15, KeyEvent.VK_ENTER));
		assertTrue(pressed(list, when + 2000, KeyEvent.VK_ENTER));
		// a person typing: digits and Enter too slow for a scanner
		typed(list, when + 3000, '1');
		// With 500 ms between keys, these digits make no barcode and the Enter after them is a
		// plain Enter.
		typed(list, when + 3500, '2');
		pressed(list, when + 4000, KeyEvent.VK_ENTER);
		assertEquals("barcode 4001234567890;enter;enter;", calls);
	}

	@Test
	public void digitsAndSpaceInATextFieldStayThereAndEnterThereIsEnter() {
		Component password = new JPasswordField();
		// In a password field, digits and Space are not consumed and give no callback, but Enter
		// is still taken and reported.
		assertFalse(typed(password, 1000, '4'));
		assertFalse(typed(password, 1010, '2'));
		assertFalse(pressed(password, 1020, KeyEvent.VK_SPACE));
		assertTrue(pressed(password, 1030, KeyEvent.VK_ENTER));
		assertEquals("enter;", calls);
	}

	@Test
	public void spaceF1AndEscAreTheirOwnCallsAlsoWhenAButtonHasTheFocus() {
		Component button = new JButton();
		assertTrue(pressed(button, 1000, KeyEvent.VK_SPACE));
		assertTrue(pressed(button, 1100, KeyEvent.VK_F1));
		assertTrue(pressed(button, 1200, KeyEvent.VK_ESCAPE));
		// A key with no callback of its own is not consumed.
		assertFalse(pressed(button, 1300, KeyEvent.VK_A));
		assertEquals("space;f1;esc;", calls);
	}
}
