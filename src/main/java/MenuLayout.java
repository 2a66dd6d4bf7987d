import javax.microedition.lcdui.Graphics;

/**
 * Cell layout of the menu screens. Each screen is a list of cells {left, top, right, bottom, kind}
 * in a 176x208 layout that is centred on the screen, so a cell is drawn at layout position minus
 * origin. Kinds: 0 a slot drawn by MenuScreen, 1 a centred caption, 2 a shade, 3 a frame.
 */
public class MenuLayout {
  /**
   * Layout x 0 is drawn at screen x 92 and y 0 at 76, centring the 176x208 layout on the 360x360
   * screen. A cell left of -62 lands at 30.
   */
  public static int originX = -92;
  public static int originY = -76;
  /** Key of the list entry whose text scrolls sideways when it does not fit. */
  public static int selection = -1;
  /** Vertical scroll of a text taller than its cell; reset when the shown text changes. */
  public static int marqueeOffset = 0;
  /**
   * There is one entry per screen 0..25, each a row of cells {left, top, right, bottom, kind}.
   */
  public static short[][][] regions = new short[26][][];
  private static String[][] labels = new String[26][];

  static {
    // 0: status and main menu; the menu entries run left to right in two staggered rows, each
    // framed by its touch region in MenuScreen.buttonRegions[0] and centred on it.
    screen(0, 31);
    // The full-page frame is 300 wide, reaching past both sides of the 176-wide layout.
    cell(0, 0, -62, 0, 238, 208, 3, null);
    String[] stats = {"Level", "HP", "MP", "AP", "DEF", "CS", "EXP", "Gold"};
    // These are the cell keys of each stat's value, in the order of stats.
    int[] values = {30, 28, 27, 26, 25, 24, 29, 23};
    for (int i = 0; i < 8; i++) {
      // Rows are 20 apart and 18 tall: row 7 spans 144..162.
      cell(0, 8 + i, -52, 4 + 20 * i, 38, 22 + 20 * i, 1, stats[i]);
      cell(0, values[i], 40, 4 + 20 * i, 230, 22 + 20 * i, 0, null);
    }
    String[] menu = {"Pets", "Equip", "Bag", "Socket", "Feats", "Quests"};
    int[] menuX = {8, 32, 36, 59, 64, 82, 92, 109, 120, 136, 148, 163};
    for (int i = 0; i < 6; i++) {
      // The caption is centred on its slot: Pets spans 8..32, so x is 20 and its caption runs
      // -2..42.
      int x = (menuX[2 * i] + menuX[2 * i + 1]) / 2;
      // Even entries sit at 166 and odd ones at 184, which staggers the rows.
      int y = 166 + 18 * (i % 2);
      cell(0, 2 + i, menuX[2 * i], 161, menuX[2 * i + 1], 201, 0, null);
      cell(0, 16 + i, x - 22, y, x + 22, y + 18, 1, menu[i]);
    }
    // 2: stats in two rows at the top, the three equipment slots on their touch regions below,
    // each slot's name left of it.
    screen(2, 40);
    cell(2, 0, -62, 0, 238, 208, 3, null);
    cell(2, 1, -56, 2, 232, 20, 1, "Equipment");
    for (int i = 0; i < 3; i++) {
      int y = 77 + 20 * i;
      cell(2, 19 + i, 18, y, 150, y + 21, 0, null);
      // Each slot row has three cells from 22 + 3i: a name left of the slot, an icon, and the
      // item's text. Row 2 uses 28..30.
      cell(2, 22 + 3 * i, -58, y + 3, 16, y + 19, 0, null);
      cell(2, 23 + 3 * i, 20, y + 1, 40, y + 21, 0, null);
      cell(2, 24 + 3 * i, 42, y + 3, 148, y + 19, 0, null);
    }
    cell(2, 31, 166, 84, 172, 130, 3, null);
    String[] statNames = {"MaxHP", "MaxMP", "AP", "DEF", "CS"};
    int[] statCells = {16, 15, 14, 13, 38};
    for (int i = 0; i < 5; i++) {
      // There are three per row: i 0..2 sit at x -58, 42 and 142 on y 24, and i 3 and 4 on y 44.
      int x = -58 + 100 * (i % 3);
      int y = 24 + 20 * (i / 3);
      cell(2, 8 + i, x, y, x + 42, y + 18, 1, statNames[i]);
      cell(2, statCells[i], x + 44, y, x + 98, y + 18, 0, null);
    }
    cell(2, 18, -58, 142, 234, 192, 0, null);
    // 3: bag with four tabs; the active tab's shade is collapsed while the panel is drawn.
    screen(3, 43);
    cell(3, 0, -62, 0, 238, 208, 3, null);
    String[] bagTabs = {"Items", "Equip", "Gems", "Others"};
    for (int i = 0; i < 4; i++) {
      cell(3, 1 + i, 2 + 35 * i, 19, 37 + 35 * i, 37, 1, bagTabs[i]);
      cell(3, 5 + i, 3 + 35 * i, 16, 37 + 35 * i, 39, 2, null);
      int y = 44 + 20 * i;
      // Rows use 25 + i and the triple from 29 + 3i; row 3's 38..40 fit within the 43 cells.
      cell(3, 25 + i, 15, y, 148, y + 21, 0, null);
      cell(3, 29 + 3 * i, 17, y + 1, 35, y + 20, 0, null);
      cell(3, 30 + 3 * i, 39, y + 3, 146, y + 19, 0, null);
      cell(3, 31 + 3 * i, -14, y + 3, 13, y + 19, 0, null);
    }
    cell(3, 42, 152, 44, 158, 124, 3, null);
    cell(3, 21, -58, 130, 234, 190, 0, null);
    // 4: arms to socket, a 3-row window with the middle row chosen.
    screen(4, 14);
    cell(4, 0, -62, 0, 238, 208, 3, null);
    cell(4, 1, -56, 2, 232, 20, 1, "Choose arms");
    int[] nameCells = {7, 9, 10};
    for (int i = 0; i < 3; i++) {
      cell(4, nameCells[i], 24, 44 + 22 * i, 122, 60 + 22 * i, 0, null);
      cell(4, 11 + i, 0, 42 + 22 * i, 20, 62 + 22 * i, 0, null);
    }
    // Cell 8 covers the middle row, 64..84, around name cell 9.
    cell(4, 8, 22, 64, 122, 84, 0, null);
    // 5: skills, ten rows on the right; the stone counts are drawn at fixed points left of them.
    // The top left is MenuScreen.buttonRegions[5], whose touches spend a point or go back.
    screen(5, 21);
    cell(5, 0, -62, 0, 238, 208, 3, null);
    cell(5, 1, 92, 4, 160, 20, 1, "Red");
    cell(5, 2, 164, 4, 232, 20, 1, "Blue");
    // Cells 8 and 9 share the rects of the Red and Blue captions, so value and caption sit on the
    // same spot.
    cell(5, 8, 92, 4, 160, 20, 0, null);
    cell(5, 9, 164, 4, 232, 20, 0, null);
    for (int i = 0; i < 10; i++) {
      cell(5, 11 + i, 158, 24 + 18 * i, 236, 40 + 18 * i, 0, null);
    }
    cell(5, 6, -58, 120, 84, 180, 0, null);
    // 6: quest titles and the chosen quest's text.
    screen(6, 22);
    cell(6, 0, -62, 0, 238, 208, 3, null);
    cell(6, 1, -56, 2, 232, 20, 1, "Quests");
    for (int i = 0; i < 4; i++) {
      cell(6, 14 + i, -58, 24 + 20 * i, 234, 44 + 20 * i, 0, null);
      cell(6, 18 + i, -54, 26 + 20 * i, 230, 42 + 20 * i, 0, null);
    }
    cell(6, 12, -56, 110, 232, 204, 0, null);
    // 9: use or sell.
    screen(9, 6);
    cell(9, 1, 62, 60, 114, 110, 3, null);
    cell(9, 2, 68, 66, 108, 84, 0, null);
    cell(9, 3, 68, 86, 108, 104, 0, null);
    cell(9, 4, 68, 68, 108, 82, 1, "Use");
    cell(9, 5, 68, 88, 108, 102, 1, "Sell");
    // 11: shop with three tabs and a 5-row list.
    screen(11, 46);
    cell(11, 0, -62, 0, 238, 208, 3, null);
    String[] shopTabs = {"Arms", "Items", "Gems"};
    int[] tabCells = {10, 11, 45};
    int[] tabX = {3, 36, 37, 71, 73, 105};
    for (int i = 0; i < 3; i++) {
      cell(11, 1 + i, tabX[2 * i], 12, tabX[2 * i + 1], 28, 1, shopTabs[i]);
      // Each tab's shade reaches 3 pixels above its caption and 2 below.
      cell(11, tabCells[i], tabX[2 * i], 9, tabX[2 * i + 1], 30, 2, null);
    }
    for (int i = 0; i < 5; i++) {
      int y = 35 + 20 * i;
      // Row i uses 23 + i, 30 + 2i, 31 + 2i and 40 + i; row 4's 38, 39 and 44 stay below tab cell
      // 45.
      cell(11, 23 + i, 18, y, 148, y + 20, 0, null);
      cell(11, 30 + 2 * i, 20, y + 1, 38, y + 19, 0, null);
      cell(11, 31 + 2 * i, 40, y + 2, 116, y + 18, 0, null);
      cell(11, 40 + i, 118, y + 2, 146, y + 18, 0, null);
    }
    cell(11, 29, 164, 42, 170, 122, 3, null);
    cell(11, 4, -58, 140, 16, 156, 1, "Gold");
    cell(11, 28, 20, 140, 120, 156, 0, null);
    cell(11, 19, -58, 158, 234, 192, 0, null);
    // 12: amount dialog.
    screen(12, 8);
    cell(12, 1, 18, 50, 158, 134, 3, null);
    cell(12, 5, 18, 52, 158, 70, 0, null);
    cell(12, 7, 18, 72, 158, 90, 0, null);
    cell(12, 2, 55, 94, 67, 112, 1, "<");
    cell(12, 4, 67, 94, 107, 112, 0, null);
    cell(12, 3, 107, 94, 119, 112, 1, ">");
    cell(12, 6, 18, 112, 158, 130, 0, null);
    // 14 and 15: which hero the skill points belong to.
    screen(14, 2);
    // Screen 14 leaves its cell 0 all zero and screen 15 has only cell 0; drawCell skips such a
    // zero cell.
    cell(14, 1, 48, 186, 128, 204, 1, "Hero 1");
    screen(15, 1);
    cell(15, 0, 48, 186, 128, 204, 1, "Hero 2");
    // 16: the four sockets of the chosen arms, two by two on their touch regions, each gem's name
    // beside its socket; the arms and the chosen gem's text above them.
    screen(16, 20);
    cell(16, 1, -42, 40, 218, 240, 3, null);
    cell(16, 14, 60, 44, 116, 70, 0, null);
    int[] socketX = {-32, 7, 89, 111};
    int[] socketY = {181, 207, 212, 235};
    for (int i = 0; i < 4; i++) {
      // i / 2 * 2 picks the column pair in socketX and i % 2 * 2 the row pair in socketY. Sockets
      // 0 and 1 are at x -32..7 and 2 and 3 at 89..111, with 0 and 2 on y 181..207.
      int x = socketX[i / 2 * 2];
      int y = socketY[i % 2 * 2];
      int right = socketX[i / 2 * 2 + 1];
      cell(16, 2 + i, x, y, right, socketY[i % 2 * 2 + 1], 0, null);
      cell(16, 6 + i, x + 1, y + 2, x + 21, y + 22, 0, null);
      // The gem's name starts 2 pixels right of its socket.
      cell(16, 10 + i, right + 2, y + 4, right + 80, y + 20, 0, null);
      // This is kind 0 with a label: drawCell draws nothing for it, but drawCursor shows the x in
      // yellow.
      cell(16, 16 + i, x + 1, y + 4, x + 21, y + 20, 0, "x");
    }
    cell(16, 15, -36, 130, 212, 178, 0, null);
    // 17: detail of the item chosen in the picker below it.
    screen(17, 5);
    cell(17, 0, -20, 128, 196, 204, 2, null);
    cell(17, 2, -16, 130, 192, 148, 0, null);
    cell(17, 3, -16, 150, 8, 174, 0, null);
    cell(17, 4, 12, 150, 192, 202, 0, null);
    // 18: 3-row picker, the middle row is the chosen one.
    screen(18, 11);
    cell(18, 1, -20, 20, 196, 124, 3, null);
    cell(18, 2, -18, 54, 194, 78, 0, null);
    for (int i = 0; i < 3; i++) {
      cell(18, 3 + i, 6, 33 + 24 * i, 178, 51 + 24 * i, 0, null);
      cell(18, 6 + i, -16, 32 + 24 * i, 2, 52 + 24 * i, 0, null);
    }
    cell(18, 9, 180, 22, 194, 38, 1, "^");
    cell(18, 10, 180, 104, 194, 120, 1, "v");
    // 19: alert or confirm.
    screen(19, 8);
    // ok and back stand on the alert's touch regions in MenuScreen.handleTouch.
    cell(19, 7, -34, 40, 210, 128, 3, null);
    cell(19, 6, -30, 44, 206, 98, 0, null);
    cell(19, 1, -30, 60, 206, 76, 0, null);
    cell(19, 2, -30, 76, 206, 92, 0, null);
    cell(19, 3, -30, 92, 206, 108, 0, null);
    cell(19, 4, 108, 100, 138, 122, 0, null);
    cell(19, 5, 178, 100, 208, 122, 0, null);
    // 20: buying the item found in the level.
    screen(20, 11);
    cell(20, 1, -2, 40, 178, 190, 3, null);
    cell(20, 4, 2, 42, 174, 58, 0, null);
    cell(20, 5, 2, 58, 174, 74, 0, null);
    cell(20, 6, 2, 74, 50, 90, 0, null);
    cell(20, 7, 50, 74, 160, 90, 0, null);
    cell(20, 8, 160, 74, 176, 90, 0, null);
    cell(20, 3, 2, 108, 174, 168, 0, null);
    // Cells 9 and 10 share one rect.
    cell(20, 9, 2, 170, 174, 188, 0, null);
    cell(20, 10, 2, 170, 174, 188, 0, null);
    // 21: level up, the stats before and after; 22: arms level up.
    screen(21, 17);
    cell(21, 1, -2, 30, 178, 184, 3, null);
    cell(21, 0, -2, 32, 178, 50, 1, "Level up!");
    String[] upNames = {"Level", "MaxHP", "MaxMP", "AP", "DEF"};
    for (int i = 0; i < 5; i++) {
      cell(21, 2 + i, 2, 52 + 19 * i, 62, 70 + 19 * i, 1, upNames[i]);
      // The value before the level up is at 7 + 2i, and the value after it at 8 + 2i.
      cell(21, 7 + 2 * i, 64, 52 + 19 * i, 108, 70 + 19 * i, 0, null);
      cell(21, 8 + 2 * i, 108, 52 + 19 * i, 174, 70 + 19 * i, 0, null);
    }
    screen(22, 7);
    cell(22, 1, -2, 30, 178, 184, 3, null);
    cell(22, 2, 68, 36, 108, 66, 0, null);
    cell(22, 3, 2, 70, 174, 86, 0, null);
    cell(22, 4, 2, 88, 174, 104, 0, null);
    cell(22, 5, 2, 106, 174, 122, 0, null);
    cell(22, 6, 2, 150, 174, 166, 0, null);
    // 23: achievements.
    screen(23, 11);
    cell(23, 0, -62, 0, 238, 208, 3, null);
    cell(23, 1, -56, 2, 232, 20, 1, "Feats");
    for (int i = 0; i < 4; i++) {
      cell(23, 3 + i, -58, 24 + 20 * i, 234, 44 + 20 * i, 0, null);
      cell(23, 7 + i, -54, 26 + 20 * i, 230, 42 + 20 * i, 0, null);
    }
    cell(23, 2, -56, 110, 232, 204, 0, null);
    // 24: pets; their sprites are laid out from cell 14 (Feed), whose width plus 6 is the slots'
    // pitch, so its frame is narrower than Equip's and Release's.
    // Slots, actions and feeds stand on their touch regions in MenuScreen.buttonRegions[24].
    screen(24, 37);
    cell(24, 0, -62, 0, 238, 208, 3, null);
    cell(24, 1, -56, 2, 232, 20, 1, "Pets");
    int[] petX = {12, 42, 54, 83, 96, 124, 138, 165};
    for (int i = 0; i < 4; i++) {
      int x = (petX[2 * i] + petX[2 * i + 1]) / 2;
      cell(24, 17 + i, petX[2 * i], 34, petX[2 * i + 1], 64, 0, null);
      cell(24, 33 + i, x - 26, 66, x + 26, 82, 0, null);
    }
    String[] actions = {"Feed", "Equip", "Release"};
    for (int i = 0; i < 3; i++) {
      // Feed spans 20..56, 36 wide, so pets are laid out 42 apart; Equip and Release span 15..62.
      cell(24, 14 + i, i == 0 ? 20 : 15, 84 + 20 * i, i == 0 ? 56 : 62, 102 + 20 * i, 0, null);
      cell(24, 21 + i, 15, 84 + 20 * i, 62, 102 + 20 * i, 1, actions[i]);
    }
    String[] feeds = {"Crystal", "Gold"};
    for (int i = 0; i < 2; i++) {
      cell(24, 12 + i, 15, 150 + 20 * i, 62, 167 + 20 * i, 0, null);
      cell(24, 24 + i, 15, 150 + 20 * i, 62, 167 + 20 * i, 1, feeds[i]);
    }
    String[] bonuses = {"HP+", "MP+", "AP+", "DEF+", "Bonus"};
    for (int i = 0; i < 5; i++) {
      cell(24, 6 + i, 90, 96 + 18 * i, 150, 112 + 18 * i, 1, bonuses[i]);
      cell(24, 26 + i, 150, 96 + 18 * i, 230, 112 + 18 * i, 0, null);
    }
    // 25: gold to feed, 100 a level.
    screen(25, 3);
    cell(25, 1, 28, 80, 148, 120, 3, null);
    cell(25, 2, 28, 90, 148, 108, 0, null);
    // Screens 1, 7, 8, 10 and 13 are never painted.
    screen(1, 0);
    screen(7, 0);
    screen(8, 0);
    screen(10, 0);
    screen(13, 0);
  }

