/*
 * Canvas that maps device key codes to bit masks, forwards numbered sound commands to SoundPlayer,
 * and flags GameState when the display is hidden or shown. Command 0 loads clips, 1 stops, 2
 * returns 1 when ensurePlaying is true, and 3 plays a non-negative clip.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Sound extends Canvas implements GameData
{

	public static int dispatch(int cmd)
	{
		// Command 3 sent through here always plays clip 0.
		return handleCommand(cmd, 0);
	}

	public static int handleCommand(int cmd, int clip)
	{
		switch(cmd)
		{
		  case 0:
			SoundPlayer.loadClips();
			break;

		  case 1:
			SoundPlayer.stopClip();
			break;

		  case 2:
			if(SoundPlayer.ensurePlaying())
				return 1;
			break;

		  case 3:
			if(clip >= 0)
				SoundPlayer.playClip(clip);
			break;
		}
		return 0;
	}

	public void hideNotify()
	{
		// Hiding sets both flags; showing clears only suspended.
		GameState.stateChangePending = true;
		GameState.suspended = true;
	}

	public void showNotify()
	{
		GameState.suspended = false;
	}

	public void paint(Graphics graphics)
	{
	  // No paint
	}

	/**
	 * Number keys are tested before getGameAction so their own masks win; -6 and -7 trade masks 64
	 * and 128 when reverseSoftkeys is set, and any unmatched key gives 8192.
	 */
	public final int getKeyMask(int keyCode)
	{
		if(keyCode == KEY_NUM5)
			return 16;
		if(keyCode == -6)
		{
			if(GameState.reverseSoftkeys)
				return 128;
			else
				return 64;
		}
		if(keyCode == -7)
		{
			if(GameState.reverseSoftkeys)
				return 64;
			else
				return 128;
		}
		if(keyCode == KEY_NUM2)
			return 1;
		if(keyCode == KEY_NUM8)
			return 2;
		if(keyCode == KEY_NUM4)
			return 4;
		if(keyCode == KEY_NUM6)
			return 8;
		if(keyCode == KEY_NUM1)
			return 256;
		if(keyCode == KEY_NUM3)
			return 512;
		if(keyCode == KEY_NUM7)
			return 1024;
		if(keyCode == KEY_NUM9)
			return 2048;
		if(keyCode == KEY_STAR)
			return 4096;
		keyCode = getGameAction(keyCode);
		switch(keyCode)
		{
		case UP:
			return 1;

		case LEFT:
			return 4;

		case DOWN:
			return 2;

		case RIGHT:
			return 8;

		case FIRE:
			return 16;
		}
		return 8192;
	}

}
