/*
 * Runs the front-end screens around the game: the brand splash, the title, list and text menus,
 * the score tally, the high-score table, name entry and the level display. update(screen) reads
 * key presses through GameState and moves between numeric screen codes with owner.changeState, and
 * paint(g, screen) draws the same code from the fields update leaves behind. currentMenu and the
 * scroll window fields are set by showMenu and scrollMenu and then read by both update and paint,
 * while current is the chosen contestant read by the game and score screens. initMenus must fill
 * the menus array before openMenu is called, and loadImages must run before headers or badges are
 * painted.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu implements GameData {

	/**
	 * Receives every screen change and the resume and refresh requests.
	 */
	private GameState owner;
	/**
	 * Time in milliseconds when the shown brand image started; screen 0 moves on once 2000 ms have
	 * passed.
	 */
	private long splashStart;
	/**
	 * Number of the brand image last tried, -1 before the first; paint also uses it to index
	 * GameData.brandColors.
	 */
	private int brandIndex = -1;

	/**
	 * One contestant per type 0 to 3, filled in the constructor; loops elsewhere test entries for
	 * null.
	 */
	private Contestant[] slots = new Contestant[4];

	private Contestant current;
	/**
	 * The game screen runs current.update once every stepInterval frames, counted down by
	 * countdown; with 1 it runs every frame.
	 */
	private int stepInterval = 1, countdown;
	/**
	 * On the tally screen, pendingPoints is moved into score a power of ten at a time.
	 */
	private int score, pendingPoints;
	private String[] lines;
	/**
	 * textOffset is the downward slide of the tally text in pixels, lineTimer the frames left
	 * before the next line, and bonusCount the breakpoints gained, which also counts the flashes
	 * on screen 106.
	 */
	private int textOffset, lineTimer, bonusCount;
	/**
	 * Rank of the newly entered score in the top-five table, or -1 when there is none; it drives
	 * the blinking row and name entry.
	 */
	private int selectedIndex = -1;
	private String playerName = "";
	private boolean blink;
	/**
	 * The blinking row is drawn for 9 frames and hidden for 3; flashTimer runs from 31 down to 0
	 * for each flash.
	 */
	private int blinkTimer, flashTimer;
	/**
	 * Set when sound is turned on, so the next showing of the main menu issues
	 * Sound.handleCommand(3, 0).
	 */
	private boolean musicPending;

	private Image splashImage, logoImage, headerImage, footerImage;
	private FrameSheet badgeSheet, arrowSheet, digitSheet;
	private Image okIcon, backIcon;
	public Menu currentMenu;
	private int menuHeight, itemStep, visibleCount;
	/**
	 * Rows drawn on screen 10 run from firstVisible inclusive to lastVisible exclusive.
	 */
	private int firstVisible, lastVisible;
	private boolean scrollable;

	/**
	 * Read from the ms-upSell application property; 2 without an ms-upSellUrl property is reduced
	 * to 0.
	 */
	private static int upsellState;
	private static String upsellUrl;
	/**
	 * The two shared labels, strings 6 and 7, used by every menu whose id list is empty.
	 */
	private static String[] menuLabels;
	/**
	 * One row per menu index, each value an index into GameState.strings; initMenus filters and
	 * reorders the rows.
	 */
	private static final int[][] menuItemIds;
	/**
	 * Title string per menu index; -1 draws no title row.
	 */
	private static final int[] menuTitleIds;
	/**
	 * String naming each contestant type; openMenu also matches it by reference to preselect that
	 * type in the main menu.
	 */
	private static final int[] slotTextIds;
	private static final int[] slotHintIds;
	private final Menu[] menus = new Menu[10];
	private static final int[] badgeSides = {
			0, 1, 0, 1
	};

	/**
	 * X positions of the left and right soft-key badges, chosen through badgeSides.
	 */
	private static final int[] badgeX = {
			1, 118
	};
	/**
	 * Created on the first randomInt call and seeded from the clock.
	 */
	private static Random random;

	static {
		menuItemIds = new int[][] {
				{18, 97, 17, 16, 14, 15, 10, 19, 20, 21},
				{26, 27, 28},
				{22, 24},
				{8, 9, 11},
				{12, 13, 19, 9, 4},
				new int[0],
				new int[0],
				new int[0],
				new int[0],
				new int[0]
		};
		menuTitleIds = new int[] {
				4, 10, 19, -1, 5, 30, 31, 32, 29, 33
		};
		slotTextIds = new int[] {
				14, 15, 16, 17
		};
		slotHintIds = new int[] {
				35, 36, 37, 38
		};
	}

	public GameMenu(GameState owner) {
		this.owner = owner;
		int slot = 4;

		while (--slot >= 0) {
			// Fills slots 3 down to 0, one contestant per type.
			this.slots[slot] = Contestant.createForType(slot);
		}
	}

	public final void loadImages() {
		this.headerImage = loadImage(458756);
		this.footerImage = loadImage(458755);
		// The integers are resource ids passed to GameState.getResourceBytes; the next three
		// arguments are frame width, frame height and sheet mode.
		this.badgeSheet = createSheet(458762, 9, 9, 2);
		this.arrowSheet = createSheet(458752, 8, 8, 2);
		this.digitSheet = createSheet(458754, 22, 35, 0);
		this.okIcon = loadImage(458757);
		this.backIcon = loadImage(458758);
	}

	/**
	 * Dispatches on the screen code. Most cases return, and only 101 to 104 break out to the blink
	 * and high-score key handling at the end.
	 */
	public final void update(int screen) {
		switch (screen) {
			case 0: {
				boolean done = false;
				// splashStart starts at 0, so the first call counts as expired and tries
				// /brand0.png right away.
				boolean expired = System.currentTimeMillis() - this.splashStart > 2000L;
				// Key 64 skips every remaining brand image.
				if (GameState.consumeKeyPress(64)) {
					this.splashImage = null;
					done = true;
				} else if (expired) {
					this.splashImage = null;
					done = true;

					try {
						// Each expiry tries the next /brandN.png. If it loads, done goes back to
						// false and the timer restarts; if createImage throws, done stays true and
						// the title images load.
						++this.brandIndex;
						this.splashImage = Image.createImage(new StringBuffer()
								.append("/brand")
								.append(this.brandIndex)
								.append(".png")
								.toString());
						if (this.splashImage != null) {
							done = false;
						}

						this.splashStart = System.currentTimeMillis();
					} catch (Exception e) {
					}
				}

				// Load failures are ignored here, which is why the title paint tests both images
				// for null.
				if (done) {
					try {
						this.logoImage = Image.createImage("/logo.png");
						this.splashImage = Image.createImage("/splash.png");
					} catch (Exception e) {
					}

					this.owner.changeState(1);
				}

				return;
			}
			case 2:
				if (GameState.consumePressedKeys()) {
					this.logoImage = null;
					this.splashImage = null;
					// Any key drops the title images and opens the main menu, keeping its last
					// selection.
					this.openMenu(0, false);
				}

				return;
			case 4:
				if (GameState.consumePressedKeys()) {
					this.owner.onResume();
				}

				return;
			// Key 1 moves up, key 2 down, 128 goes back and 16 or 64 selects. Lists wrap around
			// (up from 0 in a 3-item list gives 2), while text pages stop at their ends.
			case 10: {
				boolean moved = false;
				boolean upsellInfo = this.currentMenu.kind == 2 && this.currentMenu.id == -2;
				if (GameState.consumeKeyPress(1)) {
					moved = true;
					if (--this.currentMenu.selected < 0) {
						if (this.currentMenu.kind == 2) {
							this.currentMenu.selected = 0;
							moved = false;
						} else {
							this.currentMenu.selected = this.currentMenu.lineCount - 1;
						}
					}
				} else if (GameState.consumeKeyPress(2)) {
					moved = true;
					int limit = this.currentMenu.lineCount;
					if (this.currentMenu.kind == 2) {
						// text pages keep the last four lines on screen
						limit -= 4;
						if (++this.currentMenu.selected >= limit) {
							this.currentMenu.selected = limit - 1;
							moved = false;
						}
					} else if (++this.currentMenu.selected >= limit) {
						this.currentMenu.selected = 0;
					}
				} else if (upsellInfo) {
					Upsell.handleDemoInput(this);
				} else if (GameState.consumeKeyPress(128)) {
					if (this.currentMenu.previous != null) {
						// The menu being left is rewound to its first row before going back.
						this.currentMenu.selected = 0;
						this.showMenu(this.currentMenu.previous);
					}
				} else if (GameState.consumeKeyPress(16) || GameState.consumeKeyPress(64)) {
					// A chained next menu wins over item actions, and text pages without one
					// ignore the key.
					if (this.currentMenu.next != null) {
						this.currentMenu.next.selected = 0;
						this.showMenu(this.currentMenu.next);
					} else if (this.currentMenu.kind != 2) {
						// The selected label is mapped back to its string index, so actions key on
						// string ids rather than row positions, which survive the filtering and
						// reordering done in initMenus.
						int item = GameState.indexOfString(this.currentMenu.lines[this.currentMenu.selected]);
						switch (this.currentMenu.id) {
							case 0: {
								int slot = -1;
								switch (item) {
									case 10: {
										// Picks the first non-null slot and opens the high-score
										// screen 102, where left and right switch types.
										this.current = null;
										int index = 0;
										while (this.current == null) {
											this.current = this.slots[index];
											index++;
										}
										this.owner.changeState(102);
										return;
									}
									case 14:
										slot = 0;
										break;
									case 15:
										slot = 1;
										break;
									case 16:
										slot = 2;
										break;
									case 17:
										slot = 3;
										break;
									case 18:
										// With upsellState 2 this ends the loop; otherwise it
										// shows text page 1, which chains to the main menu.
										if (upsellState == 2) {
											GameState.stopLoop();
											return;
										}
										this.buildMenu(1);
										return;
									case 19:
										this.openMenu(2, true);
										return;
									case 20:
										this.buildMenu(0);
										return;
									case 21:
										this.openMenu(7, true);
										return;
									case 95:
										// Entry 95 replaces entry 17 in demo mode, so this starts
										// slot 3 through the demo intro; slot stays -1, so the
										// slot check below does nothing.
										this.current = this.slots[3];
										Upsell.showDemoIntro(this);
										break;
									case 97:
										Upsell.handleDemoState(this);
										return;
									default:
										break;
								}
								if (slot >= 0) {
									// Only slot 3 stays open while Upsell.isDemoMode(). The other
									// slots show the locked screen instead.
									if (slot != 3 && Upsell.isDemoMode()) {
										Upsell.showDemoOver(this);
										break;
									}
									this.current = this.slots[slot];
									this.openMenu(3, true);
								}
								break;
							}
							// Menu 2 is reopened without rewinding, so showMenu rewrites its first
							// label to match the new sound setting.
							case 2:
								switch (item) {
									case 22:
										GameState.sfxEnabled = false;
										Sound.dispatch(1);
										break;
									case 23:
										GameState.sfxEnabled = true;
										Sound.handleCommand(3, 5);
										this.musicPending = true;
										break;
									case 24:
										GameState.savedFlag = false;
										break;
									case 25:
										GameState.savedFlag = true;
										break;
									default:
										break;
								}
								this.openMenu(2, false);
								break;
							// On a contestant menu, 8 starts the game through reset, 9 shows that
							// type's hint page and 11 opens the level screen 105.
							case 3:
								switch (item) {
									case 8:
										this.reset();
										break;
									case 9:
										this.buildMenu(-1);
										break;
									case 11:
										this.owner.changeState(105);
										break;
									default:
										break;
								}
								break;
							case 4:
								switch (item) {
									case 4:
										this.openMenu(5, true);
										break;
									case 9:
										this.buildMenu(-1);
										break;
									case 12:
										// Returns to the game screen and calls current.resume().
										this.owner.changeState(100);
										this.current.resume();
										break;
									case 13:
										this.openMenu(6, true);
										break;
									case 19:
										this.openMenu(2, true);
										break;
									default:
										break;
								}
								break;
							// Menus 5 to 9 list the two shared labels, strings 6 and 7, so each
							// case below acts on the first or second label; showMenu preselects
							// the second for 5, 6, 7 and 9.
							case 5:
								switch (item) {
									case 6:
										if (Upsell.isDemoMode()) {
											Upsell.showDemoEnd(this);
											break;
										}
										this.openMenu(0, true);
										break;
									case 7:
										this.openMenu(4, false);
										break;
									default:
										break;
								}
								break;
							case 6:
								switch (item) {
									case 6:
										this.reset();
										break;
									case 7:
										this.openMenu(4, false);
										break;
									default:
										break;
								}
								break;
							case 7:
								switch (item) {
									case 6:
										GameState.stopLoop();
										break;
									case 7:
										this.openMenu(0, false);
										break;
									default:
										break;
								}
								break;
							case 8:
								switch (item) {
									case 6:
										this.owner.changeState(12);
										break;
									case 7:
										this.openMenu(1, false);
										break;
									default:
										break;
								}
								break;
							case 9:
								switch (item) {
									case 6:
										GameState.sfxEnabled = true;
										break;
									case 7:
										GameState.sfxEnabled = false;
										break;
									default:
										break;
								}
								this.owner.changeState(1);
								break;
							default:
								break;
						}
					}
				}

				// The window is recomputed only when the selection really changed.
				if (moved) {
					this.scrollMenu();
				}

				return;
			}
			case 100:
				// Once the contestant is ready, OK or select finishes the score, records its rank
				// and clears the tally fields for screen 108. Before that, back stops the sound
				// and opens menu 4.
				if (this.current.ready) {
					if (GameState.consumeKeyPress(64) || GameState.consumeKeyPress(16)) {
						this.current.finishScore();
						this.selectedIndex = this.current.findTopSlot();
						this.lineTimer = 0;
						this.textOffset = 0;
						this.pendingPoints = 0;
						this.score = 0;
						this.lines = null;
						this.owner.changeState(108);
						return;
					}
				} else if (GameState.consumeKeyPress(128)) {
					Sound.dispatch(1);
					this.openMenu(4, true);
					return;
				}

				// Also runs when ready and no key was taken.
				--this.countdown;
				if (this.countdown <= 0) {
					this.current.update();
					this.countdown = this.stepInterval;
				}

				return;
			case 101:
				break;
			// Left (4) and right (8) cycle the shown type, wrapping 3 to 0 and 0 to 3, and the
			// do-while skips null slots; with no key the loop exits at once.
			case 102:
			case 103:
			case 104: {
				int direction = 0;
				if (GameState.consumeKeyPress(4)) {
					--direction;
				} else if (GameState.consumeKeyPress(8)) {
					++direction;
				}

				int type = this.current.type;

				do {
					if (direction == 0) {
						break;
					}

					type += direction;
					if (type < 0) {
						type = 3;
					} else if (type >= 4) {
						type = 0;
					}

					this.current = this.slots[type];
				} while (this.current == null);
				break;
			}
			// Back returns to the contestant's menu without rewinding it.
			case 105:
				if (GameState.consumeKeyPress(128)) {
					this.openMenu(3, false);
					return;
				}

				return;
			case 106:
				// While flashing, input is ignored. Each time the timer reaches 0, bonusCount
				// drops and another 31-frame flash starts if any remain, so a bonusCount of 2
				// gives two flashes.
				if (this.flashTimer > 0) {
					--this.flashTimer;
					if (this.flashTimer == 0 && --this.bonusCount > 0) {
						this.flashTimer = 31;
					}

					return;
				}

				if (GameState.consumeKeyPress(64)) {
					if (Upsell.isDemoMode()) {
						Upsell.showDemoEnd(this);
						return;
					}

					this.openMenu(0, true);
					return;
				}

				return;
			case 107: {
				String name;
				// A non-null result means entry finished. bonusCount is taken before insertScore,
				// as the difference in breakpoint index between bestScore and this score, and the
				// table then opens with the new row blinking.
				if ((name = GameState.updateTextInput()) != null) {
					this.playerName = name;
					this.bonusCount = this.current.findBreakpoint(this.current.bestScore)
							- this.current.findBreakpoint(this.current.score);
					this.current.insertScore(name);
					this.blink = true;
					this.blinkTimer = 9;
					this.owner.changeState(101);
				}

				return;
			}
			case 108: {
				boolean nextLine = true;
				// A new line first slides up 2 pixels per frame from 16, which takes 8 frames.
				if (this.textOffset > 0) {
					this.textOffset -= 2;
					return;
				}

				if (this.pendingPoints > 0) {
					// move the largest fitting power of ten into the score
					for (int step = 10000; step > 0; step /= 10) {
						if (this.pendingPoints >= step) {
							this.pendingPoints -= step;
							this.score += step;
							break;
						}
					}
					// Example: 230 pending points move as 100, 100, 10, 10, 10, so five frames
					// pass before the next line can come.
					nextLine = false;
				}

				// lineTimer counts down on every frame after the slide, so the next line needs
				// both the points drained and the 30 frames spent. At the start it is 0, so the
				// first label is fetched at once.
				if (--this.lineTimer > 0) {
					nextLine = false;
				}

				if (nextLine) {
					String label;
					// A null label ends the tally and moves on to screen 109.
					if ((label = this.current.getLabel()) == null) {
						this.lines = null;
						this.owner.changeState(109);
						return;
					}

					this.lines = GameState.wrapText(label, 104, 2);
					this.pendingPoints = this.current.getLinePoints();
					this.textOffset = 16;
					this.lineTimer = 30;
					return;
				}

				return;
			}
			case 109:
				// A ranked score goes to name entry prefilled with the last name; otherwise the
				// demo end or the main menu follows.
				if (GameState.consumeKeyPress(64)) {
					if (this.selectedIndex >= 0) {
						GameState.setTextInput(this.playerName);
						this.owner.changeState(107);
						return;
					}

					if (Upsell.isDemoMode()) {
						Upsell.showDemoEnd(this);
						return;
					}

					this.openMenu(0, true);
					return;
				}

				return;
			default:
				return;
		}

		// Reached only by screens 101 to 104: the rank row blinks, back leaves an unranked table
		// and OK closes a ranked one.
		if (--this.blinkTimer <= 0) {
			this.blink = !this.blink;
			this.blinkTimer = this.blink ? 9 : 3;
		}

		if (this.selectedIndex < 0 && GameState.consumeKeyPress(128)) {
			this.openMenu(0, false);
			return;
		}

		if (this.selectedIndex >= 0 && GameState.consumeKeyPress(64)) {
			this.selectedIndex = -1;
			// Gained breakpoints are shown first on the flash screen before leaving.
			if (this.bonusCount > 0) {
				this.flashTimer = 31;
				this.owner.changeState(106);
				return;
			}

			if (Upsell.isDemoMode()) {
				Upsell.showDemoEnd(this);
				return;
			}

			this.openMenu(0, true);
		}
	}

	/**
	 * Starts the chosen contestant: stops the sound and refreshes the screen, releases the other
	 * contestants' images before loading the current one's, resets it and shows the game screen.
	 */
	private void reset() {
		Sound.dispatch(1);
		this.owner.refreshScreen();

		int slot = 4;

		while (--slot >= 0) {
			// Every slot except the current one gets releaseImages before the current one is reset.
			if (this.slots[slot] != null && this.slots[slot] != this.current) {
				this.slots[slot].releaseImages();
			}
		}

		// Requests a collection before the contestant loads its images and resets its state.
		System.gc();
		this.current.loadImages();
		this.current.reset();
		this.owner.changeState(100);
	}

	public final void paint(Graphics g, int screen) {
		// Bit mask of soft-key badges collected by each screen and drawn at the end by paintIcons.
		int icons = 0;
		g.setClip(0, 0, 128, 160);
		switch (screen) {
			case 0:
				// brandIndex doubles as the palette index, so brandColors needs one entry per
				// brand image.
				if (this.brandIndex >= 0) {
					g.setColor(GameData.brandColors[this.brandIndex]);
					g.fillRect(0, 0, 128, 160);
					if (this.splashImage != null) {
						// The shift binds after the subtraction, so an image 100 pixels wide lands
						// at x = (128 - 100) >> 1 = 14.
						g.drawImage(this.splashImage,
								128 - this.splashImage.getWidth() >> 1,
								160 - this.splashImage.getHeight() >> 1,
								Graphics.TOP | Graphics.LEFT);
					}

					// Bit 2 draws badge frame 2 on the side badgeSides gives it.
					icons = 4;
				}
				break;
			case 1:
				paintFullScreenText(g, 85);
				break;
			case 2:
				// -1 sets white, because setColor uses the low 24 bits.
				g.setColor(-1);
				g.fillRect(0, 0, 128, 160);
				if (this.splashImage != null) {
					g.drawImage(this.splashImage, 128, 160, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawImage(this.logoImage, 64, 2, Graphics.TOP | Graphics.HCENTER);
				} else if (this.logoImage != null) {
					g.drawImage(this.logoImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
				}

				// The prompt shows for four frames and hides for four.
				if ((GameState.frameCount & 4) != 0) {
					GameState.drawString(0,
							g,
							GameState.strings[86],
							64,
							148,
							Graphics.TOP | Graphics.HCENTER);
				}

				if (Upsell.isDemoMode()) {
					GameState.drawString(0,
							g,
							GameState.strings[94],
							64,
							136,
							Graphics.TOP | Graphics.HCENTER);
				}
				break;
			case 4:
				paintFullScreenText(g, 86);
				break;
			case 10: {
				this.paintHeader(g, this.currentMenu.titleId, true);
				boolean textPage;
				boolean upsellInfo = (textPage = this.currentMenu.kind == 2) && this.currentMenu.id == -2;
				// Centres the visible block on y = 80.
				int top = 80 - (this.menuHeight >> 1);
				String[] items = this.currentMenu.lines;
				int row = this.firstVisible;

				for (int y = top; row < this.lastVisible; ++row) {
					g.setClip(0, 0, 128, 160);
					if (textPage) {
						GameState.drawString(2, g, items[row], 64, y, Graphics.TOP | Graphics.HCENTER);
						y += this.itemStep;
					} else {
						// Entry 18 is identified by reference, not by string contents. It is
						// hidden unless bit 4 is set in GameState.frameCount, although its row still
						// uses space.
						boolean hidden = items[row] == GameState.strings[18] && (GameState.frameCount & 4) == 0;

						if (!hidden) {
							paintRow(g, items[row], y, row == this.currentMenu.selected);
						}

						y += this.itemStep + 4;
					}
				}

				int limit = this.currentMenu.lineCount;
				if (this.currentMenu.kind == 2) {
					limit -= 4;
				}

				if (upsellInfo) {
					Upsell.paintDemo(g, this);
				}

				// Arrows show when more rows lie beyond the window; a menu whose title is string 4
				// always shows both.
				if (this.scrollable && this.currentMenu.selected > 0 || this.currentMenu.titleId == 4) {
					this.arrowSheet.drawFrame(g, 60, top - 10, 0);
				}

				if (this.scrollable && this.currentMenu.selected < limit - 1 || this.currentMenu.titleId == 4) {
					this.arrowSheet.drawFrame(g, 60, top + this.menuHeight + 2, 1);
				}

				// A back link adds bit 1 and a chained page or any list adds bit 0.
				if (this.currentMenu.previous != null) {
					icons = 2;
				}

				if (this.currentMenu.next != null || !textPage) {
					icons |= 1;
				}

				g.setClip(0, 0, 128, 160);
				break;
			}
			case 100:
				this.current.paint(g);
				// Ready shows bit 0; otherwise bit 1.
				icons = this.current.ready ? 1 : 2;
				g.setClip(0, 0, 128, 160);
				break;
			case 101:
			case 102: {
				this.paintHeader(g, 26, false);

				int y = 46;
				int[] scores = this.current.topScores;
				String[] names = this.current.topNames;

				// Five rank rows 10 pixels apart from y = 46. The ranked row is skipped while
				// blink is false.
				for (int rank = 0; rank < 5; y += 10) {
					if (this.selectedIndex != rank || this.blink) {
						GameState.drawString(2, g, Integer.toString(rank + 1), 6, y, Graphics.TOP | Graphics.HCENTER);
						GameState.drawString(2, g, names[rank], 20, y, Graphics.TOP | Graphics.LEFT);
						GameState.drawString(2, g, Integer.toString(scores[rank]), 124, y, Graphics.TOP | Graphics.RIGHT);
					}

					++rank;
				}

				if (screen == 104) {
					GameState.drawString(2, g, GameState.getStringWithInt(84, 0), 64, 100, Graphics.TOP | Graphics.HCENTER);
					paintRow(g,
							GameState.strings[slotTextIds[this.current.type]],
							114,
							true);
				} else {
					paintRow(g,
							GameState.strings[slotTextIds[this.current.type]],
							106,
							true);
					// Only screen 102 draws the left and right arrows that go with cycling types.
					if (screen != 101) {
						this.arrowSheet.drawFrame(g, 18, 106, 2);
						this.arrowSheet.drawFrame(g, 102, 106, 3);
					}
				}

				// A ranked table shows bit 0; otherwise bit 1.
				icons = this.selectedIndex >= 0 ? 1 : 2;
				break;
			}
			case 105:
			case 106: {
				this.paintHeader(g, 11, true);
				this.paintButton(g, 6, 49, 116, 63, -1);

				int digitCount = 3;
				// level is the breakpoint index of bestScore plus the gains still to flash. During
				// a flash, the set bits of the constant pick the flashTimer values that show one
				// level less, which makes the newest digit blink.
				int level = this.current.findBreakpoint(this.current.bestScore) + this.bonusCount;
				int nextIndex = level - 1;
				if (this.flashTimer > 0 && (1 << this.flashTimer & 0x38cd5) > 0) {
					--level;
				}

				for (int digit = 0; digit < digitCount; ++digit) {
					int frame;
					// A digit position whose frame number 2 - digit is below level uses frame 3;
					// at level 1 only the third position changes, and at level 3 all do.
					if ((frame = 3 - (digit + 1)) < level) {
						frame = 3;
					}

					this.digitSheet.drawFrame(g, 23 + digit * 30, 51, frame);
				}

				g.setClip(0, 0, 128, 160);
				GameState.drawString(2, g, GameState.strings[73], 10, 90, Graphics.TOP | Graphics.LEFT);
				GameState.drawString(2, g, Integer.toString(this.current.bestScore), 118, 90, Graphics.TOP | Graphics.RIGHT);
				// Shows breakpoints[level - 1] when level is at least 1.
				if (nextIndex >= 0) {
					GameState.drawString(2, g, GameState.strings[74], 10, 102, Graphics.TOP | Graphics.LEFT);
					GameState.drawString(2,
							g,
							Integer.toString(this.current.breakpoints[nextIndex]),
							118,
							102,
							Graphics.TOP | Graphics.RIGHT);
				}

				if (screen == 105) {
					icons = 2;
				} else if (this.flashTimer == 0) {
					icons = 1;
				}
				break;
			}
			case 107: {
				this.paintHeader(g, 78, true);
				this.paintButton(g, 22, 70, 85, 15, -1);

				GameState.paintTextInput(g, 2, 26, 72);
				String scoreText = GameState.getStringWithArgs(80, new String[] {
						Integer.toString(this.current.score)
				});
				GameState.drawString(2, g, GameState.strings[79], 64, 92, Graphics.TOP | Graphics.HCENTER);
				GameState.drawString(2, g, scoreText, 64, 106, Graphics.TOP | Graphics.HCENTER);

				if (GameState.getTextInputLength() > 0) {
					// Bits 0 and 3 show only once some text has been entered.
					icons = 9;
				}
				break;
			}
			// Screen 109 falls into 108 on purpose: it draws the same tally and adds the OK badge.
			case 109:
				icons = 1;
			case 108:
				this.paintHeader(g, 89, true);
				this.paintButton(g, 8, 64, 112, 33, -1);
				GameState.drawString(2, g, GameState.strings[60], 12, 86, Graphics.TOP | Graphics.LEFT);
				GameState.drawString(2, g, Integer.toString(this.score), 116, 86, Graphics.TOP | Graphics.RIGHT);
				if (this.lines != null) {
					// The 16-pixel band hides text still sliding up from offset 16.
					g.setClip(0, 66, 128, 16);

					int line = 0;

					for (int y = 66 + this.textOffset; line < this.lines.length; y += GameState.glyphHeights[2]) {
						GameState.drawString(2, g, this.lines[line], 64, y, Graphics.TOP | Graphics.HCENTER);
						++line;
					}
				}
				break;
			default:
				break;
		}

		this.paintIcons(g, icons);
	}

	// each set bit of the mask draws one soft-key badge
	public final void paintIcons(Graphics g, int mask) {
		// Example: a mask of 9 draws frame 0 on the left and frame 3 on the right, or the reverse
		// with reverseSoftkeys.
		int bit = 0;

		// Bit n selects badge frame n. badgeSides picks the left or right soft-key position, and
		// reverseSoftkeys swaps them. A negative mask draws nothing.
		while (mask > 0) {
			if ((mask & 1) != 0) {
				int side = badgeSides[bit];
				if (GameState.reverseSoftkeys) {
					side = 1 - side;
				}

				this.badgeSheet.drawFrame(g, badgeX[side], 150, bit);
			}

			mask >>= 1;
			++bit;
		}

	}

	private static void paintFullScreenText(Graphics g, int textId) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 160);
		// Guards frames drawn before the string table exists.
		if (GameState.strings == null) {
			return;
		}

		if (GameState.strings[textId] != null) {
			GameState.drawString(0, g, GameState.strings[textId], 64, 80, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Fills the whole screen and draws the header image, the optional footer and, for titleId 0 or
	 * above, the title as an unselected row at y = 32.
	 */
	private void paintHeader(Graphics g, int titleId, boolean withFooter) {
		g.setColor(-2563342);
		g.fillRect(0, 0, 128, 160);
		g.drawImage(this.headerImage, 33, 1, Graphics.TOP | Graphics.LEFT);
		if (withFooter) {
			g.drawImage(this.footerImage, 0, 160, Graphics.BOTTOM | Graphics.LEFT);
		}

		if (titleId >= 0) {
			paintRow(g, GameState.strings[titleId], 32, false);
		}

		g.setClip(0, 0, 128, 160);
	}

	/**
	 * Draws an 11-pixel bar starting one pixel above y with a 1-pixel underline below it, and
	 * centres the text in style 1 when selected, 0 otherwise.
	 */
	private static void paintRow(Graphics g, String text, int y, boolean selected) {
		int style;
		if (selected) {
			g.setColor(-1303516);
			style = 1;
		} else {
			g.setColor(-13421773);
			style = 0;
		}

		g.fillRect(0, y - 1, 128, 11);
		if (selected) {
			g.setColor(-6221032);
		} else {
			g.setColor(-16777216);
		}

		g.fillRect(0, y - 1 + 11, 128, 1);
		GameState.drawString(style, g, text, 64, y, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Draws three shrinking shadow lines under the box, three offset outline rectangles and a
	 * white fill. icon 0 adds the OK image and 1 the back image at the lower right; any other
	 * value adds none.
	 */
	private void paintButton(Graphics g, int x, int y, int width, int height, int icon) {
		g.setColor(-13750725);
		g.fillRect(x - 1, y + height, width + 2, 1);
		g.fillRect(x, y + height + 1, width, 1);
		g.fillRect(x + 1, y + height + 2, width - 2, 1);
		g.setColor(-10001022);
		g.drawRect(x + 1, y - 2, width - 3, height + 3);
		g.drawRect(x, y - 1, width - 1, height + 1);
		g.drawRect(x - 1, y, width + 1, height - 1);
		g.setColor(-1);
		g.drawRect(x + 1, y - 1, width - 3, height + 1);
		g.fillRect(x, y, width, height);
		if (icon == 0) {
			g.drawImage(this.okIcon, x + width - 16, y + height + 1, Graphics.TOP | Graphics.LEFT);
		} else if (icon == 1) {
			g.drawImage(this.backIcon, x + width - 16, y + height + 1, Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Centres a box on x = 64 and centerY around the given lines. Example: 3 lines with glyph
	 * height 10 give textHeight 30 and panelHeight 32, so centerY 80 gives panelY 64 and textY 65.
	 */
	public final void paintPanel(Graphics g, String[] text, int width, int centerY, int mode, int icon) {
		g.setClip(0, 0, 128, 160);
		int textHeight = text.length * GameState.glyphHeights[2];
		int panelWidth = width + 4;
		int panelHeight = textHeight + 2;
		int panelX = 64 - (panelWidth >> 1);
		int panelY = centerY - (panelHeight >> 1);
		int textY = centerY - (textHeight >> 1);
		// The icon is kept only in mode 1.
		if (mode != 1) {
			icon = -1;
		}

		this.paintButton(g, panelX, panelY, panelWidth, panelHeight, icon);

		int line = 0;

		for (int y = textY; line < text.length; y += GameState.glyphHeights[2]) {
			GameState.drawString(2, g, text[line], 64, y, Graphics.TOP | Graphics.HCENTER);
			++line;
		}

	}

	public static byte[] loadBytes(int id) {
		return GameState.getResourceBytes(id);
	}

	public static Image loadImage(int id) {
		byte[] data;
		// Decodes the whole resource byte array as one image.
		return Image.createImage(data = GameState.getResourceBytes(id), 0, data.length);
	}

	public static FrameSheet createSheet(int id, int frameWidth, int frameHeight, int mode) {
		Image image = loadImage(id);
		return new FrameSheet(image, frameWidth, frameHeight, mode);
	}

	/**
	 * Reads the upsell properties, then builds menus 9 down to 0 from menuItemIds, filtering and
	 * relabelling entries for demo and upsell modes. It needs GameState.strings loaded.
	 */
	public final void initMenus() {
		upsellState = GameState.getAppIntProperty("ms-upSell");
		if (upsellState != 0) {
			upsellUrl = GameState.getAppProperty("ms-upSellUrl");
			if (upsellState == 2 && upsellUrl == null) {
				upsellState = 0;
			}
		}

		menuLabels = new String[] {
				GameState.strings[6], GameState.strings[7]
		};
		int menuIndex = 10;

		while (--menuIndex >= 0) {
			// Menus 0 and 4 get kind 0, and showMenu never gives kind 0 a back link; the others
			// get kind 1.
			int layout = menuIndex != 0 && menuIndex != 4 ? 1 : 0;
			int[] ids = menuItemIds[menuIndex];
			String[] labels = new String[ids.length];
			String[] items;
			if (ids.length == 0) {
				// Empty id lists share the one menuLabels array.
				items = menuLabels;
			} else {
				int count = 0;
				if (menuIndex == 0 && upsellState != 0 && Upsell.isDemoMode()) {
					// move the first entry behind the next two
					int first = ids[0];
					ids[0] = ids[1];
					ids[1] = ids[2];
					ids[2] = first;
				}

				if (menuIndex == 2) {
					(ids = new int[1])[0] = 22;
				}

				for (int n = 0; n < ids.length; n++) {
					int textId = ids[n];
					switch (textId) {
						// 17 becomes 95 in demo mode, 18 is kept only when upsellState is not 0,
						// and 97 only in demo mode. labels is sized for every id, then trimmed to
						// the count kept.
						case 17:
							if (Upsell.isDemoMode()) {
								textId = 95;
							}
							break;
						case 18:
							if (upsellState != 0) {
								break;
							}
							continue;
						case 97:
							if (!Upsell.isDemoMode()) {
								continue;
							}
							break;
						default:
							break;
					}

					labels[count++] = GameState.strings[textId];
				}

				items = new String[count];
				System.arraycopy(labels, 0, items, 0, count);
			}

			int title = menuTitleIds[menuIndex];
			if (Upsell.isDemoMode() && menuIndex == 0) {
				title = 94;
			}

			this.menus[menuIndex] = new Menu(menuIndex, title, items, layout);
		}
	}

	/**
	 * fromStart rewinds the selection. For the main menu it then moves the selection to the label
	 * that is the same string object as the current type's label, and issues the music command
	 * when rewinding or when music is pending.
	 */
	public final void openMenu(int index, boolean fromStart) {
		Menu menu = this.menus[index];
		if (fromStart) {
			menu.selected = 0;
		}

		if (index == 0) {
			if (fromStart && this.current != null) {
				for (int item = 0; item < menu.lineCount; ++item) {
					if (menu.lines[item] == GameState.strings[slotTextIds[this.current.type]]) {
						menu.selected = item;
						break;
					}
				}
			}

			if (fromStart || this.musicPending) {
				Sound.handleCommand(3, 0);
				this.musicPending = false;
			}
		}

		this.showMenu(menu);
	}

	public final void showMenu(Menu menu) {
		if (menu.kind != 2) {
			switch (menu.id) {
				case 0:
					if (this.musicPending) {
						Sound.handleCommand(3, 0);
						this.musicPending = false;
					}
					break;
				case 2:
					menu.lines[0] = GameState.sfxEnabled ? GameState.strings[22] : GameState.strings[23];
					break;
				case 3:
					menu.titleId = slotTextIds[this.current.type];
					break;
				case 5:
				case 6:
				case 7:
				case 9:
					menu.selected = 1;
					break;
				default:
					break;
			}
		}

		// The old menu becomes the back link unless the new menu has kind 0, is already shown, or
		// is the old menu's own back target. That last case keeps going back from B to A from
		// making B the back link of A.
		if (menu.kind != 0 && (this.currentMenu == null || this.currentMenu.previous != menu) && menu != this.currentMenu) {
			menu.previous = this.currentMenu;
		}

		this.currentMenu = menu;
		this.itemStep = GameState.glyphHeights[0];
		// Text pages show up to 5 rows at font 2 height; lists show up to 3 rows with 4-pixel
		// gaps. Example: glyph height 10 and 3 items give menuHeight 3 * 14 - 4 = 38.
		if (menu.kind == 2) {
			this.itemStep = GameState.glyphHeights[2];
			this.visibleCount = Math.min(this.currentMenu.lineCount, 5);
			this.scrollable = this.currentMenu.lineCount > 5;
			this.menuHeight = this.visibleCount * this.itemStep;
		} else {
			this.itemStep = GameState.glyphHeights[0];
			this.visibleCount = Math.min(this.currentMenu.lineCount, 3);
			this.scrollable = this.currentMenu.lineCount > 3;
			this.menuHeight = this.visibleCount * (this.itemStep + 4) - 4;
		}

		this.scrollMenu();
		this.owner.changeState(10);
	}

	/**
	 * Text pages start the window at the selected line. Lists centre it on the selection, so 10
	 * items, 3 visible and selected 9 give 8 to 11, clamped to 7 to 10.
	 */
	private void scrollMenu() {
		if (this.currentMenu.kind == 2) {
			this.firstVisible = this.currentMenu.selected;
			this.lastVisible = Math.min(this.firstVisible + 5, this.currentMenu.lineCount);
		} else {
			this.firstVisible = Math.max(0, this.currentMenu.selected - (this.visibleCount >> 1));
			this.lastVisible = this.firstVisible + this.visibleCount;
			if (this.lastVisible >= this.currentMenu.lineCount) {
				this.lastVisible = this.currentMenu.lineCount;
				this.firstVisible = Math.max(0, this.lastVisible - this.visibleCount);
			}
		}

	}

	/**
	 * Builds a one-off text page of kind 2, wrapped to 120 pixels. Pages 1 to 3 chain to the main
	 * menu and lose their back link.
	 */
	private void buildMenu(int page) {
		String text = null;
		int title = -1;
		int kind = this.currentMenu.id;
		int submenuIndex = -1;
		switch (page) {
			case -1:
				text = GameState.strings[slotHintIds[this.current.type]];
				title = 9;
				break;
			case 0: {
				String version;
				// Uses "?" when the MIDlet-Version property is absent.
				if ((version = GameState.getAppProperty("MIDlet-Version")) == null) {
					version = "?";
				}

				int nameId = Upsell.isDemoMode() ? 93 : 0;
				text = GameState.getStringWithArgs(34, new String[] {
						GameState.strings[nameId], version
				});
				title = 20;
				break;
			}
			case 1:
				text = GameState.strings[39];
				title = 18;
				kind = -1;
				submenuIndex = 0;
				break;
			case 2:
			case 3:
				title = 27;
				if (page == 2) {
					text = GameState.strings[82];
				} else {
					text = GameState.strings[83];
				}

				kind = -1;
				submenuIndex = 0;
				break;
			case 4:
				title = 91;
				text = GameState.strings[92];
				break;
			default:
				break;
		}

		String[] wrapped = GameState.wrapText(text, 120, 2);
		Menu menu = new Menu(page, title, wrapped, 2);
		if (submenuIndex >= 0) {
			menu.next = this.menus[submenuIndex];
		}

		this.showMenu(menu);
		// Cleared after showMenu, because showMenu would otherwise have set a back link.
		if (kind < 0) {
			menu.previous = null;
		}

	}

	/**
	 * Returns 0 for bound 0; otherwise the absolute value of nextInt modulo bound, so -17 with
	 * bound 5 gives 2.
	 */
	public static int randomInt(int bound) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}

		if (bound == 0) {
			return 0;
		} else {
			int value;
			if ((value = random.nextInt()) < 0) {
				value = -value;
			}

			return value % bound;
		}
	}

	/**
	 * Writes the name, then for each non-null slot from 3 down to 0 writes ranks 4 down to 0 as
	 * score and name, followed by the best score, last name and record flag. load reads the same
	 * order, so both sides need the same slots non-null.
	 */
	public final void save(DataOutputStream stream) throws IOException {
		stream.writeUTF(this.playerName);
		int slot = 4;

		while (--slot >= 0) {
			Contestant contestant;
			if ((contestant = this.slots[slot]) != null) {
				int rank = 5;
				while (--rank >= 0) {
					stream.writeInt(contestant.topScores[rank]);
					stream.writeUTF(contestant.topNames[rank]);
				}

				stream.writeInt(contestant.bestScore);
				stream.writeUTF(contestant.lastName);
				stream.writeBoolean(contestant.newRecord);
			}
		}
	}

	public final void load(DataInputStream stream) throws IOException {
		this.playerName = stream.readUTF();
		int slot = 4;

		while (--slot >= 0) {
			Contestant contestant;
			if ((contestant = this.slots[slot]) != null) {
				int rank = 5;
				while (--rank >= 0) {
					contestant.topScores[rank] = stream.readInt();
					contestant.topNames[rank] = stream.readUTF();
				}

				contestant.bestScore = stream.readInt();
				contestant.lastName = stream.readUTF();
				contestant.newRecord = stream.readBoolean();
				// Writes each loaded best score to standard output.
				System.out.println(new StringBuffer().append("TOPSCORE: ").append(contestant.bestScore).toString());
			}
		}
	}
}
