package com.gartaza.mbjexpresscustomer;

/**
 * Permission names declared by this app.
 */

public final class Manifest {

    /**
     * Used as Manifest.permission.C2D_MESSAGE, the same shape as the platform's permission
     * constants.
     */
    public static final class permission {

        public static final String C2D_MESSAGE = "com.gartaza.mbjexpresscustomer.permission.C2D_MESSAGE";
    }
}
