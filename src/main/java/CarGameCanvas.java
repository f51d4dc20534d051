/*
 * Runs a three-lane top-down car game and its menu, credits, controls, about, pause, game-over and
 * full-screen ad screens on one MIDP Canvas, switched by screenState (0 menu, 1 game, 2 credits, 3
 * controls, 4 about, 5 paused, 6 game over, 11 ad). A RepaintTask timer asks for a repaint every
 * 50 or 100 ms. In the game screen, paint both draws and advances the game through updateGame and
 * checkCollisions, so the frame rate sets the game speed. Key, pointer and command handlers only
 * change the state and positions that the next paint uses. Credits, controls, about and game over
 * are reached through state 11, whose ad callback picks the screen from nextStateAfterAd.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import smapps.Advertisements;
import smapps.AdvertisementsListner;

final class CarGameCanvas extends Canvas implements CommandListener,
		AdvertisementsListner {
	private Image menuImages[];
	private Image roadImage;
	private Image backImage;
	private Image gasPumpImage;
	private Image menuTextImages[];
	private Image enemyCarsImage;
	private Image carImage;
	private Image blastImage;
	private Image gameOverImage;
	private Image aboutImage;
	private Image pauseImage;
	private Image playImage;
	private Image pauseScreenImage;
	private Image privacyPolicyImage;
	private Image privacyPolicySelImage;

	private Image backgroundImage;

	/**
	 * One sprite per lane, each showing a different car frame.
	 */
	private Sprite enemySprites[];
	private Sprite playerSprite;
	private Sprite blastSprite;
	private Sprite gasPumpSprite;

	private Advertisements ads;

	private int spriteIndex;

	private int laneCount;

	/**
	 * Current screen, compared against the state* fields and the literals 0 (menu) and 11
	 * (full-screen ad).
	 */
	private int screenState;

	/**
	 * Top of the gas pump sprite. Parked at -1000, it needs 200 updates of +5 px to reach the top
	 * edge.
	 */
	private int gasPumpY;

	/**
	 * Full fuel bar height, which is the size of the red outline. It is set from 20% of the screen
	 * height.
	 */
	private int fuelMaxHeight;

	/**
	 * Grows by 5 on every paint in any screen. In the game screen, passing twice the screen height
	 * burns 5 px of fuel and resets it.
	 */
	private int fuelTimer;

	/**
	 * Top of the orange fuel fill. It moves down as fuel drops, so the fill stays anchored to the
	 * outline's bottom.
	 */
	private int fuelY;

	private int fuelX;

	/**
	 * Counts paints since a blast started; reaching 6 ends the animation.
	 */
	private int blastFrame;

	private int menuSpacing;

	/**
	 * Top-left x and y of each lane's enemy car, indexed 0 to laneCount - 1.
	 */
	private int enemyX[];

	private int enemyY[];

	private int enemySpeeds[];

	private int menuIndex;

	private int score;

	private int scoreTimer;

	/**
	 * Vertical shift of the scrolling road. It grows 12 per step and drops back by the road image
	 * height once it reaches the screen height.
	 */
	private int roadOffset;

	private int fuelBarWidth;

	private int fuelHeight;

	private int playerX;

	private int playerY;

	/**
	 * Which of the six blast frames to draw next.
	 */
	private int blastFrameIndex;

	private int frameCounter;

	/**
	 * y of the first menu row, shared by paint and pointerPressed so taps line up with the drawn
	 * rows.
	 */
	private int menuTop;

	private int menuDrawY;

	private boolean blastActive;

	/**
	 * Flipped by the up and down keys on the About screen. Select opens the privacy policy URL
	 * only while it is true.
	 */
	private boolean privacySelected;

	/**
	 * Hits in the current run; the third one ends the run. It is cleared in resetGame and on that
	 * third hit.
	 */
	private int hitStreak;

	/**
	 * Menu rows shown: 4 when GameMidlet's device check is true, else 5. Row index 4 is the exit
	 * row.
	 */
	private int menuCount;

	private Command backCommand;

	private int menuX;

	private int collisionTotal;

	private int livesLeft;

	private int pendingCount;

	private int privacyY;

	private int fuelOutlineY;

	private int aboutY;

	private int aboutX;

	/**
	 * Screen to show after the full-screen ad: 1 game over, 2 credits, 3 controls, 4 about. It is
	 * set to -1 once used.
	 */
	private int nextStateAfterAd;

	/**
	 * State codes are fixed in the constructor: game 1, credits 2, controls 3, about 4, paused 5,
	 * game over 6.
	 */
	private int stateCredits;

	private int stateControls;

	private int stateAbout;

	private int statePaused;

	private int stateGame;

	private int stateGameOver;

	// One generator for all draws: on CLDC new Random() is seeded from the clock, so generators made
	// in the same millisecond give the same lanes.
	private static final Random random = new Random();

	CarGameCanvas() {
		setFullScreenMode(true);
		screenState = 0;
		pendingCount = 0;
		stateCredits = 2;
		stateGameOver = 6;
		stateControls = 3;
		stateAbout = 4;
		statePaused = 5;
		livesLeft = 0;
		stateGame = 1;
		laneCount = 3;
		enemyX = new int[laneCount];
		enemyY = new int[laneCount];
		enemySpeeds = new int[laneCount];
		menuIndex = 0;
		roadOffset = 0;
		playerX = 20;
		gasPumpY = -1000;
		// Fuel bar is 10% wide and 20% high, its top at 69% of the height, flush with the right
		// edge. On 240 x 320 that is 24 x 64 at (216, 220).
		fuelBarWidth = getWidth() / 10;
		fuelHeight = (getHeight() * 20) / 100;
		menuSpacing = (getHeight() * 2) / 100;
		fuelMaxHeight = fuelHeight;
		fuelY = (getHeight() * 69) / 100;
		fuelOutlineY = fuelY;
		fuelX = getWidth() - fuelBarWidth;
		privacyY = (getHeight() * 75) / 100;
		// Player car top is at 90% of the height, 288 on a 320 px screen.
		playerY = (getHeight() * 90) / 100;
		aboutX = (getWidth() * 45) / 100;
		aboutY = (getHeight() * 45) / 100;
		menuImages = new Image[2];
		enemySprites = new Sprite[3];
		menuTextImages = new Image[5];
		ads = Advertisements.getInstanse(GameMidlet.mid, getWidth(),
				getHeight(), this, this, GameMidlet.isRFWP);
		// When the device check is true, the exit row is dropped and a BACK command is added
		// further down instead.
		if (GameMidlet.isNokiaAsha501())
			menuCount = 4;
		else
			menuCount = 5;
		// An IOException only prints a trace. Images after the failing one stay null, and the
		// Sprite constructors below then fail on them.
		try {
			privacyPolicyImage = Image.createImage("/privacyPolicy.png");
			privacyPolicyImage = CommanFunctions.scale(privacyPolicyImage,
					(getWidth() * 60) / 100, (10 * getHeight()) / 100);
			privacyPolicySelImage = Image.createImage("/privacyPolicy_sel.png");
			privacyPolicySelImage = CommanFunctions.scale(privacyPolicySelImage,
					(getWidth() * 60) / 100, (10 * getHeight()) / 100);
			pauseScreenImage = Image.createImage("/puse_11.png");
			pauseScreenImage = CommanFunctions.scale(pauseScreenImage,
					(getWidth() * 86) / 100, (41 * getHeight()) / 100);
			gasPumpImage = Image.createImage("/gaspump.png");
			gasPumpImage = CommanFunctions.scale(gasPumpImage,
					(11 * getWidth()) / 100, (11 * getHeight()) / 100);
			Image.createImage("/pause.png");
			playImage = Image.createImage("/play.png");
			playImage = CommanFunctions.scale(playImage, (getWidth() * 25) / 100,
					(9 * getHeight()) / 100);
			pauseImage = Image.createImage("/pause.png");
			pauseImage = CommanFunctions.scale(pauseImage, (getWidth() * 25) / 100,
					(9 * getHeight()) / 100);
			aboutImage = Image.createImage("/aboutimage.png");
			aboutImage = CommanFunctions.scale(aboutImage, (getWidth() * 96) / 100,
					(52 * getHeight()) / 100);
			gameOverImage = Image.createImage("/gameover.png");
			gameOverImage = CommanFunctions.scale(gameOverImage, getWidth(),
					(19 * getHeight()) / 100);
			blastImage = Image.createImage("/blast.png");
			// Six blast frames side by side, each 27% of the width. On 240 wide that is 64 * 6 =
			// 384, matching the width / 6 frame size of blastSprite.
			blastImage = CommanFunctions.scale(blastImage, (getWidth() * 27) / 100 * 6,
					(23 * getHeight()) / 100);
			enemyCarsImage = Image.createImage("/enemyCars.png");
			// Four car frames side by side, each 20% of the width. On 240 wide that
			// is 48 * 4 = 192. Only frames 0 to 2 are painted.
			enemyCarsImage = CommanFunctions.scale(enemyCarsImage, ((getWidth() * 20) / 100) * 4,
					(11 * getHeight()) / 100);
			menuImages[0] = Image.createImage("/selection.png");
			menuImages[0] = CommanFunctions.scale(menuImages[0], (getWidth() * 94) / 100,
					(13 * getHeight()) / 100);
			menuImages[1] = Image.createImage("/unslect.png");
			menuImages[1] = CommanFunctions.scale(menuImages[1], (getWidth() * 94) / 100,
					(13 * getHeight()) / 100);
			menuTextImages[0] = Image.createImage("/1_1.png");
			menuTextImages[0] = CommanFunctions.scale(menuTextImages[0],
					(getWidth() * 94) / 100, (13 * getHeight()) / 100);
			menuTextImages[1] = Image.createImage("/2.png");
			menuTextImages[1] = CommanFunctions.scale(menuTextImages[1],
					(getWidth() * 94) / 100, (13 * getHeight()) / 100);
			menuTextImages[3] = Image.createImage("/4_1.png");
			menuTextImages[3] = CommanFunctions.scale(menuTextImages[3],
					(getWidth() * 94) / 100, (13 * getHeight()) / 100);
			menuTextImages[4] = Image.createImage("/5_1.png");
			menuTextImages[4] = CommanFunctions.scale(menuTextImages[4],
					(getWidth() * 94) / 100, (13 * getHeight()) / 100);
			menuTextImages[2] = Image.createImage("/3_1.png");
			menuTextImages[2] = CommanFunctions.scale(menuTextImages[2],
					(getWidth() * 94) / 100, (13 * getHeight()) / 100);
			roadImage = Image.createImage("/road_1.png");
			roadImage = CommanFunctions.scale(roadImage, getWidth(), getHeight());
			backgroundImage = Image.createImage("/bg.png");
			backgroundImage = CommanFunctions.scale(backgroundImage, getWidth(), getHeight());
			Image.createImage("/1_1.png");
			backImage = Image.createImage("/back_1.png");
			backImage = CommanFunctions.scale(backImage, (getWidth() * 21) / 100,
					(12 * getHeight()) / 100);
			carImage = Image.createImage("/actorCar.png");
			// The player car is 16% of the width: 38 px on 240.
			carImage = CommanFunctions.scale(carImage, (getWidth() * 16) / 100,
					(9 * getHeight()) / 100);
			// On a 320 px screen with 41 px rows (13%) and 6 px spacing, this gives (320 - 205 +
			// 24) / 2 = 69. The row count 5 is fixed even when menuCount is 4.
			menuTop = (getHeight() - menuImages[0].getHeight() * 5 + menuSpacing * 4) / 2;
			System.out.println("ycode" + menuTop);
			enemySpeeds[0] = 5;
			enemySpeeds[1] = 5;
			enemySpeeds[2] = 5;
			// Enemies start above the screen, 80 px apart, so they enter one after another.
			enemyY[0] = -20;
			enemyY[1] = -100;
			enemyY[2] = -180;
			menuX = (getWidth() - menuImages[0].getWidth()) / 2;
			// Starting x for each lane is in [8% of width, 46% of height). On 240 x 320 that is
			// [19, 147).
			for (int lane = 0; lane < laneCount; lane++) {
				enemyX[lane] = randomInRange((getWidth() * 8) / 100,
						(46 * getHeight()) / 100);
				randomInRange((getWidth() * 7) / 100, (30 * getHeight()) / 100);
				System.out.println("j=" + lane);
				System.out.println("cary=" + enemyY[lane]);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		if (GameMidlet.isNokiaAsha501()) {
			backCommand = new Command("BACK", Command.BACK, 1);
			addCommand(backCommand);
			setCommandListener(this);
		}
		// The blast strip is cut into six frames and the enemy strip into four, each at full
		// height.
		blastSprite = new Sprite(blastImage, blastImage.getWidth() / 6,
				blastImage.getHeight());
		for (spriteIndex = 0; spriteIndex < 3; spriteIndex++) {
			enemySprites[spriteIndex] = new Sprite(enemyCarsImage,
					enemyCarsImage.getWidth() / 4, enemyCarsImage.getHeight());
			gasPumpSprite = new Sprite(gasPumpImage, gasPumpImage.getWidth(),
					gasPumpImage.getHeight());
		}

		playerSprite = new Sprite(carImage, carImage.getWidth(),
				carImage.getHeight());
		// Repaint period is 50 ms on screens taller than 220 px and 100 ms otherwise. Each
		// game-screen paint moves everything one step.
		Timer timer = new Timer();
		RepaintTask repaintTask = new RepaintTask(this);
		if (getHeight() > 220) {
			timer.schedule(repaintTask, 0L, 50L);
		} else {
			timer.schedule(repaintTask, 0L, 100L);
		}
	}

	/**
	 * Returns a value in [min, max). max must exceed min; when they are equal the modulo throws
	 * ArithmeticException.
	 */
	private static int randomInRange(int min, int max) {
		return min + Math.abs(random.nextInt()) % (max - min);
	}

	/**
	 * Draws the screen for screenState. In the game screen it runs one game step after drawing.
	 */
	protected final void paint(final Graphics g) {
		ads.setAdvertisementsListner(this);
		frameCounter++;
		// fuelTimer grows in every screen and resetGame leaves it alone, so time spent in menus
		// brings the first fuel drop of a run sooner.
		fuelTimer += 5;
		g.drawImage(backgroundImage, 0, 0, 0);
		menuDrawY = menuTop;
		// Menu rows stack from menuTop, with the highlight or plain background drawn under each
		// row's text image.
		if (screenState == 0) {
			ads.setShowFullScreenAdd(false);
			ads.drawAdds(g, 0, 0);

			for (int row = 0; row < menuCount; row++) {
				if (menuIndex == row)
					g.drawImage(menuImages[0], menuX, menuDrawY, 20);
				else
					g.drawImage(menuImages[1], menuX, menuDrawY, 20);
				g.drawImage(menuTextImages[row], menuX, menuDrawY, 20);
				menuDrawY += menuImages[0].getHeight() + menuSpacing;
			}

		} else if (screenState == stateGame) {
			System.out.println("Gamescreen++++++");
			// The road is drawn twice, one copy directly above the other, so the gap left at the
			// top by a growing roadOffset is filled. At offset 100 on a 320 px road the copies sit
			// at 100 and -220.
			g.drawImage(roadImage, 0, roadOffset, 0);
			g.drawImage(roadImage, 0, roadOffset - roadImage.getHeight(), 0);
			g.setColor(0xffa500);
			// Orange fill first, then the fixed red outline. As fuel burns, the fill shrinks from
			// the top inside the outline.
			g.fillRect(fuelX, fuelY, fuelBarWidth, fuelHeight);
			g.setColor(255, 0, 0);
			g.drawRect(fuelX, fuelOutlineY, fuelBarWidth, fuelMaxHeight);
			g.setColor(0xffffff);
			// Anchor 40 is BOTTOM|RIGHT, so the label ends at the right edge, just above the bar.
			g.drawString("Fuel", getWidth(), (getHeight() * 66) / 100, 40);
			// The default reference pixel is the frame's top-left corner, so these positions are
			// the cars' top-left corners.
			enemySprites[0].setFrame(0);
			enemySprites[0].setRefPixelPosition(enemyX[0], enemyY[0]);
			enemySprites[0].paint(g);
			enemySprites[1].setFrame(1);
			enemySprites[1].setRefPixelPosition(enemyX[1], enemyY[1]);
			enemySprites[1].paint(g);
			enemySprites[2].setFrame(2);
			enemySprites[2].setRefPixelPosition(enemyX[2], enemyY[2]);
			enemySprites[2].paint(g);
			playerSprite.setFrame(0);
			playerSprite.setRefPixelPosition(playerX, playerY);
			playerSprite.paint(g);
			gasPumpSprite.setFrame(0);
			gasPumpSprite.setRefPixelPosition(50, gasPumpY);
			gasPumpSprite.paint(g);
			// The pump is parked again once its top passes y 320.
			if (gasPumpY >= 320) {
				gasPumpY = -1000;
			}
			// On 240 x 320 the threshold is 640, so a 5 px drop comes every 129 paints (about 6.5
			// s at 50 ms). The 64 px bar empties after 13 drops.
			if (fuelTimer > 2 * getHeight()) {
				fuelY += 5;
				fuelHeight -= 5;
				fuelTimer = 0;
			}
			// Empty fuel ends the run through the ad screen, then game over.
			if (fuelHeight <= 0) {
				nextStateAfterAd = 1;
				screenState = 11;
			}
			// Pixel-level hit. Picking up the pump draws one blast frame on the car, parks the
			// pump and adds 5 px of fuel.
			if (gasPumpSprite.collidesWith(playerSprite, true)) {
				blastSprite.setFrame(blastFrameIndex);
				blastSprite.setRefPixelPosition(playerX, playerY);
				blastSprite.paint(g);
				gasPumpY = -1000;
				fuelY -= 5;
				fuelHeight += 5;
			}

			g.setColor(0xAAAAAA);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			g.setColor(0xffffff);
			// Anchor 0 puts the score's top-left corner at the height the ad helper reports for
			// the top ad.
			g.drawString("Score:" + score, 10, ads.getTopAddHeight(), 0);
			if (!GameMidlet.isNokiaAsha501())
				g.drawImage(backImage, getWidth(), getHeight(), 40);
			g.drawImage(pauseImage, 0, getHeight(), 36);
			// Frame 0 is drawn on the first paint and frames 1 to 5 on the next five, after which
			// blastActive clears.
			if (blastActive) {

				blastSprite.setFrame(blastFrameIndex);
				blastSprite.setRefPixelPosition(playerX, playerY);
				blastSprite.paint(g);
				blastFrame++;

				if (blastFrame == 1)
					blastFrameIndex = 1;
				if (blastFrame == 2)
					blastFrameIndex = 2;
				if (blastFrame == 3)
					blastFrameIndex = 3;
				if (blastFrame == 4)
					blastFrameIndex = 4;
				if (blastFrame == 5)
					blastFrameIndex = 5;

				if (blastFrame == 6) {
					blastFrameIndex = 0;
					blastFrame = 0;
					blastActive = false;
				}
			}
			// Collisions are tested on the sprite positions just drawn, before updateGame's new
			// coordinates reach the sprites on the next paint.
			updateGame();
			checkCollisions(g);
		} else if (screenState == stateCredits) {

			g.setColor(0xAAAAAA);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			g.setColor(0xffffff);
			// Narrow screens get the text split over more lines at fixed pixel rows.
			if (getWidth() < 240) {
				g.drawString("This game is", 10, 40, 20);
				g.drawString("developed By", 10, 60, 20);
				g.drawString("Example Studio.", 10, 80, 20);
				g.drawString("for fun", 10, 100, 20);
			} else {
				g.drawString("This game is developed", 10, 120, 20);
				g.drawString("by Example Studio ", 10, 150, 20);
				g.drawString("for fun.", 10, 180, 20);
			}
			if (!GameMidlet.isNokiaAsha501())
				g.drawImage(backImage, getWidth(), getHeight(), 40);
			ads.setShowFullScreenAdd(false);
			ads.drawAdds(g, 0, 0);

		} else if (screenState == stateAbout) {
			// Anchor 3 centres the about image, and 17 centres the privacy button horizontally
			// with its top at privacyY.
			g.drawImage(aboutImage, aboutX + 10, aboutY, 3);
			if (privacySelected)
				g.drawImage(privacyPolicyImage, getWidth() / 2, privacyY, 17);
			else
				g.drawImage(privacyPolicySelImage, getWidth() / 2, privacyY, 17);
			if (!GameMidlet.isNokiaAsha501())
				g.drawImage(backImage, getWidth(), getHeight(), 40);
			ads.setShowFullScreenAdd(false);
			ads.drawAdds(g, 0, 0);
		} else if (screenState == stateControls) {
			g.setColor(0xAAAAAA);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			g.setColor(0xffffff);
			if (getWidth() <= 240) {
				g.drawString("Press/Touch Left", 10, 40, 20);
				g.drawString("To Move Left.", 10, 60, 20);
				g.drawString("Press/Touch Right ", 10, 100, 20);
				g.drawString("To Move Right.", 10, 120, 20);
			} else {
				g.drawString("Press/Touch Left To", 10, 130, 20);
				g.drawString("Move Left.", 10, 160, 20);
				g.drawString("Press/Touch Right ", 10, 190, 20);
				g.drawString("Move Right.", 10, 220, 20);
			}
			if (!GameMidlet.isNokiaAsha501())
				g.drawImage(backImage, getWidth(), getHeight(), 40);
			ads.setShowFullScreenAdd(false);
			ads.drawAdds(g, 0, 0);
		} else if (screenState == statePaused) {
			// Pause and game-over screens draw the road unscrolled behind a centred panel, with
			// the play button bottom-left.
			g.drawImage(roadImage, 0, 0, 20);
			g.drawImage(pauseScreenImage, getWidth() / 2, getHeight() / 2, 3);
			g.drawImage(playImage, 0, getHeight(), 36);
			if (!GameMidlet.isNokiaAsha501())
				g.drawImage(backImage, getWidth(), getHeight(), 40);
		} else if (screenState == stateGameOver) {
			g.drawImage(roadImage, 0, 0, 20);
			g.drawImage(gameOverImage, getWidth() / 2, getHeight() / 2, 3);
			g.drawImage(playImage, 0, getHeight(), 36);
			g.setColor(0xAAAAAA);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			g.setColor(0xffffff);
			// The score is drawn 30 px above 40% of the height, at 40% of the width.
			g.drawString("Score:" + score, (getWidth() * 40) / 100,
					(((getHeight() * 40) / 100) - 30), 0);

		}
		// state 11 shows a full-screen ad; the callback then moves to nextStateAfterAd
		if (screenState == 11) {
			ads.setShowFullScreenAdd(true);
			if (!ads.drawFullScreenAdd(g))
				advertisementsCallBack(Advertisements.skipAddCode);
		}
	}

	/**
	 * Starts a fresh run by restoring fuel, the enemy rows, score and hit count, then switching to
	 * the game screen. Enemy x, player x, road offset and fuelTimer keep their values.
	 */
	private void resetGame() {
		laneCount = 3;
		gasPumpY = -1000;
		fuelBarWidth = getWidth() / 10;
		fuelHeight = (getHeight() * 20) / 100;
		menuSpacing = (getHeight() * 2) / 100;	
		fuelMaxHeight = fuelHeight;
		fuelY = (getHeight() * 69) / 100;
		fuelOutlineY = fuelY;
		privacyY = (getHeight() * 70) / 100;
		score = 0;
		enemySpeeds[0] = 5;
		enemySpeeds[1] = 5;
		enemySpeeds[2] = 5;
		enemyY[0] = -20;
		enemyY[1] = -100;
		enemyY[2] = -180;
		menuTop = (getHeight() - menuImages[0].getHeight() * 5 + menuSpacing * 4) / 2;
		System.out.println("ycode" + menuTop);
		enemySpeeds[0] = 5;
		enemySpeeds[1] = 5;
		enemySpeeds[2] = 5;
		enemyY[0] = -20;
		enemyY[1] = -100;
		enemyY[2] = -180;
		hitStreak = 0;
		screenState = stateGame;
		livesLeft = 0;
		score = 0;
		blastActive = false;
	}

	/**
	 * Tests the three enemy sprites against the player with pixel collision and handles at most
	 * one hit per paint.
	 */
	private void checkCollisions(Graphics g) {
		for (int i = 0; i < 3; i++)
			if (enemySprites[i].collidesWith(playerSprite, true)) {
				livesLeft--;
				hitStreak++;
				// The third hit of the run sends the game to the ad, then to game over.
				if (hitStreak >= 3) {
					livesLeft = 3;
					hitStreak = 0;
					nextStateAfterAd = 1;
					screenState = 11;
				}
				blastActive = true;
				// x -200 puts the car off screen so it cannot hit again. It gets a new x when it
				// falls past the bottom.
				enemyX[i] = -200;
				collisionTotal++;
				return;
			}

	}

	/**
	 * One step moves the cars and pump down 5 px and the road 12 px, and adds 10 to the score
	 * every 12 steps.
	 */
	private void updateGame() {
		for (int i = 0; i < laneCount; i++) {
			// A car that reaches the bottom restarts above the screen at 100 - height (-220 on
			// 320), with x in [40, 150).
			if (enemyY[i] >= getHeight()) {
				enemyY[i] = -getHeight() + 100;
				enemyX[i] = randomInRange(40, 150);
			} else {
				enemyY[i] += 5;
				if (gasPumpY >= getHeight())
					gasPumpY = -1000;
			}
		}
		gasPumpY += 5;
		// On 320 px the offset runs 0, 12, …, 324, then drops by the road image height (320 when
		// scaled to the screen) to 4.
		if (roadOffset >= getHeight())
			roadOffset -= roadImage.getHeight();
		else
			roadOffset += 12;
		// scoreTimer counts 0 to 11 across steps, and the twelfth step adds 10 and restarts it.
		if (scoreTimer > 10) {
			score += 10;
			scoreTimer = 0;
		} else {
			scoreTimer++;
		}
	}

	/**
	 * Key checks are separate ifs, so one key can act in several blocks before the ad helper gets
	 * it and a repaint is requested.
	 */
	protected final void keyPressed(final int key) {
		System.out.println(key);
		if (screenState == 0) {
			// -1 moves the highlight up and stops at row 0. -2 moves it down and wraps from the
			// last row to row 0.
			if (key == -1) {
				menuIndex--;
				if (key == -1 && menuIndex < 0)
					menuIndex = 0;
			}
			if (key == -2) {
				menuIndex++;
				if (key == -2 && menuIndex == menuCount)
					menuIndex = 0;
			}
			// Select on row 4, the exit row, stops the midlet.
			if (key == -5 && menuIndex == 4)
				GameMidlet.mid.midpStop();
		}
		// -7 returns to the menu from any screen, resetting a run in progress.
		if (key == -7) {
			if (screenState == stateGame)
				resetGame();
			screenState = 0;
		}
		// -4 moves the car 20 px right while x is at most 80% of the width; -3 moves it 20 px left
		// while x is above 20.
		if (key == -4 && screenState == stateGame
				&& playerX <= (getWidth() * 80) / 100)
			playerX += 20;
		if (key == -3 && screenState == stateGame && playerX > 20)
			playerX -= 20;
		if (screenState == stateAbout) {
			// Up and down both flip privacySelected.
			if (key == -1) {
				if (privacySelected)
					privacySelected = false;
				else
					privacySelected = true;
			} else if (key == -2) {
				if (privacySelected)
					privacySelected = false;
				else
					privacySelected = true;

			} else if (key == -5 && privacySelected)
				GameMidlet.mid.iOpenUrl(Constants.privacy_Policy);
		}
		// Select acts on menuIndex in any screen. Row 0 resumes a paused game and starts any other
		// run fresh; rows 1 to 3 show an ad first, then open their screen.
		if (key == -5) {
			if (menuIndex == 0) {
				if (screenState != stateGame && screenState != statePaused)
					resetGame();
				screenState = stateGame;

			} else if (menuIndex == 1) {
				screenState = 11;
				nextStateAfterAd = 2;
			} else if (menuIndex == 2) {
				screenState = 11;
				nextStateAfterAd = 3;
			} else if (menuIndex == 3) {
				// On the About screen menuIndex is still 3, so select there also goes back through
				// the ad to About.
				screenState = 11;
				nextStateAfterAd = 4;
			} else {
				screenState = 0;
			}
		}
		// -6 toggles between game and pause, and restarts from game over.
		if (key == -6) {
			if (screenState == stateGame)
				screenState = statePaused;

			else if (screenState == statePaused)
				screenState = stateGame;
			else if (screenState == stateGameOver)
				resetGame();
		}
		// Outside the menu, -1 and -2 call selectAdds with (true, false) and (false, true); in the
		// menu both pass (false, false). The else below belongs only to the -2 test, so -1 also
		// reaches ads.keyPressed.
		if (key == -1) {
			if (screenState != 0)
				ads.selectAdds(true, false);
			else
				ads.selectAdds(false, false);
		}
		if (key == -2) {
			if (screenState != 0)
				ads.selectAdds(false, true);
			else
				ads.selectAdds(false, false);
		} else
			ads.keyPressed(key);
		repaint();
	}

	protected final void pointerPressed(final int x, final int y) {
		int rowY = menuTop;
		if (screenState == 0) {
			// rowY steps exactly like menuDrawY in paint, so each box matches its drawn row. Edges
			// are excluded.
			for (int row = 0; row < menuCount; row++) {
				if (x > menuX
						&& x < menuX + menuImages[0].getWidth()
						&& y > rowY
						&& y < rowY + menuImages[0].getHeight()) {
					menuIndex = row;
					screenState = 11;
					nextStateAfterAd = 2;
					nextStateAfterAd = 3;
					nextStateAfterAd = 4;
					// keyPressed(-5) then picks the screen from menuIndex, replacing the values
					// set just above. For row 4 it calls midpStop, and destroyApp follows here.
					keyPressed(-5);
					if (menuIndex == 4)
						GameMidlet.mid.destroyApp(true);
				}
				rowY += menuSpacing + menuImages[0].getHeight();
			}

		} else if (screenState == stateAbout) {
			// The box mirrors the TOP|HCENTER drawing of the privacy button at privacyY.
			if (privacyPolicyImage != null && x > getWidth() / 2 - privacyPolicyImage.getWidth() / 2 && x < getWidth() / 2 + privacyPolicyImage.getWidth() / 2 && y > privacyY && y < privacyY + privacyPolicyImage.getHeight())
				GameMidlet.mid.iOpenUrl(Constants.privacy_Policy);
		} else if (screenState == stateGame) {
			// A tap right of the car moves it 60 px right, a tap left moves it 40 px left.
			if (x >= playerX && playerX <= (getWidth() * 80) / 100)
				playerX += 60;
			else if (x <= playerX && playerX > 20)
				playerX -= 40;
			// The pause box is the bottom-left corner, the size of pauseImage.
			if (x >= 0 && x <= pauseImage.getWidth()
					&& y >= getHeight() - pauseImage.getHeight()
					&& y <= getHeight())
				screenState = statePaused;
			// The back box in the bottom-right corner resets the run and returns to the menu.
			if (!GameMidlet.isNokiaAsha501() && x >= getWidth() - backImage.getWidth() && x < getWidth() && y >= getHeight() - backImage.getHeight()
					&& y <= getHeight()) {
				resetGame();
				screenState = 0;
			} 
		} else if (screenState == statePaused) {
			// The same pauseImage-sized box, now showing the play image, resumes the run.
			if (x >= 0 && x <= pauseImage.getWidth()
					&& y >= getHeight() - pauseImage.getHeight()
					&& y <= getHeight())
				screenState = stateGame;
			if (!GameMidlet.isNokiaAsha501() && x >= getWidth() - backImage.getWidth() && x < getWidth() && y >= getHeight() - backImage.getHeight()
					&& y <= getHeight()) {
				screenState = 0;
				return;
			}
		} else if (screenState == stateGameOver
				&& x >= 0
				&& x <= pauseImage.getWidth()
				&& y > getHeight() - pauseImage.getHeight()
				&& y <= getHeight())
			resetGame();
		// This is checked after the branches above, for every screen. A tap in the back box goes
		// to the menu, and any other tap requests a repaint and goes to the ad helper.
		if (!GameMidlet.isNokiaAsha501() && x >= getWidth() - backImage.getWidth() && x < getWidth() && y >= getHeight() - backImage.getHeight()
				&& y <= getHeight()) {
			screenState = 0;
		} else if ((screenState == stateCredits || screenState == stateControls || screenState == stateAbout)
				&& !GameMidlet.isNokiaAsha501()
				&& x >= getWidth() - backImage.getWidth() && x < getWidth()
				&& y >= getHeight() - backImage.getHeight()
				&& y <= getHeight()) {
			screenState = 0;
		} else {
			repaint();
			ads.pointerPressed(x, y);
		}
	}

	/**
	 * Leaves the ad screen for the one stored in nextStateAfterAd; the code argument is not read.
	 * paint also calls this directly when no full-screen ad is drawn.
	 */
	public final void advertisementsCallBack(int code) {
		if (nextStateAfterAd == 1)
			screenState = stateGameOver;
		if (nextStateAfterAd == 2)
			screenState = stateCredits;
		else if (nextStateAfterAd == 3)
			screenState = stateControls;
		else if (nextStateAfterAd == 4)
			screenState = stateAbout;
		// Clearing to -1 means a later callback leaves screenState as it is.
		nextStateAfterAd = -1;
		repaint();

	}

	/**
	 * Requests a repaint outside the timer's schedule.
	 */
	public final void doRepaint() {
		repaint();

	}

	/**
	 * The BACK command acts like key -7 on any screen but the menu, where it stops the midlet.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			if (screenState != 0) {
				keyPressed(-7);
				return;
			}
			GameMidlet.mid.midpStop();
		}
	}
}
