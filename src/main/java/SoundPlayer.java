/*
 * Loads one AudioClip per entry of GameData.clipIds and plays one clip at a time, stopping the
 * previous one first. The last requested index is kept in GameState.lastClip even when sound is
 * off, so ensurePlaying can start it later.
 */
import com.samsung.util.AudioClip;

public final class SoundPlayer implements GameData {
    private static AudioClip[] clips;
    private static AudioClip currentClip;

    public static void loadClips() {
        try {
            clips = new AudioClip[GameData.clipIds.length];
            for (int i = 0; i < clips.length; i++) {
                byte[] data = GameState.getResourceBytes(GameData.clipIds[i]);
                clips[i] = new AudioClip(1, data, 0, data.length);
            }
        } catch (Exception e) {
        }
    }

    public static void playClip(int index) {
        GameState.lastClip = index;
        if (GameState.sfxEnabled && !GameState.suspended) {
            try {
                stopClip();
                currentClip = clips[index];
                if (index == 5) {
                    currentClip.play(1, 5);
                } else {
                    currentClip.play(255, 5);
                }
            } catch (Exception e) {
            }
        }
    }

    public static void stopClip() {
        try {
            if (currentClip != null) {
                currentClip.stop();
                currentClip = null;
            }
        } catch (Exception e) {
        }
    }

    public static boolean ensurePlaying() {
        // Returns true when sound is off or nothing was requested; isPlaying only checks that a
        // clip reference is held.
        int i = GameState.lastClip;
        if (GameState.sfxEnabled && i != -1 && !isPlaying()) {
            playClip(i);
            return isPlaying();
        }
        return true;
    }

    private static boolean isPlaying() {
        if (currentClip != null) {
            return true;
        }
        return false;
    }
}