  private static void screen(int s, int cells) {
    // Cells never set by cell stay all zero and so zero wide, and drawCell and draw skip them.
    regions[s] = new short[cells][5];
    labels[s] = new String[cells];
  }

  private static void cell(int s, int c, int left, int top, int right, int bottom, int kind, String label) {
    short[] r = regions[s][c];
    r[0] = (short) left;
    r[1] = (short) top;
    r[2] = (short) right;
    r[3] = (short) bottom;
    r[4] = (short) kind;
    labels[s][c] = label;
  }

  /**
   * Returns a new {x, y, width, height} in layout coordinates.
   */
  public static short[] getBounds(int screen, int cell) {
    short[] r = regions[screen][cell];
    // The array is fresh, so changing it leaves the layout alone. Screen 0's cell 0 gives {-62, 0,
    // 300, 208}.
    return new short[]{r[0], r[1], (short) (r[2] - r[0]), (short) (r[3] - r[1])};
  }

  public static short getLeft(int screen, int cell) {
    return regions[screen][cell][0];
  }

  public static short getTop(int screen, int cell) {
    return regions[screen][cell][1];
  }

  public static short getRight(int screen, int cell) {
    return regions[screen][cell][2];
  }

  public static short getBottom(int screen, int cell) {
    return regions[screen][cell][3];
  }

