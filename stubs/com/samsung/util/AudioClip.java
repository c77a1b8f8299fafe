package com.samsung.util;

/**
 * Stand-in for the handset sound API that SoundPlayer calls; no registry serves it. It keeps the
 * clip it was given and whether it is playing, and plays nothing.
 */
public class AudioClip {
    private final int type;
    private final byte[] data;
    private boolean playing;

    public AudioClip(int type, byte[] audioData, int offset, int length) {
        this.type = type;
        this.data = new byte[length];
        System.arraycopy(audioData, offset, this.data, 0, length);
    }

    /**
     * Loop and volume are ignored here; the handset class uses both.
     */
    public void play(int loop, int volume) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
