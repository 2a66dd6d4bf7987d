import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtils {
  private static Random rand = new Random();
  private static Image fillRow;
  private static int fillColor;

  /**
   * Random value from min to max, both included.
   */
  public static int random(int min, int max) {
    // max must be at least min, or nextInt gets a bound of 0 or less and throws. random(3, 5)
    // gives 3, 4 or 5.
    return min + rand.nextInt(max - min + 1);
  }

  /**
   * Boxes are {left, top, right, bottom}; touching edges count as overlap.
   */
  public static boolean boxesOverlap(int[] a, int[] b) {
    return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
  }

  /**
   * Point inside rect {x1, y1, x2, y2}, edges included.
   */
  public static boolean inRect(int x, int y, short[] rect) {
    return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
  }

  /**
   * Same test as inRect, on an actor box {left, top, right, bottom}.
   */
  public static boolean contains(int[] box, int x, int y) {
    return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
  }

  /**
   * Length of (dx, dy); squares of 8.8 fixed-point values overflow int, so they are taken as double.
   */
  public static int distance(int dx, int dy) {
    // A 300-pixel offset is 76800 in 8.8, and its square, about 5.9e9, is beyond int's 2.1e9.
    return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
  }

  /**
   * amplitude * sin of an angle in 256 steps per turn.
   */
  public static int sinWave(int amplitude, int angle) {
    // Angle 64 is a quarter turn and gives amplitude; the result is truncated toward zero.
    return (int) (amplitude * Math.sin(angle * Math.PI / 128));
  }

  /**
   * Loads "/" + name + ".png"; null when there is no such image.
   */
  public static Image loadImage(String name) {
    try {
      return Image.createImage("/" + name + ".png");
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Fills a rect with an ARGB colour, blended by its alpha: one row image of the colour is drawn
   * on each line.
   */
  public static void fillPanel(Graphics g, int x, int y, int w, int h, int argb) {
    // The row image is rebuilt only when the colour changes or a wider fill is asked for. It is at
    // least 368 wide, so full-screen fills reuse it. Alternating colours rebuild it on every call.
    if (fillRow == null || fillColor != argb || fillRow.getWidth() < w) {
      int[] row = new int[Math.max(w, 368)];
      for (int i = 0; i < row.length; i++) {
        row[i] = argb;
      }
      fillRow = Image.createRGBImage(row, row.length, 1, true);
      fillColor = argb;
    }
    for (int i = 0; i < h; i++) {
      // w never exceeds the row image's width, which the rebuild above ensures.
      g.drawRegion(fillRow, 0, 0, w, 1, 0, x, y + i, 20);
    }
  }

  /**
   * Message box in the middle of the screen: a bordered panel with the wrapped text ('&' breaks a
   * line) and the left/right soft-key captions, null for none.
   */
  public static void drawMessage(Graphics g, String text, String left, String right, int color, int outline) {
    // The rect is x, y, width, height. The soft-key captions sit 2 pixels inside its left and
    // right edges (82 and 278) and 2 above its bottom at 220.
    short[] rect = {80, 140, 200, 80};
    TextRenderer.drawBorder(g, rect, 0x85292429, 0xA6A6A6);
    TextRenderer.drawTextInRect(g, text, 15, rect, 17, color, outline);
    if (left != null) {
      TextRenderer.drawOutlinedText(g, left, 82, 218, color, outline, 36);
    }
    if (right != null) {
      TextRenderer.drawOutlinedText(g, right, 278, 218, color, outline, 40);
    }
  }
}
