/*
 * Runs one event in which the player moves sideways under a thrown ball and picks lane moves whose
 * sprites slide out and knock it back up, scoring each catch with streak, bonus and combo
 * multipliers. onReset places the nine sprites, the player and the ball. updatePlay then advances
 * the ball phase and the player phase once per tick, and selectLane turns a chosen lane into
 * sprite slides and three timers. Positions are world units centred on x 0, which placeOnScreen
 * maps onto the 128 by 160 screen. loadImages must run before paintExtras draws anything.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-tick logic for one contestant. ball.state holds the ball phase: 1 waiting to be thrown, 2
 * thrown, 3 bounced, 4 at rest. state holds the player phase, 0 to 6.
 */
public final class Swimmer extends Contestant
{
	private int[] defaultTopScores;
	private static final int[] medalScores =
	{
		 5000,  2500,  1000
	};

	/**
	 * Nine (x, y) pairs in world units, read in order by onReset for slots 0 to 8; slot 1, for
	 * example, starts at (-150, 450).
	 */
	private static final int[] spritePositions =
	{
		 0, 500, -150, 450, 150, 450, 0, 375, 0, 250, -100, 175, 100, 175, -100, 0, 100, 0
	};

	/**
	 * Only these five slots get hit boxes from hitBoxes in onReset.
	 */
	private static final int[] spriteIndices =
	{
		0, 5, 6, 7, 8
	};

	/**
	 * Four values per slot of spriteIndices: width, height, x offset, y offset, so slots 0, 5 and
	 * 6 get 70 by 80 and slots 7 and 8 get 80 by 80.
	 */
	private static final int[] hitBoxes =
	{
		70, 80, 35, 40, 70,  80, 35, 40, 70,  80, 35, 40, 80,  80, 40, 40, 80,  80, 40, 40
	};

	/**
	 * Points per catch before the streak multiplier.
	 */
	private static final int[] hitPoints =
	{
		10, 10, 10,  5, 5,  15, 15,  25, 25
	};

	/**
	 * Each pattern is stage ticks, hold ticks and exit ticks, loaded by selectLane into
	 * stageLength, holdTime and exitTime and also passed to the player's animation.
	 */
	private static final byte[] patternA = { 2, 1, 2 };
	private static final byte[] patternB = { 1, 1, 2 };
	private static final byte[] patternC = { 1, 2, 2 };
	private static final byte[] patternD = { 2, 2, 3 };
	private static final byte[] patternE = { 3, 2, 4 };

	/**
	 * One row per lane as triples of slot, dx, dy; selectLane slides each listed slot by (dx, dy),
	 * and the first slot of a row becomes the catching target, so row 0 slides slot 0 up by 70.
	 */
	private static final int[][] spriteDefs =
	{
		{ 0, 0, 70,   3,  0,  70,   4,  0,  70,   1, -10,-30,   2,  10,-30,   5,  10, 40,   7,  10,  40,   6, -10, 40,   8, -10,40 },
		{ 5,-10, 70,   7, 15,  70 },
		{ 6, 10, 70,   8,-15,  70 },
		{ 7,  0, 70,   5,  0,  30 },
		{ 8,  0, 70,   6,  0,  30 },
		{ 7,100,140,   5,-20,  40,   4, 20, 10,   6, 10,   0 },
		{ 8,-100,140,  6, 20,  40,   4,-20, 10,   5,-10,   0 },
		{ 7,-110,170,  5, 40, -40,   6, 15,-10,   0,-10,   0,   3,-10,  0,   4,-10,   0,   1, 50,  10,  2,-40, -30 },
		{ 8, 110,170,  5,-15, -10,   6,-40,-40,   0,-10,   0,   3,-10,  0,   4,-10,   0,   1, 40, -30,  2,-50, -10 }
	};

	/**
	 * spreads, reboundSpeeds, bonusValues, hitPoints and levelPhases are all indexed by level, 0 to
	 * 8.
	 */
	private static final int[] spreads =
	{
		20, 15, 15, 10, 10, 10, 10, 20, 20
	};

	/**
	 * Upward speed given to a caught ball.
	 */
	private static final int[] reboundSpeeds =
	{
		60, 80, 80, 100, 100, 80, 80, 80, 80
	};

