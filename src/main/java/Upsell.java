/*
 * Shows the demo dialogs and handles their keys. The mode and a URL come from two application
 * properties. Each show method builds a dialog Menu and records demoPhase, which handleDemoInput
 * and paintDemo then read to decide which keys act and which soft key labels appear.
 */
import javax.microedition.lcdui.Graphics;

public final class Upsell implements GameData
{
	/**
	 * Count shown in the intro dialog; at 0 or below the intro shows the end dialog instead.
	 */
	public static int maxRetries;
	private static int demoState;
	private static int demoPhase;
	private static String demoUrl;
	private static Menu savedScreen;
	
	/**
	 * Demo settings keys
	 */
	private static final String DEMO_MODE_KEY = "ms-demoMode";
	private static final String DEMO_URL_KEY = "ms-demoUrl";
	
	static
	{
	     maxRetries = 4;
	}
	
	/**
	 * Load demo settings
	 */
	public static final void loadDemoSettings()
	{
		String keyVal; 
        // A missing mode property leaves demoState at 0; a non-numeric one makes Integer.valueOf
        // throw NumberFormatException.
        if((keyVal = GameState.getAppProperty(DEMO_MODE_KEY)) != null)
        	demoState = Integer.valueOf(keyVal).intValue();
	   	demoUrl = GameState.getAppProperty(DEMO_URL_KEY);
	}
	
	/**
	 * Whether a demo mode is set
	 */
	public static final boolean isDemoMode()
	{
		return demoState != 0;
	}

	public static final void handleDemoState(GameMenu game)
	{
		// Mode 1 shows a dialog and enters phase 2, mode 2 prints demoUrl and stops the game loop,
		// and other values do nothing.
		if(demoState == 1)
		{
			showDialog(game, 98, GameState.strings[99]);
			demoPhase = 2;
			return;
		}
		if(demoState == 2)
		{
			try
			{
				System.out.println("demo url = " + demoUrl);
			}
			catch(Exception _ex) { }
			GameState.stopLoop();
		}
	}

	public static final void showDemoEnd(GameMenu game)
	{
		showDialog(game, 96, GameState.strings[102]);
		demoPhase = 1;
	}

	public static final void showDemoIntro(GameMenu game)
	{
		if(maxRetries <= 0)
		{
			showDemoEnd(game);
			return;
		}
		// The current menu is kept so the menu opened from the intro can link back to it.
		savedScreen = game.currentMenu;
		System.out.println(Upsell.maxRetries);
		showDialog(game, 95, GameState.getStringWithInt(100, Upsell.maxRetries));
		demoPhase = 0;
	}

	public static final void showDemoOver(GameMenu game)
	{
		showDialog(game, 94, GameState.getStringWithInt(101, 4));
		demoPhase = 3;
	}

	private static final void showDialog(GameMenu game, int titleId, String text)
	{
		String lines[] = GameState.wrapText(text, 120, 2);
		Menu menu = new Menu(-2, titleId, lines, 2);
		game.showMenu(menu);
		// Cleared after showMenu, so the dialog keeps no back link even if showMenu set one.
		menu.previous = null;
	}

	public static final void handleDemoInput(GameMenu game)
	{
		switch(demoPhase)
		{
		  case 0:
			// Mask 16 is the 5 or fire key and 64 a soft key, as getKeyMask assigns them.
			if(GameState.consumeKeyPress(16) || GameState.consumeKeyPress(64)) {
				game.openMenu(3, true);
				game.currentMenu.previous = savedScreen;
			}
			break;

		  case 1:
			// In phase 1 a confirm acts only in mode 2; otherwise mask 128 opens menu 0.
			if((GameState.consumeKeyPress(16) || GameState.consumeKeyPress(64)) && demoState == 2)
			{
				handleDemoState(game);
				break;
			}
			if(GameState.consumeKeyPress(128))
				game.openMenu(0, true);
			break;

		  case 2:
		  case 3:
			if(GameState.consumeKeyPress(16) || GameState.consumeKeyPress(64))
				game.openMenu(0, false);
			break;
		}
	}

	public static final void paintDemo(Graphics graphics, GameMenu game)
	{
		int leftLabel = -1;
		int rightLabel = -1;
		switch(demoPhase)
		{
		  case 0:
			leftLabel = 103;
			break;

		  case 1:
			// Label 104 appears only in mode 2, the one mode where confirm acts in phase 1.
			leftLabel = demoState != 2 ? -1 : 104;
			rightLabel = 105;
			break;

		  case 2:
		  case 3:
			game.paintIcons(graphics, 1);
			break;
		}
		// Labels follow the soft key swap in getKeyMask.
		if(GameState.reverseSoftkeys)
		{
			int swap = leftLabel;
			leftLabel = rightLabel;
			rightLabel = swap;
		}
		graphics.setColor(-15658735);
		// A negative id means no label; both labels sit on row 159, at the left and right edges.
		if(leftLabel >= 0)
			GameState.drawString(2, graphics, GameState.strings[leftLabel], 1, 159, Graphics.BOTTOM | Graphics.LEFT);
		if(rightLabel >= 0)
			GameState.drawString(2, graphics, GameState.strings[rightLabel], 127, 159, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
