/*
 * Numeric field for money amounts. setValue strips currency codes and symbols from incoming
 * strings before the base class stores them. Read-only fields render amounts through a
 * presentation formatter instead of plain numbers.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import java.text.DecimalFormat;
import java.util.Currency;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.presentation.PresentationHolder;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class CurrencyField extends NumericField
{
    /**
     * Reads the decimals setting, falling back to the field's own decimals, and returns the value
     * as a double string.
     */
    private String roundToDecimals(String value)
    {
        int decimals = ValueUtils.toInt(resolveField("decimals", null), this.decimals);

        double power = Math.pow(10, decimals);

        value = ValueUtils.toDouble(value) * power / power + "";

        return value;
    }

    @Override
    public String getLabel()
    {
        return resolveKey("0000000084");
    }

    /**
     * Null stays null, and an editable field shows the plain double, so 12.5 shows as 12.5.
     * Read-only strings are stripped of currency symbols and parsed first. With format "number",
     * the number presenter formats the value and the default locale's currency symbol is appended
     * to a non-empty result.
     */
    @Override
    public String toText(Object value)
    {
        String result;

        if (value == null)
            result = null;
        else if (isEditable())
            result = ValueUtils.toDouble(value) + "";
        else {

            Double d = null;

            if (value instanceof String)
                d = parseNumber(stripCurrencySymbols((String) value));
            else
                d = ValueUtils.toDouble(value);

            if ("number".equals(getProperty("format")))
            {
                result = PresentationHolder.resolve((Object) "number", (Object) null, (Object) d, formValues);

                if (!StringUtils.isNullOrEmpty(result)) {
                    Currency currency = DecimalFormat.getCurrencyInstance().getCurrency();
                    result += currency.getSymbol();
                }
            }
            else
                result = PresentationHolder.resolve((Object) "0000000084", (Object) null, (Object) d, formValues);
        }

        return result;
    }

    @Override
    public void create()
    {

        // Put into properties before super.create so they are present while the base creation
        // runs.
        properties.put("autocapitalization", false);
        properties.put("autocorrection", false);

        super.create();
    }

    /**
     * Only editable fields refresh; a read-only amount keeps its value.
     */
    @Override
    public void onRefresh(Dictionary2 context)
    {
        if (isEditable())
            super.onRefresh(context);
    }

    /**
     * Removes the default locale's currency code and symbol, then dollar and euro signs, so
     * "$12.50" becomes "12.50"; any other text is kept.
     */
    public String stripCurrencySymbols(String value)
    {
        Currency currency = DecimalFormat.getCurrencyInstance().getCurrency();

        value = StringUtils.replace(value, currency.getCurrencyCode(), "");
        value = StringUtils.replace(value, currency.getSymbol(), "");

        value = StringUtils.replace(value, "$", "");
        value = StringUtils.replace(value, "\u20AC", "");

        return value;
    }

    /**
     * Only String values are stripped; for read-only fields they are also turned into double
     * strings before storing.
     */
    @Override
    public void setValue(Object value)
    {
        if (value instanceof String)
        {
            value = stripCurrencySymbols((String) value);

            if (!isEditable())
                value = roundToDecimals((String) value);
        }

        super.setValue(value);
    }
}