	/**
	 * Extra upward speed, plus doubled points, on a bonus catch; lanes 3 and 4 hold 0 and so never
	 * give a bonus.
	 */
	private static final int[] bonusValues =
	{
		15, 10, 10, 0, 0, 10, 10, 20, 20
	};

	/**
	 * Lane sequences of consecutive thrown-ball catches; completing one pays the bonus at the same
	 * index times the current streak.
	 */
	private static final int[][] comboSequences =
	{
		{ 7, 8 }, { 8, 7 }, { 3, 4, 0 }, { 4, 3, 0 }, { 1, 2, 1, 2 }, { 2, 1, 2, 1 }, { 3, 5, 0 }, { 4, 5, 0 }, { 3, 6, 0 }, { 4, 6, 0 }
	};

	private static final int[] comboBonuses =
	{
		200, 200, 100, 100, 150, 150, 50, 50, 50, 50
	};

	/**
	 * String ids naming each combo inside message 77.
	 */
	private static final int[] comboTextIds =
	{
		69, 69, 70, 70, 71, 71, 72, 72, 72, 72
	};

	private static final int[] cloudImageIds =
	{
		393219, 393220, 393221
	};

	private static final byte[][] levelPhases =
	{
		patternA, patternB, patternB, patternC, patternC, patternD, patternD, patternE, patternE
	};

	private int state;

	private MovingSprite[] sprites;
	private MovingSprite player;
	private MovingSprite ball;
	/**
	 * Sprite that can catch the ball during the current lane move; null when no catch is possible.
	 */
	private MovingSprite target;

	/**
	 * Lane chosen by the last selectLane, used as the index into every per-level table.
	 */
	private int level;
	private int stageLength;
	private int holdTime;
	private int exitTime;
	/**
	 * Starts at stageLength and drops in phases 3 and 4, so a catch is a bonus only on the single
	 * tick when it is exactly 0.
	 */
	private int countdown;

	/**
	 * Slots moved by the current lane, so phase 4 slides back only those.
	 */
	private boolean[] activeSlots;

	private int hits;
	private int bonusHits;
	private int maxStreak;
	private int streak;
	/**
	 * For each combo, the position of the next expected lane in its sequence.
	 */
	private int[] comboProgress;
	/**
	 * Draws alertImage over the ball; updatePlay clears it every tick and sets it only on a
	 * thrown-ball catch, so it lasts one frame.
	 */
	private boolean showOverlay;

	/**
	 * Ticks left before a ball in phase 1 is thrown; resetBall sets it to 20.
	 */
	private int launchTimer;

	private Image backdropImage;
	private Image[] cloudImages;
	private Image alertImage;
	private Image playerImage;
	private Image ballImage;
	private Image extraImage;

	public Swimmer(int id)
	{
		super(id);
	    defaultTopScores = new int []{ 5000,  2500,  1000,  500,  250 };
		sprites = new MovingSprite[9];
		player = new MovingSprite();
		ball = new MovingSprite();
		activeSlots = new boolean[9];
		comboProgress = new int[10];

		int i = 9;
		while(--i >= 0)
			this.sprites[i] = new MovingSprite();

		// The instance defaults become the top score table and medalScores the breakpoints.
		this.topScores = defaultTopScores;
		this.breakpoints = medalScores;
	}

	public final void finishScore()
	{
	}

	/**
	 * Images load only while inactive, and releaseImages drops the same references, so the two must
	 * stay paired.
	 */
	public final void loadImages()
	{
		if(this.active)
			return;
		
		this.backdropImage = GameMenu.loadImage(393218);
		this.player.frame = GameMenu.createSheet(393217, 48, 56, 0);
		this.player.frame.offsetX = -26;
		this.player.frame.offsetY = -56;
		this.ball.frame = GameMenu.createSheet(393224, 9, 9, 0);
		this.ball.frame.offsetX = -4;
		this.ball.frame.offsetY = -8;
		this.playerImage = GameMenu.loadImage(393216);
		this.ballImage = GameMenu.loadImage(393223);
		this.extraImage = GameMenu.loadImage(393225);
		this.alertImage = GameMenu.loadImage(393222);
		this.cloudImages = new Image[3];
		int i = 3;
		while(--i >= 0)
			this.cloudImages[i] = GameMenu.loadImage(cloudImageIds[i]);
		this.active = true;
	}

