/*
 * Drives one CarGameCanvas per test through key presses, taps and hand-stepped frames, and reads
 * and writes its private fields by reflection through Emulator to check the menu, play, fuel,
 * hits, pause, game over, back and the ad step. The class setup starts the program once and keeps
 * every MicroEmulator message text in a shared list, which assertUrlOpened searches for the
 * privacy policy's URL. The test canvas is never made current, so only Emulator.frame advances it
 * and the frame counts in the asserts are exact; only the first test looks at the canvas the
 * running program shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * The game's jobs, driven through a CarGameCanvas of the running program. Each test makes a fresh
 * canvas that is not current, so no timer paints it and every frame is stepped here.
 */
public class CarGameCanvasTest {
	/**
	 * Shared between the message listener and assertUrlOpened; both lock on the list itself.
	 */
	private static final List<String> messages = new ArrayList<String>();

	private CarGameCanvas canvas;

	private int width;

	private int height;

	@BeforeClass
	public static void startProgram() throws Exception {
		Emulator.start();
		// Texts pile up across tests until assertUrlOpened finds a match and clears the list.
		Message.addListener((level, title, text, throwable) -> {
			synchronized (messages) {
				messages.add(text);
			}
		});
	}

	@Before
	public void makeCanvas() {
		// A fresh canvas per test keeps fields set by reflection in one test out of the next;
		// width and height are read once for taps and bound checks.
		canvas = new CarGameCanvas();
		width = canvas.getWidth();
		height = canvas.getHeight();
	}

	@Test
	public void startShowsTheMenuWithTheFirstRowChosenAndTicksIt() throws Exception {
		// Emulator.start returns the shown canvas and starts the program again if ExitTest ended
		// it.
		CarGameCanvas shown = Emulator.start();
		assertNotNull("LoadingCanvas never made the game canvas current", shown);
		assertEquals(0, Emulator.get(shown, "screenState"));
		assertEquals(0, Emulator.get(shown, "menuIndex"));
		assertEquals(5, Emulator.get(shown, "menuCount"));
		// Waits up to 100 sleeps of 20 ms for frameCounter to rise by two, which shows the
		// program's timer ticking the current canvas.
		int ticked = Emulator.get(shown, "frameCounter") + 2;
		for (int i = 0; i < 100 && Emulator.get(shown, "frameCounter") < ticked; i++)
			Thread.sleep(20);
		assertTrue("RepaintTask does not tick the shown canvas",
				Emulator.get(shown, "frameCounter") >= ticked);
	}

	@Test
	public void menuKeysMoveTheChosenRowStopAtTheFirstAndWrapAfterTheLast() throws Exception {
		// The middle pixel of each row tells the rows apart; once the chosen row moves from 0 to 1
		// the two colours swap, so the highlight follows menuIndex.
		Image before = Emulator.frame(canvas);
		// At row 0 this key leaves menuIndex at 0: the top does not wrap.
		canvas.keyPressed(-1);
		assertEquals(0, Emulator.get(canvas, "menuIndex"));
		canvas.keyPressed(-2);
		assertEquals(1, Emulator.get(canvas, "menuIndex"));
		Image after = Emulator.frame(canvas);
		assertNotEquals(rowColour(before, 0), rowColour(before, 1));
		assertEquals(rowColour(before, 0), rowColour(after, 1));
		assertEquals(rowColour(before, 1), rowColour(after, 0));
		// Three more presses reach row 4, the last of five, and one more wraps back to 0.
		press(-2, 3);
		assertEquals(4, Emulator.get(canvas, "menuIndex"));
		canvas.keyPressed(-2);
		assertEquals(0, Emulator.get(canvas, "menuIndex"));
	}

	@Test
	public void tapOnAMenuRowOpensIt() throws Exception {
		// The tap sets menuIndex at once, but the screen only changes on the next frame, here to
		// state 3.
		canvas.pointerPressed(width / 2, Emulator.menuRowY(canvas, 2));
		assertEquals(2, Emulator.get(canvas, "menuIndex"));
		Emulator.frame(canvas);
		assertEquals(3, Emulator.get(canvas, "screenState"));
	}

