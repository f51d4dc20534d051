/*
 * Timer task that asks the game canvas to repaint on each run.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask {
	private CarGameCanvas canvas;

	RepaintTask(final CarGameCanvas canvasref) {
		canvas = canvasref;
	}

	public final void run() {
		canvas.repaint();
	}
}