	public final void releaseImages()
	{
		if(!this.active)
			return;
		this.backdropImage = null;
		this.player.frame = null;
		this.ball.frame = null;
		this.playerImage = null;
		this.ballImage = null;
		this.extraImage = null;
		this.alertImage = null;
		this.cloudImages = null;
		// References are dropped before the collection request so the images can be reclaimed.
		System.gc();
		this.active = false;
	}

	public final void onReset()
	{
		super.cameraX = -(64 * super.scale);
		this.player.x = 0;
		this.player.y = 0;
		this.player.startAnimation(Config.idleAnim, 1, 0);
		placeOnScreen(this.player);
		this.ball.hitWidth = 80;
		this.ball.hitHeight = 80;
		this.ball.hitOffsetX = 40;
		this.ball.hitOffsetY = 70;
		// resetBall leaves the ball in phase 1, but phase 0 is set right after, so the ball stays
		// still until player phase 0 ends and puts it back in phase 1.
		resetBall();
		placeOnScreen(this.ball);
		this.ball.state = 0;
		int pos = 0;
		int i = 0;
		for(;i < 9; i++){
			this.sprites[i].x = spritePositions[pos ++];
			this.sprites[i].y = spritePositions[pos ++];
			placeOnScreen(this.sprites[i]);
		}
		int hb = 0;
		int g = 0;
		for(;g < 5; g++){
			int idx = spriteIndices[g];
			this.sprites[idx].hitWidth = hitBoxes[hb ++];
			this.sprites[idx].hitHeight = hitBoxes[hb ++];
			this.sprites[idx].hitOffsetX = hitBoxes[hb ++];
			this.sprites[idx].hitOffsetY = hitBoxes[hb ++];
		}
		this.maxStreak = 0;
		this.streak = 0;
		this.bonusHits = 0;
		this.hits = 0;
		int i3 = 10;
		for(;--i3 >= 0;){
			this.comboProgress[i3] = 0;
		}
		resetEnergy(60);
		this.state = 0;
		showStoredMessage(88);
		setMessageTimer(38);
		this.showOverlay = false;
	}

	/**
	 * Puts the ball at (800, 900) in phase 1 with a 20 tick wait before updatePlay throws it.
	 */
	private void resetBall()
	{
		this.ball.x = 800;
		this.ball.y = 900;
		ball.state = 1;
		this.ball.startAnimation(Config.slideAnim, 1, 0);
		this.launchTimer = 20;
	}

