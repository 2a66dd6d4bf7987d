import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageDrawer {
  /**
   * The animation data's transform codes as MIDP Sprite transforms: 0 none, 1 rot90, 2 rot180,
   * 3 rot270, 4 mirror, 5 mirror rot180, 6 mirror rot270, 7 mirror rot90. These match the mirror
   * pairs of SpriteBase (0-4, 2-5, 1-6, 3-7), and 6 and 7 swap width and height as it expects.
   */
  private static final int[] TRANSFORMS = {0, 5, 3, 6, 2, 1, 4, 7};

  public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform) {
    // transform must be a data code 0..7; any other value throws ArrayIndexOutOfBoundsException.
    g.drawRegion(image, srcX, srcY, width, height, TRANSFORMS[transform], x, y, anchor);
  }
}
