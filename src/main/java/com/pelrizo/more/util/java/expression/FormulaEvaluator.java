/*
 * Parses prefix formulas such as (+ 1 (* 2 3)) into ExpressionList trees and evaluates them
 * against a context dictionary. Parsed trees are cached by formula text in a static map, and each
 * evaluation runs on a deep copy because evaluation rewrites the tree. Operators are looked up by
 * alias in a second static map shared by every instance. loadOperations fills that map with
 * instances, and registerOperationMap fills it with classes that are instantiated on first use.
 * Operations must be registered before evaluate is called; otherwise the operator text is returned
 * as the result.
 */
package com.pelrizo.more.util.java.expression;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.kernel.Token;
import com.pelrizo.more.util.java.logging.Logger;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import lombok.SneakyThrows;

public class FormulaEvaluator
{
    /* Members */
    private static final Logger log = new Logger();

    /**
     * Maps an alias to either an Operation instance or an Operation Class; evaluateNode replaces a
     * Class with its instance the first time the alias is used.
     */
    private static final Dictionary2 operationCache = new Hashtable();
    /**
     * Maps formula text to its parsed tree; entries are never removed.
     */
    private static final Dictionary2 formulaCache = new Hashtable();

    /**
     * Passed to the execute method of every operation; FunctionOperation passes it on to the
     * nested evaluator.
     */
    private final Dictionary2 context;

    /* Constructor */
    public FormulaEvaluator(Dictionary2 context)
    {
        this.context = context;
    }

    /* Private */
    private Object evaluateNode(ExpressionList expression) throws IllegalAccessException, InstantiationException
    {
        // evaluate sub expressions 
        int itCount = expression.getCount();
        // Nested lists are reduced to Constants first, bottom-up through recursion, so every
        // argument is a plain value by the time the operation runs. This rewrites the list in
        // place, which is why evaluate passes in a copy.
        for (int it = 0; it < itCount; it++)
        {
            Node2 node = expression.get(it);
            if (node instanceof ExpressionList)            
                expression.replaceAt(it, new Constant(evaluateNode((ExpressionList)node)));
        }

        // predecessor operator
        Object op = expression.get(0).evaluate(this);

        Operation operation = null;
            // The head may be a token or the result of a nested list, and either value serves as
            // the lookup key.
            Object cached = operationCache.get(op);
            if (cached instanceof Operation)
                operation = (Operation) cached;
            else if (cached != null  && cached instanceof Class)
            {
                // Requires a no-argument constructor. The new instance replaces the Class in the
                // cache, so later evaluations reuse it.
                operation = (Operation) ((Class)cached).newInstance();
                operationCache.put(op, operation);
            }

        if (operation != null)
        {
            // fill operation arguments
            Object[] arguments = new Object[itCount - 1];
            // The arguments are children 1 to count-1; for (+ 1 (* 2 3)) they are "1" and the
            // result of the inner list.
            for (int it = 1; it < itCount; it++)
                arguments[it - 1] = expression.get(it).evaluate(this);
            // apply operation
            return operation.execute(context, arguments);
        }
        else
        {
            // An unknown head is returned as the value and the remaining children are ignored, so
            // (x 1 2) with no "x" alias yields "x".
            return op;
        }
    }

