/*
 * Text field for NIB bank numbers of 15 or 21 digits. Values are stored without spaces and shown
 * grouped with spaces by toText, and NibKeyListener reformats the text as the user types. isValid
 * also compares the last two digits of the 21-digit form with computeCheckDigits.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.TextView;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class NibField extends TextField2 {

    /**
     * Allowed digit counts, 15 and 21. They are set in onBeforeCreate.
     */
    protected int[] validLengths;

    /**
     * Weights applied to the leading 20 digits when computing the NIB check digits.
     */
    protected int[] checkWeights = new int[]{12, 73, 17, 89, 38, 62, 45, 53, 15, 50, 5, 49, 34, 81, 76, 27, 90, 9, 30, 3, 10, 1};

    @Override
    public String getLabel() {

        return super.resolveKey("0000000108");
    }

    @Override
    protected Object createBody() {

        TextView control = (TextView) super.createBody();

        if (isEditable()) {

            LimitedEditText editable = (LimitedEditText) control;

            // Only editable bodies get the key listener that reformats their text.
            editable.setOnKeyListener(new NibKeyListener(this, editable));
        }

        return control;
    }

    @Override
    public void onBeforeCreate() {

        super.onBeforeCreate();

        // Set only here, after super.onBeforeCreate(). Code that indexes validLengths relies on this
        // having run.
        validLengths = new int[]{15, 21};
    }

    @Override
    protected String getTypeKey() {

        return "nib";
    }

    @Override
    public boolean isValid() {

        Object value = getValue();

        // getValue has already removed spaces, so lengths count digits only; an empty value skips
        // the NIB checks and goes straight to super.isValid().
        String svalue = (value == null) ? "" : value + "";

        if (!StringUtils.isEmpty(svalue)) {

            boolean valid = isValidLength(svalue);

            // A NIB check is only done in the 21 NIB format.
            if (valid && svalue.length() == validLengths[1]) {

                // The digits split into 4 bank, 4 branch and 11 key digits, which leaves the last
                // two as the check digits compared below.
                String bankId = svalue.substring(0, 4);
                String branchId = svalue.substring(4, 8);
                String nibKey = svalue.substring(8, 19);

                String checkDigits = computeCheckDigits(bankId, branchId, nibKey);

                if (!svalue.endsWith(checkDigits)) {

                    valid = false;
                }
            }

            if (!valid) {

                setErrorMessage(translateMessage("Invalid NIB"));

                return false;
            }
        }

        return super.isValid();
    }

    @Override
    public String toText(Object value) {

        String sValue = (value == null) ? "" : value + "";
        String realValue;

        int maxSizeIncrement = 0;

        // Example: 21 digits "123456789012345678901" become "1234 5678 90123456789 01", and 15
        // digits "123456789012345" become "1234 56789012345"; any other length is returned
        // unchanged.
        if (isValidLength(sValue)) {

            if (sValue.length() == validLengths[1]) {

                realValue = sValue.substring(0, 4) + " ";
                realValue += sValue.substring(4, 8) + " ";
                realValue += sValue.substring(8, 19) + " ";
                realValue += sValue.substring(19, 21);

                // The editable body's max length becomes 21 plus the spaces added: 24 for this
                // form, 22 for the 15-digit form.
                maxSizeIncrement = 3;

            } else if (sValue.length() == validLengths[0]) {

                realValue = sValue.substring(0, 4) + " ";
                realValue += sValue.substring(4, 15);

                maxSizeIncrement = 1;

            } else {

                realValue = sValue;
            }

            // Update max length.
            if (getBodyView() instanceof LimitedEditText) {

                ((LimitedEditText) getBodyView()).setMaxLength(maxSizeIncrement + validLengths[validLengths.length - 1]);
            }

        } else {

            realValue = sValue;
        }

        return realValue;
    }

    @Override
    public Object getValue() {

        Object value = super.getValue();

        // Spaces inserted by toText are removed, so "1234 5678" reads back as "12345678"; null
        // stays null.
        return (value != null) ? (value + "").replace(" ", "") : null;
    }

    @Override
    public void onRefresh(Dictionary2 event) {

        TextView control = (TextView) context;

        // Only an editable field with a control re-reads its text, without spaces; a read-only
        // field keeps its value.
        if (control != null && isEditable()) {

            setValue(control.getText().toString().replace(" ", ""));
        }
    }

    /**
     * True only when the string is non-empty and its length equals one of validLengths.
     */
    protected boolean isValidLength(String svalue) {

        boolean validLength = false;

        if (!StringUtils.isEmpty(svalue)) {

            for (int validLength2 : validLengths) {

                if (svalue.length() == validLength2) {

                    validLength = true;

                    break;
                }
            }
        }

        return validLength;
    }

    protected String computeCheckDigits(String bankId, String branchId, String nibKey) {

        // Parts of 4, 4 and 11 characters give 19, so the loop below adds one leading zero to
        // reach 20.
        String nib = bankId + branchId + nibKey;

        // Add preceding '0'(s) to the NIB so that it's a total of 20 long.
        while (nib.length() < 20) {

            nib = "0" + nib;
        }

        int checkDigits = 0;

        for (int pos = 0; pos < 20; pos++) {

            // Each digit, read with ValueUtils.toInt, is multiplied by the weight at its position
            // and added to the sum.
            checkDigits += checkWeights[pos] * ValueUtils.toInt(nib.charAt(pos));
        }

        // The result lies between 2 and 98: a sum of 187 leaves 90 mod 97 and gives 8, padded
        // below to "08"; a sum of 1000 leaves 30 and gives "68".
        checkDigits = 98 - (checkDigits % 97);

        String checkDigits2 = checkDigits + "";

        while (checkDigits2.length() < 2) {

            checkDigits2 = "0" + checkDigits2;
        }

        return checkDigits2;
    }
}
