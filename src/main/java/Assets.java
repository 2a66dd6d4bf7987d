/**
 * Kind tables of the level objects, indexed by a record's kind (field 0), and the animation
 * tables. kinds gives the behaviour code that Enemy, Boss and Chaser switch on (0 is the player);
 * objectFlags the actor's flags at spawn: 1 takes combat hits, 32 solid for the player (platforms,
 * doors).
 */
public class Assets {
  /**
   * Each entry's position is the record kind and its value is what Boss.update switches on, so
   * moving an entry changes which routine that kind runs.
   */
  public static final int[] kinds = {
    0, 3, 4, 7, 8, 9, 107, 108, 109, 121, 126, 202, 204, 211, 213, 214, 300, 500, 501, 503, 504,
    505, 508, 509, 1000, 55, 100, 101, 102, 105, 106, 120, 125, 301, 506, 507, 123 };
  public static final int[] objectFlags = {
    0, 0, 0, 0, 0, 32, 32, 0, 0, 0, 0, 1, 0, 0, 32, 32, 0, 32, 32, 0, 32,
    32, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 };
  /** Animations by index (Game.anims), set when a level is spawned. */
  public static Animation[] spriteSheets;
  /** The image sheets of the animations (Animation.sharedParts), set when a level is spawned. */
  public static SpriteSheet[] mapSheets;
  /** Animation of MenuScreen's cursor and of the boss overlay. */
  public static short defaultSpriteId = 56;
  /**
   * Boss.render uses this as an index into spriteSheets, so it must be a valid index once a level
   * is spawned.
   */
  public static int overlayIndex = 57;
}