  public static void setLeft(int screen, int cell, short value) {
    // Moving one edge keeps the opposite one, so the width changes; setting left to the right edge
    // collapses the cell.
    regions[screen][cell][0] = value;
  }

  public static void setTop(int screen, int cell, short value) {
    regions[screen][cell][1] = value;
  }

  /**
   * The anchor a cell's own text is drawn with: every cell centres it.
   */
  public static int cellAnchor(int screen, int cell) {
    // screen and cell are not read.
    return Graphics.HCENTER | Graphics.TOP;
  }

  /**
   * A new row restarts the sideways scroll.
   */
  public static void setScrollRow(int row) {
    if (row != selection) {
      selection = row;
      marqueeOffset = 0;
    }
  }

  /**
   * Draws the cell's own decoration: its caption, shade or frame. A collapsed cell draws nothing.
   */
  public static void drawCell(Graphics g, int screen, int cell) {
    short[] r = regions[screen][cell];
    int w = r[2] - r[0];
    int h = r[3] - r[1];
    if (w <= 0 || h <= 0) {
      return;
    }
    switch (r[4]) {
      case 1:
        draw(g, labels[screen][cell], screen, cell, Graphics.HCENTER | Graphics.TOP, 0x000080, -1, cell);
        break;
      case 2:
        // 0x80000000 is black at half alpha, darkening what lies under it.
        GameUtils.fillPanel(g, r[0] - originX, r[1] - originY, w, h, 0x80000000);
        break;
      case 3:
        g.setColor(0x6E0CAB);
        // drawRect covers width + 1 pixels, so w - 1 keeps the frame inside the cell.
        g.drawRect(r[0] - originX, r[1] - originY, w - 1, h - 1);
        break;
      default:
        break;
    }
  }

