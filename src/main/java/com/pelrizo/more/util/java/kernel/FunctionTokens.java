/*
 * Lists function names for an expression language, each as an array of Token aliases that name the
 * same function, so one function can be written either as an operator symbol or as a word. Where
 * an array has a symbol form, the symbol is the first element and the word forms follow it. All
 * arrays are created once at class load and shared by every caller. The class has no methods, so
 * resolving a name means checking each Token's toString against the text.
 */
package com.pelrizo.more.util.java.kernel;

public class FunctionTokens {
    /**
     * Three aliases, +, add and sum, all name this one entry, so a name lookup must scan the whole
     * array rather than only its first element.
     */
    public static final Token[] plus = {new Token("+"), new Token("add"), new Token("sum")};
    public static final Token[] addYears = {new Token("addyears")};
    public static final Token[] addMonths = {new Token("addmonths")};
    public static final Token[] addDays = {new Token("adddays")};
    public static final Token[] addHours = {new Token("addhours")};
    public static final Token[] addMinutes = {new Token("addminutes")};
    public static final Token[] append = {new Token("append")};
    public static final Token[] and = {new Token("and")};
    public static final Token[] average = {new Token("avg"), new Token("average")};
    public static final Token[] changeCase = {new Token("changecase")};
    public static final Token[] column = {new Token("column")};
    public static final Token[] concat = {new Token("concat")};
    public static final Token[] cons = {new Token("cons")};
    public static final Token[] string = {new Token("string")};
    /**
     * The text count also appears as ActionTokens.count. The two are separate Token objects, so
     * whether the word names a function or an action depends on which table is searched, not on
     * the text.
     */
    public static final Token[] countItems = {new Token("count")};
    public static final Token[] contains = {new Token("contains")};
    public static final Token[] str2Html = {new Token("str2html")};
    public static final Token[] date = {new Token("date")};
    public static final Token[] datetime = {new Token("datetime")};
    public static final Token[] day = {new Token("day")};
    public static final Token[] dayOfWeek = {new Token("dayofweek")};
    /**
     * Division, and multiply below, have only the symbol form with no word alias, while subtract
     * accepts both - and subtract.
     */
    public static final Token[] divide = {new Token("/")};
    public static final Token[] equal = {new Token("="), new Token("equal")};
    public static final Token[] field = {new Token("field")};
    public static final Token[] flowVar = {new Token("flowvar")};
    public static final Token[] format = {new Token("format")};
    /**
     * Comparison operators pair a symbol with a word, for example > with greater and >= with
     * greaterequal.
     */
    public static final Token[] greater = {new Token(">"), new Token("greater")};
    public static final Token[] greaterEqual = {new Token(">="), new Token("greaterequal")};
    public static final Token[] hours = {new Token("hours")};
    public static final Token[] ifExpr = {new Token("if")};
    public static final Token[] inToken = {new Token("in")};
    public static final Token[] isEmpty = {new Token("isempty")};
    public static final Token[] isNullOrEmpty = {new Token("isnullorempty")};
    public static final Token[] length = {new Token("length")};
    public static final Token[] less = {new Token("<"), new Token("less")};
    public static final Token[] lessEqual = {new Token("<="), new Token("lessequal")};
    public static final Token[] list = {new Token("list")};
    public static final Token[] listToString = {new Token("list-to-string")};
    public static final Token[] max = {new Token("max")};
    public static final Token[] min = {new Token("min")};
    public static final Token[] minutes = {new Token("minutes")};
    public static final Token[] multiply = {new Token("*")};
    public static final Token[] not = {new Token("not")};
    /**
     * notequal is the only alias here; unlike equal above, this array holds no symbol form.
     */
    public static final Token[] notEqual = {new Token("notequal")};
    public static final Token[] notIn = {new Token("notin")};
    public static final Token[] or = {new Token("or")};
    /**
     * Multi-word names in this table are joined with hyphens, as in pad-left and list-to-string,
     * while others such as isnullorempty run together; each must be matched exactly as written.
     */
    public static final Token[] padLeft = {new Token("pad-left")};
    public static final Token[] padRight = {new Token("pad-right")};
    public static final Token[] procVar = {new Token("procvar")};
    public static final Token[] rand = {new Token("rand")};
    public static final Token[] replace = {new Token("replace")};
    public static final Token[] round = {new Token("round")};
    public static final Token[] setDifference = {new Token("set-difference")};
    public static final Token[] substring = {new Token("substring")};
    public static final Token[] subtract = {new Token("-"), new Token("subtract")};
    public static final Token[] systemVar = {new Token("systemvar")};
    public static final Token[] startsWith = {new Token("startswith")};
    public static final Token[] time = {new Token("time")};
    public static final Token[] trim = {new Token("trim")};
    public static final Token[] trimLeft = {new Token("trim-left")};
    public static final Token[] trimRight = {new Token("trim-right")};
    public static final Token[] variableToken = {new Token("var"), new Token("variable")};
    public static final Token[] year = {new Token("year")};
    /**
     * The text read is also used by ActionTokens.read, so the same word names both a function and
     * an action.
     */
    public static final Token[] readValue = {new Token("read")};
    public static final Token[] element = {new Token("element")};
    public static final Token[] resource = {new Token("resource")};
    public static final Token[] strFormat = {new Token("strformat")};
    public static final Token[] upper = {new Token("upper")};
    public static final Token[] lower = {new Token("lower")};
    public static final Token[] removeDiacritics = {new Token("removediacritics")};
    public static final Token[] sessionVar = {new Token("sessionvar")};
    public static final Token[] seconds = {new Token("seconds")};
    public static final Token[] dateFormat = {new Token("dateformat")};
    public static final Token[] month = {new Token("month")};
    /**
     * The single letter f is a short alias of function.
     */
    public static final Token[] function = {new Token("f"), new Token("function")};
    public static final Token[] regex = {new Token("regex")};
}
