package com.zenmemex.cytacare;

/**
 * Holds the app's custom permission name for use in code.
 */
public final class Manifest {
    public static final class permission {
	 // Used to receive cloud to device messages from GCM
        public static final String C2D_MESSAGE = "com.zenmemex.cytacare.permission.C2D_MESSAGE";
    }

}
