import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Player options that the menu commands toggle (Player.runMenuCommand); the game reads them where
 * it draws the HUD, the map and damage numbers.
 */
public class Settings {
  public static boolean showDamage = true;
  public static boolean showHud = true;
  public static boolean showMap = true;
  public static boolean soundOn;

  /** Puts every option back to its default. */
  public static void apply() {
    showDamage = true;
    showHud = true;
    showMap = true;
    setSound(false);
  }

  /** Plays tone 60 + sound (MIDI note) for duration ms, only while sound is on. */
  public static void play(int sound, int duration) {
    if (soundOn) {
      try {
        // Volume 100 is the Manager.playTone maximum; sound 0 gives MIDI note 60, middle C, and 12
        // an octave up.
        Manager.playTone(60 + sound, duration, 100);
      } catch (MediaException e) {
        // A failed tone is only printed, and the game carries on without sound.
        e.printStackTrace();
      }
    }
  }

  public static void setSound(boolean on) { soundOn = on; }
}
