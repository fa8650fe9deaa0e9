/*
 * Defines the integer status codes used by ServiceResponse: OK is 0, failures run from 1 to 9,
 * PENDING is 91 and UNDEFINED is -1. An instance holds a reference to one response.
 */
package com.pelrizo.more.util.java;

public class StatusCodes {

    public static final int OK = 0;
    public static final int FAILED =1;
    public static final int INVALID = 2;
    public static final int ERROR = 3;
    public static final int OFFLINE = 4;
    public static final int BUSY = 5;
    public static final int DENIED = 6;
    public static final int NOT_FOUND = 7;
    public static final int EXPIRED = 8;
    public static final int UNAVAILABLE = 9;
    public static final int PENDING = 91;

    public static final int UNDEFINED = -1;

    final ServiceResponse response;

    public StatusCodes(ServiceResponse p_response){
        response=p_response;
    }

}
