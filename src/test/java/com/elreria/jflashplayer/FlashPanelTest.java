/*
 * Drives FlashPanel inside real, visible frames. It checks that showing a panel yields a ready
 * control, that closing a frame releases it, that early calls are queued and then drained, and
 * that both kinds of callback reach a Recorder. Every frame shown is kept and closed after each
 * test. The tests need the flashpanel library and a display.
 */
package com.elreria.jflashplayer;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class FlashPanelTest {

  private final Vector frames = new Vector();

  static final class Recorder implements FlashListener {

    /**
     * Counted down once, so a test can wait for the FS command thread instead of racing it.
     */
    final CountDownLatch heard = new CountDownLatch(1);
    String name;
    String args;
    Vector values;
    Thread thread;

    public void fsCommand(String command, String args) {
      this.name = command;
      this.args = args;
      this.thread = Thread.currentThread();
      heard.countDown();
    }

    public Object flashCall(String methodName, Vector args) {
      this.name = methodName;
      this.values = args;
      // A fixed answer makes the panel's reply predictable: <string>ok</string>.
      return "ok";
    }
  }

  private Frame show(FlashPanel panel) {
    Frame frame = new Frame();
    frame.add(panel);
    frame.setSize(200, 100);
    frame.setVisible(true);
    frames.add(frame);
    return frame;
  }

  private static void close(Frame frame) {
    // Sends a closing event rather than disposing, so the frame's own window listeners do the
    // cleanup.
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
  }

  @After
  public void closeFrames() {
    for(int i = 0; i < frames.size(); i++)
      close((Frame)frames.get(i));
  }

  @Test
  public void shownPanelHasReadyControl() {
    FlashPanel panel = new FlashPanel("movie.swf", false);
    show(panel);
    assertTrue(panel.canvas.ready);
    assertTrue(panel.canvas.controlId >= 0);
  }

  @Test
  public void closingFrameReleasesControlAndNextFrameGetsListener() {
    FlashPanel panel = new FlashPanel("movie.swf", false);
    Frame frame = show(panel);
    close(frame);
    assertFalse(frame.isDisplayable());
    assertEquals(-1, panel.canvas.controlId);

    Frame next = show(new FlashPanel("movie.swf", false));
    // The test expects closing the first frame to clear the shared flag, so a fresh frame again
    // receives exactly one FrameCloseListener.
    assertEquals(1, next.getWindowListeners().length);
    assertTrue(next.getWindowListeners()[0] instanceof FrameCloseListener);
  }

  @Test
  public void callOnShownPanelReturnsValueThroughMovie() {
    FlashPanel panel = new FlashPanel("movie.swf", false);
    show(panel);
    assertEquals("hello", panel.callFunction("echo", "hello"));
  }

  @Test
  public void callBeforeShowIsQueuedUntilControlIsReady() throws Exception {
    FlashPanel panel = new FlashPanel("movie.swf", false);
    // The frame is not shown yet, so the call is queued and null comes back.
    assertNull(panel.callFunction("echo", "early"));
    Thread drain = panel.commandThread;
    assertNotNull(drain);

    show(panel);
    // Waits at most five seconds; the test then expects the drain thread to have emptied the queue
    // and cleared commandThread.
    drain.join(5000);
    assertTrue(FlashPanel.getCommandQueue(panel).isEmpty());
    assertNull(panel.commandThread);
  }

  @Test
  public void fsCommandReachesListenerOnAnotherThread() throws Exception {
    FlashPanel panel = new FlashPanel("movie.swf", false);
    Recorder recorder = new Recorder();
    panel.addFlashListener(recorder);
    // Called directly, as the native side would call it; controlId 0 is passed along but dispatch
    // ignores it.
    panel.fsCommand(0, "quit", "now");
    assertTrue(recorder.heard.await(5, TimeUnit.SECONDS));
    assertEquals("quit", recorder.name);
    assertEquals("now", recorder.args);
    assertNotSame(Thread.currentThread(), recorder.thread);
  }

  @Test
  public void flashCallReachesListenerAndReturnsItsAnswer() {
    FlashPanel panel = new FlashPanel("movie.swf", false);
    Recorder recorder = new Recorder();
    panel.addFlashListener(recorder);
    assertEquals("<string>ok</string>", panel.flashCall("<invoke name=\"f\" returntype=\"xml\"><arguments>"
        + "<number>1.5</number><string>a</string>"
        + "<array><property id=\"0\"><string>x</string></property></array></arguments></invoke>"));
    assertEquals("f", recorder.name);
    assertEquals(Double.valueOf(1.5), recorder.values.get(0));
    assertEquals("a", recorder.values.get(1));
    // An array argument arrives as a String[].
    assertArrayEquals(new String[] {"x"}, (String[])recorder.values.get(2));
  }
}