  /**
   * Highlights a cell: its caption in yellow, or else a frame round it.
   */
  public static void drawCursor(Graphics g, int screen, int cell) {
    short[] r = regions[screen][cell];
    if (labels[screen][cell] != null) {
      draw(g, labels[screen][cell], screen, cell, Graphics.HCENTER | Graphics.TOP, 0xFFCB00, -1, cell);
      return;
    }
    g.setClip(0, 0, 360, 360);
    g.setColor(0xFFCB00);
    g.drawRect(r[0] - originX, r[1] - originY, r[2] - r[0] - 1, r[3] - r[1] - 1);
    // A second frame one pixel inside the first makes the cursor 2 pixels thick.
    g.drawRect(r[0] - originX + 1, r[1] - originY + 1, r[2] - r[0] - 3, r[3] - r[1] - 3);
  }

  /**
   * Draws text in a cell at the anchor's point of it (0 is TOP|LEFT). Text that has '&' breaks or
   * is wider than the cell is wrapped, and scrolls up when it is taller than the cell.
   */
  public static void draw(Graphics g, String text, int screen, int cell, int anchor, int color, int outline, int key) {
    short[] b = getBounds(screen, cell);
    int x = b[0] - originX;
    int y = b[1] - originY;
    if (b[2] <= 0 || b[3] <= 0) {
      return;
    }
    if (anchor == 0) {
      anchor = Graphics.TOP | Graphics.LEFT;
    }
    g.setClip(x, y, b[2], b[3]);
    // A single line that fits is drawn once, without wrapping, at the anchor's point of the cell.
    if (text.indexOf('&') < 0 && g.getFont().stringWidth(text) <= b[2]) {
      int ax = (anchor & Graphics.HCENTER) != 0 ? x + b[2] / 2 : (anchor & Graphics.RIGHT) != 0 ? x + b[2] : x;
      int ay = (anchor & Graphics.BOTTOM) != 0 ? y + b[3] : y;
      TextPainter.drawText(g, text, ax, ay, anchor, color);
    } else {
      // marqueeOffset counts quarter pixels, so the scroll moves one pixel every 4 calls. 17 is
      // HCENTER|TOP and 20 is TOP|LEFT.
      int height = TextRenderer.drawWrappedText(g, text, -(marqueeOffset >> 2), x, y, b[2], b[3],
          (anchor & Graphics.HCENTER) != 0 ? 17 : 20, color, outline);
      // Only text taller than the cell advances the scroll, and it restarts once past the text: a
      // 60-pixel text resets at 244. The counter is shared, so two such texts drawn in one frame
      // advance it twice.
      if (height > b[3] && ++marqueeOffset >> 2 > height) {
        marqueeOffset = 0;
      }
    }
    // The clip is left at the full screen for the next caller.
    g.setClip(0, 0, 360, 360);
  }

  /**
   * Draws text at the top left of a screen rect; the selected entry scrolls sideways when it
   * does not fit.
   */
  public static void drawInRect(Graphics g, String text, Rect rect, int color, int outline, int key) {
    // Only the selected entry scrolls; any other long text is clipped to the rect.
    if (key == selection && g.getFont().stringWidth(text) > rect.width) {
      TextRenderer.drawScrollingText(g, text, rect, color, outline);
      return;
    }
    g.setClip(rect.x, rect.y, rect.width, rect.height);
    TextPainter.drawText(g, text, rect.x, rect.y, Graphics.TOP | Graphics.LEFT, color);
    g.setClip(0, 0, 360, 360);
  }
}
