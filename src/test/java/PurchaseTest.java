import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The SMS purchase screen (SmsPaymentManager, state 24), which stays unpaid. The first
 * test plays the game started by the Canvas MIDlet; the rule tests call SmsPaymentManager while
 * holding the Game's lock, so that no frame runs meanwhile, and leave the game on the title screen.
 * The harness keeps record stores in memory.
 */
@RunWith(Emulated.class)
public class PurchaseTest {

  /**
   * The player dies, the revive offer (23) opens the purchase of point 1 (24); confirm sends
   * through SmsSendThread, which shows sending, then the failure prompt, since MicroEmulator's
   * sms:// sends nothing; nothing is bought, and back returns to the offer.
   */
  @Test
  public void reviveAttemptFails() throws Exception {
    Play.title();
    Play.key(-5);
    Play.waitScreen(4);
    synchronized (Play.game()) {
      // Under the lock, so no frame runs while the hit is taken.
      Game.player.takeDamage(100000);
    }
    Play.waitScreen(23);
    Play.key(-5);
    Play.waitScreen(24);
    assertEquals(1, SmsPaymentManager.level);

    Play.game().keyPressed(-6);                 // confirm: watched from the press on
    boolean sending = false;
    // Up to 2 s in 5 ms steps. Sending is OR-ed in because the flag is clear again by the time the
    // failure prompt shows, as asserted below.
    for (int i = 0; i < 400 && !flag("showingFailure"); i++) {
      sending |= flag("sendingInProgress");
      Thread.sleep(5);
    }
    Canvas.canvas.keyReleased(-6);
    assertTrue("sending shown", sending);
    assertTrue("failure prompt", flag("showingFailure"));
    assertFalse(flag("sendingInProgress"));
    assertFalse(SmsPaymentManager.included[1]);
    assertEquals(0, SmsPaymentManager.getRecordTestCounts()[1]);

    // The first back closes only the failure prompt and stays on 24; the second back leaves for
    // the offer.
    Play.key(-7);
    assertFalse(flag("showingFailure"));
    assertEquals(24, Game.screen);
    Play.key(-7);
    Play.waitScreen(23);
  }

  /**
   * Fee counts come from /bin/l1.bin (fees 4, 2, 2, 2, 2, 2 yuan at 2 yuan a message): point 0
   * needs two messages, the others one. The test's own calls play the thread's success path: one
   * message does not buy point 0, two do; a one-message point (4) is bought at once and its count
   * reset. CL_GAME_FEE holds 6 bought flags, 6 counts, 25 flags and the total paid (0), and a new
   * SmsPaymentManager reads them back.
   */
  @Test
  public void feeCountsAndWhatIsSaved() throws Exception {
    synchronized (Play.game()) {
      try {
        assertArrayEquals(new int[] {2, 2}, SmsPaymentManager.feeCounts[0]);
        for (int p = 1; p < 6; p++) {
          assertArrayEquals(new int[] {1, 2}, SmsPaymentManager.feeCounts[p]);
        }
        Game.gameStarted = 1;
        // A purchase returns to the state the screen was opened from, so 20 is checked once point
        // 0 is bought.
        Game.changeState(20);
        SmsPaymentManager.selectLevel((byte) 0, true);
        assertEquals(24, Game.screen);
        // The first of the two messages point 0 needs; confirm must leave it unbought and stay on
        // 24.
        paidMessage();
        SmsPaymentManager.handleKey(-6);
        assertFalse(SmsPaymentManager.included[0]);
        assertEquals(24, Game.screen);
        paidMessage();
        SmsPaymentManager.handleKey(-6);
        assertTrue(SmsPaymentManager.included[0]);
        assertEquals(20, Game.screen);

        SmsPaymentManager.selectLevel((byte) 4, true);
        paidMessage();
        SmsPaymentManager.handleKey(-6);
        assertTrue(SmsPaymentManager.included[4]);
        assertEquals(0, SmsPaymentManager.getRecordTestCounts()[4]);

        RecordStore store = RecordStore.openRecordStore("CL_GAME_FEE", false);
        byte[] saved = store.getRecord(1);
        store.closeRecordStore();
        // 6 bought flags + 6 counts + 25 flags = 37 bytes, plus 4 for the total, gives 41. Byte 0
        // and byte 4 are the flags for points 0 and 4. Byte 6 is point 0's count of 2. Point 4's
        // count byte (10) stays 0 because it was reset.
        byte[] expected = new byte[41];
        expected[0] = 1;
        expected[4] = 1;
        expected[6] = 2;
        assertArrayEquals(expected, saved);

        // Cleared in memory, so the new SmsPaymentManager can only get these values back from the
        // store.
        SmsPaymentManager.included[0] = false;
        SmsPaymentManager.included[4] = false;
        SmsPaymentManager.getRecordTestCounts()[0] = 0;
        new SmsPaymentManager();
        assertTrue(SmsPaymentManager.included[0]);
        assertTrue(SmsPaymentManager.included[4]);
        assertEquals(2, SmsPaymentManager.getRecordTestCounts()[0]);
      } finally {
        // The statics outlast this test and are shared with the others, so they are reset and the
        // store is dropped.
        SmsPaymentManager.included[0] = false;
        SmsPaymentManager.included[4] = false;
        SmsPaymentManager.getRecordTestCounts()[0] = 0;
        RecordStore.deleteRecordStore("CL_GAME_FEE");
        Play.title();
      }
    }
  }

