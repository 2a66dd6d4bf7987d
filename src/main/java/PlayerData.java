/** The player's state kept through a revive. */
public class PlayerData {

  /**
   * Brings the dead player back once a revive is bought (HP, MP and the idle action are set by the
   * caller). result is the revive point's value from /bin/l1.bin; nothing reads it in this build.
   */
  public static void restore(int result) {
    // Only the killed flag is reset here, and result does not change what happens.
    Game.player.killed = false;
  }
}
