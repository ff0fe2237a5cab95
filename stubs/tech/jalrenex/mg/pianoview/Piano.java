// Replacement: the app's copy of the multitouch piano's lock, written from its caller Finger.
package tech.jalrenex.mg.pianoview;

/**
 * While lock is true, fingers press no keys.
 */
public class Piano {

    public static boolean lock = false;
}
