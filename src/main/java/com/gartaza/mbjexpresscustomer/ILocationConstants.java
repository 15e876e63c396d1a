package com.gartaza.mbjexpresscustomer;

/**
 * Provides interface to communicate with some locational constants required for the app to run
 * properly.
 */
public interface ILocationConstants {

    /**
     * Request code sent with the location permission request, so the result can be told apart from
     * other requests.
     */
    int PERMISSION_ACCESS_LOCATION_CODE = 99;

    long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;

    /**
     * This is half the regular interval: 10000 / 2 = 5000 ms.
     */
    long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    final static int ACCURACY_THRESHOLD = 100;

    String LOACTION_ACTION = "com.technosavy.showmedistance.LOCATION_ACTION";
    String LOCATION_MESSAGE = "com.technosavy.showmedistance.LOCATION_DATA";
}
