import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    private GameState game = new GameState(this);

    protected void startApp() {
    }

    protected void pauseApp() {
        if (this.game != null) {
            GameState.paused = true;
        }
    }

    /**
     * Both screens are shown before the running flag clears.
     */
    protected void destroyApp(boolean unconditional) {
        GameState.showScreen(0);
        GameState.showScreen(1);
        GameState.running = false;
    }
}
