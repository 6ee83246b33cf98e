/*
 * Opens a Frame titled with the first argument and loads that same argument as the movie in a
 * window-backed FlashPanel. It prints every FS command and Flash call the movie makes, and calls
 * the movie's echo function once before and once after the frame is shown.
 */
import com.elreria.jflashplayer.FlashListener;
import com.elreria.jflashplayer.FlashPanel;

import java.awt.Frame;
import java.util.Vector;

/**
 * Shows the movie given as the argument in a 400x300 window; closing the window ends it.
 */
public class ShowMovie {

  public static void main(String[] args) {

    // With no argument, args[0] throws ArrayIndexOutOfBoundsException.
    Frame frame = new Frame(args[0]);
    FlashPanel panel = new FlashPanel(args[0], false);

    panel.addFlashListener(new FlashListener() {
      public void fsCommand(String command, String commandArgs) {
        System.out.println("FS command: " + command + " " + commandArgs);
      }

      public Object flashCall(String methodName, Vector callArgs) {
        System.out.println("Flash call: " + methodName + " " + callArgs);
        // A null result is passed back to the movie as <null/>.
        return null;
      }
    });

    frame.add(panel);
    frame.setSize(400, 300);

    // Before the window is shown the call is queued, so its result is not known yet.
    System.out.println("before show: " + panel.callFunction("echo", "first"));
    frame.setVisible(true);
    System.out.println("after show: " + panel.callFunction("echo", "second"));
  }
}
