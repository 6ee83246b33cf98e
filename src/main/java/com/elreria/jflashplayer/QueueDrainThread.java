/*
 * Polls every 50 ms until the panel's canvas has a control id and is ready. Then, while holding
 * the panel's wait lock, it dispatches queued commands one at a time until the queue is empty.
 */
package com.elreria.jflashplayer;

final class QueueDrainThread extends Thread {

    private FlashPanel panel;

    QueueDrainThread(FlashPanel flashPanel) {

        this.panel = flashPanel;
    }

    public final void run() {

        try {

          // wait until the canvas has created its native control
          while(panel.canvas.controlId < 0 || panel.canvas.ready == false) {
            try {
              Thread.sleep(50);
            } catch(Exception ex) {}
          }
        } catch(Exception ex) {}

        synchronized(FlashPanel.getWaitLock(panel)) {
            while (FlashPanel.getCommandQueue(panel).size() > 0) {

                FlashPanel.dispatchCommand(panel, FlashPanel.takeCommand(panel));
            }

            // Cleared while the lock is still held, right after the queue is drained.
            panel.commandThread = null;
        }
    }

}
