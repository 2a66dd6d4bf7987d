import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas that runs the game. A frame thread updates the current state (screen) and repaints
 * it about 16 times a second. States: 2 title, 4 level, 16 minimap (Minimap), 20 menus and shop
 * (MenuScreen), 23 revive offer after death, 24 purchase (SmsPaymentManager), 31 purchase already
 * owned.
 */
public class Game extends javax.microedition.lcdui.Canvas implements Runnable {
  /** Frames since the last key or action; SmsPaymentManager zeroes it too. */
  public static int actionCounter;
  /** Actors of the level as a linked list: firstActor, then nextActor[i] until -1. */
  public static Actor[] actors = new Actor[128];
  public static int[] nextActor = new int[128];
  public static int firstActor = -1;
  public static Image bsImage;
  public static Image rsImage;
  public static Image numberImage;
  public static Chaser chaser;
  public static int currentMap;
  public static int difficulty;
  public static int difficultyMode;
  public static boolean exitPending;
  /** Non-zero once a game has been started from the title. */
  public static int gameStarted;
  public static boolean inCutscene;
  public static boolean keyHandled;
  public static int menuIndex;
  /** Ticker text the minimap scrolls; null or "" shows nothing. */
  public static String message;
  /** Mode of the current map: 1 keeps no exploration, 2 and 4 draw the midlayer. */
  public static int mode;
  public static Player player;
  public static boolean playerControl;
  public static int regionChangeTicks;
  /** The current state, and the one changeState left, which screens return to. */
  public static int screen;
  public static int previousState;
  /** Row chosen on the revive offer: revive, purchase point 5, back to title. */
  public static int selection;
  /** Every animation of the animation pack; Animation.sharedParts holds their images. */
  public static Animation[] anims;
  private static MapView view;

  /** Map waiting for the closing transition to finish, or -1, and where the player lands. */
  private static int pendingMap = -1;
  private static int pendingX;
  private static int pendingY;
  /**
   * Mode and weather of each map: map 0 is a field map (exploration, selling and pets all count)
   * in the rain. The weather is the ScreenEffects counter that draws it, one of weathers, or 0 for none.
   */
  private static final byte[][] mapModes = { { 3, 6 } };
  /** Red particles, snow or rain, fireflies, ghost fires. */
  private static final byte[] weathers = { 5, 6, 15, 16 };
  /** Set while the death fade holds the level dark. */
  private static boolean faded;
  private static int stateTicks;

  public Game() {
    setFullScreenMode(true);
    Animation.sharedParts = new SpriteSheet[GameData.imageCount];
    int[] all = new int[64];
    for (int i = 0; i < all.length; i++) {
      all[i] = i;
    }
    // Every one of the 64 animations, indices 0 to 63, is loaded; their images go into
    // Animation.sharedParts, sized from GameData.imageCount just above.
    anims = Animation.loadAnimations("/data/anim.bin", all, new Animation[64], Animation.sharedParts);
    TileMap.objects = new SpriteSheet[GameData.objectCount];
    MapView.createBuffer();
    try {
      // An IOException is only printed, and the game still starts.
      Quest.loadDefinitions(new DataInputStream("".getClass().getResourceAsStream("/data/quest.bin")));
    } catch (IOException e) {
      e.printStackTrace();
    }
    new SmsPaymentManager();
    changeState(2);
    // The frame thread starts last, after the data is loaded and the state is the title, so its
    // first update sees both.
    new Thread(this).start();
  }

