import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The screen effects of ScreenEffects. The first test draws level frames of the game started by
 * the Canvas MIDlet with each effect switched on as the game and Boss switch it on; the rule
 * tests call ScreenEffects while the game waits at the title (whose frames draw no effect) and its
 * frame thread is held by the Game's lock.
 */
@RunWith(Emulated.class)
public class EffectsTest {

  /** The game at the title, with no effect on; call inside synchronized (Play.game()). */
  private static void title() {
    Play.game().serviceRepaints(); // a paint begun before the lock was taken ends
    // Under the lock no frame runs between this and the test's own calls, so only those calls move
    // the effects.
    Game.changeState(2);
  }

  /** One frame of the game as it reaches the display. */
  private static int[] frame(Game game) {
    // 360 by 360 with scan length 360, so rows lie back to back and two frames compare with
    // Arrays.equals.
    Image shot = Image.createImage(360, 360);
    game.paint(shot.getGraphics());
    int[] rgb = new int[360 * 360];
    shot.getRGB(rgb, 0, 360, 0, 0, 360, 360);
    return rgb;
  }

  private static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The mask drops alpha, so results compare with plain 0xRRGGBB values.
    return rgb[0] & 0xFFFFFF;
  }

  private static void fillWhite(Image image) {
    GameScreen.fillScreen(image.getGraphics(), 0xFFFFFF);
  }

  /**
   * A new game's level frame, then each effect switched on the way the game does it (boss bar,
   * blinds, closing bars, fade, red particles, snow, fireflies, ghost fires, flash overlay) changes
   * the frame within a few frames; with all off again the frame is the plain one. A map change
   * (Game.goToMap) closes the bars, loads the map and opens them, which switch themselves off;
   * loading the map sets its weather (map 0: rain) and clears the others.
   */
  @Test
  public void effectsSwitchedOnDrawOverTheLevel() throws Exception {
    synchronized (Play.game()) {
      title();
    }
    // Fire (-5) at the title starts map 0; the loop waits up to 500 × 10 ms = 5 s for the level
    // screen with the opening blinds done.
    Play.key(-5);
    for (int i = 0; i < 500 && (Game.screen != 4 || ScreenEffects.effectFlags[2] > 0); i++) {
      Thread.sleep(10);
    }
    assertEquals(4, Game.screen);
    assertEquals("the blinds opening the level end", 0, ScreenEffects.effectFlags[2]);
    assertEquals("map 0's rain", 1, ScreenEffects.effectFlags[6]);
    Game game = Play.game();
    synchronized (game) {
      game.serviceRepaints();
      // This also switches off map 0's rain (counter 6), so the plain frame is the level alone;
      // goToMap below turns it on again.
      ScreenEffects.clearCounters();
      int[] plain = frame(game);
      // setCounter takes the value, then the counter: effects 4 to 7 switch on counters 5, 6, 15
      // and 16.
      for (int effect = 0; effect < 9; effect++) {
        switch (effect) {
        case 0: ScreenEffects.setBarMax(100); ScreenEffects.effectFlags[14] = 1; break;
        case 1: ScreenEffects.startBlinds((byte) 0); break;
        case 2: ScreenEffects.setScene(2); break;
        case 3: ScreenEffects.startFade((byte) 1, 1000); break;
        case 4: case 5: ScreenEffects.setCounter(1, effect + 1); break;
        case 6: case 7: ScreenEffects.setCounter(1, effect + 9); break;
        case 8: ScreenEffects.flashBlackRed = true; break;
        }
        boolean drawn = false;
        // An effect need only change some frame of ten, not the first one.
        for (int f = 0; f < 10 && !drawn; f++) {
          drawn = !Arrays.equals(plain, frame(game));
        }
        assertTrue("effect " + effect + " drawn", drawn);
        // Counters and flash flags are cleared apart; both are needed so each effect is tested
        // alone.
        ScreenEffects.clearCounters();
        ScreenEffects.resetFlags();
      }
      // With all off the frame is the plain one again, so no effect leaves pixels behind.
      assertTrue(Arrays.equals(plain, frame(game)));
      // Fireflies (counter 15) left on must be cleared by the map load, which sets map 0's rain
      // instead.
      ScreenEffects.setCounter(1, 15);
      Game.goToMap(0, 100, 336);
    }
    // Out of the lock, frames run the change: the bars close, the map loads and the bars open to
    // scene 3 with counter 8 off.
    for (int i = 0; i < 500 && (ScreenEffects.transitionMode != 3 || ScreenEffects.effectFlags[8] > 0); i++) {
      Thread.sleep(10);
    }
    assertEquals("bars closed, map loaded, bars opened", 3, ScreenEffects.transitionMode);
    assertEquals(0, ScreenEffects.effectFlags[8]);
    // Positions keep 8 fraction bits; >> 8 gives the pixel passed to goToMap.
    assertEquals(100, Game.player.posX >> 8);
    assertEquals(1, ScreenEffects.effectFlags[6]);
    assertEquals(0, ScreenEffects.effectFlags[15]);
  }

  /**
   * Counter 8 bars: scene 2 closes in 16 frames to scene 6 (screen held black), 1 opens in 16 to
   * scene 3 (off), 5 raises the letterbox to scene 3, 4 lowers it to scene 0 (held). Scene 6 leaves
   * counter 8 as it is (3 switches it off), an unknown scene changes nothing. The blinds (counter
   * 2) cover the screen on their first frame and switch off after 20, each time they are started.
   */
  @Test
  public void transitionsEndThemselves() throws Exception {
    synchronized (Play.game()) {
      title();
      Image image = Image.createImage(360, 360);
      Graphics g = image.getGraphics();
      // Each row: the scene set, the scene after 16 frames, and counter 8 then.
      int[][] chains = {{2, 6, 1}, {1, 3, 0}, {5, 3, 0}, {4, 0, 1}};
      for (int c = 0; c < chains.length; c++) {
        // The back buffer is white, so only the black hold of scene 6 (chain 0) shows at its
        // centre.
        fillWhite(GameScreen.backBuffer);
        ScreenEffects.setScene(chains[c][0]);
        assertEquals(1, ScreenEffects.effectFlags[8]);
        // Fifteen frames stay in the scene set; the sixteenth moves it on.
        for (int f = 0; f < 15; f++) {
          ScreenEffects.drawEffects(g);
        }
        assertEquals(chains[c][0], ScreenEffects.transitionMode);
        ScreenEffects.drawEffects(g);
        assertEquals(chains[c][1], ScreenEffects.transitionMode);
        assertEquals(chains[c][2], ScreenEffects.effectFlags[8]);
        assertEquals(c == 0 ? 0 : 0xFFFFFF, pixel(GameScreen.backBuffer, 180, 180));
      }
      fillWhite(image);
      // The last chain left scene 0, which draws the letterbox every frame without ending it.
      ScreenEffects.drawEffects(g);
      assertEquals("letterbox held", 0, pixel(image, 180, 71));
      assertEquals(0xFFFFFF, pixel(image, 180, 180));

      // 3 switches counter 8 off and 6 keeps it off.
      ScreenEffects.setScene(3);
      ScreenEffects.setScene(6);
      assertEquals(0, ScreenEffects.effectFlags[8]);
      // Unknown scene 9 changes nothing.
      ScreenEffects.setScene(9);
      assertEquals(6, ScreenEffects.transitionMode);

      // Two rounds, so a restart behaves as the first start.
      for (int round = 0; round < 2; round++) {
        ScreenEffects.startBlinds((byte) 0);
        fillWhite(image);
        for (int f = 0; f < 20; f++) {
          ScreenEffects.drawEffects(g);
          if (f == 0) {
            // Every seventh column of the middle row is black on the first frame.
            for (int x = 0; x < 360; x += 7) {
              assertEquals("round " + round + " x " + x, 0, pixel(image, x, 180));
            }
          }
          assertEquals(1, ScreenEffects.effectFlags[2]);
        }
        ScreenEffects.drawEffects(g);
        assertEquals(0, ScreenEffects.effectFlags[2]);
      }
    }
  }

  /**
   * The fade (counter 10) is drawn on the back buffer: over 1000 ms it darkens 12 per frame, black
   * on frame 22, and holds with the counter on; over 500 ms it lightens 25 per frame and switches
   * the counter off on frame 11.
   */
  @Test
  public void fadeSteps() throws Exception {
    synchronized (Play.game()) {
      title();
      Graphics g = Image.createImage(360, 360).getGraphics();
      // Darkening by 12 a frame, 255 − 21 × 12 = 3 is left after frame 21, so frame 22 is the
      // first black one.
      ScreenEffects.startFade((byte) 1, 1000);
      int last = 0xFF;
      for (int f = 1; f <= 26; f++) {
        // Refilled each frame, so the blue read is the fade's level for that frame alone.
        fillWhite(GameScreen.backBuffer);
        ScreenEffects.drawEffects(g);
        int blue = pixel(GameScreen.backBuffer, 100, 100) & 0xFF;
        assertTrue("frame " + f, f <= 22 ? blue < last : blue == 0);
        last = blue;
      }
      assertEquals(0, last);
      // The darkening fade holds black and stays on; only the lightening one ends itself.
      assertEquals(1, ScreenEffects.effectFlags[10]);

      // Lightening by 25 a frame, 10 × 25 = 250 still falls short of white, so frame 11 ends it.
      ScreenEffects.startFade((byte) 0, 500);
      for (int f = 1; f <= 11; f++) {
        fillWhite(GameScreen.backBuffer);
        ScreenEffects.drawEffects(g);
        assertEquals("frame " + f, f < 11 ? 1 : 0, ScreenEffects.effectFlags[10]);
      }
      assertEquals(0xFFFFFF, pixel(GameScreen.backBuffer, 100, 100));
    }
  }

  /**
   * Six window slots, freed by removeWindow and clearWindows. A window 120 high opens from its
   * middle 6 px a side per frame (open on frame 9), windowsAnimating turns on after more than 3
   * frames open, and resumeWindow closes it the same way and frees its slot.
   */
  @Test
  public void windowsOpenAndClose() throws Exception {
    synchronized (Play.game()) {
      title();
      // Opaque ARGB green; pixel() drops the alpha, so it reads 0x00FF00.
      int green = 0xFF00FF00;
      for (int i = 0; i < 6; i++) {
        // Slots are handed out 0 to 5 in order; a seventh add gets -1.
        assertEquals(i, ScreenEffects.addWindow(60, 60, 240, 120, 0, green, 0));
      }
      assertEquals(-1, ScreenEffects.addWindow(60, 60, 240, 120, 0, green, 0));
      ScreenEffects.removeWindow(2);
      // Slot 2 is the free one, so the next window takes it.
      assertEquals(2, ScreenEffects.addWindow(60, 60, 240, 120, 0, green, 0));
      ScreenEffects.clearWindows();
      assertEquals(0, ScreenEffects.addWindow(60, 60, 240, 120, 0, green, 0));

      Image image = Image.createImage(360, 360);
      Graphics g = image.getGraphics();
      // First frame: a strip at the middle row, y 60 + 120 / 2 = 120, while y 100 is still clear.
      ScreenEffects.drawWindows(g);
      assertEquals(0x00FF00, pixel(image, 180, 120));
      assertEquals(0xFFFFFF, pixel(image, 180, 100));
      // y 70 is 50 px above the middle: frame 8 opens 48 px a side, frame 9 54, frame 10 the full
      // 60.
      for (int f = 2; f <= 12; f++) {
        // Cleared each frame, so a shrinking window shows only its current size.
        fillWhite(image);
        ScreenEffects.drawWindows(g);
        assertEquals("frame " + f, f >= 9, pixel(image, 180, 70) == 0x00FF00);
        assertFalse(ScreenEffects.windowsAnimating);
      }
      // Frame 13 is the fourth with the window open, so windowsAnimating turns on.
      ScreenEffects.drawWindows(g);
      assertTrue(ScreenEffects.windowsAnimating);

      ScreenEffects.resumeWindow(0);
      // Closing the same way, the middle row is covered through frame 9 and clear on frame 10, and
      // the slot is free again.
      for (int f = 1; f <= 10; f++) {
        fillWhite(image);
        ScreenEffects.drawWindows(g);
        assertEquals("frame " + f, f <= 9, pixel(image, 180, 120) == 0x00FF00);
        assertFalse(ScreenEffects.windowsAnimating);
      }
      assertEquals(0, ScreenEffects.addWindow(60, 60, 240, 120, 0, green, 0));
      // Static state lasts across the tests of the class, so the slots are freed here.
      ScreenEffects.clearWindows();
    }
  }

  /**
   * effectFlags are the counters; an index out of range is ignored. The boss bar of 50 of 200 is
   * 84 px, full 339 px. Screen shake alternates its step, 500 ms = 10 frames back to the start, an
   * odd count ends one step off. Flash overlays alternate, the later flag covering the earlier.
   */
  @Test
  public void countersBarShakeAndFlash() throws Exception {
    synchronized (Play.game()) {
      title();
      // The same array, not a copy, so writes to effectFlags are what getCounters gives.
      assertSame(ScreenEffects.getCounters(), ScreenEffects.effectFlags);
      // Counters 19 and -1 are out of range and change nothing.
      ScreenEffects.setCounter(1, 19);
      ScreenEffects.setCounter(1, -1);
      ScreenEffects.setCounter(3, 14);
      assertEquals(3, ScreenEffects.effectFlags[14]);

      Image image = Image.createImage(360, 360);
      Graphics g = image.getGraphics();
      // Black ground, so only the bar's pixels differ from 0.
      GameScreen.fillScreen(g, 0);
      ScreenEffects.setBarMax(200);
      ScreenEffects.setBarValue(50);
      ScreenEffects.drawEffects(g);
      // Of the 339 px fill, 50 / 200 is 84.75, cut to 84: x 11 to 94.
      assertEquals(0xFFFFFF, pixel(image, 10, 80));
      assertEquals(11474535, pixel(image, 94, 80));
      assertEquals(0, pixel(image, 95, 80));
      // setBarMax alone leaves the bar full: the fill reaches x 11 + 339 − 1 = 349.
      ScreenEffects.setBarMax(200);
      ScreenEffects.drawEffects(g);
      assertEquals(11474535, pixel(image, 349, 80));
      ScreenEffects.clearCounters();
      assertEquals(0, ScreenEffects.effectFlags[14]);

      Camera.camX = 100;
      Camera.camY = 50;
      // Shake changes camX only; after the first step at 104, ten more updates bring it back to
      // 100.
      ScreenEffects.setScroll(4, 500);
      ScreenEffects.updateScroll();
      assertEquals(104, Camera.camX);
      for (int f = 0; f < 10; f++) {
        ScreenEffects.updateScroll();
      }
      assertEquals(100, Camera.camX);
      assertEquals(50, Camera.camY);
      // 150 ms is three frames, an odd count, so the camera ends one step off, at 96.
      ScreenEffects.setScroll(0, 150);
      for (int f = 0; f < 3; f++) {
        ScreenEffects.updateScroll();
      }
      assertEquals(96, Camera.camX);

      ScreenEffects.flashBlackWhite = ScreenEffects.flashBlackRed = true;
      int[] seen = new int[2];
      for (int f = 0; f < 2; f++) {
        ScreenEffects.drawFlashOverlay(g);
        seen[f] = pixel(image, 180, 180);
      }
      // The sum holds whichever flag draws first: one frame red (0xFF0000), the other black (0).
      assertEquals(0xFF0000, seen[0] + seen[1]);
      ScreenEffects.resetFlags();
      fillWhite(image);
      // With the flags off the overlay draws nothing over the white.
      ScreenEffects.drawFlashOverlay(g);
      assertEquals(0xFFFFFF, pixel(image, 180, 180));
    }
  }
}
