/*
 * Holds the C2D_MESSAGE permission name as a string constant in nested class permission.
 */
package mobi.galrador.motoracing;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
    }
}
