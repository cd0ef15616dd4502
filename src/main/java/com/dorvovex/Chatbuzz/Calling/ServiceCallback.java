/*
 * Lets a bound service push call status and timer text to a screen.
 */
package com.dorvovex.Chatbuzz.Calling;

public interface ServiceCallback {

    void ShowStatus(String msg);
    void ShowTime(String msg);
}
