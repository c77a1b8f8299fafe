import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * In-game screen: player movement, lane targeting, obstacles,
 * scoring, and combo tracking.
 */
public final class GameScreen extends Contestant {

	/** Handed to the base class as its top scores. */
	private int[] defaultTopScores = { 5000, 2500, 1000, 500, 250 };

	/**
	 * Passed to the base class as its breakpoints; shorter than defaultTopScores, so it covers only
	 * the first three stages.
	 */
	private static final int[] medalScores = { 5000, 2500, 1000 };

	/** World-X positions of the stage markers. */
	private static final int[] stageTargets = {
			32000, 57000, 78250, 93750, 102000
	};

	/** Passed to addEnergy on reaching each stage. */
	private static final int[] stageEnergy = { 40, 30, 20, 10 };

	/**
	 * Every per-stage loop and the marker array are sized from stageTargets, so adding a stage
	 * means adding a target value.
	 */
	private static final int stageCount = stageTargets.length;
	/**
	 * Reaching this stage's marker ends the run; the markers before it award energy and advance
	 * the stage.
	 */
	private static final int lastStage = stageCount - 1;

	/** Speed bonus per jump level on a correct input (0-9). */
	private static final int[] jumpBonuses = {
			0, 1, 2, 3, 4, 5, 8, 11, 15, 18
	};

	/** Speed taken per jump level on each missed prompt tick. */
	private static final int[] jumpStepSizes = {
			1, 1, 1, 1, 1, 2, 1, 2, 1, 2
	};

	/** Spawn weights for each lane target. */
	private static final int[] laneWeights = { 2, 3, 3, 1 };

	/** Sprite IDs for each of the four lane projectile effects. */
	private static final int[] laneEffectIds = {
			262163, 262164, 262165, 262166
	};

	/** Hit-box width per lane, in units of 8. */
	private static final int[] laneHitWidths = { 23, 34, 22, 20 };

	/** Hit-box height per lane, in units of 8. */
	private static final int[] laneHitHeights = { 24, 18, 22, 26 };

	/** X-offset from left edge for each lane's hit-box. */
	private static final int[] laneHitOffsets = { 0, 5, 6, 9 };

	/** Player state-machine step (0-7). */
	private int state;

	/** Run progress in tenths of a percent (0-1000). */
	private int progressPercent;

	/** Lane hits judged as perfect. */
	private int perfectCount;

	/** Lane hits judged as good. */
	private int goodCount;

	/** Jumps landed past a target. */
	private int greatCount;

	/** Times tryStrike succeeded for the player. */
	private int comboCount;

	/** Whether a stop message has been shown for the current run. */
	private boolean gameOver;

	/** The player character. */
	private MovingSprite player = new MovingSprite();

	/** Ticks remaining until a new rhythm sequence is queued. */
	private int promptTimer;

	/** Active rhythm direction (-1 = none, 0 = left, 1 = right). */
	private int pendingDirection;

	/** Jump level for the current prompt; indexes the speed tables. */
	private int jumpLevel;

	/** Prompt ticks missed since the last reset. */
	private int missedTicks;

	/** Ticks before the next consecutive-miss penalty fires. */
	private int missCooldown;

	/** Index into the arrow bounce offsets. */
	private int arrowIndex;

	/** Arrow-indicator overlay sheet. */
	private static FrameSheet overlay;

	/** Marker image blinked above the active target. */
	private static Image marker;

	/** Distance markers for each stage. */
	private MovingSprite[] stageMarkers = new MovingSprite[stageCount];

	/** Index of the currently active stage. */
	private int currentStage;

	/** Active lane index (-1 = none). */
	private int activeLane;

	/** Buffered lane index waiting to be activated (-1 = none). */
	private int pendingLane;

	/** Whether the current lane target can no longer be hit. */
	private boolean laneClear;

	/** Whether the hit-target effect is visible. */
	private boolean targeting;

	/** Whether the current jump started while a target was shown. */
	private boolean hitPending;

	/** Lane replay scheduler. */
	private Spawner laneSpawner;

	/** The active lane-target effect sprite. */
	private MovingSprite targetSprite = new MovingSprite();

	/** Lane-effect sprite sheets indexed by lane. */
	private FrameSheet[] laneEffects = new FrameSheet[4];