	@Test
	public void playScrollsTheRoadMovesTheEnemiesAndScoresTenEveryTwelveFrames() throws Exception {
		// Select on the first row starts play, state 1, without stepping a frame.
		canvas.keyPressed(-5);
		assertEquals(1, Emulator.get(canvas, "screenState"));
		// Score gains 10 on the twelfth frame and not before; by then roadOffset is 12 per frame
		// times 12 = 144, and enemy 0 has moved from -20 down 5 per frame to 40.
		frames(11);
		assertEquals(0, Emulator.get(canvas, "score"));
		Emulator.frame(canvas);
		assertEquals(10, Emulator.get(canvas, "score"));
		assertEquals(12 * 12, Emulator.get(canvas, "roadOffset"));
		int[] enemyY = Emulator.array(canvas, "enemyY");
		assertEquals(-20 + 12 * 5, enemyY[0]);
		// An enemy placed at the screen height is sent back to 100 - height on the next frame,
		// with a new x in [40, 150).
		enemyY[1] = height;
		Emulator.frame(canvas);
		assertEquals(-height + 100, enemyY[1]);
		int x = Emulator.array(canvas, "enemyX")[1];
		assertTrue(x >= 40 && x < 150);
	}

	@Test
	public void steeringMovesTheCarWithinItsBounds() throws Exception {
		canvas.keyPressed(-5);
		// One press of -3 gives 20 and -4 brings it back to 40, so each press moves the car 20;
		// twenty presses right stop it within one step past 80% of the width.
		canvas.keyPressed(-3);
		assertEquals(20, Emulator.get(canvas, "playerX"));
		canvas.keyPressed(-4);
		assertEquals(40, Emulator.get(canvas, "playerX"));
		press(-4, 20);
		int right = Emulator.get(canvas, "playerX");
		assertTrue(right > width * 80 / 100 && right <= width * 80 / 100 + 20);
		// From playerX 40, a tap at x 120 gives 100, and a tap at x 10 then gives 60.
		Emulator.set(canvas, "playerX", 40);
		canvas.pointerPressed(120, height / 2);
		assertEquals(100, Emulator.get(canvas, "playerX"));
		canvas.pointerPressed(10, height / 2);
		assertEquals(60, Emulator.get(canvas, "playerX"));
	}

	@Test
	public void fuelDrainsThePumpRefillsItAndEmptyFuelEndsTheRun() throws Exception {
		canvas.keyPressed(-5);
		int full = Emulator.get(canvas, "fuelHeight");
		// With fuelTimer at twice the height, one frame lowers fuelHeight by 5.
		Emulator.set(canvas, "fuelTimer", 2 * height);
		Emulator.frame(canvas);
		assertEquals(full - 5, Emulator.get(canvas, "fuelHeight"));
		// With the pump at the car's y and playerX 50, the frame refills fuel to full and leaves
		// gasPumpY at -1000 + 5.
		Emulator.set(canvas, "playerX", 50);
		Emulator.set(canvas, "gasPumpY", Emulator.get(canvas, "playerY"));
		Emulator.frame(canvas);
		assertEquals(full, Emulator.get(canvas, "fuelHeight"));
		assertEquals(-1000 + 5, Emulator.get(canvas, "gasPumpY"));
		// fuelHeight 0 ends the run within one frame: state 6.
		runOutOfFuel();
		assertEquals(6, Emulator.get(canvas, "screenState"));
	}

	@Test
	public void eachHitBlastsAndTheThirdEndsTheRun() throws Exception {
		canvas.keyPressed(-5);
		for (int hit = 1; hit <= 3; hit++) {
			assertEquals(1, Emulator.get(canvas, "screenState"));
			// Each pass puts enemy 0 on the car. The frame moves it off to x -200, counts the hit
			// and starts a blast, and the third hit ends the run with hitStreak back at 0.
			Emulator.array(canvas, "enemyX")[0] = Emulator.get(canvas, "playerX");
			Emulator.array(canvas, "enemyY")[0] = Emulator.get(canvas, "playerY");
			Emulator.frame(canvas);
			assertEquals(-200, Emulator.array(canvas, "enemyX")[0]);
			assertEquals(hit, Emulator.get(canvas, "collisionTotal"));
			assertTrue((Boolean) Emulator.field("blastActive").get(canvas));
		}
		assertEquals(6, Emulator.get(canvas, "screenState"));
		assertEquals(0, Emulator.get(canvas, "hitStreak"));
	}

