package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): runs the launcher under Robolectric with the stand-in servers and
 * performs the actions given as arguments, printing the screen after each.
 */
public class Start {

  public static void main(String[] args) {
    // JUnit passes the test no arguments, so they travel as one property joined by newlines, and
    // Driver splits them back.
    System.setProperty("start.actions", String.join("\n", args));
    Result result = new JUnitCore().run(Driver.class);
    for (Failure failure : result.getFailures()) {
      System.out.println("FAILED: " + failure.getTrace());
    }
    // Exit code 0 only when the run did not fail.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
