import java.lang.reflect.InvocationTargetException;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test method inside MicroEmulator, as the game runs: the MIDlet named by the test
 * class's static MIDLET field (default the game's own Canvas) is started headless with the game's
 * classes and resources on its MIDlet class path, and the test method runs on an instance of the
 * test class loaded by the MIDlet class loader, so resources and images load as in the game.
 * Surefire gives each test class its own JVM (reuseForks false), so each class starts once.
 */
public class Emulated extends BlockJUnit4ClassRunner {
  /**
   * One loader per JVM; with a JVM per test class, each class starts the MIDlet once.
   */
  private static ClassLoader loader;

  public Emulated(Class c) throws InitializationError { super(c); }

  protected Statement methodInvoker(final FrameworkMethod method, Object test) {
    return new Statement() {
      public void evaluate() throws Throwable {
        // Reloaded through the MIDlet's loader, the test's references to the game's classes reach
        // the running game, not the runner's copies.
        Class c = loader(getTestClass().getJavaClass()).loadClass(getTestClass().getName());
        try {
          c.getMethod(method.getName()).invoke(c.newInstance());
        } catch (InvocationTargetException e) {
          // Unwrapped, so JUnit reports the test's own failure.
          throw e.getCause();
        }
      }
    };
  }

  /**
   * Synchronized so only one caller starts the emulator.
   */
  private static synchronized ClassLoader loader(Class c) throws Exception {
    if (loader == null) {
      String midlet = "Canvas";
      try {
        // A MIDLET field must be public and static; without one the game's Canvas runs.
        midlet = (String) c.getField("MIDLET").get(null);
      } catch (NoSuchFieldException e) {
      }
      org.microemu.app.Headless.main(new String[] {"--appclasspath",
          "target/classes" + java.io.File.pathSeparator + "target/test-classes", midlet});
      // The current MIDlet's loader is kept for every later test of this JVM.
      loader = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }
    return loader;
  }
}