	/**
	 * Holds up to eight obstacles at once; tick returns an obstacle type, or -1 when nothing
	 * spawns.
	 */
	private Spawner obstacleSpawner;

	/** Obstacle sprite sheets, one per obstacle type. */
	private FrameSheet[] obstacleFrames;

	/** Loops a stride runs before its end pose. */
	private int strideLoops;

	/** Speed lost to missed prompts, given back on the next hit or jump. */
	private int lostSpeed;

	/** Blink animation counter for the target indicator. */
	private int blinkFrame;

	private Image imgStart;
	private Image imgEnd;
	private Image imgHud;
	private Image imgFlash;

	public GameScreen( int id ) {
		super( id );

		// The base class holds this array itself rather than a copy of it, so changing
		// defaultTopScores later also changes topScores.
		super.topScores = defaultTopScores;
		super.breakpoints = medalScores;

		for ( int i = stageCount; --i >= 0; )
			stageMarkers[ i ] = new MovingSprite();

		laneSpawner = new Spawner( 0, 3000, 1000, laneWeights );
		obstacleSpawner = new Spawner( 8, 400, 100, Config.obstacleWeights );
	}

	/** Loads all sprite sheets and images. */
	@Override
	public final void loadImages() {
		// The guard makes loading happen only once; releaseImages clears the active flag so the
		// assets can be loaded again.
		if ( super.active )
			return;

		// Player characters.
		player.frame = GameMenu.createSheet( 262169, 37, 36, 5 );
		// These offsets anchor the 37x36 frame near its bottom centre, so player.x and player.y
		// mark the feet.
		player.frame.offsetX = -18;
		player.frame.offsetY = -35;
		loadFrames( Config.frameIds );

		// Lane effects and obstacles.
		for ( int i = 4; --i >= 0; )
			laneEffects[ i ] = GameMenu.createSheet(
					laneEffectIds[ i ], Config.laneEffectWidths[ i ], Config.laneEffectHeights[ i ], 0 );
		obstacleFrames = new FrameSheet[ 11 ];
		for ( int i = 11; --i >= 0; ) {
			obstacleFrames[ i ] = GameMenu.createSheet(
					Config.obstacleSheetIds[ i ],
					Config.obstacleWidths[ i ],
					Config.obstacleHeights[ i ],
					Config.obstacleFrameCounts[ i ] );
			// A negative Y offset equal to the sheet height makes each obstacle draw upward from
			// its drawOffsetY, so that value is its base.
			obstacleFrames[ i ].offsetY = -Config.obstacleHeights[ i ];
		}

		imgStart = GameMenu.loadImage( 262161 );
		imgEnd = GameMenu.loadImage( 262162 );
		imgFlash = GameMenu.loadImage( 262167 );
		imgHud = GameMenu.loadImage( 262168 );
		overlay = GameMenu.createSheet( 262145, 12, 13, 0 );
		marker = GameMenu.loadImage( 262144 );

		super.active = true;
	}

	/** Releases resources and clears all static assets for this screen. */
	@Override
	public final void releaseImages() {

		if ( !super.active )
			return;

		player.frame = null;
		clearFrames();

		for ( int i = 4; --i >= 0; )
			laneEffects[ i ] = null;
		for ( int i = 11; --i >= 0; )
			obstacleFrames[ i ] = null;

		imgStart = null;
		imgEnd = null;
		imgFlash = null;
		imgHud = null;

		// overlay and marker are static, so clearing them here affects every GameScreen instance,
		// not only this one.
		overlay = null;
		marker = null;

		for ( int i = stageCount; --i >= 0; )
			stageMarkers[ i ].image = null;

		super.active = false;

	}

