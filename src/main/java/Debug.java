/** Debug switches and checks. */
public class Debug {
  /** Prints extra diagnostics when set. */
  public static boolean trace;

  /** Prints message when condition is false. */
  public static void assertTrue(boolean condition, String message) {
    // Only prints, so execution continues past a failed check.
    if (!condition) {
      System.out.println("assert: " + message);
    }
  }
}
