/*
 * Collects action names as shared Token constants, each created once when the class loads so that
 * callers can compare against the same instance or read its text through toString. The class holds
 * only static fields and no methods. Any match against incoming text must use these exact
 * spellings and casing.
 */
package com.pelrizo.more.util.java.kernel;

public class ActionTokens {
    public static final Token blank = new Token("blank");
    public static final Token call = new Token("call");
    public static final Token callServer = new Token("callserver");
    public static final Token checklist = new Token("checklist");
    public static final Token collectFrm = new Token("collectfrm");
    /**
     * Prints count, the same text as FunctionTokens.countItems. Token does not override equals, so
     * the two constants are distinct objects and only their toString results compare equal.
     */
    public static final Token count = new Token("count");
    public static final Token create = new Token("create");
    public static final Token decision = new Token("decision");
    public static final Token message = new Token("message");
    public static final Token read = new Token("read");
    public static final Token retArray = new Token("retarray");
    public static final Token update = new Token("update");

    /**
     * The four choose constants use the text choos without the e, so matching must use choosfirst,
     * chooslast, choosnext and choosprev as written.
     */
    public static final Token chooseFirst = new Token("choosfirst");
    public static final Token chooseLast = new Token("chooslast");
    public static final Token chooseNext = new Token("choosnext");
    public static final Token choosePrev = new Token("choosprev");

    public static final Token cleanupDb = new Token("cleanupdb");
    public static final Token clearAttach = new Token("clearattach");
    public static final Token dashboard = new Token("dashboard");
    public static final Token dbCommit = new Token("dbcommit");
    public static final Token delete = new Token("delete");
    public static final Token deleteAttach = new Token("deleteattach");
    public static final Token download = new Token("download");
    /**
     * Unlike most constants here, this text keeps mixed case, as does callPairedDevice below, so a
     * case-sensitive match against a lowercased name would miss both.
     */
    public static final Token downloadAttachments = new Token("downloadAttachments");
    public static final Token fork = new Token("fork");
    public static final Token getPosGps = new Token("getposgps");
    public static final Token readAttach = new Token("readattach");
    public static final Token sync = new Token("sync");
    public static final Token syncSend = new Token("syncsend");
    public static final Token syncAll = new Token("syncall");
    public static final Token updateAttach = new Token("updateattach");
    public static final Token upload = new Token("upload");
    public static final Token ivkService = new Token("ivkservice");
    public static final Token callPairedDevice = new Token("callPairedDevice");
    public static final Token confirm = new Token("confirm");
    public static final Token createAttach = new Token("createattach");
    public static final Token fingerprint = new Token("fingerprint");
    public static final Token geocode = new Token("geocode");
    public static final Token login = new Token("login");
    public static final Token logout = new Token("logout");
    public static final Token openAttach = new Token("openattach");
    public static final Token openUrl = new Token("openurl");
    public static final Token propertiesOperation = new Token("propertiesoperation");
    public static final Token pushNotificationOperation = new Token("pushnotificationoperation");
    public static final Token search = new Token("search");
    public static final Token settingsOperation = new Token("settingsoperation");
}