    // reads the quoted text starting at it, resolving backslash escapes; rIt[0] receives the consumed length
    @SneakyThrows
    private static String readString(String formula, int it, int[] rIt)
    {
        // it points at the opening quote, so scanning starts just after it; nIt marks where the
        // text not yet copied to buffer begins.
        int j = it + 1;
        int len = formula.length();
        StringBuffer buffer = new StringBuffer();
        int nIt = j;

        for (; j < len; j++)
        {
            char curChar = formula.charAt(j);
            if (curChar == '\\')
            {
                // A backslash copies the pending text, then appends the next character literally
                // and skips both, so \" keeps a quote inside the string and \\ keeps a single
                // backslash.
                buffer.append(formula.substring(nIt, j));
                buffer.append(formula.charAt(j + 1));
                nIt = j + 2;
                j += 1;
            }
            else if (curChar == '\"')
            {
                break;
            }
        }

        if (j == len)
        {
            // Reaching the end without an unescaped quote means the literal is unterminated.
            throw new Exception("Invalid String: " + "Closing \" instanceof missing.");
        }

        if (j - nIt > 0)
        {
            buffer.append(formula.substring(nIt, j));
        }

        // Counts the raw characters between the quotes, escapes included. For "a\"b" at index 0
        // the closing quote is at index 5, so rIt[0] is 4 and the returned text is a"b.
        rIt[0] = j - it - 1;
        return buffer.toString();
    }

    /**
     * Moves any pending token into the innermost open list as a Constant and returns a fresh
     * buffer. Callers must keep the returned buffer, because the old one still holds the flushed
     * text.
     */
    private static StringBuffer flushText(StringBuffer token, Stack stack)
    {
        ExpressionList elist = (ExpressionList) stack.peek();
        if (token.length() > 0)
        {
            elist.add(new Constant(token.toString()));
            token = new StringBuffer();
        }
        return token;
    }

    /* Public */
    public static Sequence getOperations()
    {
        // Lists each distinct Operation instance once, even though one instance is stored under
        // several aliases; Class entries that have not been used yet are skipped.
        Dictionary2 cache = new Hashtable();
        Sequence operations = new ArrayList();

        {
            Enumeration it = operationCache.value();
            while (it.hasMoreElements())
            {
                Object value = it.nextElement();
                if (!(value instanceof Operation))
                    continue;
                Operation operation = (Operation) value;
                if (!cache.contains(operation))
                {
                    cache.put(operation, true);
                    operations.add(operation);
                }
            }
        }

        return operations;
    }

