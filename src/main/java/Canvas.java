/*
 * The MIDlet entry point: it builds the single Game canvas on first start, shows it on every start
 * or resume, and clears both static references when destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Canvas extends MIDlet {
  public static Game canvas;
  public static Canvas instance;

  public Canvas() { instance = this; }

  public void startApp() {
    if (canvas == null) {
      canvas = new Game();
    }
    Display.getDisplay(instance).setCurrent(canvas);
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {
    instance.notifyDestroyed();
    instance = null;
    canvas = null;
  }
}
