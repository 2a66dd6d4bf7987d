/*
 * A SpriteBase with a position that draws its current action frame. It draws either shifted by the
 * camera, for world coordinates, or at its raw coordinates. A direction of -1 draws it mirrored.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite extends SpriteBase {
  public int posX;
  public int posY;

  public Sprite(Animation model) { super(model); }


  public Sprite(Animation model, int x, int y) {
    super(model);
    posX = x;
    posY = y;
  }

  public Sprite(Animation model, int x, int y, int actionId) {
    super(model);
    posX = x;
    posY = y;
    setAction(actionId);
  }

  public final void moveTo(int x, int y) {
    posX = x;
    posY = y;
  }

  public final void drawCameraRelative(Graphics g, short[] exclude) {
    // exclude is passed through to draw, while drawAtPosition passes null instead.
    boolean flip = direction == -1;
    draw(g, actionId, sequenceIndex, posX - Camera.camX,
         posY - Camera.camY, flip, exclude);
  }

  public final void drawAtPosition(Graphics g) {
    boolean flip = direction == -1;
    draw(g, actionId, sequenceIndex, posX, posY, flip, null);
  }
}
