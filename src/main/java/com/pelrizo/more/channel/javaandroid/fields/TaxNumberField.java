/*
 * Integer field for nine-digit tax numbers with a modulo 11 check digit, checked only when the
 * base checks pass and the field is editable; getValue returns the value as a string so its digits
 * can be counted.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.util.java.ValueUtils;

public class TaxNumberField extends IntegerField {

    @Override
    public String getLabel() {

        return resolveKey("0000000088");
    }

    @Override
    public boolean isValid() {

        boolean result = true;

        if (!super.isValid()) {

            result = false;

        } else if (isEditable()) {

            Object value = getValue();

            if (value == null) {

                // An empty value is valid unless the field is required.
                result = !isRequired();

            } else {

                String stringValue = value.toString();

                if (stringValue.length() != 9) {

                    result = false;

                } else {

                    int total = 0, size;

                    // Weights 9 down to 2 apply to the first eight digits. Example: "123456789"
                    // sums to 156, 156 mod 11 is 2, and 11 minus 2 gives 9, which matches the last
                    // digit.
                    for (int pos = 0; pos < 8; pos++) {

                        size = pos + 1;

                        total += (9 - pos) * ValueUtils.toInt(stringValue.substring(pos, size));
                    }

                    int checkDigit = ValueUtils.toInt(stringValue.substring(8, 9));

                    int rem = total % 11;

                    int calcCheckDigit = 0;

                    // A remainder of 0 or 1 requires a check digit of 0.
                    if (rem != 0 && rem != 1) {

                        calcCheckDigit = 11 - rem;
                    }

                    if (calcCheckDigit != checkDigit) {

                        result = false;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public Object getValue() {

        Object value = super.getValue();

        return (value == null) ? null : value.toString();
    }
}
