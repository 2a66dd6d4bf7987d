import javax.microedition.lcdui.Graphics;

/**
 * Switch for a bitmap font. No glyph image ships with the game, so it stays off and TextPainter
 * draws in the platform font; when switched on, text is drawn the same way, with the outline
 * colour drawn first when it is not negative.
 */
public class BitmapFont {
  public static boolean enabled;

  public static void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outline, byte style) {
    // The four copies are each offset one pixel. They are drawn before the main text so that the
    // text covers their middle.
    if (outline >= 0) {
      g.setColor(outline);
      g.drawString(text, x - 1, y, anchor);
      g.drawString(text, x + 1, y, anchor);
      g.drawString(text, x, y - 1, anchor);
      g.drawString(text, x, y + 1, anchor);
    }
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }
}
