/*
 * Declares a single callback, onBackPressed, that returns a boolean to its caller.
 */
package com.dorvovex.Chatbuzz.Main_Menu.RelateToFragment_OnBack;

public interface  OnBackPressListener{
    boolean onBackPressed();
}
