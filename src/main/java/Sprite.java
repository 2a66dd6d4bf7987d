import javax.microedition.lcdui.Graphics;

public final class Sprite extends SpriteBase {
  public int posX;
  public int posY;

  public Sprite(Animation owner2) { super(owner2); }


  public Sprite(Animation owner2, int x, int y) {
    super(owner2);
    posX = x;
    posY = y;
  }

  public Sprite(Animation owner2, int x, int y, int actionId) {
    super(owner2);
    posX = x;
    posY = y;
    setAction(actionId);
  }

  public final void moveTo(int x, int y) {
    posX = x;
    posY = y;
  }

  /**
   * Subtracting the camera origin turns world coordinates into screen coordinates. direction -1
   * draws mirrored.
   */
  public final void drawCameraRelative(Graphics g, short[] exclude) {
    boolean flip = direction == -1;
    draw(g, actionId, sequenceIndex, posX - Camera.camX,
         posY - Camera.camY, flip, exclude);
  }

  public final void drawAtPosition(Graphics g) {
    boolean flip = direction == -1;
    // Draws at posX, posY unchanged, with nothing excluded.
    draw(g, actionId, sequenceIndex, posX, posY, flip, null);
  }
}
