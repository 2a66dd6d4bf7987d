import javax.microedition.lcdui.Image;

/**
 * Images kept once loaded.
 */
public class Resources {
  /** The "border_mes" panel corner of TextRenderer.drawBorder. */
  public static Image bgImage;
}
