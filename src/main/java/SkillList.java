import java.util.Vector;

/**
 * The list of the skills page: the player's skills of the current tab (0 red, 1 blue), shown in
 * a window of rows; up and down move the cursor, left and right change the tab.
 */
public class SkillList {
  public static SkillList instance = new SkillList();
  public int scrollOffset;
  public int tab;
  private int rows;
  private int cursor;
  private Vector shown = new Vector();

  /**
   * Opens the list with a window of the given rows; reset puts the tab and cursor at the top.
   * A hero without skills gets the first ones.
   */
  public void goTo(int rows, boolean reset) {
    this.rows = rows;
    if (reset) {
      tab = 0;
      cursor = 0;
      scrollOffset = 0;
    }
    // The default skills are kind 2 at rows 0 and 2, and the kind 1 passive at row 4.
    if (Game.player.skills == null) {
      Game.player.skills = new SkillRecord[]{SkillRecord.create((short) 2, 0), SkillRecord.create((short) 1, 4),
                                             SkillRecord.create((short) 2, 2)};
    }
    refresh();
  }

  /**
   * Rebuilds the entries of the tab from the player's skills, which an upgrade may have replaced.
   */
  public void refresh() {
    shown.removeAllElements();
    for (int i = 0; i < Game.player.skills.length; i++) {
      // A record shows only on the tab named by skillTable column 0.
      if (Tables.skillTable[Game.player.skills[i].data[1]][0] == tab) {
        shown.addElement(Game.player.skills[i]);
      }
    }
    if (cursor >= shown.size()) {
      // An empty tab leaves the cursor at -1, and scrollOffset follows it below.
      cursor = shown.size() - 1;
    }
    if (scrollOffset > cursor) {
      scrollOffset = cursor;
    }
  }

  public void update() {
    // Key 4 goes left only from tab 1, and key 8 goes right only from tab 0.
    if (Input.isPressed(4) && tab > 0 || Input.isPressed(8) && tab < 1) {
      tab = Input.isPressed(4) ? 0 : 1;
      cursor = 0;
      scrollOffset = 0;
      refresh();
      MenuLayout.marqueeOffset = 0;
    }
    if (Input.isPressed(1) && cursor > 0) {
      cursor--;
      MenuLayout.marqueeOffset = 0;
    }
    if (Input.isPressed(2) && cursor < shown.size() - 1) {
      cursor++;
      MenuLayout.marqueeOffset = 0;
    }
    if (cursor < scrollOffset) {
      scrollOffset = cursor;
    }
    // Keeps the cursor inside the window, e.g. rows 4 and cursor 5 give scrollOffset 2.
    if (cursor >= scrollOffset + rows) {
      scrollOffset = cursor - rows + 1;
    }
  }

  public int selectedIndex() {
    return cursor;
  }

  public SkillRecord selectedSkill() {
    return skillAt(cursor);
  }

  public SkillRecord skillAt(int index) {
    return (SkillRecord) shown.elementAt(index);
  }

  public int visibleCount() {
    // e.g. 6 entries, offset 3 and rows 4 give 3.
    return Math.min(rows, shown.size() - scrollOffset);
  }
}
