/**
 * Step of the tutorial; Player moves it on as each lesson is done.
 */
public class Tutorial {
  /**
   * Static, so one step is shared by the whole run; Java starts it at 0.
   */
  public static int step;
}