	@Test
	public void pauseAndResumeByKeyAndByTap() throws Exception {
		canvas.keyPressed(-5);
		// Twelve frames make the score 10. Key -6 and a tap at the bottom-left corner each toggle
		// between play and pause (state 5), -5 also resumes, and the score survives all of it.
		frames(12);
		canvas.keyPressed(-6);
		assertEquals(5, Emulator.get(canvas, "screenState"));
		canvas.keyPressed(-6);
		assertEquals(1, Emulator.get(canvas, "screenState"));
		canvas.pointerPressed(1, height - 1);
		assertEquals(5, Emulator.get(canvas, "screenState"));
		canvas.pointerPressed(1, height - 1);
		assertEquals(1, Emulator.get(canvas, "screenState"));
		canvas.keyPressed(-6);
		canvas.keyPressed(-5);
		assertEquals(1, Emulator.get(canvas, "screenState"));
		assertEquals(10, Emulator.get(canvas, "score"));
	}

	@Test
	public void gameOverKeepsTheScoreAndStartsAFreshRunByKeyOrTap() throws Exception {
		// On game over the score stays until a new run starts. Key -6, a bottom-left tap, -7 then
		// -5, and -7 then a tap on row 0 each start a run with full fuel; the first also shows the
		// score reset to 0.
		canvas.keyPressed(-5);
		int full = Emulator.get(canvas, "fuelHeight");
		Emulator.set(canvas, "score", 50);
		runOutOfFuel();
		assertEquals(6, Emulator.get(canvas, "screenState"));
		assertEquals(50, Emulator.get(canvas, "score"));
		canvas.keyPressed(-6);
		assertEquals(1, Emulator.get(canvas, "screenState"));
		assertEquals(0, Emulator.get(canvas, "score"));
		assertEquals(full, Emulator.get(canvas, "fuelHeight"));
		runOutOfFuel();
		canvas.pointerPressed(1, height - 1);
		assertEquals(1, Emulator.get(canvas, "screenState"));
		assertEquals(full, Emulator.get(canvas, "fuelHeight"));
		runOutOfFuel();
		canvas.keyPressed(-7);
		canvas.keyPressed(-5);
		Emulator.frame(canvas);
		assertEquals(1, Emulator.get(canvas, "screenState"));
		assertEquals(full, Emulator.get(canvas, "fuelHeight"));
		runOutOfFuel();
		canvas.keyPressed(-7);
		canvas.pointerPressed(width / 2, Emulator.menuRowY(canvas, 0));
		Emulator.frame(canvas);
		assertEquals(1, Emulator.get(canvas, "screenState"));
		assertEquals(full, Emulator.get(canvas, "fuelHeight"));
	}

	@Test
	public void backLeavesARunningGameResetByKeyOrTap() throws Exception {
		// In play, -7 and a bottom-right tap each return to the menu, with score 0 and enemy 0
		// back at y -20.
		canvas.keyPressed(-5);
		frames(12);
		canvas.keyPressed(-7);
		assertEquals(0, Emulator.get(canvas, "screenState"));
		assertEquals(0, Emulator.get(canvas, "score"));
		assertEquals(-20, Emulator.array(canvas, "enemyY")[0]);
		canvas.keyPressed(-5);
		frames(12);
		canvas.pointerPressed(width - 1, height - 1);
		assertEquals(0, Emulator.get(canvas, "screenState"));
		assertEquals(0, Emulator.get(canvas, "score"));
	}

	@Test
	public void creditsOpenAfterTheAdStepAndTheBackButtonLeavesThem() throws Exception {
		// Rows 1, 2 and 3 pass through state 11, the ad step, and land on 2, 3 and 4 after one
		// frame; the bottom-right tap leaves credits for the menu.
		openRow(1);
		assertEquals(2, Emulator.get(canvas, "screenState"));
		canvas.pointerPressed(width - 1, height - 1);
		assertEquals(0, Emulator.get(canvas, "screenState"));
	}

	@Test
	public void controlsOpenAfterTheAdStep() throws Exception {
		openRow(2);
		assertEquals(3, Emulator.get(canvas, "screenState"));
	}

