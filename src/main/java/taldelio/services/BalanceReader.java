/*
 * Reads the scale through the gnu.io serial API, in a fixed order of calls: searchForPorts
 * collects the serial ports, connect opens the first one, initIOStream wraps its input, and
 * initListener subscribes to data-available events. After that, serialEvent reads every ready line
 * on the port's thread. weightRead parses each line and hands the weight to the Swing thread,
 * where it is stored in Core and each listener is told. initIOStream, initListener and disconnect
 * need a successful connect, because serialPort stays null until then.
 */
package taldelio.services;

import taldelio.Core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.SwingUtilities;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

/**
 * The scale on a serial port. It streams lines, each a weight in kg; every line becomes Core's
 * current_weight, and the listeners are called on the Swing thread.
 */
public class BalanceReader implements SerialPortEventListener {

	public interface BalanceReaderListener {
		void onBalanceRead();
	}

	private final List<BalanceReaderListener> listeners = new ArrayList<BalanceReaderListener>();
	/**
	 * connect uses only the first entry, so the order that getPortIdentifiers reports decides
	 * which port is opened.
	 */
	private final List<CommPortIdentifier> ports = new ArrayList<CommPortIdentifier>();
	private SerialPort serialPort;
	private BufferedReader input;
	private boolean connected = false;

	public void searchForPorts() {
		Enumeration<?> identifiers = CommPortIdentifier.getPortIdentifiers();
		while(identifiers.hasMoreElements()) {
			CommPortIdentifier identifier = (CommPortIdentifier) identifiers.nextElement();
			if(identifier.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ports.add(identifier);
			}
		}
	}

	/**
	 * Opens the first port found, at 9600 baud, 8N1.
	 */
	public void connect() {
		if(ports.isEmpty()) {
			System.out.println("No serial port found for the scale");
			return;
		}
		try {
			// Waits up to 2000 ms for another owner to release the port before throwing
			// PortInUseException; "taldelio" is the owner name that other programs see.
			serialPort = (SerialPort) ports.get(0).open("taldelio", 2000);
			serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// Set only after both calls succeed; if either one throws, connected keeps its
			// previous value.
			connected = true;
			System.out.println("Scale connected at " + ports.get(0).getName());
		} catch(PortInUseException | UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
	}

	public boolean getConnected() {
		return connected;
	}

	public boolean initIOStream() {
		try {
			// Decodes as US-ASCII; readLine later splits this stream at the line ends the scale
			// sends.
			input = new BufferedReader(new InputStreamReader(serialPort.getInputStream(), StandardCharsets.US_ASCII));
			return true;
		} catch(IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public void initListener() {
		try {
			serialPort.addEventListener(this);
			// Without this call the port raises no DATA_AVAILABLE events, and serialEvent never
			// reads.
			serialPort.notifyOnDataAvailable(true);
		} catch(TooManyListenersException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		if(event.getEventType() != SerialPortEvent.DATA_AVAILABLE) {
			return;
		}
		try {
			// One event can bring several lines, so every line that is ready is read in turn.
			while(input.ready()) {
				weightRead(input.readLine());
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	void weightRead(String line) {
		float weight;
		try {
			// trim removes spaces around the number, so " 1.250 " parses to 1.25; a line that is
			// not a number is dropped without a call.
			weight = Float.parseFloat(line.trim());
		} catch(NumberFormatException e) {
			// a line cut off when the port was opened
			return;
		}
		// The serial thread does not touch Core or the views itself; the Runnable runs later on
		// the event dispatch thread, in the same order as the lines arrived.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Core.getInstance().current_weight = weight;
				for(BalanceReaderListener listener : listeners) {
					listener.onBalanceRead();
				}
			}
		});
	}

	public void disconnect() {
		// Calling this before connect has opened a port throws NullPointerException on serialPort.
		serialPort.removeEventListener();
		serialPort.close();
		connected = false;
	}

	public void addBalanceReaderListener(BalanceReaderListener listener) {
		listeners.add(listener);
	}

	public void removeBalanceReaderListener(BalanceReaderListener listener) {
		listeners.remove(listener);
	}
}
