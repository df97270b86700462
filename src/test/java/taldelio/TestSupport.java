package taldelio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the API stand-in of stubs/ and the program as Application.main does, and hands keys to
 * the keyboard focus manager as the scanner and the keyboard do.
 */
public class TestSupport {
	public static final String EMAIL = "packer@shop.example";
	public static final String PASSWORD = "packen42";
	static Process api;

	/**
	 * A fresh stand-in with its seed data, and a fresh Core whose property.dat points at it; the
	 * program started next reads it.
	 */
	public static void startApi() throws Exception {
		Core core = Core.getInstance();
		Core.table.clear();
		core.current_user = null;
		core.current_packing_line = null;
		core.current_packing_station = null;
		core.current_ride = null;
		core.current_delivery = null;
		core.current_item = null;
		core.current_weight = 0;
		int port;
		try(ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		api = new ProcessBuilder("python3", System.getProperty("stubs.dir") + "/api_server.py", String.valueOf(port))
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("api_server.log"))).start();
		for(int i = 0; ; i++) {
			try(Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch(IOException e) {
				if(i > 100) throw e;
				Thread.sleep(50);
			}
		}
		core.setProperty("api_endpoint", "http://127.0.0.1:" + port);
	}

	public static void stopApi() {
		api.destroy();
		api.onExit().join();
	}

	/**
	 * Starts the program as Application.main does and returns its window.
	 */
	public static Application startApplication() throws Exception {
		for(Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
		// without the scanner readers of the views of the windows before
		KeyboardFocusManager.setCurrentKeyboardFocusManager(null);
		Application.main(new String[0]);
		Application[] started = new Application[1];
		onEdt(() -> {
			for(Frame frame : Frame.getFrames()) {
				if(frame instanceof Application && frame.isDisplayable()) started[0] = (Application) frame;
			}
		});
		return started[0];
	}

	/**
	 * Types into the login view: the digits of a password are no barcode, and Enter logs in.
	 */
	public static void login(Application app, String email, String password) throws Exception {
		onEdt(() -> find(app, JTextField.class).setText(email));
		type(find(app, JPasswordField.class), password, KeyEvent.VK_ENTER);
	}

	/**
	 * Logs in and takes station index of the first line, as the views do.
	 */
	public static void loginAtStation(Application app, int index) throws Exception {
		login(app, EMAIL, PASSWORD);
		Core.getInstance().current_packing_line = Core.getInstance().packing_lines[0];
		Core.getInstance().current_packing_station = Core.getInstance().current_packing_line.packing_stations[index];
	}

	public static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
		// what the scale and the views left for later
		SwingUtilities.invokeAndWait(() -> { });
	}

	public static <T> T find(Container root, Class<T> type) {
		for(Component child : root.getComponents()) {
			if(type.isInstance(child)) return type.cast(child);
			if(child instanceof Container) {
				T found = find((Container) child, type);
				if(found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The button with the label of that key.
	 */
	public static AbstractButton button(Container root, String labelKey) {
		String label = Core.getInstance().labels.getString(labelKey);
		for(Component child : root.getComponents()) {
			if(child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			if(child instanceof Container) {
				AbstractButton found = button((Container) child, labelKey);
				if(found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Types the text as fast as a scanner, from that component, then presses the key.
	 */
	public static void type(Component source, String text, int closingKey) throws Exception {
		onEdt(() -> {
			KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			long now = System.currentTimeMillis();
			for(char c : text.toCharArray()) {
				manager.dispatchEvent(new KeyEvent(source, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
			}
			manager.dispatchEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, now, 0, closingKey, KeyEvent.CHAR_UNDEFINED));
		});
	}
}
