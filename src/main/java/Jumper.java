/*
 * Runs a three-shot jumping event. Each shot has a sweeping power meter, then a run-up, then a
 * take-off whose angle comes from where the key stopped the meter, then a flight that may bounce
 * several times before landing. updatePlay advances two state machines each tick: the round phase
 * and player.state. They hand over through shared fields such as launchPending, meterPos and
 * releasePos. The distance covered in flight becomes each shot's result in roundScores, which
 * getLabel and getLinePoints report later. paintExtras draws backdrop, sprites and meters from the
 * same fields, mapped to the screen against cameraX by placeOnScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Jumper extends Contestant {
	private int[] defaultTopScores;
	private static final int[] medalScores;
	private static final int[] layerImageIds;
	private static final int[] layerEndImageIds;
	private static final int[] layerRates;
	private static final int[] iconIds;
	/**
	 * Round phase: 0 waits for the key, 1 runs the power sweep, 3 follows the jump, 4 pans the
	 * camera back, 5 plays the curtain, 6 ends the event.
	 */
	private int phase;
	/**
	 * Holds the raw meter value from the sweep until take-off, then the folded angle from 30 to
	 * 90.
	 */
	private int launchAngle;
	private int jumpDistance;
	private int shotCount;
	private int[] roundScores;
	private boolean firstShot;
	private boolean launchPending;
	private MovingSprite player;
	private MovingSprite ball2;
	private MovingSprite shadow;
	private MovingSprite ground;
	private MovingSprite marker;
	private MovingSprite banner;
	private MovingSprite splash;
	private MovingSprite ball;
	/**
	 * Meter position, kept inside 0..639 by reflecting at both ends.
	 */
	private int meterPos;
	/**
	 * Meter value captured by the first key hold of a sweep, or -1 while none has been taken.
	 */
	private int releasePos;
	/**
	 * Together with swayStep, this gives the meter's per-tick change: direction +1 or -1 times the
	 * step.
	 */
	private int swayDir;
	private int swayStep;
	private boolean meterStopped;
	private boolean busy;
	/**
	 * Ticks left before ball2 and shadow swap which one is paused.
	 */
	private int wobbleTimer;
	/**
	 * Height in pixels of each black curtain bar in phase 5; curtainDir is +1 while closing and -1
	 * while opening.
	 */
	private int curtainOffset;
	private int curtainDir;
	/**
	 * Running sum of layer 0 speed, which positions the icon stacks in paintExtras.
	 */
	private int scroll;
	private Image arrowImage;
	private Image powerBarImage;
	private Image angleBarImage;
	private Image[] iconImages;
	public final void finishScore() {
	}
	public Jumper(final int id) {
		super(id);
		player = new MovingSprite();
		ball2 = new MovingSprite();
		shadow = new MovingSprite();
		ground = new MovingSprite();
		marker = new MovingSprite();
		banner = new MovingSprite();
		splash = new MovingSprite();
		ball = new MovingSprite();
		defaultTopScores = new int[] { 20000, 17500, 15000, 12500, 10000 };
		roundScores = new int[3];
		topScores = defaultTopScores;
		breakpoints = medalScores;
	}
	/**
	 * Loads images only when not already active. releaseImages releases them again.
	 */
	public final void loadImages() {
		if (super.active) {
			return;
		}
		player.frame = GameMenu.createSheet(327682, 24, 29, 0);
		player.frame.offsetX = -11;
		player.frame.offsetY = -28;
		arrowImage = GameMenu.loadImage(327681);
		splash.frame = GameMenu.createSheet(327700, 49, 87, 0);
		splash.frame.offsetX = -24;
		splash.frame.offsetY = -74;
		banner.frame = GameMenu.createSheet(327680, 19, 7, 0);
		banner.frame.offsetX = -9;
		banner.frame.offsetY = -3;
		loadFrames(layerImageIds);
		loadAltFrames(layerEndImageIds);
		ball.frame = GameMenu.createSheet(327687, 28, 23, 0);
		ball2.frame = GameMenu.createSheet(327695, 16, 32, 0);
		shadow.frame = GameMenu.createSheet(327694, 10, 31, 0);
		ground.frame = GameMenu.createSheet(327696, 21, 31, 0);
		marker.image = GameMenu.loadImage(327697);
		powerBarImage = GameMenu.loadImage(327699);
		angleBarImage = GameMenu.loadImage(327698);
		// Layer sizes are given in screen pixels times scale. Layer 2 is painted tile by tile in
		// paintTile with the ball sheet.
		super.segmentLengths[2] = 28 * super.scale;
		super.segmentWidths[2] = 28 * super.scale;
		super.segmentWidths[3] = 34 * super.scale;
		iconImages = new Image[3];
		for (int i = 3; --i >= 0;) {
			iconImages[i] = GameMenu.loadImage(Jumper.iconIds[i]);
		}
		super.active = true;
	}
	public final void releaseImages() {
		if (super.active) {
			player.frame = null;
			arrowImage = null;
			splash.frame = null;
			banner.frame = null;
			clearFrames();
			ball.frame = null;
			ball2.frame = null;
			shadow.frame = null;
			ground.frame = null;
			marker.image = null;
			powerBarImage = null;
			angleBarImage = null;
			for (int i = 3; --i >= 0;) {
				iconImages[i] = null;
			}
			System.gc();
			super.active = false;
		}
	}
	/**
	 * Puts every prop back at its start position and animation, then clears the shot count and
	 * starts the first round. Shadow starts paused, so ball2 and shadow take turns moving.
	 */
	public final void onReset() {
		scroll = 0;
		ball2.startAnimation(Config.ball2Anim, 2, 0);
		ground.startAnimation(Config.groundAnim, 4, 0);
		shadow.startAnimation(Config.shadowAnim, 2, 0);
		shadow.paused = true;
		wobbleTimer = 10 + GameMenu.randomInt(15);
		banner.startAnimation(Config.bannerAnim, 3, 0);
		splash.currentFrame = -1;
		ball.startAnimation(Config.ballAnim, 2, 0);
		shotCount = 0;
		initSegments(5);
		ball2.x = 160;
		ball2.y = 200;
		shadow.x = 10;
		shadow.y = 200;
		ground.x = -675;
		ground.y = 675;
		marker.x = 440;
		marker.y = 70;
		prepareRound();
		beginRound();
	}
	/**
	 * After the third shot, the player is hidden as state 6 and busy stops the camera following.
	 * If the curtain is playing, the camera is also snapped home, since no phase 4 pan will
	 * follow.
	 */
	private void prepareRound() {
		if (shotCount == 3) {
			if (phase == 5) {
				super.cameraX = -720;
			}
			busy = true;
			player.state = 6;
			return;
		}
		player.x = 500;
		player.y = 530;
		player.velocityX = 0;
		player.velocityY = 0;
		player.state = 0;
		player.startAnimation(Config.idleAnim, 3, 0);
		launchAngle = -1;
		meterPos = 0;
		releasePos = -1;
		meterStopped = true;
		jumpDistance = 0;
		firstShot = true;
		launchPending = false;
	}
	/**
	 * Shows message 75 with the one-based shot number. After three shots it instead moves to phase
	 * 6 and hands control to scheduleEvent.
	 */
	private void beginRound() {
		if (shotCount == 3) {
			phase = 6;
			scheduleEvent();
			return;
		}
		showMessage(GameState.getStringWithArgs(75, new String[] { Integer.toString(shotCount + 1) }));
		busy = false;
		computeScroll();
		syncPositions();
		phase = 0;
	}
	/**
	 * The banner follows the player horizontally on a fixed row 98.
	 */
	private void syncPositions() {
		placeOnScreen(player);
		placeOnScreen(ball2);
		placeOnScreen(shadow);
		placeOnScreen(ground);
		placeOnScreen(splash);
		placeOnScreen(marker);
		banner.drawOffsetX = player.drawOffsetX;
		banner.drawOffsetY = 98;
	}
	/**
	 * Called once per tick. The meter moves first, so both switches see this tick's meterReversed.
	 * Then the round phase, the props, the player's state machine, the camera and the layers
	 * advance, in that order.
	 */
	public final void updatePlay() {
		int prevCameraX = super.cameraX;
		boolean meterReversed = false;
		// 1278 - meterPos mirrors an overshoot about 639, so 650 becomes 628. -meterPos mirrors
		// one below 0, so -12 becomes 12.
		if (!meterStopped) {
			meterPos += swayDir * swayStep;
			if (swayDir < 0 && meterPos <= 0) {
				meterPos = -meterPos;
				swayDir = 1;
				meterReversed = true;
			} else if (swayDir > 0 && meterPos >= 639) {
				meterPos = 1278 - meterPos;
				swayDir = -1;
				meterReversed = true;
			}
			// During flight, a hold at 600 or more sets mode 0, and one at 500..599 sets mode 1.
			if (releasePos < 0 && isKeyHeld(16)) {
				if (player.state == 3) {
					if (meterPos >= 600) {
						setMode(0);
					} else if (meterPos >= 500) {
						setMode(1);
					}
				}
				releasePos = meterPos;
			}
		}
		switch (phase) {
		case 0: {
			// At step 16 the sweep reaches the top in about 40 ticks.
			if (isKeyHeld(16)) {
				clearMessage();
				swayDir = 1;
				swayStep = 16;
				meterStopped = false;
				phase = 1;
				break;
			}
			break;
		}
		case 1: {
			// The sweep ends on its bounce off 639. The captured value, or -1 if the key was never
			// held, becomes the raw angle, and launchPending starts the run-up.
			if (meterReversed) {
				launchAngle = releasePos;
				meterPos = 0;
				swayDir = 1;
				releasePos = -1;
				meterStopped = true;
				launchPending = true;
				phase = 3;
				break;
			}
			break;
		}
		case 4: {
			// Pans 150 per tick until the camera is back at -720, then starts the next shot.
			super.cameraX += 150;
			if (super.cameraX >= -720) {
				super.cameraX = -720;
				beginRound();
				break;
			}
			break;
		}
		case 5: {
			// Closes 12 pixels per tick. At 80 the player is reset behind the curtain and it
			// reopens; the next shot starts once the offset drops below 0.
			curtainOffset += curtainDir * 12;
			if (curtainOffset < 0) {
				beginRound();
				break;
			}
			if (curtainOffset >= 80) {
				prepareRound();
				curtainDir = -1;
				break;
			}
			break;
		}
		}
		ball2.tickAnimation();
		shadow.tickAnimation();
		ground.tickAnimation();
		// Every 10 or more ticks, ball2 and shadow swap between paused and moving.
		if (--wobbleTimer <= 0) {
			if (ball2.paused) {
				shadow.paused = true;
				ball2.paused = false;
			} else {
				shadow.paused = false;
				ball2.paused = true;
			}
			wobbleTimer = 10 + GameMenu.randomInt(15);
		}
		banner.tickAnimation();
		splash.tickAnimation();
		ball.tickAnimation();
		player.step();
		player.tickAnimation();
		switch (player.state) {
		case 0: {
			if (launchPending) {
				player.state = 1;
				player.startAnimation(Config.runAnim, 2, 0);
				player.velocityX = -20;
				break;
			}
			break;
		}
		case 1: {
			if (player.x <= 0) {
				player.velocityX = 0;
				player.state = 2;
				player.startAnimation(Config.takeoffAnim, 2, 1);
				break;
			}
			break;
		}
		// No release gives 30. Otherwise the value is folded about 320 and scaled, so 160 and 480
		// both give 30 + 160*60/320 = 60, and 320 gives 90.
		case 2: {
			if (player.finished) {
				int angle;
				if (launchAngle < 0) {
					angle = 30;
				} else {
					angle = launchAngle;
					if (angle >= 320) {
						angle = 640 - angle;
					}
					angle = 30 + angle * 60 / 320;
				}
				launchAngle = angle;
				player.x = 0;
				player.velocityX = -(sineTable[45] * launchAngle * 6 >> 10);
				player.velocityY = sineTable[45] * launchAngle >> 6;
				// When the climb lasts more than 3 gravity steps, the meter restarts with a step
				// that brings it to the top in about that many ticks, so its reversal marks the
				// peak.
				final int bounces = countBounces();
				if (bounces > 3) {
					swayStep = 640 / bounces;
					meterStopped = false;
				}
				player.state = 3;
				player.startAnimation(Config.flightAnim, 2, 0);
				player.duration = 1;
				if (shotCount == 0) {
					playSuccessCue();
				}
				break;
			}
			break;
		}
		case 3: {
			// At the top reflection, where swayDir is now -1, the step is re-timed so the meter
			// returns to 0 about at touchdown. The reflection at 0 stops it.
			if (meterReversed) {
				if (swayDir <= 0) {
					// frames left until the player touches down
					int i = 0;
					int fallY = player.y;
					int fallVy = player.velocityY;
					while (true) {
						fallY += fallVy;
						fallVy -= 6;
						if (fallY <= 0) {
							break;
						}
						++i;
					}
					swayStep = 640 / i;
				} else {
					meterPos = 0;
					meterStopped = true;
				}
			}
			// With a release, both speeds scale up from 60% and 50% by 40*releasePos/640, so 320
			// gives 80% and 70%. The vertical speed is reversed to bounce.
			if (player.y <= 0) {
				int scaleX;
				int scaleY;
				if (releasePos < 0) {
					scaleX = 60;
					scaleY = 50;
				} else {
					scaleX = 60 + scaledOffset(40);
					scaleY = 50 + scaledOffset(40);
				}
				// A releasePos of -1 also counts as left.
				final boolean left = releasePos < 320;
				player.velocityX = player.velocityX * scaleX / 100;
				player.velocityY = -(player.velocityY * scaleY) / 100;
				player.y = 0;
				final int bounces = countBounces();
				releasePos = -1;
				meterStopped = true;
				// A bounce with 3 or fewer climbing steps ends the jump with the landing
				// animation.
				if (bounces <= 3) {
					player.velocityX = 0;
					player.velocityY = 0;
					player.startAnimation(Config.landAnim, 4, 0);
					player.duration = 2;
					player.state = 4;
					break;
				}
				splash.x = player.x;
				splash.startAnimation(Config.splashAnim, 1, 1);
				if (left) {
					player.startAnimation(Config.bounceLeftAnim, 2, 0);
				} else {
					player.startAnimation(Config.bounceRightAnim, 2, 0);
				}
				player.duration = 1;
				// Restarts the meter timed to the new climb, as at take-off.
				swayStep = 640 / bounces;
				meterPos = 0;
				swayDir = 1;
				meterStopped = false;
				Contestant.silenceCue(-1);
				if (left) {
					setMode(2);
				}
				firstShot = false;
				break;
			} else {
				// Gravity removes 6 from the vertical speed each tick.
				player.velocityY -= 6;
				break;
			}
		}
		case 4: {
			// Waits for four landing loops and for eventTimer to run out. shotCount++ stores the
			// shot and advances the count, and the score gains 5 per distance unit, matching
			// getLinePoints.
			if (phase != 5 && eventTimer <= 0 && player.loopCount >= 4) {
				roundScores[shotCount++] = jumpDistance;
				super.score += jumpDistance * 5;
				// Below 128*scale, the reset happens behind the curtain. Otherwise the player
				// walks off and phase 4 pans the camera back.
				if (super.segmentTargets[3] < 128 * super.scale) {
					curtainOffset = 0;
					curtainDir = 1;
					phase = 5;
					break;
				}
				player.startAnimation(Config.exitAnim, 2, 0);
				player.duration = 2;
				player.state = 5;
				busy = true;
				break;
			}
			break;
		}
		case 5: {
			// The player starts walking right after the first loop, and the next shot is set up
			// after 12.
			if (player.loopCount > 0) {
				player.velocityX = 20;
			}
			if (player.loopCount >= 12) {
				prepareRound();
				phase = 4;
				break;
			}
			break;
		}
		}
		// While busy, the camera stays still, so the player can leave the screen.
		if (!busy) {
			computeScroll();
		}
		// Moves the layers by this tick's camera change at their layerRates.
		advanceSegments(5, super.cameraX - prevCameraX, layerRates);
		syncPositions();
		scroll += super.segmentSpeeds[0];
		if (player.state == 3) {
			// player.x goes negative as the player moves left, so jumpDistance grows with the
			// distance covered. For example, x = -300 gives 100.
			jumpDistance = -(player.x / 3);
		}
	}
	// number of gravity steps until the vertical speed is used up
	private int countBounces() {
		// Example: a speed of 20 steps to 14, 8 and 2 (counted), then -4 stops the loop, giving 3.
		int i = 0;
		int fallVy = player.velocityY;
		while (true) {
			fallVy -= 6;
			if (fallVy <= 0) {
				break;
			}
			++i;
		}
		return i;
	}
	private int scaledOffset(final int base) {
		// Maps releasePos 0..639 to 0..39, so 480 gives 30.
		return 40 * releasePos / 640;
	}
	public final void paintExtras(final Graphics g) {
		g.setColor(-7414785);
		g.fillRect(0, 0, 128, 57);
		final int stackY = GameTables.JUMPER_ROW_Y[0] + super.frameImages[0].getHeight();
		int screenX = scroll;
		// Each entry is a screen offset, an icon index and a piece count. The loop stops at the
		// first stack lying fully left of the screen.
		for (int i = 0; i < GameTables.JUMPER_STACKS.length; ++i) {
			final int[] entry = GameTables.JUMPER_STACKS[i];
			screenX = scroll + 128 - entry[0];
			if (screenX + 22 <= 0) {
				break;
			}
			final Image icon = iconImages[entry[1]];
			int y = stackY;
			// Builds the stack upward from stackY. Each body piece shows 9 rows starting 3 rows
			// into the icon, and the top piece shows the icon's first 3 rows.
			for (int drawY = entry[2]; --drawY >= 0; y -= 9) {
				if (drawY == 0) {
					g.setClip(screenX, y -= 3, 22, 3);
					g.drawImage(icon, screenX, y, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setClip(screenX, y - 9, 22, 9);
					g.drawImage(icon, screenX, y - 9 - 3, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		drawSegments(g, GameTables.JUMPER_ROW_Y);
		g.setColor(-1387386);
		g.fillRect(0, GameTables.JUMPER_ROW_Y[4] + super.frameImages[4].getHeight(), 128, 160 - GameTables.JUMPER_ROW_Y[4]);
		ground.draw(g, 0, 0);
		if (player.state != 6) {
			player.draw(g, 0, 0);
		}
		if (splash.currentFrame >= 0) {
			splash.draw(g, 0, 0);
		}
		ball2.draw(g, 0, 0);
		shadow.draw(g, 0, 0);
		// Stack drawing narrowed the clip, so it is widened again before the marker.
		g.setClip(0, 0, 128, 160);
		marker.draw(g, 0, 0);
		if (player.state == 6) {
			g.drawImage(arrowImage, marker.drawOffsetX, marker.drawOffsetY - 4, Graphics.TOP | Graphics.LEFT);
		}
		// The curtain covers the screen, so meters and panel are skipped.
		if (phase == 5) {
			g.setColor(-16777216);
			g.fillRect(0, 0, 128, curtainOffset);
			g.fillRect(0, 160 - curtainOffset, 128, curtainOffset);
			return;
		}
		// Horizontal power bar 68 pixels wide: meterPos 320 puts the needle at x 64.
		if (phase == 0 || phase == 1) {
			g.drawImage(powerBarImage, 29, 142, Graphics.TOP | Graphics.LEFT);
			g.setColor(-1);
			g.fillRect(30 + meterPos * 68 / 640, 152, 1, 7);
			if (releasePos >= 0) {
				final int markX = 30 + releasePos * 68 / 640;
				g.drawImage(Contestant.markImage, markX, 155, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else if (player.state == 1 || player.state == 2 || player.state == 3) {
			g.drawImage(angleBarImage, 111, 28, Graphics.TOP | Graphics.LEFT);
			g.setColor(-1);
			g.fillRect(111, 93 - meterPos * 55 / 640, 9, 1);
			if (releasePos >= 0) {
				final int markY = 93 - releasePos * 55 / 640;
				g.drawImage(Contestant.markImage, 115, markY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		paintPanel(g, 2, 2, jumpDistance, 2);
		paintMode(g, 30, 102);
	}
	private void computeScroll() {
		// The camera follows only once the player is left of 0: x -300 gives -1020, while any x of
		// 0 or more keeps -720.
		super.cameraX = player.x - 720;
		if (super.cameraX >= -720) {
			super.cameraX = -720;
		}
	}
	public final void placeOnScreen(final MovingSprite s) {
		// Example: x 500 with cameraX -720 gives 1220 / scale.
		s.drawOffsetX = (s.x - super.cameraX) / super.scale;
		s.drawOffsetY = 105 - s.y / super.baseSpeed;
	}
	public final void paintOverlay(final Graphics g, final int segmentIndex) {
		// The banner is drawn with layer 3 until the player lands.
		if (segmentIndex == 3 && player.state < 4) {
			banner.draw(g, 0, 0);
		}
	}
	public final void paintTile(final Graphics g, final int segmentIndex, final int x, final int y, final int wrapCount) {
		if (segmentIndex == 2) {
			int frame;
			// Shifts the ball frame by two per wrap and wraps it into 0..length-1. For length 4,
			// frame 1 and wrap -2 give -3, which wraps to 1.
			for (frame = ball.currentFrame + (wrapCount << 1); frame < 0; frame += Config.ballAnim.length) {}
			while (frame >= Config.ballAnim.length) {
				frame -= Config.ballAnim.length;
			}
			ball.frame.drawFrame(g, x, y, frame);
		}
	}
	public final String getLabel() {
		String label = null;
		// Advances selected before reading, and returns null from index 3 on. The distance is
		// shown as value/100 and value%100, so 1234 shows 12 and 34.
		++selected;
		if (selected < 3) {
			label = GameState.getStringWithInts(61, new int[] { selected + 1, roundScores[selected] / 100, roundScores[selected] % 100 });
		}
		return label;
	}
	public final int getLinePoints() {
		// Uses the index that getLabel last advanced to.
		return roundScores[selected] * 5;
	}
	static {
		medalScores = new int[] { 20000, 17500, 15000 };
		layerImageIds = new int[] { 327683, 327690, -1, 327689, 327688 };
		layerEndImageIds = new int[] { -1, 327686, -1, 327684, 327685 };
		layerRates = new int[] { 1, 16, 16, 16, 16 };
		iconIds = new int[] { 327691, 327692, 327693 };
	}
}
