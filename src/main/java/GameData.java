/**
 * Counts and tables of the data packs (see /data/anim.bin and /data/map.bin): 5 animation images,
 * 2 map tile sheets, and the image each of the 64 animations uses.
 */
public class GameData {
  public static int imageCount = 5;
  public static int objectCount = 2;
  /** Animation 0 is the player (image 0), 1..31 enemies, 32..47 objects, 48..55 pets, 56..63 effects. */
  public static short[][] animationImages = new short[64][];

  static {
    for (int i = 0; i < animationImages.length; i++) {
      // Index 0 uses image 0, 1..31 image 1, 32..47 image 2, 48..55 image 3 and 56..63 image 4,
      // hence five images.
      animationImages[i] = new short[] { (short)(i == 0 ? 0 : i < 32 ? 1 : i < 48 ? 2 : i < 56 ? 3 : 4) };
    }
  }
}