	/** Resets all gameplay state for a fresh run. */
	@Override
	public final void onReset() {

		player.x = 0;
		player.y = 0;
		player.hitWidth = 176;
		player.hitHeight = 352;
		player.hitOffsetX = 40;
		player.hitOffsetY = 352;
		player.velocityX = 0;
		player.velocityY = 0;
		strideLoops = 3;

		for ( int i = stageCount; --i >= 0; ) {
			stageMarkers[ i ].x = stageTargets[ i ];
			// Only the last marker gets the end image; every earlier stage shows the start image.
			stageMarkers[ i ].image = ( i == stageCount - 1 ) ? imgEnd : imgStart;
		}

		comboCount = 0;
		greatCount = 0;
		goodCount = 0;
		perfectCount = 0;
		currentStage = 0;
		progressPercent = 0;
		pendingDirection = -1;
		promptTimer = 0;
		blinkFrame = 6;
		resetEnergy( 60 );
		// The four-segment count must match the advanceSegments call in updatePlay.
		initSegments( 4 );

		laneSpawner.reset();
		obstacleSpawner.reset();

		// Pre-populate obstacles for the opening view.
		for ( int dx = 0, n; dx < 128; ++dx )
			if ( ( n = obstacleSpawner.tick( 8 ) ) >= 0 ) {
				MovingSprite obs = spawnObstacle( n );
				// This overrides the 128 set in spawnObstacle, so the opening screen is already
				// filled across columns 0 to 127 instead of empty.
				obs.drawOffsetX = dx;
			}

		pendingLane = -1;
		activeLane = -1;
		laneClear = true;
		targeting = false;
		gameOver = false;

		player.startAnimation( Config.animReady, 2, 0 );

		updateCamera( false );
		positionSprites();
		// State 0 waits until the start message closes; updatePlay then launches the run.
		state = 0;
		showStoredMessage( 88 );
		setMessageTimer( 38 );

	}

