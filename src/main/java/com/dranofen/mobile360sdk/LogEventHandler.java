/*
 * Receives log events as a priority and a text content.
 */
package com.dranofen.mobile360sdk;

public interface LogEventHandler {
    /**
     * Registered through DranoFenAdView.setLogEventHandler.
     */
    boolean handleLogEvent(int priority, String content);
}
