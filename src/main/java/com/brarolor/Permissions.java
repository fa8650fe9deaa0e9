package com.brarolor;

/**
 * Custom permission names, each prefixed with the com.brarolor package.
 */
public final class Permissions {
    public static final String C2D_MESSAGE_PERMISSION = "com.brarolor.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE_PERMISSION = "com.brarolor.permission.MAPS_RECEIVE";
}