	/**
	 * Main per-tick update: advances the player state machine,
	 * obstacles, scoring, stage progression, and lane events.
	 */
	@Override
	public final void updatePlay() {

		player.tickAnimation();

		switch ( state ) {

			case 0: // Waiting for the start message.
				if ( !hasMessage() ) {
					// promptTimer = 10 queues the first prompt ten ticks after launch.
					launch( 150, 450, 675, 375, 20 );
					promptTimer = 10;
					player.velocityX = 16;
					player.startAnimation( Config.animPushOff, 2, 1 );
					startFlash();
					playSuccessCue();
					++state;
				}
				break;

			case 1:
				// Stride A and B alternate, each ending after strideLoops loops; the count is
				// recomputed from speed each time a stride ends.
				if ( player.frameList == Config.animStrideA ) {
					if ( player.loopCount >= strideLoops )
						player.startAnimation( Config.animStrideAEnd, 2, 1 );
				} else if ( player.frameList == Config.animStrideB ) {
					if ( player.loopCount >= strideLoops )
						player.startAnimation( Config.animStrideBEnd, 2, 1 );
				} else if ( player.frameList == Config.animStrideAEnd ) {
					if ( player.finished ) {
						// Faster running needs fewer loops: with velocityX 17 the result is 3, and
						// with 80 it is 3 - 4*63/64 = 0.
						strideLoops = interpolateBySpeed( 3, 0 );
						player.startAnimation( Config.animStrideB, 2, 0 );
					}
				} else if ( player.frameList == Config.animStrideBEnd ) {
					if ( player.finished ) {
						// A finished run is only handled once stride B ends, so the finish
						// animation always starts from the same pose.
						if ( gameOver ) {
							player.startAnimation( Config.animFinish, 2, 1 );
							state = 7;
						} else {
							strideLoops = interpolateBySpeed( 3, 0 );
							player.startAnimation( Config.animStrideA, 2, 0 );
						}
					}
				} else if ( player.frameList == Config.animPushOff ) {
					if ( player.finished )
						player.startAnimation( Config.animStrideAEnd, 2, 1 );
				}

				if ( gameOver ) {
					// After the run ends the player slows by 4 per tick down to a floor of 8,
					// which is below the normal 16 floor that the later clamp enforces.
					player.velocityX -= 4;
					if ( player.velocityX < 8 )
						player.velocityX = 8;
				} else if ( isKeyHeld( 16 ) ) {
					// A jump started while a target is showing is remembered, so landing beyond
					// the target can score a great.
					if ( targeting )
						hitPending = true;

					targeting = false;
					player.startAnimation( Config.animCrouch, 1, 1 );
					state = 2;
				}
				break;

			case 2: // Launch animation.
				if ( player.finished ) {
					player.velocityX += lostSpeed;
					// This replaces the speed just added, so lostSpeed has no effect here; the
					// take-off speed depends only on the current speed.
					player.velocityX = interpolateBySpeed( 30, 65 );
					player.velocityY = 60;
					player.startAnimation( Config.animRise, 1, 0 );
					state = 3;
					resetJumpState();
				}
				break;

			case 3: { // Midair gravity phase.
				final int prevY = player.velocityY;
				player.velocityY -= 6;

				// The animation switches to falling on the single tick where vertical speed
				// crosses from positive to zero or below.
				if ( prevY > 0 && player.velocityY <= 0 ) {
					player.startAnimation( Config.animFall, 1, 0 );
					player.loopStartIndex = 1;
				}

				if ( player.y <= 0 && player.velocityY < 0 ) {
					player.velocityY = 0;
					player.y = 0;
					player.velocityX += lostSpeed;
					resetJumpState();
					state = 4;
					player.startAnimation( Config.animLand, 1, 1 );
				}
			}
				break;

			case 4: // Landing animation.
				if ( player.finished ) {
					// A great needs a jump started while targeting and a landing at or past the
					// target's world X.
					if ( hitPending && player.x >= targetSprite.x ) {
						++greatCount;
						super.score += 50;
					}
					hitPending = false;
					player.startAnimation( Config.animStrideA, 2, 0 );
					state = 1;
				}
				break;

			case 5: // Knocked back by a target.
				if ( player.velocityY <= 0 && player.frameList == Config.animHit )
					player.startAnimation( Config.animHitFall, 1, 0 );

				player.velocityY -= 6;

				// The same ground test as the jump: y at or below 0 while falling.
				if ( player.y <= 0 && player.velocityY < 0 ) {
					player.velocityX = player.velocityY = 0;
					player.y = 0;
					state = 6;
					player.startAnimation( Config.animCrash, 1, 1 );
				}
				break;

			case 6: // Recovery after the crash.
				if ( player.finished ) {
					player.startAnimation( Config.animStrideA, 2, 0 );
					state = 1;
					// After a crash the next prompt comes in 5 ticks, sooner than the 10 used
					// after launch.
					promptTimer = 5;
				}
				break;

			case 7: // Finish: slow to a stop.
				player.velocityX -= 4;
				if ( player.velocityX <= 0 ) {
					player.velocityX = 0;
					// Called on every tick once speed reaches 0, not just once.
					scheduleEvent();
				}
				break;
		}

		if ( gameOver ) {
			// After the run ends, pending prompts are cancelled every tick so no new ones start.
			pendingDirection = -1;
			promptTimer = 0;
		}

		// Rhythm prompt system.
		if ( arrowIndex > 0 )
			--arrowIndex;

		if ( pendingDirection == 0 ) { // Left.
			if ( isKeyHeld( 4 ) )
				onGoodHit();
			else if ( isKeyHeld( 8 ) )
				onBadHit();
			else
				onMissedTiming();
		} else if ( pendingDirection == 1 ) { // Right.
			if ( isKeyHeld( 8 ) )
				onGoodHit();
			else if ( isKeyHeld( 4 ) )
				onBadHit();
			else
				onMissedTiming();
		} else if ( promptTimer > 0 ) {
			if ( --promptTimer <= 0 ) {
				// The prompt direction is random, and jumpLevel is set from speed: 7 at velocityX
				// 17, falling to 3 at 80, so faster play earns smaller bonuses.
				pendingDirection = GameMenu.randomInt( 2 );
				jumpLevel = interpolateBySpeed( 7, 3 );
				// arrowIndex counts down from the last arrowBounce index to 0, which keeps the
				// indicator lookup in range.
				arrowIndex = Config.arrowBounce.length - 1;
				resetJumpState();
			}
		}

		// Speed clamping during normal play.
		if ( state != 0 && state != 7 ) {
			// While moving, speed is kept between 16 and 80, which is the range that
			// interpolateBySpeed and updateCamera assume.
			if ( player.velocityX > 80 )
				player.velocityX = 80;
			else if ( player.velocityX < 16 )
				player.velocityX = 16;
		}

		// finished is a base-class flag; the run-out message is shown once, and only if no other
		// stop message has already set gameOver.
		if ( finished ) {
			if ( !gameOver ) {
				showStoredMessage( 87 );
				gameOver = true;
			}
		} else if ( !gameOver && currentStage < stageCount &&
				player.x >= stageMarkers[ currentStage ].x ) {
			if ( currentStage == lastStage ) {
				progressPercent = 1000;
				stopFlash();
				showStoredMessage( 90 );
				gameOver = true;
			} else {
				// Passing a middle marker cancels any prompt and queues a new one in 10 ticks.
				pendingDirection = -1;
				promptTimer = 10;
				addEnergy( stageEnergy[ currentStage ] );
				++currentStage;
			}
		}

		if ( !gameOver )
			progressPercent = player.x * 1000 / 102000;
		player.step();

		// Only the score floor is enforced here; penalties never make the score negative.
		if ( super.score < 0 )
			super.score = 0;

		// Each successful launch scores 100 and is counted in comboCount.
		if ( tryStrike( player ) ) {
			setMode( 5 );
			++comboCount;
			super.score += 100;
		}

		// laneSpawner advances only while no lane is buffered, so at most one lane waits at a time.
		if ( pendingLane < 0 && !gameOver )
			pendingLane = laneSpawner.tick( player.velocityX );

		if ( pendingLane >= 0 ) {
			boolean spawnLane = true;
			// Targets appear 1400 world units ahead of the player.
			int spawnX = player.x + 1400;
			int laneGap;

			// No target too close to a stage marker or while energy is low.
			if ( ( laneGap = stageMarkers[ currentStage ].x - spawnX ) < 300 &&
					-laneGap < 300 )
				spawnLane = false;
			else if ( energy <= 10 )
				spawnLane = false;

			if ( spawnLane ) {
				activeLane = pendingLane;
				pendingLane = -1;
				targeting = true;
				laneClear = false;
				targetSprite.x = spawnX;
				// Lane sizes are stored in eighths of a world unit; for example lane 1 is 34<<3 =
				// 272 wide.
				targetSprite.hitWidth = laneHitWidths[ activeLane ] << 3;
				targetSprite.hitHeight = laneHitHeights[ activeLane ] << 3;
				targetSprite.hitOffsetX = -laneHitOffsets[ activeLane ] << 3;
				targetSprite.hitOffsetY = targetSprite.hitHeight;
				targetSprite.frame = laneEffects[ activeLane ];
				targetSprite.startAnimation(
						Config.laneAnimations[ activeLane ], 2, 0 );
			}
		}

		// A collision knocks the player back; speed is reset from the current speed, 16 at
		// velocityX 17 up to about 60 at 80.
		if ( !laneClear && player.collidesWith( targetSprite ) ) {
			player.velocityX = interpolateBySpeed( 16, 60 );
			player.velocityY = 50;
			player.startAnimation( Config.animHit, 2, 0 );
			laneClear = true;
			hitPending = false;
			targeting = false;
			pendingDirection = -1;
			silenceCue( -1 );
			state = 5;
		}

		if ( activeLane >= 0 ) {
			// blinkFrame cycles from 6 down to 0, one step per tick, while a lane is active.
			if ( --blinkFrame < 0 )
				blinkFrame = 6;
			targetSprite.tickAnimation();
		}

		final int spawnedType;
		if ( ( spawnedType = obstacleSpawner.tick( player.velocityX ) ) >= 0 ) {
			spawnObstacle( spawnedType );
		}

		// Scroll terrain and obstacles.
		final int prevCameraX = cameraX;
		updateCamera( true );
		positionSprites();
		// The scroll distance for this tick comes from the camera move, so the camera must be
		// updated before the segments advance.
		advanceSegments( 4, cameraX - prevCameraX, Config.segmentRates );

		// Iterating downward lets release swap the last active item into slot i without skipping
		// any item.
		for ( int i = obstacleSpawner.activeCount; --i >= 0; ) {
			MovingSprite obs = obstacleSpawner.items[ i ];
			obs.tickAnimation();
			obs.drawOffsetX += obs.velocityX + super.segmentSpeeds[ 2 ];
			// An obstacle is recycled once it has scrolled completely past the left edge.
			if ( obs.drawOffsetX < -obs.getWidth() )
				obstacleSpawner.release( obs );
		}

	}

