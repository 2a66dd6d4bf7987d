import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

/**
 * The off-screen frame the game draws into before it is copied to the display, and the window
 * frame pieces.
 */
public class GameScreen {
  /**
   * Every clip and fill in the game assumes this 360x360 size.
   */
  public static Image backBuffer = Image.createImage(360, 360);
  /** ARGB fills on the back buffer. */
  public static DirectGraphics directGraphics = DirectUtils.getDirectGraphics(backBuffer.getGraphics());
  /** Window frame: top-left, bottom-left, top-right, bottom-right corner, side tile, edge tile. */
  public static Image[] frameImages = new Image[6];

  static {
    for (int i = 0; i < 6; i++) {
      // loadImage returns null when an image is missing, which leaves a null entry here.
      frameImages[i] = GameUtils.loadImage("frame" + i);
    }
  }

  public static void fillScreen(Graphics g, int rgb) {
    g.setColor(rgb);
    g.fillRect(0, 0, 360, 360);
  }
}
