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
  private String url;
  private String query;

  public FSCommandThread(FlashPanel flash_panel, int control_id, int left, int top,
      int width, String url, String query) {

    this.panel = flash_panel;
    this.controlId = control_id;
    this.left = left;
    this.top = top;
    this.width = width;
    this.url = url;
    this.query = query;
  }

  public final void run() {

    // The static lock lets FS commands from separate threads reach the panel one at a time.
    synchronized (FlashPanel.getStaticLock()) {
      this.panel.dispatchFSCommand(this.controlId, this.url, this.query);
    }
  }

}