	/** Resets per-jump combo counters. */
	private void resetJumpState() {
		missedTicks = 0;
		// A cooldown of 2 lets the first two missed ticks go unpenalised before misses start
		// costing speed.
		missCooldown = 2;
		lostSpeed = 0;
	}

	/** Acquires and initializes the next obstacle of the given type. */
	private MovingSprite spawnObstacle( int type ) {
		// There is no capacity check: acquiring a ninth obstacle while all eight are active goes
		// past the end of items.
		final MovingSprite obs = obstacleSpawner.acquire();
		// kind carries the obstacle type and is set before reset.
		obs.kind = type;
		obs.reset();
		obs.frame = obstacleFrames[ type ];
		obs.startAnimation( Config.obstacleAnimations[ type ], 3, 0 );
		obs.drawOffsetX = 128;
		obs.drawOffsetY = GameTables.GAME_SCREEN_ROW_Y[ 2 ] -
				( GameTables.OBSTACLE_LIFTS[ type ] +
						GameMenu.randomInt( GameTables.OBSTACLE_LIFT_RANGES[ type ] ) );
		obs.velocityX = Config.obstacleSpeeds[ type ];
		return obs;
	}

	/** Repositions all sprites relative to the current camera position. */
	private void positionSprites() {
		placeOnScreen( player );
		for ( int i = stageCount; --i >= 0; )
			placeOnScreen( stageMarkers[ i ] );
		if ( activeLane >= 0 )
			placeOnScreen( targetSprite );
	}

