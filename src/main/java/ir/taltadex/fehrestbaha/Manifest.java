/*
 * Exposes the app's C2D message permission name as a constant.
 */
package ir.taltadex.fehrestbaha;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ir.taltadex.fehrestbaha.permission.C2D_MESSAGE";
    }
}
