package mobi.galrador.motoracing3d;

public final class Manifest {
    public static final class permission {

        /**
         * Full permission string, built from this app's package name.
         */
        public final static String C2D_MESSAGE="mobi.galrador.motoracing3d.permission.C2D_MESSAGE";
    }
}