	/** Maps the player's horizontal velocity to an intermediate value. */
	private int interpolateBySpeed( int lo, int hi ) {
		// This maps velocityX linearly from 17..81 onto lo..hi, counting hi + 1 for the full step;
		// at 17 it returns lo exactly.
		if ( lo < hi )
			return lo + ( hi + 1 - lo ) * ( player.velocityX - 17 ) / 64;
		else
			return lo - ( lo + 1 - hi ) * ( player.velocityX - 17 ) / 64;
	}

	/** Scores a successful rhythm hit based on the missed prompt ticks. */
	private void onGoodHit() {
		// jumpLevel can be negative after repeated misses, in which case there is no jump bonus.
		if ( jumpLevel >= 0 )
			player.velocityX += jumpBonuses[ jumpLevel ];

		// Speed taken by missed prompts is given back on a correct hit.
		player.velocityX += lostSpeed;
		pendingDirection = -1;
		promptTimer = 5;

		// Two or fewer missed ticks count as perfect, three to seven as good, and more than that
		// scores nothing.
		if ( missedTicks <= 2 ) {
			setMode( 0 );
			++perfectCount;
			super.score += 40;
		} else if ( missedTicks <= 7 ) {
			setMode( 1 );
			++goodCount;
			super.score += 10;
		} else {
			setMode( 2 );
		}
	}

	/** Applies a penalty for pressing the opposing direction. */
	private void onBadHit() {
		player.velocityX -= 12;
		pendingDirection = -1;
		promptTimer = 5;
		setMode( 2 );
	}

	/** Applies an escalating penalty for consecutive rhythm misses. */
	private void onMissedTiming() {
		// While the cooldown runs, misses cost nothing; after that, every tick costs speed.
		if ( --missCooldown >= 0 )
			return;
		missCooldown = 0;
		// Once jumpLevel goes below 0, each further miss costs 1 speed, and that speed is not
		// added to lostSpeed.
		if ( --jumpLevel < 0 ) {
			--player.velocityX;
		} else {
			int penalty = jumpStepSizes[ jumpLevel ];
			player.velocityX -= penalty;
			lostSpeed += penalty;
		}
		++missedTicks;
	}