  /**
   * Back from the offer: point 0 to the title (2), point 1 to the revive offer (23), points 2 to 5
   * to the state the screen was opened from; back is ignored while a message is being sent.
   */
  @Test
  public void backPerPoint() {
    synchronized (Play.game()) {
      try {
        Game.gameStarted = 1;
        // Back target for each point 0 to 5.
        int[] back = {2, 23, 20, 20, 20, 20};
        for (int p = 0; p < 6; p++) {
          Game.changeState(20);
          SmsPaymentManager.selectLevel((byte) p, false);
          assertEquals(24, Game.screen);
          SmsPaymentManager.handleKey(-7);
          assertEquals("back from point " + p, back[p], Game.screen);
        }
        // The screen is 20 again after the loop's last back. Sending is cleared afterwards so
        // later keys are not ignored.
        SmsPaymentManager.selectLevel((byte) 2, false);
        SmsPaymentManager.setSending(true);
        SmsPaymentManager.handleKey(-7);
        assertEquals(24, Game.screen);
        SmsPaymentManager.setSending(false);
      } finally {
        Play.title();
      }
    }
  }

  /**
   * The screen's texts (TextRenderer.drawTextInRect) draw the line before each break ('&'), also
   * when one character, another break or nothing follows it; the height is that of the lines.
   */
  @Test
  public void eachLineBeforeABreakIsDrawn() {
    Graphics g = Image.createImage(360, 360).getGraphics();
    // One line is the font height plus a 1 pixel gap.
    int line = g.getFont().getHeight() + 1;
    short[] rect = {0, 100, 360, 200};
    // A break with one character after it gives two lines. Two breaks in a row add an empty line,
    // giving three. A trailing break adds no line.
    assertEquals(2 * line, TextRenderer.drawTextInRect(g, "Sent&A", 0, rect, 17, 0xFFFFFF, 0));
    assertEquals(3 * line, TextRenderer.drawTextInRect(g, "Sent&&A", 0, rect, 17, 0xFFFFFF, 0));
    assertEquals(line, TextRenderer.drawTextInRect(g, "Sent&", 0, rect, 17, 0xFFFFFF, 0));
  }

  /** What SmsSendThread does once a message went out: only a test may call it. */
  private static void paidMessage() {
    // Same order as the thread: count the message, save, then show the success prompt that the
    // next confirm acts on.
    SmsPaymentManager.getRecordTestCounts()[SmsPaymentManager.level]++;
    SmsPaymentManager.saveState();
    SmsPaymentManager.showSuccess(true);
  }

  private static boolean flag(String name) throws Exception {
    // Reflection because the flags are private; null as the target because they are static.
    java.lang.reflect.Field field = SmsPaymentManager.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.getBoolean(null);
  }

}
