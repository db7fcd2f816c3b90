package com.tallenex.seresaga;

public final class Manifest {
    /**
     * The permission name is the package name followed by ".permission.C2D_MESSAGE".
     */
    public static final class permission {
        /**
         * Permission to receive remote notifications from Google Play Services
         */
        public static final String C2D_MESSAGE = "com.tallenex.seresaga.permission.C2D_MESSAGE";
    }
}