	/** Renders the HUD, sky-terrain segments, obstacles, and overlays. */
	@Override
	public final void paintExtras( Graphics g ) {

		for ( int i = 5; --i >= 0; ) {
			g.setColor( GameTables.GAME_SCREEN_BAND_COLORS[ i ] );
			g.fillRect( 0, GameTables.GAME_SCREEN_BAND_Y[ i ], 128,
					GameTables.GAME_SCREEN_BAND_HEIGHTS[ i ] );
		}

		drawSegments( g, GameTables.GAME_SCREEN_ROW_Y );

		g.drawImage( imgHud, player.drawOffsetX - 2, 108,
				Graphics.HCENTER | Graphics.VCENTER );
		if ( projectileActive )
			g.drawImage( imgFlash, projectile.drawOffsetX, 108,
					Graphics.LEFT | Graphics.VCENTER );

		for ( int i = obstacleSpawner.activeCount; --i >= 0; )
			obstacleSpawner.items[ i ].draw( g, 0, 0 );

		// Restores a full 128x160 clip before drawing markers and targets.
		g.setClip( 0, 0, 128, 160 );

		for ( int i = stageCount; --i >= 0; )
			stageMarkers[ i ].draw( g, -10, -28 );

		if ( activeLane >= 0 ) {
			if ( targeting ) {
				final int blinkX = targetSprite.drawOffsetX +
						( ( targetSprite.hitWidth >> 1 ) -
								targetSprite.hitOffsetX ) / 8;

				// 0x7c has bits 2 to 6 set, so the marker shows for five of the seven blink frames
				// and is hidden when blinkFrame is 0 or 1.
				if ( ( ( 1 << blinkFrame ) & 0x7c ) > 0 )
					g.drawImage( marker,
							blinkX, 53,
							Graphics.TOP |
									Graphics.HCENTER );

				overlay.drawFrame( g, blinkX - 6, 65, 1 );
			}

			targetSprite.draw( g, 0, -Config.laneDrawOffsets[ activeLane ] );
		}

		if ( projectileActive )
			projectile.draw( g, 0, 0 );
		player.draw( g, 0, 0 );

		if ( pendingDirection == 0 ) // Left indicator.
			overlay.drawFrame( g, 8, 81 + Config.arrowBounce[ arrowIndex ], 0 );
		else if ( pendingDirection == 1 ) // Right indicator.
			overlay.drawFrame( g, 108, 81 + Config.arrowBounce[ arrowIndex ], 2 );

		paintPanel( g, 1, 1, 0, 0 );
		paintPanel( g, 2, 3, progressPercent, 0 );
		paintMode( g, 64, 40 );

	}

	@Override
	public final void paintOverlay( Graphics g, int segmentIndex ) {
		// nothing
	}

	@Override
	public final void paintTile( Graphics g, int segmentIndex, int x, int y, int wrapCount ) {
		// nothing
	}

	/** Awards bonus points for remaining energy. */
	@Override
	public final void finishScore() {
		// Each point of energy left at the end is worth 100, the same value getLinePoints reports
		// for that row.
		super.score += energy * 100;
	}

	/** Returns the label for the currently highlighted stat row. */
	@Override
	public final String getLabel() {
		String result = null;
		boolean exhausted = false;

		// Rows 3 and 4 are skipped when their value is zero, so each call moves selected on to the
		// next row that has something to show, or returns null when the rows run out.
		while ( result == null && !exhausted )
			switch ( ++selected ) {
				case 0:
					result = GameState.getStringWithInt( 62, perfectCount );
					break;
				case 1:
					result = GameState.getStringWithInt( 63, goodCount );
					break;
				case 2:
					result = GameState.getStringWithInt( 64, greatCount );
					break;
				case 3:
					if ( energy > 0 )
						result = GameState.getStringWithInt( 65, energy );
					break;
				case 4:
					if ( comboCount > 0 )
						result = GameState.getStringWithInt( 66, comboCount );
					break;
				default:
					exhausted = true;
					break;
			}
		return result;
	}

	/** Returns the points for the currently highlighted stat row. */
	@Override
	public final int getLinePoints() {
		int value = 0;
		// These per-row values must stay in step with the score awards in updatePlay and onGoodHit.
		switch ( selected ) {
			case 0:
				value = perfectCount * 40;
				break;
			case 1:
				value = goodCount * 10;
				break;
			case 2:
				value = greatCount * 50;
				break;
			case 3:
				value = energy * 100;
				break;
			case 4:
				value = comboCount * 100;
				break;
		}
		return value;
	}

	/** Updates the scrolling camera position based on player velocity. */
	private void updateCamera( boolean smooth ) {
		final int prev = cameraLead;
		cameraLead = 560;
		// The camera lead drops from 560 at speed 16 to 192 at speed 80, so faster play shows less
		// ground ahead of the player.
		if ( player.velocityX >= 16 )
			cameraLead -= 368 * ( player.velocityX - 16 ) / 64;
		if ( smooth )
			cameraLead = ( cameraLead << 1 ) + prev * 30 >> 5;
		cameraX = player.x - cameraLead;
	}

	/** Converts a world-space sprite position to screen-space offsets. */
	@Override
	public final void placeOnScreen( MovingSprite ball ) {
		ball.drawOffsetX = ( ball.x - cameraX ) / scale;
		// Screen Y 108 is ground level, and a higher world y draws higher up the screen.
		ball.drawOffsetY = 108 - ( ball.y / baseSpeed );
	}
}
