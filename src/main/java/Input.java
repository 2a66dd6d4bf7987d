/**
 * Key state as bits: 1 up, 2 down, 4 left, 8 right, 16 key 0, 32 key 1 (jump left), 64 key 3
 * (jump right), 256 key 7, 512 key 9, 1024 key *, 2048 key #, 4096 left soft key, 8192 right soft
 * key, 16384 fire. Game feeds it from its key events; a press is seen for one frame.
 */
public class Input {
  public static boolean locked;
  /** Bits of the keys down now. */
  public static int held;
  /** Bits pressed since the previous frame, as the current frame sees them. */
  public static int pressed;
  /** Bits pressed since the current frame started; they become pressed on the next frame. */
  private static int latched;

  /** Key codes are taken by absolute value: MicroEmulator sends arrows, fire and soft keys negative. */
  public static int bitOf(int keyCode) {
    // Digits arrive as their character codes 48 to 57, with '*' as 42 and '#' as 35. Keys 2, 8, 4,
    // 6 and 5 double as the arrows and fire.
    switch (Math.abs(keyCode)) {
    case 1: case 50: return 1;
    case 2: case 56: return 2;
    case 3: case 52: return 4;
    case 4: case 54: return 8;
    case 5: case 53: return 16384;
    case 6: return 4096;
    case 7: return 8192;
    case 48: return 16;
    case 49: return 32;
    case 51: return 64;
    case 55: return 256;
    case 57: return 512;
    case 42: return 1024;
    case 35: return 2048;
    // Unmapped keys give 0 and so change no state.
    default: return 0;
    }
  }

  public static synchronized void keyDown(int keyCode) {
    // Presses are dropped while locked, but keyUp still clears, so a key let go while locked does
    // not stick.
    if (locked) {
      return;
    }
    int bit = bitOf(keyCode);
    held |= bit;
    // latched keeps a press even if the key is released before the next frame, so a quick tap is
    // not lost.
    latched |= bit;
  }

  public static synchronized void keyUp(int keyCode) {
    held &= ~bitOf(keyCode);
  }

  /** Called once at the start of every frame. */
  public static synchronized void nextFrame() {
    // Each press is visible for exactly one frame, then cleared.
    pressed = latched;
    latched = 0;
  }

  public static boolean anyPressed() { return pressed != 0; }

  /** Forgets every press and hold, so the same key is not read twice. */
  public static synchronized void clearKeys() {
    held = 0;
    pressed = 0;
    latched = 0;
  }

  public static boolean isHeld(int bits) { return (held & bits) != 0; }

  public static boolean isPressed(int bits) { return (pressed & bits) != 0; }
}
