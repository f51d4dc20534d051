import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the loading screen, which builds the game canvas.
 */
public final class GameMidlet extends MIDlet {
	static GameMidlet mid;

	static boolean isRFWP;

	public GameMidlet() {
		mid = this;
	}

	/**
	 * True on the Nokia Asha 501, whose platform name begins with "Nokia501".
	 */
	static boolean isNokiaAsha501() {
		String platform = System.getProperty("microedition.platform");
		return platform != null && platform.startsWith("Nokia501");
	}

	protected void startApp() {
		// On a resume the game canvas is still current, so only the first start loads.
		if (Display.getDisplay(this).getCurrent() == null)
			Display.getDisplay(this).setCurrent(new LoadingCanvas());
	}

	protected void pauseApp() {
	}

	public void destroyApp(final boolean unconditional) {
		notifyDestroyed();
	}

	void midpStop() {
		destroyApp(true);
	}

	void iOpenUrl(final String url) {
		try {
			platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
}
