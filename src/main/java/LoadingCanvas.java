import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Loading screen. Its timer shows it for one tick, then builds the game canvas, which loads and
 * scales all images, makes it current and stops.
 */
final class LoadingCanvas extends Canvas {
	private Timer timer;

	private int ticks;

	LoadingCanvas() {
		setFullScreenMode(true);
		timer = new Timer();
		timer.schedule(new LoadingPaintTask(this), 0L, 100L);
	}

	final void myPaint() {
		ticks++;
		repaint();
		if (ticks == 2) {
			Display.getDisplay(GameMidlet.mid).setCurrent(new CarGameCanvas());
			timer.cancel();
		}
	}

	protected final void paint(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		// Anchor 17 is HCENTER|TOP.
		g.drawString("Loading...", getWidth() / 2, getHeight() / 2, 17);
	}
}