  public void run() {
    while (Canvas.instance != null) {
      long start = System.currentTimeMillis();
      // keyPressed and pointerPressed lock the same monitor, so a key event never lands in the
      // middle of an update.
      synchronized (this) {
        Input.nextFrame();
        update();
      }
      repaint();
      serviceRepaints();
      // Frames aim at 60 ms. A frame that took 45 ms sleeps 15 ms; one that took 55 ms or more
      // still sleeps 10 ms, so other threads get time.
      long left = 60 - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(left > 10 ? left : 10);
      } catch (InterruptedException e) {
        // An interrupt ends the frame thread.
        return;
      }
    }
  }

  /** Goes to state next; the state left becomes previousState. */
  public static void changeState(int next) {
    // This is read before screen changes, so it holds the state being left; state 31 returns to
    // it.
    previousState = screen;
    screen = next;
    stateTicks = 0;
    // Only a real entry into the level starts a transition, and changeState(4) from 4 does nothing
    // visible. After the revive offer the dark screen fades back in; otherwise the blinds open.
    if (next == 4 && previousState != 4) {
      if (faded) {
        faded = false;
        ScreenEffects.startFade((byte)0, 500);
      } else {
        ScreenEffects.startBlinds((byte)0);
      }
    } else if (next == 23) {
      // Marks the fade, so the next entry into the level fades back in rather than opening the
      // blinds.
      faded = true;
      selection = 0;
      ScreenEffects.startFade((byte)1, 1000);
    } else if (next == 2) {
      faded = false;
      // Going to the title clears every effect counter, window and flag.
      ScreenEffects.clearCounters();
      ScreenEffects.clearWindows();
      ScreenEffects.resetFlags();
    }
  }

  public static boolean isMode(byte m) { return mode == m; }

  public static void onInput() { actionCounter = 0; }

  /** Starts a new game on map 0. */
  private static void newGame() {
    gameStarted = 1;
    player = null;
    chaser = null;
    // Key and pickup records start fresh for every new game.
    Enemy.keyUsed = new boolean[50];
    Enemy.pickupCollected = new int[4];
    loadLevel(0);
    changeState(4);
  }

  /** Loads map index, its minimap, and its actors (Actor.spawnLevel), and puts the camera on the player. */
  private static void loadLevel(int index) {
    currentMap = index;
    // index needs a row in mapModes, and only map 0 has one.
    mode = mapModes[index][0];
    for (int i = 0; i < weathers.length; i++) {
      // Only the counter that matches the map's weather is set to 1 and the others to 0. A weather
      // of 0 matches none and turns them all off.
      ScreenEffects.setCounter(weathers[i] == mapModes[index][1] ? 1 : 0, weathers[i]);
    }
    TileMap map = new TileMap();
    map.loadMap(index, "/data/map.bin");
    view = new MapView(map);
    MapView.selectLayout(index);
    MapView.visible = true;
    Minimap.loadLevel(index);
    // The actor list is emptied before the level spawns its own actors.
    firstActor = -1;
    Actor.spawnLevel(index);
    // The camera snaps to the player without easing, and the viewport is built with its flag set,
    // unlike the per-frame call in updateLevel.
    followPlayer(false);
    view.updateViewport(Camera.camX, Camera.camY, true);
  }

  /**
   * Goes to map index with the player at pixel (x, y), behind the closing and opening bars. Maps
   * after the first are the full game: unless purchase point 0 is bought, its offer opens instead.
   */
  public static void goToMap(int index, int x, int y) {
    // Returning early leaves pendingMap untouched, so no transition starts while point 0 is
    // unbought.
    if (index > 0) {
      SmsPaymentManager.selectLevel((byte)0, true);
      if (!SmsPaymentManager.included[0]) {
        return;
      }
    }
    pendingMap = index;
    pendingX = x;
    pendingY = y;
    // update swaps the map in once the closing bars report transitionMode 6.
    ScreenEffects.setScene(2);
  }

  private static void followPlayer(boolean smooth) {
    // While a boss holds the camera in its bounds, the player stays inside them.
    if (Enemy.regionLocked && Camera.bounded) {
      short[] t = player.sprite.partTransforms;
      // Subtraction binds before the shift, so the pixel bounds less the part offsets are turned
      // into 8.8 fixed point. With bounds 100..400 and offsets -10 and 10, posX stays within
      // pixels 110..390.
      player.posX = Math.max(Camera.worldBounds[0] - t[0] << 8,
          Math.min(player.posX, Camera.worldBounds[2] - t[2] << 8));
    }
    // posX and posY are 8.8 fixed point; the camera aims 40 pixels above the player.
    Camera.setTarget(player.posX >> 8, (player.posY >> 8) - 40);
    Camera.update(smooth);
  }

  /** One frame of the level: actors, then the camera. */
  private static void updateLevel() {
    for (int i = firstActor; i != -1;) {
      // The next link is read before update, so the walk goes on even if the actor changes its own
      // link.
      int next = nextActor[i];
      actors[i].update();
      i = next;
    }
    player.updateAttackers();
    followPlayer(true);
    ScreenEffects.updateScroll();
    view.updateViewport(Camera.camX, Camera.camY, false);
  }

  private void update() {
    actionCounter++;
    stateTicks++;
    switch (screen) {
    case 2:
      // 20480 is fire or the left soft key.
      if (Input.isPressed(20480)) {
        newGame();
      }
      break;
    case 4:
      // While a map change waits, the level is frozen. Only when the bars are closed is the new
      // map loaded and the player placed.
      if (pendingMap >= 0) {
        if (ScreenEffects.transitionMode == 6) {
          loadLevel(pendingMap);
          // Converts the pixel target to 8.8 fixed point, as posX and posY are kept.
          player.posX = pendingX << 8;
          player.posY = pendingY << 8;
          // loadLevel followed the spawned position, so the camera is snapped again to where the
          // player landed.
          followPlayer(false);
          view.updateViewport(Camera.camX, Camera.camY, true);
          pendingMap = -1;
          // Opens the bars on the new map.
          ScreenEffects.setScene(1);
        }
        break;
      }
      updateLevel();
      // The door skill of purchase point 4 works while it is bought.
      SmsPaymentManager.bbuy = SmsPaymentManager.included[4];
      // Death is checked before the menu keys, so a press in the same frame cannot open a menu
      // instead of the revive offer.
      if (Player.deathPending) {
        changeState(23);
      } else if (Input.isPressed(4096)) {
        MenuScreen.setScreen(0);
        changeState(20);
      } else if (Input.isPressed(8192)) {
        changeState(16);
      } else if (Input.isPressed(16) && QuestBook.flags[22] != 1) {
        // Key 0 opens the skills page, unless the quest has given it to the hero switch.
        MenuScreen.setScreen(5);
        changeState(20);
      }
      break;
    case 16:
      if (Input.isPressed(16384)) {
        // Fire offers purchase point 3, this stage's map.
        SmsPaymentManager.selectLevel((byte)3, true);
      }
      Minimap.handleKeys();
      break;
    case 20:
      MenuScreen.updateScreen();
      break;
    case 23:
      // The level keeps running behind the revive offer.
      updateLevel();
      if (Input.isPressed(1)) {
        // Adding 2 modulo 3 steps up with wrap: 0 goes to 2, and 2 to 1.
        selection = (selection + 2) % 3;
      } else if (Input.isPressed(2)) {
        selection = (selection + 1) % 3;
      }
      if (Input.isPressed(20480)) {
        if (selection == 0) {
          SmsPaymentManager.selectLevel((byte)1, false);
        } else if (selection == 1) {
          SmsPaymentManager.selectLevel((byte)5, true);
        } else {
          changeState(2);
        }
      }
      break;
    case 31:
      // At the 60 ms frame target, 30 ticks hold the notice for about 1.8 seconds.
      if (stateTicks > 30) {
        changeState(previousState);
      }
      break;
    }
  }

  protected void paint(Graphics g) {
    // Every state draws into the 360x360 back buffer, which is copied to the display in one
    // drawImage at the end.
    Graphics bg = GameScreen.backBuffer.getGraphics();
    switch (screen) {
    case 2:
      GameScreen.fillScreen(bg, 0);
      // Anchor 17 is HCENTER|TOP; x 180 is the middle of the 360-pixel screen.
      TextPainter.drawText(bg, "New game", 180, 160, 17, 0xFFFFFF);
      TextPainter.drawText(bg, "press fire", 180, 200, 17, 0xFFFF00);
      break;
    case 4:
      paintBackground(bg, 0);
      paintHud(bg);
      drawEffects(bg);
      break;
    case 16:
      Minimap.drawMap(bg);
      break;
    case 20:
      MenuScreen.paintScreen(bg);
      break;
    case 23:
      paintBackground(bg, 0);
      drawEffects(bg);
      // The clip is reset before the text, since the effects drawn before it may leave it
      // narrowed.
      bg.setClip(0, 0, 360, 360);
      TextPainter.drawText(bg, "Revive", 180, 150, 17, selection == 0 ? 0xFFFF00 : 0xFFFFFF);
      TextPainter.drawText(bg, "Demon's Grip", 180, 170, 17, selection == 1 ? 0xFFFF00 : 0xFFFFFF);
      TextPainter.drawText(bg, "Back to title", 180, 190, 17, selection == 2 ? 0xFFFF00 : 0xFFFFFF);
      break;
    case 24:
      paintBackground(bg, 0);
      SmsPaymentManager.paint(bg, (short)300, (short)200);
      break;
    case 31:
      paintBackground(bg, 0);
      bg.setClip(0, 0, 360, 360);
      TextPainter.drawText(bg, "already owned", 180, 180, 17, 0xFFFF00);
      break;
    }
    // Anchor 20 is TOP|LEFT.
    g.drawImage(GameScreen.backBuffer, 0, 0, 20);
  }

  private static void drawEffects(Graphics g) {
    ScreenEffects.drawEffects(g);
    ScreenEffects.drawWindows(g);
    ScreenEffects.drawFlashOverlay(g);
  }

  /** Draws the level as it stands, map and actors, under an overlay screen. */
  public static void paintBackground(Graphics g, int unused) {
    g.setClip(0, 0, 360, 360);
    // Before the first level is loaded there is no view, and the screen is painted black.
    if (view == null) {
      GameScreen.fillScreen(g, 0);
      return;
    }
    view.paint(g, Camera.camX, Camera.camY);
    // The clip is widened again after the map, before the actors are drawn.
    g.setClip(0, 0, 360, 360);
    for (int i = firstActor; i != -1; i = nextActor[i]) {
      actors[i].paint(g);
    }
  }

  /** HP and MP bars, level and money of the player, when Settings.showHud is on. */
  public static void paintHud(Graphics g) {
    if (player == null || !Settings.showHud) {
      return;
    }
    g.setClip(0, 0, 360, 360);
    // stats[0] of stats[1] fills the red bar, and stats[2] of stats[3] the blue one.
    drawBar(g, 6, 0xFF0000, player.stats[0], player.stats[1]);
    drawBar(g, 16, 0x0000FF, player.stats[2], player.stats[3]);
    // vitals[19] is shown as the level.
    TextPainter.drawText(g, "Lv " + player.vitals[19] + "  $" + player.gold, 110, 4, 20, 0xFFFFFF);
  }

  private static void drawBar(Graphics g, int y, int color, int value, int max) {
    g.setColor(0x404040);
    g.fillRect(6, y, 100, 6);
    g.setColor(color);
    // The fill scales value to 100 pixels: 30 of 120 gives 25. A negative value or a max of 0
    // draws an empty bar.
    g.fillRect(6, y, max > 0 ? 100 * Math.max(value, 0) / max : 0, 6);
  }

  /** Soft-key captions at the bottom corners; outline < 0 draws none. */
  public static void drawSoftKeys(Graphics g, String left, String right, int color, int outline) {
    // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, on the screen's bottom edge.
    TextRenderer.drawOutlinedText(g, left, 2, 360, color, outline, 36);
    TextRenderer.drawOutlinedText(g, right, 358, 360, color, outline, 40);
  }

  public void keyPressed(int keyCode) {
    synchronized (this) {
      onInput();
      Input.keyDown(keyCode);
      // Besides the bit that Input records, the purchase screen also gets the raw key code.
      if (screen == 24) {
        SmsPaymentManager.handleKey(keyCode);
      }
    }
  }

  public void keyReleased(int keyCode) {
    // This is not under the canvas lock; Input.keyUp synchronizes on Input itself.
    Input.keyUp(keyCode);
  }

  /** A key held down repeats: it counts as held again after Input.clearKeys forgot it. */
  public void keyRepeated(int keyCode) {
    // Only the held bit is set, not a new press, so a repeat never reads as isPressed.
    Input.held |= Input.bitOf(keyCode);
  }

  /** Bits of the keys the current touch pressed; pointerReleased lets them go. */
  private static int touchKeys;

  /**
   * A touch presses keys through keyPressed: MenuScreen's handler in the menus, the player's
   * elsewhere; on the title, before a player exists, it is fire.
   */
  protected void pointerPressed(int x, int y) {
    synchronized (this) {
      // Comparing held before and after picks out the bits this touch added. A physical key held
      // during the touch stays held on release.
      int before = Input.held;
      if (screen == 20) {
        MenuScreen.handleTouch(x, y);
      } else if (player != null) {
        player.handleTouch(x, y);
      } else {
        // Key code 5 maps to the fire bit. The monitor is entered again here, which Java allows.
        keyPressed(5);
      }
      touchKeys = Input.held & ~before;
    }
  }

  protected void pointerReleased(int x, int y) {
    // Only the touch's own bits are released.
    Input.held &= ~touchKeys;
    touchKeys = 0;
  }
}