	@Test
	public void aboutOpensThePrivacyPolicyByKeyAndByTap() throws Exception {
		openRow(3);
		assertEquals(4, Emulator.get(canvas, "screenState"));
		// In About, -1 chooses the privacy line and -2 clears it. Select with it chosen, or a tap
		// at privacyY + 2, each sends the policy URL out, and the screen stays at 4.
		canvas.keyPressed(-1);
		assertTrue((Boolean) Emulator.field("privacySelected").get(canvas));
		canvas.keyPressed(-2);
		assertFalse((Boolean) Emulator.field("privacySelected").get(canvas));
		canvas.keyPressed(-1);
		canvas.keyPressed(-5);
		assertUrlOpened();
		Emulator.frame(canvas);
		assertEquals(4, Emulator.get(canvas, "screenState"));
		canvas.pointerPressed(width / 2, Emulator.get(canvas, "privacyY") + 2);
		assertUrlOpened();
	}

	@Test
	public void asha501HasFourRowsAndABackCommandForTheButton() throws Exception {
		// The platform name is read when a canvas is built, so the canvas is made again inside the
		// try; finally clears the property so later tests see the default.
		System.setProperty("microedition.platform", "Nokia501/14.0.4");
		try {
			canvas = new CarGameCanvas();
			assertEquals(4, Emulator.get(canvas, "menuCount"));
			// With 4 rows, four presses wrap to 0. The bottom-right tap does not leave play here,
			// but backCommand does, and it resets the score.
			press(-2, 4);
			assertEquals(0, Emulator.get(canvas, "menuIndex"));
			canvas.keyPressed(-5);
			frames(12);
			canvas.pointerPressed(width - 1, height - 1);
			assertEquals(1, Emulator.get(canvas, "screenState"));
			canvas.commandAction((Command) Emulator.field("backCommand").get(canvas), canvas);
			assertEquals(0, Emulator.get(canvas, "screenState"));
			assertEquals(0, Emulator.get(canvas, "score"));
		} finally {
			System.clearProperty("microedition.platform");
		}
	}

	@Test
	public void theAdStepLandsOnItsTargetOnce() throws Exception {
		canvas.keyPressed(-5);
		// From state 11 with target 1, one frame ends at state 6. A run then started with -6 stays
		// in state 1 when the skip code arrives late, so the ad step does not move the screen
		// twice.
		Emulator.set(canvas, "nextStateAfterAd", 1);
		Emulator.set(canvas, "screenState", 11);
		Emulator.frame(canvas);
		assertEquals(6, Emulator.get(canvas, "screenState"));
		canvas.keyPressed(-6);
		canvas.advertisementsCallBack(smapps.Advertisements.skipAddCode);
		assertEquals(1, Emulator.get(canvas, "screenState"));
	}

	private void press(final int key, final int times) {
		for (int i = 0; i < times; i++)
			canvas.keyPressed(key);
	}

	/**
	 * An empty tank plus one frame is how these tests end a run; nothing is asserted here.
	 */
	private void runOutOfFuel() throws Exception {
		Emulator.set(canvas, "fuelHeight", 0);
		Emulator.frame(canvas);
	}

	private void frames(final int count) {
		for (int i = 0; i < count; i++)
			Emulator.frame(canvas);
	}

	/**
	 * Chooses the menu row by keys, selects it and steps the frame that runs the ad step.
	 */
	private void openRow(final int row) throws Exception {
		// Rows count from 0 and each -2 moves down one from the fresh canvas's row 0; select shows
		// state 11 before the frame runs the ad step.
		press(-2, row);
		canvas.keyPressed(-5);
		assertEquals(11, Emulator.get(canvas, "screenState"));
		Emulator.frame(canvas);
	}

	private int rowColour(final Image image, final int row) throws Exception {
		int[] pixel = new int[1];
		// Samples one pixel at the horizontal middle of the row's centre line.
		image.getRGB(pixel, 0, 1, width / 2, Emulator.menuRowY(canvas, row), 1, 1);
		return pixel[0];
	}

	private static void assertUrlOpened() throws InterruptedException {
		// Polls up to 200 times at 10 ms, since the URL may show up after keyPressed returns; a
		// match clears the list, so the next call needs a new opening.
		for (int i = 0; i < 200; i++) {
			synchronized (messages) {
				for (String text : messages)
					if (text.endsWith(Constants.privacy_Policy)) {
						messages.clear();
						return;
					}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the privacy policy's URL never reached platformRequest");
	}
}
