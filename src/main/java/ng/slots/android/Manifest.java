/*
 * Holds the name of the app's C2D_MESSAGE permission as a string constant.
 */
package ng.slots.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ng.slots.android.permission.C2D_MESSAGE";
    }
}
