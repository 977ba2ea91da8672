/*
 * Holds the sound flag in memory; it is false until set.
 */
package unnamed;

public final class SoundSettings {

    private boolean soundOn;

    public final void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public final boolean getSoundOn() {
        return soundOn;
    }

}
