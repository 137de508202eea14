/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package mobi.galrador.gamegurutools;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mobi.galrador.motoracing3d.permission.C2D_MESSAGE";
    }
}
