/*
 * Carries one FS command to the panel's listeners on a fresh thread, so the caller's start()
 * returns without waiting for them.
 */
package com.elreria.jflashplayer;

/**
 * Runs one FS command on its own thread.
 */
final class FSCommandThread extends Thread {

  private FlashPanel panel;
  private int controlId;
  private int left;
  private int top;
  private int width;
  private String command;
  private String args;

  public FSCommandThread(FlashPanel flashPanel, int controlId, int left, int top,
      int width, String command, String args) {

    this.panel = flashPanel;
    this.controlId = controlId;
    this.left = left;
    this.top = top;
    this.width = width;
    this.command = command;
    this.args = args;
  }

  public final void run() {

    // The static lock lets FS commands from separate threads reach the panel one at a time.
    synchronized (FlashPanel.getStaticLock()) {
      // Listeners run in the order they were added; the lock spans all panels, so a slow listener
      // delays every panel's FS commands.
      this.panel.dispatchFSCommand(this.controlId, this.command, this.args);
    }
  }

}
