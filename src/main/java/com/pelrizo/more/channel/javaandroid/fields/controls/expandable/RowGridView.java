/*
 * Builds and refreshes one row of a grid list as a horizontal LinearLayout, with one cell per
 * field of the parent SearchableListField. refreshRow builds the cells once, through createCell,
 * addCell and applyWeightSum. bindCellValue, called from createCell and from setRowValue, writes
 * values into cells already built, which it finds by the field index used as the view id.
 * isLoading re-checks whether the date cells still have the right shape for the current value. The
 * row value must be a RequestState whose data dictionary holds the cell values, and bind must
 * supply the parent field before any layout, binding or drawing happens.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.expandable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.ActionLabelField;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.RowView;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy.ContainerGridRenderMode;
import com.pelrizo.more.channel.javaandroid.fields.legacy.RequestState;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class RowGridView extends LinearLayout implements RowView {

    /**
     * Width in dp of the trailing checkbox column that addRowDivider adds when the row has extra
     * columns.
     */
    public static final int EXTRA_COLUMN_WIDTH = 20; // dp
    /**
     * Width in dp of each date or time sub-column when they are stacked vertically, which is the
     * case on non-tablet devices.
     */
    public static final int LABEL_COLUMN_WIDTH = 64; // dp
    /**
     * Equals the "#666666" fallback text color in createCell, so a first field with no color style
     * can be recognised and drawn in black instead.
     */
    public static final int COLOR_DEFAULT = Color.rgb(102, 102, 102);

    protected ContainerGridRenderMode renderMode;
    /**
     * Field controls in column order. A field's index here becomes its cell's view id, so
     * setRowValue and isLoading can find the cell with findViewById(i).
     */
    protected Sequence fields = new ArrayList();
    protected SearchableListField parentField;
    public int minRowCount;
    public int maxRowCount;
    public int cellPaddingH;
    public int cellPaddingV;
    protected boolean showActionIndicator;
    /**
     * Expected to hold a RequestState. Its data dictionary supplies the cell values, and its
     * cancelled and failed flags drive the pressed overlay and the checkbox.
     */
    private Object value = null;
    private boolean hasExtraColumns = false;
    private boolean loading = false;
    private boolean empty = false;
    /**
     * Once set, refreshRow does not build the cells again. Later value changes go through
     * setRowValue, which rebinds the existing cells.
     */
    private boolean hasLayout = false;
    /**
     * Rectangle in the list's pressed-item color, painted over the whole row in dispatchDraw when
     * the row counts as cancelled.
     */
    private PaintDrawable pressedBackground;

    @SuppressWarnings("deprecation")
    public RowGridView(Context context) {
        super(context);
        // Default cell padding: 5dp at the sides and 10dp at top and bottom, converted to pixels
        // for this device.
        this.cellPaddingH = UiHelper.dpToPxInt(5, context);
        this.cellPaddingV = UiHelper.dpToPxInt(10, context);
        this.pressedBackground = new PaintDrawable(context.getResources().getColor(ColorIds.list_item_pressed));
        this.pressedBackground.setShape(new RectShape());
        // ViewGroups do not draw themselves by default; clearing the flag lets the row take part
        // in its own drawing pass, which the pressed overlay relies on.
        setWillNotDraw(false);
    }

    @Override
    public void refreshRow() {
        // A loading or empty row gets no cells, only a centered spinner, shown in the else branch.
        if (!loading && !empty) {
            if (!hasLayoutFlag()) {
                float width = 100.0f;
                int weightIndex = 0;
                int oddEvenCount = 0;
                // Fields whose listMode contains "hidden" get no cell at all. Their index is
                // skipped, so view ids can have gaps.
                for (int i = 0; i < fields.count(); i++) {
                    int visibility = View.VISIBLE;
                    FieldControl field = (FieldControl) fields.get(i);
                    if (!getParentField().containsToken(field.getProperty("listMode"), "hidden")) {
                        // On non-tablets, "optional" fields still get a cell but it is GONE. They
                        // do not advance oddEvenCount, so they share the stripe color of the field
                        // before them.
                        if (!getParentField().isTablet() && getParentField().containsToken(field.getProperty("listMode"), "optional")) {
                            visibility = View.GONE;
                        }
                        else {
                            oddEvenCount++;
                        }
                        // The stripes alternate by count of visible cells. The first visible field
                        // makes the count 1, which is odd, giving rgb(242,242,242); the second
                        // gives rgb(230,230,230), and so on.
                        int backgroundColor;
                        if (oddEvenCount % 2 == 0) {
                            backgroundColor = Color.rgb(230, 230, 230);
                        }
                        else {
                            backgroundColor = Color.rgb(242, 242, 242);
                        }
                        // The parent decides each cell's LayoutParams. In Fields mode their
                        // weights add to width, but the weight sum actually applied comes from the
                        // parent's getTotalWidth.
                        LayoutParams params = getParentField().createLayoutParams((FormField)field);
                        if (visibility == View.VISIBLE && params.weight == 0.0f) {
                            weightIndex++;
                        }
                        if (renderMode == ContainerGridRenderMode.Fields) {
                            width += params.weight;
                        }
                        else {
                            width = 100.0f;
                        }
                        // Setting the id to the field index is what lets later binds and isLoading
                        // find this cell again. createCell also writes the current value into the
                        // cell.
                        View cell = createCell(field, i == 0, backgroundColor, visibility, ((RequestState) getValue()).data);
                        cell.setId(i);
                        // Each cell except the one for the last field gets a 1px divider after it,
                        // painted in the cell's own stripe color and with the cell's visibility.
                        addCell(cell, backgroundColor, visibility, params, i != fields.count() - 1);
                    }
                }
                // The extra checkbox column continues the stripe count. After the increment, an
                // even count makes addRowDivider use rgb(242,242,242).
                if (hasExtraColumnsFlag()) {
                    oddEvenCount++;
                    addRowDivider(oddEvenCount % 2 == 0);
                }
                // In Fields mode the weight sum is the parent's total width; otherwise it is the
                // fixed 100.
                applyWeightSum((renderMode == ContainerGridRenderMode.Fields) ? getParentField().getTotalWidth() : width);
                setHasLayout(true);
            }
        }
        else {
            // Placeholder spinner for the loading or empty state. The row is centered so the
            // spinner sits in the middle.
            ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
            addView(progress);
            setGravity(Gravity.CENTER);
        }
    }

    @SuppressLint("NewApi")
    public View bindCellValue(View cell, Dictionary2 row, FormField field) {
        // The value is looked up in the current RequestState through resolveCellValue; the row
        // argument itself is not read.
        Object value = getCellValue(field);
        // Cells of type "0000000097" are the LinearLayout built by createCell with one ImageView.
        // The value must be a Dictionary2 whose "data" entry is a byte array.
        if ("0000000097".equals(field.getType())) {
            ImageView imageView  = (ImageView)((LinearLayout)cell).getChildAt(0);
            if (value != null && ((Dictionary2)value) != null) {
                byte[] arrayOfByteValue = (byte[])((Dictionary2)value).get("data");
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The ImageView's tag holds the bitmap from the last bind. On API 11 and up it is
                // passed as inBitmap, so decoding can reuse its memory instead of allocating a new
                // bitmap.
                Bitmap oldBitmap = (Bitmap)imageView.getTag();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && oldBitmap != null) {
                    options.inBitmap = oldBitmap;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(arrayOfByteValue, 0, arrayOfByteValue.length, options);
                imageView.setImageBitmap(bitmap);
                // Stores the new bitmap so the next bind can reuse it.
                imageView.setTag(bitmap);
            }
        }
        else if ("0000000082".equals(field.getType()) || "0000000071".equals(field.getType()) || "0000000070".equals(field.getType())) {
            String text = field.toText(value);
            DateTime dateTime = null;
            if (value != null) {
                dateTime = ValueUtils.toDateTime(value);
            }
            String date = "";
            String time = "";
            String year = "";
            boolean showLine1 = false;
            boolean showLine2 = false;
            boolean showLine3 = false;
            // Type "0000000082" uses a date line ("dd MMM") and a time line ("HH:mm"), plus a
            // "yyyy" year line when the year differs from the current one. For example, a value
            // from the current year gives two lines and no year.
            if ("0000000082".equals(field.getType())) {
                showLine1 = true;
                showLine2 = true;
                if (text != null && dateTime != null) {
                    boolean thisYear = dateTime.year() == DateTime.now().year();
                    showLine3 = !thisYear;
                    date = (String) DateFormat.format("dd MMM", dateTime.getJavaDate());
                    year = (String) DateFormat.format("yyyy", dateTime.getJavaDate());
                    if (text.length() > 16) {
                        time = (String) DateFormat.format("HH:mm", dateTime.getJavaDate());
                    }
                    else {
                        time = (String) DateFormat.format("HH:mm", dateTime.getJavaDate());
                    }
                }
            }
            else if ("0000000070".equals(field.getType())) {
                showLine1 = true;
                showLine2 = false;
                if (text != null && dateTime != null) {
                    boolean thisYear = dateTime.year() == DateTime.now().year();
                    showLine3 = !thisYear;
                    date = (String) DateFormat.format("dd MMM", dateTime.getJavaDate());
                    year = (String) DateFormat.format("yyyy", dateTime.getJavaDate());
                }
            }
            else if ("0000000071".equals(field.getType())) {
                showLine1 = false;
                showLine2 = true;
                showLine3 = false;
                time = text;
            }

            // This test must match the one in createCell. When it is true the cell is a single
            // TextView, and date + time works because one of the two is still "". Otherwise the
            // cell is the nested layout read below.
            if ((showLine1 && ! showLine2 && ! showLine3) || (showLine2 && ! showLine1)){
                ((TextView)cell).setText(date + time);
            }
            else {
                // Child 0 of the container is the date column. Its second child, the year label,
                // exists only if the cell was built for a year line, hence the null check.
                if (showLine1) {
                    LinearLayout container = (LinearLayout) cell;
                    LinearLayout subconainer = (LinearLayout) container.getChildAt(0);
                    TextView label = (TextView) subconainer.getChildAt(0);
                    label.setText(date);
                    if (showLine3) {
                        label = (TextView) subconainer.getChildAt(1);
                        if (label != null) {
                            label.setText(year);
                        }
                    }
                }
                // The time column is child 1 when a date column comes before it, otherwise child
                // 0.
                if (showLine2) {
                    LinearLayout container = (LinearLayout) cell;
                    LinearLayout subconainer = (LinearLayout) container.getChildAt(showLine1 ? 1 : 0);
                    TextView label = (TextView) subconainer.getChildAt(0);
                    label.setText(time);
                }
            }
        }
        else if (field.getType().equals("0000000084") || field.getType().equals("0000000081") || field.getType().equals("0000000069")) {
            TextView label = (TextView)cell;
            // Null or empty values leave the label's previous text in place.
            if (value != null && !"".equals(value)) {
                double numericValue;
                // String values go through Double.parseDouble, which throws NumberFormatException
                // on text that is not a number.
                if (value instanceof String) {
                    numericValue = Double.parseDouble((String) value);
                }
                else if (value instanceof Float) {
                    numericValue = ((Float) value).floatValue();
                }
                else {
                    numericValue = ValueUtils.toDouble(value);
                }

                // Values are shortened with a suffix. For example, 2500 becomes 2.5 with " K", and
                // 1,500,000 becomes 1.5 with " M". Type "0000000084" goes through formatCurrency
                // with a "#.#" pattern and a currency sign; the other two types use field.toText
                // plus the suffix.
                if ((numericValue >= 1000) && (numericValue < 1000000)) {
                    if (field.getType().equals("0000000084")) {
                        label.setText(formatCurrency(numericValue / 1000f, "#.# K" + "" + "\u00A4"));
                    } else {
                        label.setText(field.toText(numericValue / 1000f) + " K");
                    }
                } else if (numericValue >= 1000000) {
                    if (field.getType().equals("0000000084")) {
                        label.setText(formatCurrency(numericValue / 1000000f, "#.# M" + "" + "\u00A4"));
                    } else {
                        label.setText(field.toText(numericValue / 1000000f) + " M");
                    }
                } else {
                    if (field.getType().equals("0000000084")) {
                        label.setText(formatCurrency(numericValue, "#.# " + "" + "\u00A4"));
                    } else {
                        label.setText(field.toText(value));
                    }
                }

            }
        }
        else {
            // Fallback for every other field type: the cell is a TextView showing field.toText of
            // the value.
            if (cell != null) {
                TextView label = (TextView) cell;
                label.setText(field.toText(value));
            }
        }
        return cell;
    }

    protected View createCell(FormField field, boolean firstField, int backgroundColor, int visibility, Dictionary2 row) {
        Object value = getCellValue(field);
        View cell = null;
        // Text color comes from the "color" style, then "textColor", then "#666666". A first field
        // left at that default is switched to black, which makes it stand out together with its
        // bold typeface.
        int textColor = ColorUtils.parseColor((String)field.getStyleOr("color", field.getStyleOr("textColor", "#666666")));
        if (firstField && textColor == COLOR_DEFAULT) {
            textColor = Color.rgb(0, 0, 0);
        }
        // On phones, isHorizontal is true and the date and time columns are stacked vertically,
        // each with a fixed width. On tablets they sit side by side and share the width by weight.
        boolean isHorizontal = !DeviceUtils.isTablet(getContext());

        String text = "";
        DateTime dateTime = null;
        boolean showLine1 = false;
        boolean showLine2 = false;
        boolean showLine3 = false;

        if ("0000000082".equals(field.getType()) || "0000000071".equals(field.getType()) || "0000000070".equals(field.getType())) {
            if ("0000000082".equals(field.getType())) {
                text = field.toText(value);
                dateTime = null;
                if (value != null) {
                    dateTime = ValueUtils.toDateTime(value);
                }
                showLine1 = true;
                showLine2 = true;
                showLine3 = false;
                if (text != null && dateTime != null && dateTime.year() != DateTime.now().year()) {
                    showLine3 = true;
                }
            }
            else if ("0000000070".equals(field.getType())) {
                text = field.toText(value);
                dateTime = null;
                if (value != null) {
                    dateTime = ValueUtils.toDateTime(value);
                }
                showLine1 = true;
                showLine2 = false;
                showLine3 = false;
                if (text != null && dateTime != null && dateTime.year() != DateTime.now().year()) {
                    showLine3 = true;
                }
            }
            else if ("0000000071".equals(field.getType())) {
                text = field.toText(value);
                dateTime = null;
                if (value != null) {
                    dateTime = ValueUtils.toDateTime(value);
                }
                showLine1 = false;
                showLine2 = true;
                showLine3 = false;
            }
            // A date-only cell without a year line, or a time-only cell, becomes a single
            // ellipsized TextView. This is the shape bindCellValue and isLoading expect for that
            // case.
            if ((showLine1 && ! showLine2 && ! showLine3) || (showLine2 && ! showLine1)){
                TextView label = new TextView(getContext());
                label.setSingleLine();
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setPadding(cellPaddingH, cellPaddingV, cellPaddingH, cellPaddingV);
                label.setGravity(Gravity.CENTER_VERTICAL);
                if (firstField) {
                    label.setTypeface(Typeface.DEFAULT_BOLD);
                }
                label.setTextColor(textColor);
                label.setBackgroundColor(backgroundColor);
                label.setVisibility(visibility);
                cell = label;
                // Returns early, so the shared padding at the end of the method is skipped; this
                // label already set its own padding above.
                return bindCellValue(cell, row, field);
            }
            else {
                // The multi-line form is a container of vertical sub-columns. bindCellValue relies
                // on this nesting: the date column comes first with an optional year label, then
                // the time column.
                float weightSum = 0.0f;
                LinearLayout container = new LinearLayout(getContext());

                if (!isHorizontal) {
                    container.setOrientation(LinearLayout.HORIZONTAL);
                }
                else {
                    container.setOrientation(LinearLayout.VERTICAL);
                }

                if (showLine1) {
                    LinearLayout subcontainer = new LinearLayout(getContext());
                    subcontainer.setOrientation(LinearLayout.VERTICAL);
                    subcontainer.setGravity(Gravity.CENTER);
                    TextView label = new TextView(getContext());
                    label.setPadding(0, 0, 0, 0);
                    label.setTypeface(Typeface.DEFAULT_BOLD);
                    label.setTextColor(textColor);
                    label.setGravity(Gravity.CENTER_HORIZONTAL);
                    subcontainer.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    if (showLine3) {
                        label = new TextView(getContext());
                        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallFontSize());
                        label.setTypeface(Typeface.DEFAULT_BOLD);
                        label.setPadding(0, 0, 0, 0);
                        label.setGravity(Gravity.CENTER_HORIZONTAL);
                        label.setTextColor(textColor);
                        subcontainer.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    }

                    // Two sub-columns split the width 0.5 and 0.5; a single one takes all of it.
                    float weight = showLine2 ? 0.5f : 1f;
                    if (!isHorizontal) {
                        container.addView(subcontainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
                        weightSum += LABEL_COLUMN_WIDTH;
                    }
                    else {
                        weightSum = LABEL_COLUMN_WIDTH;
                        container.addView(subcontainer, new LayoutParams(UiHelper.dpToPxInt(LABEL_COLUMN_WIDTH, getContext()), LayoutParams.WRAP_CONTENT, weight));
                    }
                }
                if (showLine2) {
                    LinearLayout subcontainer = new LinearLayout(getContext());
                    subcontainer.setOrientation(LinearLayout.VERTICAL);
                    subcontainer.setGravity(Gravity.CENTER);
                    TextView label = new TextView(getContext());
                    label.setGravity(Gravity.CENTER_HORIZONTAL);
                    label.setPadding(0, 0, 0, 0);
                    if (firstField) {
                        label.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    label.setTextColor(textColor);
                    subcontainer.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    float weight = showLine1 ? 0.5f : 1f;
                    if (!isHorizontal) {
                        container.addView(subcontainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
                        weightSum += LABEL_COLUMN_WIDTH;
                    }
                    else {
                        container.addView(subcontainer, new LayoutParams(UiHelper.dpToPxInt(LABEL_COLUMN_WIDTH, getContext()), LayoutParams.WRAP_CONTENT, weight));
                    }
                }

                container.setBackgroundColor(backgroundColor);
                container.setVisibility(visibility);
                cell = container;
            }
        }
        else if ("0000000097".equals(field.getType())) {
            LinearLayout container = new LinearLayout(getContext());
            cell = container;
            ImageView imageView = new ImageView(getContext());
            container.setGravity(Gravity.CENTER);

            container.addView(imageView, new LayoutParams(UiHelper.dpToPxRounded(getContext(), 35),UiHelper.dpToPxRounded(getContext(), 35)));
            container.setVisibility(visibility);
            container.setBackgroundColor(backgroundColor);
        }
        else if (field.getType().equals("0000000084") || field.getType().equals("0000000081") || field.getType().equals("0000000069") || field.getType().equals("0000000111")) {
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            label.setSingleLine();
            if (firstField) {
                label.setTypeface(Typeface.DEFAULT_BOLD);
            }
            label.setTextColor(textColor);
            label.setBackgroundColor(backgroundColor);
            label.setVisibility(visibility);
            cell = label;
        }
        else {
            TextView label = new TextView(getContext());
            label.setSingleLine();
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.CENTER_VERTICAL);
            if (firstField) {
                label.setTypeface(Typeface.DEFAULT_BOLD);
            }
            label.setTextColor(textColor);
            label.setBackgroundColor(backgroundColor);
            label.setVisibility(visibility);
            cell = label;
        }

        // Only cells that reach this point get the shared padding and a bind. The single-line date
        // and time case returned earlier.
        cell.setPadding(cellPaddingH, cellPaddingV, cellPaddingH, cellPaddingV);
        bindCellValue(cell, row, field);
        return cell;
    }

    protected String joinValues(RequestState row, int fromColumn) {
        // Joins the trimmed, non-empty items from fromColumn onward with single spaces. For
        // example, items ["a", " b ", "", "c"] from column 1 give "b c". Each item must be a
        // String or null.
        StringBuffer text = new StringBuffer();
        for (int i = fromColumn; i < row.items.count(); i++) {
            String value = (String)row.items.get(i);
            if (! StringUtils.isNullOrEmpty(value)) {
                value = value.trim();
                if (value.length() > 0) {
                    if (text.length() > 0)
                        text.append(" ");
                    text.append(value);
                }
            }
        }
        return text.toString();
    }

    public void addCell(View cell, int backgroundColor, int visibility, LayoutParams params, boolean addSeparator) {
        // The cell goes in with the parent's LayoutParams, so its weight counts against the row's
        // weight sum.
        addView(cell, params);
        if (addSeparator) {
            View dividerView = new View(getContext());
            dividerView.setBackgroundColor(backgroundColor);
            dividerView.setVisibility(visibility);
            addView(dividerView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void bind(SearchableListField parent, boolean isExtended) {
        // bind must run before refreshRow, setRowValue or drawing, since all of them call
        // getParentField(). The extended flag decides whether the checkbox column is added.
        this.parentField = parent;
        setHasExtraColumns(isExtended);
    }

    @Override
    public boolean isSelectable() {
        // Returns the loading flag itself, so only a loading row reports itself as selectable.
        return loading;
    }

    public boolean hasExtraColumnsFlag() {
        return hasExtraColumns;
    }

    public boolean hasLayoutFlag() {
        return hasLayout;
    }

    // false when a date cell's layout no longer fits the current value
    @Override
    public boolean isLoading() {
        // Only types "0000000082" and "0000000070" are checked. It returns false at the first cell
        // whose view type or child count no longer matches the shape createCell would build now,
        // for example when a value moves into a different year. It returns true only after every
        // such cell passes.
        boolean needsLayout = false;
        if (!loading && !empty) {
            for (int i = 0; i < fields.count(); i++) {
                FormField field = (FormField)fields.get(i);
                if (("0000000082".equals(field.getType()) || "0000000070".equals(field.getType()))) {
                    String codeField = field.getProperty("codeField");
                    // Same key lookup as resolveCellValue: the "codeField" property if set,
                    // otherwise the field id.
                    String property = codeField == null ? field.getId() : codeField;
                    Object value = ((RequestState)getValue()).data.get(property);
                    String text = field.toText(value);
                    DateTime dateTime = null;
                    if (value != null) {
                        dateTime = ValueUtils.toDateTime(value);
                    }
                    boolean showLine1 = false;
                    boolean showLine2 = false;
                    boolean showLine3 = false;
                    if ("0000000082".equals(field.getType())) {
                        if (text != null && dateTime != null && dateTime.year() != DateTime.now().year()) {
                            showLine3 = true;
                        }
                        showLine1 = true;
                        showLine2 = true;
                    }
                    else if ("0000000070".equals(field.getType())) {
                        if (text != null && dateTime != null && dateTime.year() != DateTime.now().year()) {
                            showLine3 = true;
                        }
                        showLine1 = true;
                        showLine2 = false;
                    }
                    // A date-only cell should be a TextView without a year, and a LinearLayout
                    // with one.
                    if (showLine1 && ! showLine2) {
                        if ((showLine3 && findViewById(i) instanceof TextView) || (!showLine3 && findViewById(i) instanceof LinearLayout)) {
                            return needsLayout;
                        }
                    }
                    else {
                        // A date-and-time cell should always be a LinearLayout. Its first
                        // sub-column has two children when the year is shown and one when it is
                        // not.
                        if (! (findViewById(i) instanceof LinearLayout)) {
                            return needsLayout;
                        }
                        LinearLayout container = (LinearLayout) findViewById(i);
                        LinearLayout subcontainer = (LinearLayout) container.getChildAt(0);
                        if ((showLine3 && subcontainer.getChildCount() == 1) || (!showLine3 && subcontainer.getChildCount() > 1)) {
                            return needsLayout;
                        }
                    }
                }
            }
            needsLayout = true;
        }
        return needsLayout;
    }

    public Object resolveCellValue(FormField field, Dictionary2 row) {
        String codeField = field.getProperty("codeField");
        // "codeField" lets a column read a different key of the row than its own id.
        Object value = row.get(codeField == null ? field.getId() : codeField);
        // An ActionLabelField receives the whole row dictionary instead of a single value.
        if (field instanceof ActionLabelField) {
            value = row;
        }
        return value;
    }

    protected void addRowDivider(boolean b) {
        // The boolean picks the stripe color: true gives the lighter rgb(242,242,242), false gives
        // rgb(230,230,230).
        int oddEvenColor = (b) ? Color.rgb(242, 242, 242) : Color.rgb(230, 230, 230);
        View dividerView = new View(getContext());
        dividerView.setBackgroundColor(oddEvenColor);
        addView(dividerView, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        // The checkbox column follows the divider at a fixed EXTRA_COLUMN_WIDTH dp.
        dividerView = getRowExtraColumn();
        addView(dividerView, new LayoutParams(UiHelper.dpToPxInt(EXTRA_COLUMN_WIDTH, getContext()), LayoutParams.MATCH_PARENT));
    }

    protected void applyWeightSum(float width) {
        // Child weights are shares of this sum. In Columns mode the row also gets the
        // containergrid background drawable.
        setWeightSum(width);
        if (renderMode == ContainerGridRenderMode.Columns) {
            setBackgroundResource(DrawableIds.containergrid);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the pressed overlay is painted over the cells.
        super.dispatchDraw(canvas);
        RequestState row = ((RequestState)getValue());
        // The cancelled flag is recomputed on every draw from whether the parent's item list
        // contains this row's data. getRowExtraColumn reads the same flag for the checkbox state.
        row.cancelled = getParentField().getItems().contains(row.data);
        // The overlay is shown only when the parent has selection enabled and no active search
        // text.
        if (row.cancelled && getParentField().isSelectionEnabled() && !getParentField().hasSearchText()) {
            pressedBackground.setBounds(0, 0, getWidth(), getHeight());
            pressedBackground.draw(canvas);
        }
    }

    protected String formatCurrency(Object number, String format) {

        // Settings - Symbols for Currency
        String dSep = Settings.getString("numeric.decimal.separator", ".");
        // Only the first character of each separator setting is used. An empty or missing setting
        // keeps the default DecimalFormatSymbols character.
        String gSep = Settings.getString("numeric.group.separator" , ",");

        // Settings - Format for Currency
        int gSize = Settings.getInt("numeric.group.size", 3);

        // Retrieve currency info
        Currency currency = DecimalFormat.getCurrencyInstance().getCurrency();
        int numDigits = currency.getDefaultFractionDigits();

        // Return text
        String text = null;

        // Check not null
        if(number==null) {
            text = null;
        }

        // Check string
        else if( (number instanceof String) && (((String)number).length()==0) ) {
            text = "";
        }

        else {
            // Populate symbols
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            if(!StringUtils.isNullOrEmpty(gSep)) {
                symbols.setGroupingSeparator(gSep.toCharArray()[0]);
            }
            if(!StringUtils.isNullOrEmpty(dSep)) {
                symbols.setDecimalSeparator(dSep.toCharArray()[0]);
            }

            // Create format
            DecimalFormat formatter = new DecimalFormat(format, symbols);

            formatter.setMaximumFractionDigits(numDigits);
            formatter.setMinimumFractionDigits(numDigits);

            // The "numeric.group.size" setting replaces the pattern's grouping size; it defaults
            // to 3.
            formatter.setGroupingSize(gSize);
            formatter.setCurrency(currency);

            text = formatter.format(number);

            if(currency.getCurrencyCode().equals("EUR") && Locale.getDefault().getCountry().equals("PT")) {
                final Currency instance1 = Currency.getInstance("EUR");
                text = text.replace("\u00A4", instance1.getSymbol(Locale.GERMANY));
            }

        }

        return text;
    }

    @Override
    public Sequence getFields() {
        return fields;
    }

    public SearchableListField getParentField() {
        return parentField;
    }

    public View getRowExtraColumn() {
        LinearLayout container = new LinearLayout(getContext());
        CheckBox checkbox = new CheckBox(getContext());
        RequestState row = ((RequestState)getValue());
        checkbox.setFocusable(false);
        checkbox.setClickable(false);
        checkbox.setId(123);
        // The checkbox shows the row's cancelled or failed state. It cannot be focused or clicked,
        // so it only displays that state.
        checkbox.setChecked(row.cancelled || row.failed);
        container.addView(checkbox);
        container.setGravity(Gravity.CENTER);
        return container;
    }

    @Override
    public Object getRowValue() {
        return getValue();
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    public Object getCellValue(FormField field) {
        // Needs a RequestState value to be set; reading a cell with no value set fails on the cast
        // or the data access.
        return resolveCellValue(field, ((RequestState)getValue()).data);
    }

    @Override
    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    @Override
    public void setFields(Sequence fields) {
        this.fields = fields;
    }

    public void setHasExtraColumns(boolean hasExtraColumns) {
        this.hasExtraColumns = hasExtraColumns;
    }

    public void setHasLayout(boolean hasLayout) {
        this.hasLayout = hasLayout;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRenderMode(ContainerGridRenderMode renderMode) {
        this.renderMode = renderMode;
    }

    @Override
    public void setRowValue(Object value) {
        setValue(value);
        // A null value is stored, but no cells are rebound, so they keep showing the previous
        // values.
        if (getValue() == null) {
            return;
        }
        for (int i = 0; i < fields.count(); i++) {
            FormField field = (FormField)this.fields.get(i);
            // Follows the same skip rule as refreshRow: hidden fields have no cell.
            if (getParentField().containsToken(field.getProperty("listMode"), "hidden")) {
                continue;
            }
            // Cells not built yet, for example before refreshRow has run, are skipped, so this
            // only updates a row that already has its layout.
            if (findViewById(i) == null) {
                continue;
            }
            // Reads through the cast parameter, which is the same object setValue just stored.
            bindCellValue(findViewById(i), ((RequestState)value).data, field);
        }
    }

    public void setShowActionIndicator(boolean showActionIndicator) {
        this.showActionIndicator = showActionIndicator;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
