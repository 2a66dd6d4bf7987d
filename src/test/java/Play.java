import static org.junit.Assert.assertEquals;

/** Drives the running game as a player does: the key presses and waits the tests share. */
final class Play {
  private Play() {}

  /** The Game, once Canvas.startApp has made it and it has entered its first state. */
  static Game game() {
    // Polls up to 5 s; if the game never starts, this returns whatever Canvas.canvas then holds,
    // which may be null.
    for (int i = 0; i < 500 && (Canvas.canvas == null || Game.screen == 0); i++) sleep(10);
    return Canvas.canvas;
  }

  /** Presses and releases a key once the frame thread has run a frame past the press. */
  static void key(int code) {
    game().keyPressed(code);
    // Waits up to 1 s for a frame to see the press, so the release cannot come first; after that
    // it releases anyway.
    for (int i = 0; i < 100 && Game.actionCounter < 2; i++) sleep(10);
    Canvas.canvas.keyReleased(code);
  }

  /** Waits up to 10 s for the game to reach state. */
  static void waitScreen(int state) {
    for (int i = 0; i < 1000 && Game.screen != state; i++) sleep(10);
    assertEquals(state, Game.screen);
  }

  /** Back to the title screen, where no level runs. */
  static void title() {
    // The Game's lock keeps a frame from running during the change.
    synchronized (game()) {
      Game.changeState(2);
    }
  }

  /** A new game from the title; returns its player once it stands idle and the blinds are gone. */
  static Player newGame() {
    title();
    key(-5);
    waitScreen(4);
    Player p = Game.player;
    // Up to 1 s for the blinds (effect 2) to clear.
    for (int i = 0; i < 100 && ScreenEffects.effectFlags[2] > 0; i++) sleep(10);
    idle(p);
    return p;
  }

  /** Waits up to 1 s for p to stand idle on the ground (action 0), its attack or push back over. */
  static void idle(Player p) {
    for (int i = 0; i < 100 && (!p.onGround || p.action != 0); i++) sleep(10);
  }

  static void sleep(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // An unchecked exception, so callers need no throws clause.
      throw new RuntimeException(e.toString());
    }
  }
}
