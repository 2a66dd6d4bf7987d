import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The minimap and the exploration rates (Minimap). The first test plays the game started
 * by the Canvas MIDlet; the rule tests call Minimap while holding the Game's lock, so that no frame
 * runs meanwhile, and leave the game on the title screen.
 */
@RunWith(Emulated.class)
public class MinimapTest {

  /**
   * ARGB colours of a minimap room cell.
   */
  private static final int EXPLORED = 0xFF8000FF;
  private static final int UNEXPLORED = 0xFF808080;

  /**
   * New game on map 0 (16 x 3 rooms of 240 x 320 px): the room the player stands in (row 1) turns
   * explored, the minimap (right soft key) draws it so and the room above unexplored, the soft key
   * returns to the level, and a jump into the room above explores it. Map 0 stays outside the
   * rates: MenuScreen's 606 zones are exactly the rooms of maps 2 to 18 but 13.
   */
  @Test
  public void exploringMapZero() {
    Play.title();
    int zones = Achievements.zonesExplored;
    Play.key(-5);
    Play.waitScreen(4);
    // Positions are 8.8 fixed point. Rooms are 240 x 320 px, 16 per row. For example, (500, 400)
    // px is row 1, column 2, room 18.
    int room = (Game.player.posY >> 8) / 320 * 16 + (Game.player.posX >> 8) / 240;
    int above = room - 16;
    // Mask 9 keeps the two bits the tests read: 1 for an explored room, 8 for one not yet
    // explored. Waits up to 40 x 50 ms for the frame to mark it.
    for (int i = 0; i < 40 && (Minimap.levelTiles[0][room] & 9) != 1; i++) Play.sleep(50);
    assertEquals("room stood in", 1, Minimap.levelTiles[0][room] & 9);
    assertEquals("room above", 8, Minimap.levelTiles[0][above] & 9);

    Play.key(-7);
    Play.waitScreen(16);
    assertTrue(minimapShows(room, EXPLORED));
    assertTrue(minimapShows(above, UNEXPLORED));
    Play.key(-7);
    Play.waitScreen(4);

    // Up is the jump that carries the player into the room above.
    Play.key(-1);
    for (int i = 0; i < 40 && (Minimap.levelTiles[0][above] & 9) != 1; i++) Play.sleep(50);
    assertEquals("room above, after a jump", 1, Minimap.levelTiles[0][above] & 9);
    // Map 0 is outside the rates, so the zone count does not move.
    assertEquals(zones, Achievements.zonesExplored);
  }

  /**
   * A room counts once, on its first visit, and stays explored when the map is left and loaded
   * again; a room the data leaves empty (map 3, room 0) is filled in and counted in the same visit.
   * The last map, 20, keeps its rooms as the others do.
   */
  @Test
  public void firstVisitCountsOnce() {
    // Holding the Game's lock keeps frames from running between the Minimap calls.
    synchronized (Play.game()) {
      try {
        int zones = Achievements.zonesExplored;
        visit(2, 1, 0);
        visit(2, 1, 0);
        assertEquals(zones + 1, Achievements.zonesExplored);
        Minimap.loadLevel(3);
        Minimap.loadLevel(2);
        assertEquals(1, Minimap.levelTiles[2][1] & 9);
        visit(3, 0, 0);
        // The room the data left empty is filled in and explored in the same visit.
        assertEquals(8192 | 1, Minimap.levelTiles[3][0]);
        assertEquals(zones + 2, Achievements.zonesExplored);
        visit(20, 0, 0);                             // the last map has its slot too
        assertEquals(1, Minimap.levelTiles[20][0] & 9);
      } finally {
        // Returns to the title so the next test starts from there.
        Play.title();
      }
    }
  }

  /** A backroom counts as a zone and as a backroom; an ordinary room as a zone only (map 4). */
  @Test
  public void backroomsCountTwice() {
    synchronized (Play.game()) {
      try {
        int zones = Achievements.zonesExplored;
        int backrooms = Achievements.backroomsExplored;
        visit(4, 10, 1);
        assertEquals(zones + 1, Achievements.zonesExplored);
        assertEquals(backrooms + 1, Achievements.backroomsExplored);
        visit(4, 0, 0);
        assertEquals(zones + 2, Achievements.zonesExplored);
        assertEquals(backrooms + 1, Achievements.backroomsExplored);
      } finally {
        Play.title();
      }
    }
  }

  /** Maps 1, 12 and 19 keep no rooms: a visit counts nothing, and drawMap shows "no minimap". */
  @Test
  public void mapsWithoutMinimap() {
    synchronized (Play.game()) {
      try {
        int zones = Achievements.zonesExplored;
        int[] maps = {1, 12, 19};
        for (int m = 0; m < maps.length; m++) {
          visit(maps[m], 0, 0);
          Image image = Image.createImage(360, 360);
          Minimap.drawMap(image.getGraphics());
          int[] text = new int[120 * 20];
          // A 120 x 20 strip at (120, 180), the middle of the image, where the white "no minimap"
          // text falls.
          image.getRGB(text, 0, 120, 120, 180, 120, 20);
          boolean white = false;
          for (int i = 0; i < text.length; i++) white |= text[i] == 0xFFFFFFFF;
          assertTrue("no minimap text on map " + maps[m], white);
          assertFalse("legend drawn on map " + maps[m], pixel(image, 38, 228) == UNEXPLORED);
        }
        assertEquals(zones, Achievements.zonesExplored);
      } finally {
        Play.title();
      }
    }
  }

  private static void visit(int map, int tx, int ty) {
    Game.currentMap = map;
    Minimap.loadLevel(map);
    Minimap.exploreTile(tx, ty);
  }

  /** Draws the minimap a few times (the marker ring pulses over it) and looks at a room's cell. */
  private static boolean minimapShows(int room, int color) {
    Image image = Image.createImage(360, 360);
    // The pulsing marker ring can cover the cell on a given frame, so up to four draws are tried.
    for (int i = 0; i < 4; i++) {
      synchronized (Play.game()) {
        Minimap.drawMap(image.getGraphics());
      }
      // The grid is centred: (360 - 102) / 2 = 129 px from the left, cells 7 px apart from y 70,
      // and +4 hits inside a cell. Room 18 reads (147, 81).
      if (pixel(image, (360 - 17 * 6) / 2 + room % 16 * 7 + 4, 70 + room / 16 * 7 + 4) == color) {
        return true;
      }
    }
    return false;
  }

  private static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0];
  }

}