    /**
     * Registers one shared instance of each concrete Operation class, created through its
     * no-argument constructor, under each of its aliases.
     */
    public static void loadOperations(Class[] types)
    {
        try
        {
            Sequence rTypes = new ArrayList(types);
            Logger.debug(log, "Types count " + rTypes.count());

            // cache operation types
            for (int tIt = 0; tIt < rTypes.count(); tIt++)
            {
                Class type = (Class) rTypes.get(tIt);
                if (!Modifier.isAbstract(type.getModifiers()))
                {
                    if (Operation.class.isAssignableFrom(type))
                    {
                        Operation operation = (Operation) type.newInstance();

                        // add operation based on multiple aliases
                        for (String alias : operation.getAliases())
                        {

                            // An alias is replaced only when the new type is the existing entry's
                            // type or a subclass of it. So a subclass loaded after its base wins,
                            // while a base loaded after its subclass is ignored with a warning.
                            if (!operationCache.contains(alias) || (operationCache.get(alias) instanceof Class ? (Class) operationCache.get(alias) : operationCache.get(alias).getClass()).isAssignableFrom(type))
                            {
                                operationCache.put(alias, operation);
                                Logger.debug(log, "Operation instance cached: '" + alias + "'=" + type.getName());
                            }
                            else
                            {
                                Logger.warn(log, "Ignore Operation type: '" + alias + "'=" + type.getName());
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, such as a class without a usable constructor, stops the processing of
            // the remaining types and is logged only at debug level.
            Logger.debug(log, "Problem loading from assembly: IOperation Assembly", ex);
        }
    }

    @SneakyThrows
    private static ExpressionList parseFormula(String formula)
    {
        // The stack holds the lists that are still open, with root kept at the bottom as a holder
        // for the top-level expression.
        Stack stack = new Stack();
        StringBuffer token = new StringBuffer();

        ExpressionList root = new ExpressionList();
        stack.push(root);

        for (int it = 0; it < formula.length(); it++)
        {
            char curChar = formula.charAt(it);
            switch (curChar)
            {
                case '(':
                {
                    ExpressionList elist = (ExpressionList) stack.peek();
                    token = flushText(token, stack);

                    ExpressionList closure = new ExpressionList();
                    stack.push(closure);
                    elist.add(closure);

                    break;
                }

                case ')':
                {
                    // A ')' while only root is open has no matching '('.
                    if (stack.size() <= 1)
                        throw new Exception("Unbalanced Expression");
                    token = flushText(token, stack);
                        
                    stack.pop();
                    break;
                }

                case '\"':
                {
                	// Flushing before the literal keeps a token and the quoted text apart, so
                	// ab"c" becomes two children, "ab" and "c".
                	StringBuffer txt = flushText(token, stack);
                    int[] rIt = new int[1];
                    String textToken = readString(formula, it, rIt);

                    // Moves it onto the closing quote; the loop's increment then steps past it.
                    it += rIt[0] + 1;
                    ((ExpressionList) stack.peek()).add(new Constant(textToken));
                    token = txt;

                    break;
                }

                case ' ':
                case '\t':
                case '\n':
                {
                    // Whitespace outside any parentheses is rejected, so a formula must begin with
                    // '(' and leading blanks throw. Only space, tab and newline separate tokens;
                    // any other character, such as '\r', becomes part of the token.
                    if (stack.size() == 1)
                        throw new Exception("Invalid Expression");
                    token = flushText(token, stack);
                    break;
                }

                default:
                {
                    token.append(curChar);
                    break;
                }
            }
        }

        // Only the first top-level expression is returned; for (+ 1 "a b") it is a list of the
        // Constants "+", "1" and "a b".
        return ((ExpressionList) (root.get(0)));
    }

    /**
     * Registers classes rather than instances, under aliases given as Token arrays; evaluateNode
     * creates each instance on first use.
     */
    public static void registerOperationMap(HashMap operationTypeMap)
    {
        // cache operation types
        Iterator it = operationTypeMap.keySet().iterator();
        while (it.hasNext())
        {
            Token[] aliases = (Token[])it.next();
            Class type = (Class)operationTypeMap.get(aliases);
            // Abstract classes and classes that do not implement Operation are skipped without a
            // log message.
            if (!Modifier.isAbstract(type.getModifiers()))
            {
                if (Operation.class.isAssignableFrom(type))
                {
                    // add operation based on multiple aliases
                    for (int aIt = 0; aIt < aliases.length; aIt++)
                    {
                        // In the check below, an entry that is a Class registered earlier by this
                        // method has java.lang.Class as its getClass(). Class is final, so no
                        // Operation type is assignable to it, and the first registration of an
                        // alias through this map is the one kept.
                        String alias = aliases[aIt].toString();

                        // An alias evaluated before holds its Operation instance, not the Class.
                        if (!operationCache.contains(alias) || operationCache.get(alias).getClass().isAssignableFrom(type))
                        {
                            operationCache.put(alias, type);
                            Logger.debug(log, "Operation instance cached: '" + alias + "'=" + type.getName());
                        }
                        else
                        {
                            Logger.warn(log, "Ignore Operation type: '" + alias + "'=" + type.getName());
                        }
                    }
                }
            }
        }
    }

    public Object evaluate(String formula)
    {
        try
        {
            // Each distinct formula text is parsed once. A formula that fails to parse throws
            // before put, so it is not cached and will be parsed again on the next call.
            if (!formulaCache.contains(formula))
            {
                formulaCache.put(formula, parseFormula(formula));
            }
            ExpressionList expr = (ExpressionList) formulaCache.get(formula);

            // Evaluating the cached tree directly would leave this run's Constants in it for the
            // next call.
            return evaluateNode((ExpressionList) expr.copy());
        }
        catch (Exception ex)
        {
            // Errors from parsing or from operations, including those thrown through
            // @SneakyThrows, are logged and turned into a null result, so a null return can mean
            // either a failure or a genuine null value.
            Logger.error(log, "Error in evaluate formula", ex);
        }

        return null;
    }
}
