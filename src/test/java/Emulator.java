import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real program in MicroEmulator with no window, once per test JVM and again after a test
 * ended it, and reaches into a canvas where nothing else shows its state.
 */
final class Emulator {
	/**
	 * Returns the CarGameCanvas that LoadingCanvas made current after GameMidlet started.
	 */
	static synchronized CarGameCanvas start() throws InterruptedException {
		if (GameMidlet.mid == null || MIDletBridge.getMIDletContext(GameMidlet.mid) == null) {
			GameMidlet.mid = null;
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		}
		for (int i = 0; i < 400 && !(current() instanceof CarGameCanvas); i++)
			Thread.sleep(25);
		return (CarGameCanvas) current();
	}

	private static Displayable current() {
		return GameMidlet.mid == null ? null : Display.getDisplay(GameMidlet.mid).getCurrent();
	}

	/**
	 * Steps the game one frame, as a tick of RepaintTask does for the current canvas.
	 */
	static Image frame(final CarGameCanvas canvas) {
		Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(image.getGraphics());
		return image;
	}

	/**
	 * Returns the y of the middle of a menu row, laid out as paint lays it out.
	 */
	static int menuRowY(final CarGameCanvas canvas, final int row) throws Exception {
		int rowHeight = 13 * canvas.getHeight() / 100;
		return get(canvas, "menuTop") + row * (rowHeight + get(canvas, "menuSpacing")) + rowHeight / 2;
	}

	static int get(final Object canvas, final String name) throws Exception {
		return ((Number) field(name).get(canvas)).intValue();
	}

	static int[] array(final Object canvas, final String name) throws Exception {
		return (int[]) field(name).get(canvas);
	}

	static void set(final Object canvas, final String name, final Object value) throws Exception {
		field(name).set(canvas, value);
	}

	static Field field(final String name) throws Exception {
		Field field = CarGameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
