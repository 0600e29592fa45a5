/*
 * Stand-in for the Places client's AutocompleteActivityMode (see Places).
 */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
