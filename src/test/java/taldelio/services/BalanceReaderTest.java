package taldelio.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

import taldelio.Core;

public class BalanceReaderTest {

	@Test
	public void theScaleFoundAtStartSetsTheCurrentWeightAndCallsTheListeners() throws Exception {
		Process scale = new ProcessBuilder("python3", System.getProperty("stubs.dir") + "/scale.py")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		OutputStream weights = scale.getOutputStream();
		try {
			weights.write("1.234\n".getBytes(StandardCharsets.US_ASCII));
			weights.flush();
			Thread.sleep(1000);
			// Core connects its reader to the first port found, as the program does at its start
			BalanceReader reader = Core.getInstance().balanceReader;
			assertTrue(reader.getConnected());
			CountDownLatch read = new CountDownLatch(2);
			reader.addBalanceReaderListener(() -> {
				assertTrue(SwingUtilities.isEventDispatchThread());
				if(Core.getInstance().current_weight == 1.234f) read.countDown();
			});
			assertTrue(read.await(10, TimeUnit.SECONDS));
			reader.disconnect();
			assertFalse(reader.getConnected());
		} finally {
			// end of input ends the scale, which takes its port away
			weights.close();
			scale.waitFor(5, TimeUnit.SECONDS);
		}
	}
}
