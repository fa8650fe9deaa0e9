/*
 * Defines access levels, where a lower number means more privilege, and keeps a UserSession for
 * subclasses.
 */
package com.pelrizo.more.util.java.kernel;

public class SessionHolder {
    public static final int superAdminLevel = 0;
    public static final int adminLevel = 1;
    public static final int userLevel = 2;
    public static final int guestLevel = 3;

    final UserSession session;

    protected SessionHolder(UserSession session) {
        this.session = session;
    }
}
