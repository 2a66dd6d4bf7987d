/**
 * Step of the tutorial; Player moves it on as each lesson is done.
 */
public class Quest2 {
  public static int step;
}
