import javax.microedition.lcdui.Font;

/**
 * The one UI font and its measures.
 */
public class Fonts {
  public static Font font = Font.getDefaultFont();
  /** The menu pages' font: small, so that their entries fit on their touch regions. */
  public static Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Measured once at class load from font, not small, so it does not give the height of menu text.
   */
  public static int fontHeight = font.getHeight();
  /** Width of one CJK character, which the messages are written in. */
  public static int fontWidth = font.charWidth('\u4e00');
  /** y correction for text anchored BASELINE|HCENTER; none for MIDP fonts. */
  public static int baselineOffset;
}
