/*
 * Holds a permission name as a constant that other code can reference.
 */
package com.weldemex.gpsarrowpro;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.weldemex.gpsarrowpro.permission.MAPS_RECEIVE";
    }
}
