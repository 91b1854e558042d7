/*
 * Holds the full names of two custom permissions, each scoped under this package.
 */
package earth.odi.service;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "earth.odi.service.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "earth.odi.service.permission.MAPS_RECEIVE";
    }
}
