package tech.jalrenex.mg;

/**
 * Holds the app's cloud-messaging permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tech.jalrenex.mg.permission.C2D_MESSAGE";
    }
}
