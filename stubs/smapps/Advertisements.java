// Stand-in for the ad SDK, which cannot be had here: it shows no ads, draws nothing and answers
// that there is no full-screen ad, so the game's own callback moves the screen on.
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Advertisements {
	public static final int skipAddCode = 1;

	private static final Advertisements instance = new Advertisements();

	public static Advertisements getInstanse(MIDlet midlet, int width, int height,
			Canvas canvas, AdvertisementsListner listener, boolean isRFWP) {
		return instance;
	}

	public void setAdvertisementsListner(AdvertisementsListner listener) {
	}

	public void setShowFullScreenAdd(boolean show) {
	}

	public void drawAdds(Graphics g, int x, int y) {
	}

	/**
	 * Returns whether a full-screen ad was drawn: never, here.
	 */
	public boolean drawFullScreenAdd(Graphics g) {
		return false;
	}

	/**
	 * Height of the top banner: none is drawn here.
	 */
	public int getTopAddHeight() {
		return 0;
	}

	public void selectAdds(boolean top, boolean bottom) {
	}

	public void keyPressed(int key) {
	}

	public void pointerPressed(int x, int y) {
	}
}
