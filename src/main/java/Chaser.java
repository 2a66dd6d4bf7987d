/*
 * Drives an actor of kind 123 that follows the player. Each tick it reapplies the effects of the
 * equipped pets from MenuScreen. When the player gets more than 70 pixels away, it jumps to the
 * player's position, offset upward and to one side, and then rests again. State 0 is resting and
 * state 1 is chasing, and the INIT flag runs the first-tick setup once. The static skipNext flag
 * can cancel one chase step, and think() always ends by returning false.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Chaser extends Actor
{
  /**
   * Per-tick displacement, set to the whole gap to the target so that each move lands on it in a
   * single step.
   */
  private int velocityX = 0;
  private int velocityY = 0;
  /**
   * Chase target, in the same fixed-point units as posX and posY.
   */
  private int targetX;
  private int targetY;
  public static int[] petLevels = { 0, 0, 0, 0, 0 };
  /**
   * Shared by every Chaser: the first one to run a chase step after it is set clears it and drops
   * back to rest.
   */
  public static boolean skipNext = false;

  private static Vector waypoints = new Vector();

  public Chaser()
  {
    new Random();
    this.targetX = 0;
    this.targetY = 0;
  }

  public final boolean think()
  {
    // Nothing below runs for a tick in which the base class think() returns false.
    if (!super.think()) return false;
    switch (Assets.kinds[this.kindId])
    {
    case 123:
      setDirection(Game.player.getDirection());
      if (hasFlag(INIT)) {
        setState(0);
        // The loop stops before the last pet slot. A slot counts when it has a sprite or a
        // non-negative state and is also equipped.
        for (int i = 0; i < MenuScreen.petSprites.length - 1; i++) {
          if ((MenuScreen.petSprites[i] != null) || (MenuScreen.petStates[i] >= 0)) {
            if (MenuScreen.petEquipped[i])
              applyEffect(MenuScreen.petStates[i]);
          }
        }
        clearFlag(INIT); } else {
        switch (this.state) {
        case 0:
          this.restTicks++;
          for (int i = 0; i < MenuScreen.petSprites.length - 1; i++) {
            if ((MenuScreen.petSprites[i] != null) || (MenuScreen.petStates[i] >= 0)) {
              if (MenuScreen.petEquipped[i])
                applyEffect(MenuScreen.petStates[i]);
            }
          }
          // positions are fixed-point with 8 fractional bits
          // A chase starts toward where the player is now.
          if (GameUtils.distance(this.posX - Game.player.posX >> 8, this.posY - Game.player.posY >> 8) > 70) {
            this.targetX = Game.player.posX;
            this.targetY = Game.player.posY;
            setState(1);
          }
          break;
        case 1:
          if (skipNext) {
            skipNext = false;
            setState(0);
            return false;
          }

          this.velocityX = (this.targetX - this.posX);
          this.velocityY = (this.targetY - this.posY);

          this.posX += this.velocityX;
          this.posY += this.velocityY;
          if (getDirection() == 1) {
            // The offset is 65 pixels up (16640 >> 8) and 20 pixels sideways (5120 >> 8), with
            // posX decreased when direction is 1 and increased otherwise.
            this.posY -= 16640;
            this.posX -= 5120;
          } else {
            this.posY -= 16640;
            this.posX += 5120;
          }

          // Within 10 pixels horizontally of its place, 20 pixels from the player, it stops
          // chasing.
          if (Math.abs(Math.abs(this.posX - Game.player.posX >> 8) - 20) < 10) {
            setState(0);
            return false;
          }if (waypoints.size() != 0)
          {
            waypoints.firstElement();
          } else {
            // With no waypoints queued, the next step aims at the player's current position.
            this.targetX = Game.player.posX;
            this.targetY = Game.player.posY;
          }
          updateSprite();
          setDirection(getDirection());
        }
      }
    }

    return false; }

  public final void paint(Graphics g) {
    super.paint(g);
  }
}
