/*
 * Holds one call's name, argument value and result; the constructor stores nothing.
 */
package com.elreria.jflashplayer;

final class PendingCall {

    String name = "";
    Object value;
    Object result;
    private boolean completed;

    private FlashPanel panel;

    public PendingCall(FlashPanel flashPanel) {
    }

}
