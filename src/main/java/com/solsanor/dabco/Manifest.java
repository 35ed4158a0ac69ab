package com.solsanor.dabco;

/**
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.solsanor.dabco.permission.C2D_MESSAGE";
    }
}
