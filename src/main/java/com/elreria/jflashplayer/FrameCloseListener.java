/*
 * Closing the window disposes the frame first and then clears FlashPanel's initialized flag by
 * passing false.
 */
package com.elreria.jflashplayer;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameCloseListener extends WindowAdapter {
  
  private final Frame frame;

  FrameCloseListener(Frame frame) {
    
    this.frame = frame;
  }

  public final void windowClosing(WindowEvent e) {
    
    frame.dispose();
    FlashPanel.resetInitialized(false);
  }
}
