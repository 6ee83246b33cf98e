/*
 * Hosts one native Flash control in an AWT panel. Calls into the movie go through callFunction:
 * while the canvas has no ready control, they are queued under waitLock for a single
 * QueueDrainThread; once it is ready, queued calls go out first, in order. Native callbacks reach
 * fsCommand, which hands off to an FSCommandThread, and flashCall, which answers at once. Both
 * directions use invoke XML, which parse reads.
 */
package com.elreria.jflashplayer;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Panel;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Shows a Flash movie in a native control, takes calls into the movie and hands the movie's
 * FS commands and ExternalInterface calls to its listeners.
 */
public class FlashPanel extends Panel {

  static {
    // Loading fails with UnsatisfiedLinkError when flashpanel is not on the library path, and
    // every native method below depends on it.
    System.loadLibrary("flashpanel");
  }

  private static final Object staticLock = new Object();
  /**
   * Shared by all panels: once it is set, addNotify registers no further FrameCloseListener until
   * resetInitialized clears it.
   */
  private static boolean initialized = false;
  private static int counter = 0;

  FlashCanvas canvas;
  Thread commandThread;
  private final Object waitLock = new Object();
  private final Vector commands = new Vector();
  private final Vector listeners = new Vector();

  public FlashPanel(String movieUrl, boolean windowless) {

    super(new BorderLayout());

    // Passes the current counter as the instance id and then increments it, so the first panel
    // gets 0 and the second gets 1.
    canvas = new FlashCanvas(movieUrl, this, counter++, windowless);
    add(canvas, BorderLayout.CENTER);
  }

  static native int getHWND(Canvas canvas, String jawtPath);

  static native int initialize(int hwnd, String movieUrl, int instanceId, boolean windowless);

  static native boolean isMessWaitJNI(int instanceId);

  static native void resizeControl(int hwnd, int width, int height);

  static native void releaseControl(int controlId);

  static native String callFunction(int controlId, String request);

  public void addNotify() {

    super.addNotify();

    Container parent = getParent();
    while(parent != null && !(parent instanceof Frame))
      parent = parent.getParent();

    if(parent != null && !initialized) {
      Frame frame = (Frame)parent;
      frame.addWindowListener(new FrameCloseListener(frame));
      initialized = true;
    }
  }

  void releaseFlash() {

    // -1 marks a released or absent control, so a second call releases nothing.
    if(canvas.controlId >= 0)
      releaseControl(canvas.controlId);

    canvas.controlId = -1;
  }

  static void resetInitialized(boolean value) {
    initialized = value;
  }

  static Object getStaticLock() {
    return staticLock;
  }

  static Object getWaitLock(FlashPanel panel) {
    return panel.waitLock;
  }

  static Vector getCommandQueue(FlashPanel panel) {
    return panel.commands;
  }

  static PendingCall takeCommand(FlashPanel panel) {
    // Removes from the front, so calls leave in the order they were queued; an empty queue throws
    // ArrayIndexOutOfBoundsException.
    return (PendingCall)panel.commands.remove(0);
  }

  public void addFlashListener(FlashListener listener) {
    listeners.add(listener);
  }

  /**
   * Calls a function of the movie. Before the control is ready the call is queued for
   * QueueDrainThread and null is returned.
   */
  public Object callFunction(String name, Object value) {

    PendingCall call = new PendingCall(this);
    call.name = name;
    call.value = value;

    synchronized(waitLock) {
      if(canvas.controlId >= 0 && canvas.ready) {
        // Earlier queued calls reach the movie before this one; their results land on their own
        // PendingCall, since their callers already got null.
        while(commands.size() > 0)
          dispatchCommand(this, takeCommand(this));

        dispatchCommand(this, call);
        return call.result;
      }

      commands.add(call);

      // Only one drain thread is started while commandThread is set; later early calls just join
      // the queue.
      if(commandThread == null) {
        commandThread = new QueueDrainThread(this);
        commandThread.start();
      }
    }

    return null;
  }

  static void dispatchCommand(FlashPanel panel, PendingCall call) {

    // A value of 5 is sent as <string>5</string>, and a null value as <string>null</string>.
    String answer = callFunction(panel.canvas.controlId, "<invoke name=\"" + call.name
        + "\" returntype=\"xml\"><arguments><string>" + call.value + "</string></arguments></invoke>");

    Vector values = parse(answer).values;
    // Only the first value of the answer is kept; an answer with no values, or one parse cannot
    // read, yields null.
    call.result = values.size() > 0 ? values.get(0) : null;
  }

  /**
   * Called by the native side when the movie sends an FS command.
   */
  void fsCommand(int controlId, String command, String args) {
    new FSCommandThread(this, controlId, 0, 0, 0, command, args).start();
  }

  void dispatchFSCommand(int controlId, String command, String args) {

    for(int i = 0; i < listeners.size(); i++)
      ((FlashListener)listeners.get(i)).fsCommand(command, args);
  }

  /**
   * Called by the native side when the movie calls out through ExternalInterface.
   */
  String flashCall(String request) {

    RpcResponseParser parser = parse(request);
    Object result = null;

    // Every listener is called, but each result overwrites the previous one, so only the last
    // listener's answer reaches the movie.
    for(int i = 0; i < listeners.size(); i++)
      result = ((FlashListener)listeners.get(i)).flashCall(parser.methodName, parser.values);

    // A result of 42 returns <string>42</string>, and null becomes <null/>.
    return result == null ? "<null/>" : "<string>" + result + "</string>";
  }

  /**
   * Reads invoke XML; what cannot be read leaves the parser without values.
   */
  static RpcResponseParser parse(String xml) {

    RpcResponseParser parser = new RpcResponseParser();

    try {
      // Every exception is swallowed, including the NullPointerException from a null xml, so a
      // parser is always returned.
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), parser);
    } catch(Exception ex) {}

    return parser;
  }
}
