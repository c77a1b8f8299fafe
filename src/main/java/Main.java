/*
 * MIDlet shell that builds the GameState when constructed, marks it paused when the platform
 * pauses the app, and on destroy saves both records before stopping the game loop.
 */
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    private GameState game = new GameState(this);

    protected void startApp() {
    }

    protected void pauseApp() {
        if (this.game != null) {
            this.game.paused = true;
        }
    }

    /**
     * Both records are saved before the running flag clears.
     */
    protected void destroyApp(boolean unconditional) {
        GameState.saveRecord(0);
        GameState.saveRecord(1);
        GameState.loopRunning = false;
    }
}
