/*
 * Runs a named formula with arguments. The formula text is looked up by name, its {n} placeholders
 * are filled with the quoted arguments, and the result is evaluated by a new FormulaEvaluator that
 * shares the caller's context, so the called formula sees the same variables.
 */
package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.expression.Operation;

import lombok.SneakyThrows;

public class FunctionOperation implements Operation
{

    @Override
    public String[] getAliases()
    {
        return new String[]
        {
		        "function",
		        "f"
        };
    }


    @Override
    @SneakyThrows
    public Object execute(Dictionary2 context, Object[] arguments)
    {

        if (arguments.length == 0 ||  arguments[0] == null)
            throw new Exception("Invalid arguments. Usage: (function <function name> [<arg0> <arg1> ... <argN>])");

        String formula = arguments[0].toString();
        // Settings takes precedence. The context entry is checked only when Settings yields null,
        // and the "flowVariables" dictionary in the context only after that, and in both places
        // only String values are accepted.
        String functionFormula = Settings.getString(formula);

        if (functionFormula == null)
        {
            if (context.contains(formula) && context.get(formula) instanceof String)
                functionFormula = (String) context.get(formula);
            else if (context.contains("flowVariables") && context.get("flowVariables") instanceof Dictionary2)
            {
                Dictionary2 flowVaribles = (Dictionary2) context.get("flowVariables");
                    if (flowVaribles.contains(formula) && flowVaribles.get(formula) instanceof String)
                        functionFormula = (String) flowVaribles.get(formula);
            }
                
        }

        // function unavailable
        if (functionFormula == null)
            return null;

        // Placeholder {n} takes argument n+1 wrapped in quotes, its backslashes and quotes escaped,
        // so (f sq 3) turns (* {0} {0}) into (* "3" "3").
        for (int it = 1; it < arguments.length; it++)
        {
            // Backslashes are doubled before quotes are escaped, so the backslash added in front
            // of a quote is not doubled again. An argument a"b becomes a\"b in the formula, and
            // readString in FormulaEvaluator reads it back as a"b.
            String argument = StringUtils.replace(StringUtils.replace(String.valueOf(arguments[it]), "\\", "\\\\"), "\"", "\\\"");
            functionFormula = StringUtils.replace(functionFormula, "{" + (it - 1) + "}", "\"" + argument + "\"");
        }

        // evaluate function formula
        FormulaEvaluator evaluator = new FormulaEvaluator(context);
        // Each distinct set of arguments yields different formula text, so FormulaEvaluator parses
        // it and caches it as a separate entry.
        return evaluator.evaluate(functionFormula);
    }


}
