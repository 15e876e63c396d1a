package com.gartaza.mbjexpresscustomer;

/**
 * Provides an interface to communicate with some preference constants required for the app to work
 * properly.
 */
public interface IPreferenceConstants {
    /**
     * Preference key under which the distance value is stored and read.
     */
    String PREF_DISTANCE = "distance";
}
