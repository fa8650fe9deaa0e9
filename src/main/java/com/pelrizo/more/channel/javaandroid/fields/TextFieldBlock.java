/*
 * Text field whose editable form is a six-line rich-text editor and whose read-only form is the
 * TextField2 body showing HTML. Edits return as HTML: RichTextEditor copies the editor's content
 * into value, and onRefresh converts it again through setValue. setValue stores the value,
 * notifies and updates the required state, then queues ApplyHtmlTextTask to show the text unless
 * an update is running or the view already holds it.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;
import com.pelrizo.more.util.java.StringUtils;

public class TextFieldBlock  extends TextField2 {
    @Override
    public String getLabel() {
        // The label always comes from the rchtextstr resource key.
        return resolveKey("rchtextstr");
    }

    /**
     * Rich text goes with editing: a read-only field shows its HTML in the AutoFitTextView that
     * TextField2 builds, which ApplyHtmlTextTask expects.
     */
    boolean isRichText() {
        return this.isEditable();
    }

    @Override
    protected Object createBody() {
        Object body;
        if(!this.isRichText()) {
            body = super.createBody();
        } else {
            // The editor is fixed at exactly six lines, multi-line, aligned top-start, with the
            // extract UI off and the custom action mode on.
            body = new RichTextEditor(this, this.getContext());
            ((RichEditText)body).setCustomActionModeEnabled(true);
            ((RichEditText)body).setGravity(Gravity.START | Gravity.TOP);
            ((RichEditText)body).setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            ((RichEditText)body).setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            ((RichEditText)body).setMinLines(6);
            ((RichEditText)body).setLines(6);
            ((RichEditText)body).setMaxLines(6);
            ((RichEditText)body).setSingleLine(false);
        }

        return body;
    }

    @Override
    public void onLayout() {
        // Focus is requested through runLater after layout rather than during it.
        this.runLater(new FocusEditorTask(this));
    }

    @Override
    public void onRefresh(Dictionary2 params) {
        TextView editor = (TextView)this.context;
        if(editor != null && this.isRichText()) {
            // Only rich-text content is converted back to HTML and stored; a read-only view is
            // left alone.
            this.setValue(Html.toHtml((Spanned)editor.getText()));
        }

    }

    @Override
    public void setValue(Object value) {
        this.value = value;
        this.onValueChanged(value);
        // The required state is updated only for required fields.
        if(this.isRequired()) {
            this.updateRequiredState();
        }

        String text = this.getStringValue();
        TextView textView = (TextView)this.context;
        // A null or empty string value becomes "" so the comparison below has a string to work
        // with.
        if(StringUtils.isEmpty(text)) {
            text = "";
        }

        // Skipped while updating, without a view, or when the view's text equals this string.
        if(textView != null && !this.updating && !text.equals(textView.getText())) {
            this.runLater(new ApplyHtmlTextTask(this, textView, text));
        }

    }
}