	public final void paintExtras(Graphics graphics)
	{
		graphics.setColor(-11493914);
		graphics.fillRect(0, 0, 128, 48);
		int i = 3;
		while(--i >= 0)
			graphics.drawImage(this.cloudImages[i], GameTables.CLOUD_X[i], GameTables.CLOUD_Y[i], Graphics.TOP | Graphics.LEFT);

		// Below the backdrop, a solid strip fills down to y 160 only when the backdrop ends above
		// it; a 100 pixel backdrop leaves a 27 row strip.
		int bottom = 33 + this.backdropImage.getHeight();
		int fillHeight;
		if((fillHeight = 160 - bottom) > 0)
		{
			graphics.setColor(-8931043);
			graphics.fillRect(0, bottom, 128, fillHeight);
		}
		graphics.drawImage(this.backdropImage, 0, 33, Graphics.TOP | Graphics.LEFT);
		// The three images at y 120 follow each sprite's horizontal position and are drawn before
		// the sprites so the sprites cover them.
		if(projectileActive)
		    graphics.drawImage(extraImage, Contestant.projectile.drawOffsetX, 120, Graphics.VCENTER | Graphics.LEFT);
		graphics.drawImage(this.playerImage, this.player.drawOffsetX, 120, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(this.ballImage, this.ball.drawOffsetX, 120, Graphics.HCENTER | Graphics.VCENTER);
		if(projectileActive)
		    Contestant.projectile.draw(graphics, 0, 0);
		this.player.draw(graphics, 0, 0);
		if(this.showOverlay)
		{
			graphics.setClip(0, 0, 128, 160);
			graphics.drawImage(this.alertImage, this.ball.drawOffsetX + this.ball.frame.offsetX - 2, this.ball.drawOffsetY + this.ball.frame.offsetY + 1, Graphics.TOP | Graphics.LEFT);
		}
		// The ball is drawn after the alert so it stays on top.
		this.ball.draw(graphics, 0, 0);
		paintPanel(graphics, 1, 0, 0, 0);
		paintPanel(graphics, 0, 2, super.score, 0);
		paintPanel(graphics, 3, 4, this.streak, 0);
		paintMode(graphics, 12, 116);
	}

	public final void paintOverlay(Graphics graphics, int segmentIndex)
	{
	}

	public final void paintTile(Graphics graphics, int segmentIndex, int x, int y, int wrapCount)
	{
	}

	public final void updatePlay()
	{
		switch(this.ball.state)
		{
		  case 1:
			// Wait, then throw the ball towards the first sprite
			if(--this.launchTimer > 0)
				break;
			int targetX = sprites[0].x;
			int targetY = sprites[0].y;
			// Counts ticks for a throw from height 900 at speed 60, slowing by 6 per tick, until
			// it falls to targetY; vy starts positive, so steps is never 0. With sprites[0] at (0,
			// 500) it counts 26, giving velocityX (0 - 800) / 26 = -30.
			int steps = 0;
			int vy;
			int height = 900;
			for(vy = 60; (height += vy) > targetY || vy > 0; vy -= 6)
  			    steps++;

			this.ball.velocityX = (targetX - 800) / steps;
			this.ball.velocityY = 60;
			startFlash();
			this.ball.state = 2;
			break;

		  case 2:
		  case 3:
			// Ball in flight
			if(this.ball.finished)
			{
				int index = GameMenu.randomInt(Config.randomAnims.length);
				this.ball.startAnimation(Config.randomAnims[index], 1, 0);
			}
			this.ball.step();
			if(this.ball.y <= 0)
			{
				this.ball.y = 0;
				this.ball.velocityX = this.ball.velocityX * 24 / 32;
				this.ball.velocityY = -(this.ball.velocityY * 12 / 32);
				boolean rebound = false;
				// landX estimates where the next bounce ends; past 550 on either side, velocityX
				// is recomputed to aim at 800 on that side, and rebound records whether the ball
				// is still inside that point. With x 400, velocityX 40 and velocityY 40, landX is
				// 1200 and velocityX becomes 800 / 40 = 20.
				int landX = 0;
				if((landX = this.ball.x + (this.ball.velocityX * this.ball.velocityY >> 1)) > 550)
				{
					this.ball.velocityX = ((800 - this.ball.x) << 1) / this.ball.velocityY;
					rebound = this.ball.x < 800;
				} else if(-landX > 550)
				{
					this.ball.velocityX = (-(800 + this.ball.x << 1)) / this.ball.velocityY;
					rebound = -this.ball.x < 800;
				}
				// Any bounce while the round runs breaks the streak and clears all combo progress;
				// the first bounce after a throw or catch also sets mode 2.
				if(!finished)
				{
					this.streak = 0;
					int i3 = 10;
					while(--i3 >= 0)
						this.comboProgress[i3] = 0;
					if(this.ball.state == 2)
					{
						Contestant.silenceCue(-1);
						setMode(2);
					}
				}
				this.ball.paused = true;
				this.ball.state = 3;
				// A weak bounce brings the ball to rest in phase 4 unless it is still heading for
				// 800, where it keeps rising at speed 10.
				if(this.ball.velocityY < 10)
					if(rebound)
	                    this.ball.velocityY = 10;
					else
					{
					    this.ball.velocityY = this.ball.velocityX = 0;
					    this.ball.state = 4;
					}
				stopFlash();
			} else
			{
				// Gravity of 6 per tick while airborne, the same value the throw calculation uses.
				this.ball.velocityY -= 6;
			}
			break;

		  case 4:
			/*
			 * Waiting for another throw ...
			 */
		    if(!finished && (-this.ball.x > 550 || this.ball.x > 550))
		    	resetBall();
			break;

		  default:
			break;
		}
		// The ball and all nine sprites are stepped and mapped to the screen every tick before the
		// player's phase is handled.
		this.ball.tickAnimation();
		placeOnScreen(this.ball);
		int idx;
		for(idx = 9; --idx >= 0;)
		{
			this.sprites[idx].step();
			placeOnScreen(this.sprites[idx]);
		}

		this.player.tickAnimation();
		switch(this.state)
		{
		  case 0:
		    /* Countdown
		     */
			if(!hasMessage())
			{
			    launch(150, 450, 1000, 70, 10);
				playSuccessCue();
				// The ball enters phase 1 here, which starts its 20 tick wait before the throw.
				this.ball.state = 1;
				this.state = 1;
			}
			break;

		  case 1:
		  case 2: /* Player idle or moving left / right */
			boolean stopMoving = false;
			if(finished)
			{
				// Once the round is over, the player stops and phase 6 waits for the ball to rest.
				stopMoving = true;
				showStoredMessage(87);
				state = 6;
			} else
			if(canAct(16))
			{
				// Simulate the ball's flight and pick the move whose sprite reaches it closest
				int testX = this.ball.x, testY = this.ball.y, testVelY = this.ball.velocityY;
				int bestLane = -1;
				int bestDist = 0;
				int stepCount = 0;
				// Steps the ball forward one tick at a time; at the first tick where any lane's
				// target spot overlaps it, the lane with the smallest horizontal distance wins. If
				// the ball reaches the ground first, lane 0 is used.
				while(bestLane < 0)
				{
					int lane = 9;
					while(--lane >= 0)
					{
						byte phaseLength = levelPhases[lane][0];
						int slot = spriteDefs[lane][0];
						int dx = spriteDefs[lane][1];
						int dy = spriteDefs[lane][2];
						MovingSprite sprite;
						boolean reach;
						// The slot tested is the first one in the lane's row, the same sprite
						// selectLane makes the target, placed where its slide ends.
						if(reach = (sprite = this.sprites[slot]).overlaps(sprite.x + dx, sprite.y + dy, this.ball, testX, testY))
						{
							// An overlap is dropped when the ball, carried on for phaseLength
							// times stepCount more ticks, has passed more than reachWidth beyond
							// the target in the direction the slot slides; widths 70 and 80 give a
							// reachWidth of 75.
							int reachWidth = (sprite.hitWidth >> 1) + (this.ball.hitWidth >> 1);
							int offset = testX + this.ball.velocityX * (phaseLength * stepCount) - (sprite.x + dx);
							if(dx > 0 && offset > reachWidth || dx < 0 && offset < -reachWidth)
								reach = false;
						}
						if(reach)
						{
							int dist;
							if((dist = testX - (sprite.x + dx)) < 0)
								dist = -dist;
							if(bestLane < 0 || dist < bestDist)
							{
								bestLane = lane;
								bestDist = dist;
							}
						}
					}
					testX += this.ball.velocityX;
					testY += testVelY;
					testVelY -= 6;
					if(testY <= 0)
						break;
					stepCount++;
				}
				if(bestLane >= 0)
					selectLane(bestLane);
				else
					selectLane(0);
			} else
			if(canAct(4))
			{
				// Movement is capped at 30 per tick and never passes -500; at x -485, velocityX is
				// -15.
				if(-this.player.x >= 500)
				{
					if(this.state == 2)
						stopMoving = true;
				} else
				{
					this.player.velocityX = -Math.min(30, 500 + this.player.x);
					if(this.player.frameList != Config.leftAnim)
						this.player.startAnimation(Config.leftAnim, 1, 0);
					this.state = 2;
				}
			} else
			if(canAct(8))
			{
				// Mirrors the left case at the +500 limit.
				if(this.player.x >= 500)
				{
					if(this.state == 2)
						stopMoving = true;
				} else
				{
					this.player.velocityX = Math.min(30, 500 - this.player.x);
					if(this.player.frameList != Config.rightAnim)
						this.player.startAnimation(Config.rightAnim, 1, 0);
					this.state = 2;
				}
			} else
			if(this.state == 2)
				stopMoving = true;
			if(stopMoving)
			{
				this.player.startAnimation(Config.idleAnim, 1, 0);
				this.player.velocityX = 0;
			}
			// All nine sprites shift with the player by the same velocity.
			idx = 9;
			while(--idx >= 0)
				this.sprites[idx].x += this.player.velocityX;

			break;

		  case 3: /* Player showing move */
			if(--this.stageLength <= 0)
				this.state = 4;
			this.countdown--;
			break;

		  case 4: /* Holding the move */
			if(--this.holdTime <= 0)
			{
				// Only the sprites moved by the lane slide back, over exitTime ticks; target is
				// cleared so no catch happens while they return.
				for(idx = 9; --idx >= 0;)
					if(this.activeSlots[idx])
						this.sprites[idx].returnFromSlide(this.exitTime);

				this.target = null;
				this.state = 5;
			}
			this.countdown--;
			break;

		  case 5: /* Sprites returning to their places */
			if(--this.exitTime <= 0)
			{
				this.player.startAnimation(Config.idleAnim, 1, 0);
				this.state = 1;
			}
			break;

		  case 6: /* Round over, wait for the ball to come to rest */
			if(this.ball.state == 4)
				scheduleEvent();
			break;
		}
		// Clamps the player to the same range of ±500 that the movement keys keep.
		this.player.step();
		if(-this.player.x > 500)
			this.player.x = -500;
		else
		if(this.player.x > 500)
			this.player.x = 500;
		placeOnScreen(this.player);
		this.showOverlay = false;
		// A strike on the ball sends it up at speed 20 and adds 200 points.
		if(tryStrike(this.ball))
		{
			this.ball.velocityY = 20;
			super.score += 200;
			setMode(5);
		}
		boolean caught;
		// A catch needs a target, contact and a ball that is not rising; a ball at rest can be
		// caught only in lanes 3 and 4.
		if((caught = this.target != null && this.target.collidesWith(this.ball) && this.ball.velocityY <= 0))
		{
			if(this.ball.state == 4)
				if(this.level != 3 && this.level != 4)
					caught = false;
		}
		if(caught)
		{
			int lvlBonus;
			boolean bonusHit = (lvlBonus = bonusValues[this.level]) > 0 && this.countdown == 0;
			int spread = spreads[this.level];
			
		    /*
			 * Grab the ball
			 */
			
			int halfNetWidth = this.ball.hitWidth + this.target.hitWidth >> 1;
			// itemOverlap is the ball's offset from the target; lane 7 moves it halfway toward
			// +halfNetWidth and lane 8 halfway toward -halfNetWidth. With halfNetWidth (80 + 70)
			// >> 1 = 75, an overlap of 10 in lane 7 becomes 10 + 32 = 42.
			int itemOverlap = this.ball.x - this.target.x;
			if(this.level == 7)
				itemOverlap += (halfNetWidth - itemOverlap) >> 1;
			else
			if(this.level == 8)
                    itemOverlap -= (halfNetWidth + itemOverlap) >> 1;
			// The farther the ball is from x 0, the more the overlap is pulled toward the side
			// facing the centre: at x 350 it becomes -halfNetWidth, and at x -350 it becomes
			// +halfNetWidth, so the ball is sent back inward.
			if(this.ball.x < 0)
				itemOverlap -= ((halfNetWidth - itemOverlap) * this.ball.x) / 350;
			else
				itemOverlap -= ((halfNetWidth + itemOverlap) * this.ball.x) / 350;
			// velocityX is spread across the net by spread. With spread 20, halfNetWidth 75 and
			// overlap -30, it is -14 plus randomInt(12).
			if(itemOverlap < 0)
			{
				int range = ((halfNetWidth + itemOverlap) * spread) / halfNetWidth;
				int base = ((itemOverlap * spread) / halfNetWidth >> 1) - (spread >> 1);
				this.ball.velocityX = base + GameMenu.randomInt(range);
			} else
			{
				// Mirrors the negative case: base starts at half the spread above the scaled
				// overlap, and a random amount is taken off.
				int range = ((halfNetWidth - itemOverlap) * spread) / halfNetWidth;
				int base = ((itemOverlap * spread) / halfNetWidth >> 1) + (spread >> 1);
				this.ball.velocityX = base - GameMenu.randomInt(range);
			}
			// The ball restarts from the target's height with the lane's rebound speed.
			this.ball.y = this.target.y;
			this.ball.velocityY = reboundSpeeds[this.level];
			if(this.ball.state == 2) // Gain some score from a hit of a thrown ball
			{
				if(bonusHit)
					this.ball.velocityY += lvlBonus;
				if(++this.streak >= this.maxStreak)
					this.maxStreak = this.streak;
				// Points grow with the streak and double on a bonus; lane 0 at streak 3 with a
				// bonus gives 10 * 3 * 2 = 60.
				int points = hitPoints[this.level] * this.streak;
				if(bonusHit)
					points <<= 1;
				super.score += points;
				this.hits++;
				if(bonusHit)
				{
					setMode(0);
					this.bonusHits++;
				} else
				    setMode(1);
				// Advance combo sequences; a completed one awards its bonus
				int combo = 10;
				while(--combo >= 0)
				{
					int sch[] = comboSequences[combo];
					// Progress advances before the check, and a lane that breaks a sequence resets
					// it to 0 without counting as that sequence's first step. At most one combo
					// pays per catch, because all progress is then cleared and the loop stops.
					if(sch[this.comboProgress[combo]++] != this.level)
					{
						this.comboProgress[combo] = 0;
						continue;
					}
					if(this.comboProgress[combo] < sch.length)
						continue;
					int cmbBonus = comboBonuses[combo];
					String args[] = {
						Integer.toString(cmbBonus), GameState.strings[comboTextIds[combo]]
					};
					showMessage(GameState.getStringWithArgs(77, args));
					setMessageTimer(30);
					setMessageY(114);
					int k = 10;
					while(--k >= 0)
						this.comboProgress[k] = 0;
					// The combo bonus is also multiplied by the streak, so 200 at streak 2 adds
					// 400.
					super.score += cmbBonus * this.streak;
					break;
				}
				Contestant.silenceCue(-1);
				showOverlay = true;
			}
			this.ball.startAnimation(Config.flashAnim, 1, 1);
			// Clearing target lets one move catch the ball at most once; phase 2 lets the next
			// catch score.
			this.target = null;
			this.ball.state = 2;
			startFlash();
		}
	}

	/**
	 * Starts a lane move: clears activeSlots, loads the three timers, slides every listed slot
	 * over stageLength ticks, takes the first slot as target and puts the player in phase 3.
	 */
	private void selectLane(int lane)
	{
		this.level = lane;
		this.target = null;
		for(int i1 = 9; --i1 >= 0;)
			this.activeSlots[i1] = false;

		byte phase[];
		this.stageLength = (phase = levelPhases[lane])[0];
		this.holdTime = phase[1];
		this.exitTime = phase[2];
		// countdown starts equal to stageLength so the bonus tick is the one where the stage ends:
		// with {2, 1, 2}, phase 3 lasts two ticks and countdown reaches 0 on the second.
		this.countdown = this.stageLength;
		int def[] = spriteDefs[lane];
		for(int i = 0; i < def.length; )
		{
			int j = def[i++];
			this.activeSlots[j] = true;
			MovingSprite movingsprite = this.sprites[j];
			if(this.target == null)
				this.target = movingsprite;
			movingsprite.startSlide(def[i++], def[i++], this.stageLength);
		}

		this.player.setAnimation(Config.setAnimations[lane], levelPhases[lane], 1);
		this.player.velocityX = 0;
		this.state = 3;
	}

	/**
	 * Maps world x to pixels around column 64 and world height to pixels up from row 120, dividing
	 * by scale and baseSpeed respectively.
	 */
	public final void placeOnScreen(MovingSprite movingsprite)
	{
		movingsprite.drawOffsetX = 64 + movingsprite.x / super.scale;
		movingsprite.drawOffsetY = 120 - movingsprite.y / super.baseSpeed;
	}

	/**
	 * Each call advances selected by one; the call that reaches 0 returns the max streak line from
	 * string 68, and any other value returns null, so the loop body runs once.
	 */
	public final String getLabel()
	{
		String label = null;
		boolean isLabel = false;
		for(; label == null && !isLabel; )
		{
			selected++;
			switch(selected)
			{
			  case 0:
				label = GameState.getStringWithInt(68, this.maxStreak);
				break;
			  default:
				isLabel = true;
				break;
			}
		}
		return label;
	}

	/**
	 * Gives the score for entry 0 and 0 for any other value of selected.
	 */
	public final int getLinePoints()
	{
		int kind = 0;
		switch(this.selected)
		{
		  case 0:
			kind = this.score;
			break;
		}
		return kind;
	}

}
