package com.pelrizo.more.util.java.e.functions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.Operation;

import lombok.SneakyThrows;

public class AddOperation implements Operation
{

    @Override
    public String[] getAliases()
    {

        return new String[]
                {
                        "add",
                        "+",
                        "sum"
                };
    }


    @Override
    @SneakyThrows
    public Object execute(Dictionary2 context, Object[] arguments)
    {

        // Throws when there are no arguments, or when there is a single argument that is not a
        // Sequence; two or more arguments of any type pass this check.
        if (arguments.length < 2 && arguments.length == 1 && !(arguments[0] instanceof Sequence) || arguments.length == 0)
            throw new Exception("Invalid arguments. Usage: (+ <value 1> <value 2> [ <value n> ]) or + <array of values>");

        Sequence args = new ArrayList(arguments);

        // A Sequence in the first position replaces the whole argument list, so in (+ list 5) the
        // 5 is ignored.
        if (arguments[0] instanceof Sequence)
            args = (Sequence) arguments[0];

        // An empty Sequence sums to null, not to 0.
        if (args.count() == 0)
            return null;

        double result = 0;

        for (int i = 0; i < args.count(); i++)
            result += ValueUtils.toDouble(args.get(i));

        return operation_test(result);
    }


    /**
     * Returns an Integer only when the value has no fractional part: 1.5 + 2 gives Double 3.5,
     * while 1 + 2 gives 3.0 and so Integer 3.
     */
    private Number operation_test(double value)
    {
        int integerPlaces = (int) Math.floor(value);

        if (value - integerPlaces != 0)
            return new Double(value);
        else
            return new Integer((int) value);
    }
}
