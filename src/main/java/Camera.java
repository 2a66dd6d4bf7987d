/**
 * Places a 368 by 360 pixel view so the point targetX, targetY sits at its centre, then keeps it
 * inside the map and, when bounded is set, inside worldBounds. update either jumps the camera
 * straight there or moves it a limited step per call, and it rewrites viewRect each time. In game
 * modes 2 and 4 it also scrolls the mid layer by part of the camera's horizontal motion.
 */
public final class Camera {
  public static int targetX = 184;
  public static int targetY = 180;
  public static int camX;
  public static int camY;
  /**
   * Left, top, right and bottom of the visible area in world pixels, rebuilt at the end of each
   * update.
   */
  public static short[] viewRect = new short[4];
  /**
   * Read as left, top, right, bottom, and only while bounded is true.
   */
  public static short[] worldBounds = new short[4];
  public static boolean bounded;
  public static Actor scene;

  public static final void update(boolean interpolate) {
    // Top-left corner that centres the target; for example, target (184, 180) gives (0, 0).
    int newCamX = targetX - 184;
    int newCamY = targetY - 180;

    int startCamX = camX;
    if (bounded) {
      if (newCamX < worldBounds[0]) {
        newCamX = worldBounds[0];
      }
      // Right and bottom limits are the edge minus the view size minus one, so a right bound of
      // 1000 caps camX at 631.
      if (newCamX > worldBounds[2] - 368) {
        newCamX = worldBounds[2] - 368 - 1;
      }
      if (newCamY < worldBounds[1]) {
        newCamY = worldBounds[1];
      }
      if (newCamY > worldBounds[3] - 360) {
        newCamY = worldBounds[3] - 360 - 1;
      }
      // The map limits are applied after worldBounds, so the map edges win where the two disagree.
      if (newCamX < 0) {
        newCamX = 0;
      }
      if (newCamX > MapView.map.pixelWidth - 368) {
        newCamX = MapView.map.pixelWidth - 368 - 1;
      }
      if (newCamY < 0) {
        newCamY = 0;
      }

      if (newCamY > MapView.map.pixelHeight - 360) {
        newCamY = MapView.map.pixelHeight - 360 - 1;
      }
    } else {
      if (newCamX < 0) {
        newCamX = 0;
      }

      if (newCamX >= MapView.map.pixelWidth - 368) {
        newCamX = MapView.map.pixelWidth - 368 - 1;
      }

      if (newCamY < 0) {
        newCamY = 0;
      }
      if (newCamY >= MapView.map.pixelHeight - 360) {
        newCamY = MapView.map.pixelHeight - 360 - 1;
      }
    }

    if (interpolate) {
      int dx = newCamX - camX;
      int dy = newCamY - camY;
      int adx = dx >= 0 ? dx : -dx;
      int ady = dy >= 0 ? dy : -dy;

      // Clamp the step along the dominant axis, keeping the direction (8.8 fixed-point ratio).
      if (adx > ady) {
        if (adx > 20) {
          // For example, dx=100 and dy=50 give ratio 12800/100=128, so dx becomes 20 and dy
          // becomes 20*128>>8=10, which keeps the 2:1 slope. Vertical steps are capped at 80 in
          // the same way.
          int ratio = (dy << 8) / dx;
          dx = dx > 0 ? 20 : -20;
          dy = dx * ratio >> 8;
        }
      } else if (adx < ady) {
        if (ady > 80) {
          int ratio = (dx << 8) / dy;
          dy = dy > 0 ? 80 : -80;
          dx = dy * ratio >> 8;
        }
      }
      // A horizontal step larger than 5 is halved again, so a capped step of 20 moves 10. The
      // vertical step is applied in full.
      if (Math.abs(dx) > 5)
        camX += dx / 2;
      else {
        camX += dx;
      }
      camY += dy;
    } else {
      camX = newCamX;
      camY = newCamY;
      // A snap makes the target match the clamped centre, so the target no longer points outside
      // the limits.
      targetX = (camX + 184);
      targetY = (camY + 180);
    }
    viewRect[0] = (short)camX;
    viewRect[1] = (short)camY;
    viewRect[2] = (short)(camX + 368);
    viewRect[3] = (short)(camY + 360);

    if ((Game.isMode((byte)2)) || (Game.isMode((byte)4))) {
      // This is half the opposite of the camera's move, or all of it under 2 pixels; moving right
      // by 10 shifts midlayerX by -5. Java's % keeps the sign, so the offset can go negative.
      int deltaX = Math.abs(startCamX - camX) < 2 ?
                       startCamX - camX :
                       (startCamX - camX) / 2;
      MapView.midlayerX += deltaX;
      MapView.midlayerX %= MapView.midlayerImage.getWidth();
    }
  }

  public static final void setTarget(int x, int y) {
    targetX = x;
    targetY = y;
  }
}
