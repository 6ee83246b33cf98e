/*
 * Hosts a native Flash control inside a heavyweight AWT canvas. When the canvas gets its native
 * peer, it looks up its window handle through the JAWT library under java.home and asks FlashPanel
 * to create the control. It then waits on the panel's canvas monitor and polls the native side for
 * readiness before setting ready. Size and bounds changes pass the new width and height to the
 * native control once a handle exists. removeNotify releases the Flash through the panel before
 * the peer is destroyed.
 */
package com.elreria.jflashplayer;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Rectangle;

final class FlashCanvas extends Canvas {
  
  int instanceId = -1;  
  /**
   * Stays -1 until FlashPanel.initialize returns; volatile because other threads poll it.
   */
  volatile int controlId = -1;
  FlashPanel panel;
  /**
   * Set only after the startup wait and polling finish, and read from other threads.
   */
  volatile boolean ready = false;
  /**
   * Zero until a handle is found, so the size overrides skip the native resize before then.
   */
  private int hwnd = 0;
  private String movieUrl = "";
  private static int counter = 0; 
  private boolean windowless = false;
  
  public FlashCanvas(String swfUrl, FlashPanel flashPanel, int instanceId, boolean windowless) {
  
    super();
    
    this.windowless = true;
    
    this.movieUrl = swfUrl;
    this.panel = flashPanel;
    this.instanceId = instanceId;
    this.windowless = windowless;
  }

  protected void finalize() throws Throwable {
	  super.finalize();
  }
    
  private int resolveHandle() {  
      String jdkPath = System.getProperties().getProperty("java.home");        
      // The library path uses a backslash separator, the Windows form.
      return FlashPanel.getHWND(this, jdkPath+"\\bin\\jawt.dll");
  }
  
  public void addNotify() {
    
    super.addNotify();
    
    // Stops a second native control from being created if the peer is added again after startup.
    if(!ready)
    {
        hwnd = resolveHandle();
        
        // A handle of zero or less leaves ready false and no control is created.
        if(hwnd > 0) {
          controlId = FlashPanel.initialize(hwnd, movieUrl, instanceId, windowless);
          
          try {
            synchronized(panel.canvas) {
              // Blocks until another thread calls notify on this monitor; interruption and other
              // exceptions are swallowed.
              panel.canvas.wait();
            }            
          } catch(Exception ex) {}
          
          try {
            
            int recheck = 0;
            
            // Checks at most 21 times (recheck 0 through 20) 50 ms apart, about 1.05 s. ready is
            // set afterwards whether or not the native side reported waiting.
            while(!FlashPanel.isMessWaitJNI(instanceId) && recheck <= 20) {
              try {
                Thread.sleep(50);
              } catch(Exception ex) {}
              
              recheck ++;
            }
            
            Thread.yield();
          } catch(Exception ex) { }
          
          this.ready = true;
        }
    }
  }
  
  public synchronized void removeNotify() {
    
    try {
      panel.releaseFlash();
    } catch (Exception e) { } 
    
    super.removeNotify();
  }
  
  /**
   * Runs the same startup sequence as addNotify and returns at once when ready is already set.
   */
  private void initNative() {
    
    if(ready) return;
    
    hwnd = resolveHandle();
    
    if(hwnd > 0) {
      controlId = FlashPanel.initialize(hwnd, movieUrl, instanceId, windowless);
      
      try {
        synchronized(panel.canvas) {
          panel.canvas.wait();
        }            
      } catch(Exception ex) {}
      
      try {
        
        int recheck = 0;
        
        while(!FlashPanel.isMessWaitJNI(instanceId) && recheck <= 20) {
          try {
            Thread.sleep(50);
          } catch(Exception ex) {}
          
          recheck ++;
        }
        
        Thread.yield();
      } catch(Exception ex) { }
      
      this.ready = true;
    }
  }  
  
  public void setSize(int x, int y) {
    
    super.setSize(x, y);
        
    if(hwnd != 0)
      FlashPanel.resizeControl(hwnd, x, y);
  }
  
  public void setSize(Dimension size) {
    
    super.setSize(size);

    if(hwnd != 0) 
      FlashPanel.resizeControl(hwnd, size.width, size.height);
    
  }
  
  public void setBounds(int x, int y, int width, int height) {
    
    super.setBounds(x, y, width, height);

    if(hwnd != 0)
      FlashPanel.resizeControl(hwnd, width, height);
  }
  
  public void setBounds(Rectangle rect) {
    
    super.setBounds(rect);

    if(hwnd != 0) 
      FlashPanel.resizeControl(hwnd, rect.width, rect.height);    
  }
  
}
