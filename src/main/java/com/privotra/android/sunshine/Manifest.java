/*
 * Holds one permission name whose prefix matches WeatherContract's content authority.
 */
package com.privotra.android.sunshine;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.privotra.android.sunshine.US.TX.SanAntonio.permission.C2D_MESSAGE";
    }
}
