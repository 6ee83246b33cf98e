/*
 * Callback contract a panel uses for FS commands and ExternalInterface calls.
 */
package com.elreria.jflashplayer;

import java.util.Vector;

/**
 * Hears the movie: its FS commands and its ExternalInterface calls.
 */
public interface FlashListener {

  void fsCommand(String command, String args);

  Object flashCall(String methodName, Vector args);
}
