/*
 * Timer task that calls myPaint on the given LoadingCanvas each run.
 */
import java.util.TimerTask;

final class LoadingPaintTask extends TimerTask {
	private LoadingCanvas canvas;

	public LoadingPaintTask(final LoadingCanvas canvasref) {
		canvas = canvasref;
	}

	public final void run() {
		canvas.myPaint();
	}
}
