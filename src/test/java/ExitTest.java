/*
 * Ends the running program in three ways: select on the fifth row, a tap on it, or the back
 * command of a menu canvas built under the Asha 501 platform name. assertEnded checks that
 * MIDletBridge has no context left for the MIDlet, which makes the next Emulator.start launch the
 * program again.
 */
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Each way to exit ends the running program; the next test starts it again.
 */
public class ExitTest {
	@Test
	public void selectOnTheExitRowEndsTheMidlet() throws Exception {
		CarGameCanvas canvas = Emulator.start();
		for (int i = 0; i < 4; i++)
			canvas.keyPressed(-2);
		canvas.keyPressed(-5);
		assertEnded();
	}

	@Test
	public void tapOnTheExitRowEndsTheMidlet() throws Exception {
		CarGameCanvas canvas = Emulator.start();
		canvas.pointerPressed(canvas.getWidth() / 2, Emulator.menuRowY(canvas, 4));
		assertEnded();
	}

	@Test
	public void backOnTheAsha501MenuEndsTheMidlet() throws Exception {
		Emulator.start();
		System.setProperty("microedition.platform", "Nokia501/14.0.4");
		try {
			CarGameCanvas canvas = new CarGameCanvas();
			canvas.commandAction((Command) Emulator.field("backCommand").get(canvas), canvas);
			assertEnded();
		} finally {
			System.clearProperty("microedition.platform");
		}
	}

	private static void assertEnded() {
		assertNull("the MIDlet is still running", MIDletBridge.getMIDletContext(GameMidlet.mid));
	}
}
