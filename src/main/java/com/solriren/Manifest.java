/*
 * Exposes the app's C2D_MESSAGE permission name as a nested string constant.
 */
package com.solriren;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.solriren.permission.C2D_MESSAGE";
    }
}
