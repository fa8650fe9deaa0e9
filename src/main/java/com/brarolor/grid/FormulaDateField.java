/*
 * Reference field whose value is a formula filter record, turned into rules on a date column.
 * setValue splits the record into a start formula and an optional end formula and rebuilds the
 * input row, giving each formula containing "<input>" one text box. buildRules walks the formulas
 * in order, reads those boxes by position, substitutes the typed text and evaluates each formula
 * into one column rule. The box order must therefore match the order of input formulas in the
 * list.
 */
package com.brarolor.grid;

import android.app.DatePickerDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.ComparisonType;

public class FormulaDateField extends ContactField {

    /**
     * Each entry holds "formula", "filterType", "requiresInput", "inputType" and, once read back,
     * "inputValue".
     */
    private Sequence formulas;
    private LinearLayout inputLayout;
    /**
     * These four names are keys into the selected record, each defaulting to its own name.
     */
    private String startFormula;
    private String startFilterType;
    private String endFormula;
    private String endFilterType;
    private FormulaEvaluator formulaEvaluator;
    private Dictionary2 formulaContext;

    /**
     * Build edit views for each formula that requires input
     */
    private void rebuildInputs() {
        if (inputLayout == null) {
            inputLayout = new LinearLayout(getContext());
        }

        // remove layout from any parent
        if (inputLayout.getParent() != null) {
            ((ViewGroup) inputLayout.getParent()).removeView(inputLayout);
        }

        // add layout to the container
        getContainer().addView(inputLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The layout is first detached from any earlier parent, since a view can have only one,
        // and then emptied so a rebuild never duplicates editors.
        inputLayout.removeAllViews();

        // layout editors manually
        for (int i = 0; i < formulas.count(); i++) {
            Dictionary2 formula = (Dictionary2) formulas.get(i);

            if (ValueUtils.toBoolean(formula.get("requiresInput"))) {
                // create text edit
                EditText editText = new EditText(getContext());
                editText.setSingleLine();

                if (formula.get("inputValue") != null) {
                    editText.setText(formula.get("inputValue").toString());
                }

                // Width 0 with weight 1 shares the row equally among the editors.
                inputLayout.addView(editText, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

                if ("date".equals(formula.get("inputType"))) {
                    DateTime date = DateTime.parse(editText.getText().toString());

                    // When parsing yields null the picker starts at the current date; the dialog
                    // counts months from 0, hence month() - 1.
                    if (date == null) {
                        date = DateTime.now();
                    }

                    DatePickerDialog datePicker = new DatePickerDialog(getContext(),
                            new DatePickedListener(this, editText), date.year(), date.month() - 1,
                            date.day());

                    // Not focusable, so a tap runs the click listener that shows the picker rather
                    // than the keyboard.
                    editText.setFocusable(false);
                    editText.setOnClickListener(new DatePickerClickListener(this, datePicker));
                }
            }
        }
    }

    @Override
    public String getLabel() {
        return super.resolveKey("formulaFilter");
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    /**
     * Defaults are placed in attributes before super.onBeforeCreate() so the reference setup sees
     * them: entity "formulaFilters" and key "code" unless set.
     */
    @Override
    public void onBeforeCreate() {
        // set default entity name
        properties.put("refEntity", getStringPropertyOr("entity", "formulaFilters"));
        properties.put("refAttribute", "code");

        super.onBeforeCreate();

        // Formulas kept in a global under this field's id plus ".formulas" are restored, or an
        // empty list is used.
        this.formulas = (Sequence) getGlobalOr(getId() + ".formulas", new ArrayList());
        this.startFormula = getStringPropertyOr("startFormula", "startFormula");
        this.startFilterType = getStringPropertyOr("startFilterType", "startFilterType");
        this.endFormula = getStringPropertyOr("endFormula", "endFormula");
        this.endFilterType = getStringPropertyOr("endFilterType", "endFilterType");
    }

    @Override
    public Sequence buildRules() {
        Sequence rules = new ArrayList();

        String dateColumn = getStringPropertyOr("codeField", getId());

        // The evaluator is built once over the page's request data and then reused.
        if (this.formulaContext == null) {
            this.formulaContext = getPage().getContext().getRequestData();
            formulaEvaluator = new FormulaEvaluator(formulaContext);
        }

        // only formulas that require input have an editor in the layout
        int inputIndex = 0;

        for (int i = 0; i < formulas.count(); i++) {
            Dictionary2 formula = (Dictionary2) formulas.get(i);
            String formulaStr = (String) formula.get("formula");

            if (ValueUtils.toBoolean(formula.get("requiresInput"))) {
                String currentText = ((TextView) inputLayout.getChildAt(inputIndex++)).getText().toString();
                // The typed text is stored back so the next rebuild refills the box.
                formula.put("inputValue", currentText);

                // An empty box yields no rule for that formula, but the index has already moved
                // on, so the next formula still reads its own box.
                if (StringUtils.isEmpty(currentText)) {
                    continue;
                }

                // The text is quoted before substitution, so typing 5 turns "<input>" into "5"
                // with the quotes.
                formulaStr = StringUtils.replace(formulaStr, "<input>", "\"" + currentText + "\"");
            }

            rules.add(new ColumnRule(dateColumn,
                    ComparisonType.parse((String) formula.get("filterType")),
                    formulaEvaluator.evaluate(formulaStr)));
        }

        return rules;
    }

    @Override
    public String getType() {
        return "0000000072";
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            this.formulas = new ArrayList();
        } else if (value instanceof Dictionary2) {
            this.formulas = new ArrayList();

            Dictionary2 formula;
            String formulaText;
            String description;

            formula = new Hashtable();
            description = (String) ((Dictionary2) value).get("description");
            formulaText = (String) ((Dictionary2) value).get(this.startFormula);

            formula.put("formula", formulaText);
            formula.put("filterType", ((Dictionary2) value).get(this.startFilterType));
            // The start formula is always added and expects its text and the description to be
            // present; requiresInput is true when the text contains "<input>", and a description
            // containing "date" makes the input a date.
            formula.put("requiresInput", formulaText.indexOf("<input>") >= 0);
            formula.put("inputType", description.contains("date") ? "date" : "string");
            this.formulas.add(formula);

            formula = new Hashtable();
            formulaText = (String) ((Dictionary2) value).get(this.endFormula);
            // The end formula is added only when its text is non-empty, so the list holds one or
            // two entries.
            if (!StringUtils.isEmpty(formulaText)) {
                formula.put("formula", formulaText);
                formula.put("filterType", ((Dictionary2) value).get(this.endFilterType));
                formula.put("requiresInput", formulaText.indexOf("<input>") >= 0);
                formula.put("inputType", description.contains("date") ? "date" : "string");
                this.formulas.add(formula);
            }
        }

        // Values that are neither null nor a dictionary keep the previous formulas; the inputs are
        // rebuilt before the base setValue in every case.
        rebuildInputs();

        super.setValue(value);
    }
}
