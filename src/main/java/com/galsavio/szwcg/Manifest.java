/*
 * Holds the name string of one Android permission as a constant.
 */
package com.galsavio.szwcg;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_MEDIA_STORAGE="android.permission.WRITE_MEDIA_STORAGE";
    }
}
