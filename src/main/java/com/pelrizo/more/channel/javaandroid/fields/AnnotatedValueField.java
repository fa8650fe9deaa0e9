/*
 * Wraps another field control and can add free-text notes to it. create starts innerProperties
 * from this field's properties, turns "annotateddatatype" into the inner field's "type" (plus
 * display settings for the set-based kinds), has the page create the inner field and builds it
 * before super.create(). With "hasnotes" it also lays a notes button over the inner field and adds
 * a context-menu listener to the inner body. Value, validity, error and refresh calls go to the
 * inner field, so create must run before them; notes is read in fill and edited through
 * showNotesDialog.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;
import com.pelrizo.more.channel.javaandroid.presentation.control.ClickableImageView;
import com.pelrizo.more.util.java.ValueUtils;

@SuppressLint("RtlHardcoded")
public class AnnotatedValueField extends FieldControl {
	/**
	 * Built in create and null until then; only getValue checks for null, so the other forwarding
	 * methods expect create to have run.
	 */
	protected FieldControl innerField;
	/**
	 * Loaded from the "notes" property in fill, returned by getNotes and used as the dialog's
	 * starting text.
	 */
	String notes = null;

    /**
     * Opens a dialog with a multi-line editor, at least 3 lines tall, filled with the current
     * notes; the OK button hands the editor to DialogTextListener.
     */
    final void showNotesDialog()
    {
        final LimitedEditText editText = new LimitedEditText(this.getContext());
        // The length limit comes from the "notessize" property, with 250 as the fallback given to
        // ValueUtils.toInt.
        editText.setMaxLength(ValueUtils.toInt(this.getProperty("notessize"), 250));
        editText.setSingleLine(false);
        editText.setMinLines(3);
        editText.setText(this.notes);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(this.translateMessage("Notes"));
		builder.setView(editText);
		builder.setPositiveButton(this.translateMessage("OK"), new DialogTextListener(this, editText));
		builder.create().show();

    }

	@Override public String getLabel()
	{
		return "annotatedvalue";
	}

	@Override protected Object createContainer()
	{
		// A FrameLayout lets the notes button added in create sit on top of the inner field's
		// view.
		return new FrameLayout(getContext());
	}

	@Override protected Object createBody()
	{
		// Returns the inner field's container, which exists because create builds innerField
		// before calling super.create().
		return innerField.getContainer();
	}
	@Override public void onInit()
	{
		super.onInit();
		innerField.onInit();
        // With "hasnotes" true, the inner body view's context menu goes through NotesMenuListener.
        if ((Boolean) this.getPropertyOr("hasnotes", false)) {
            ((View)this.innerField.getBodyView()).setOnCreateContextMenuListener(new NotesMenuListener(this));
        }

	}

	@Override public void onRefreshState()
	{
		innerField.onRefreshState();
	}

	@Override public boolean isValid()
	{
		return innerField.isValid();
	}

	public String getNotes() {
		return notes;
	}

	@Override public void create()
	{
		// innerProperties starts from this field's properties; the branches below set "type" and,
		// for the set-based kinds, "displaytype" and "rendertype".
		Dictionary2 innerProperties = new Hashtable(properties);

		// Maps the annotated data type onto the inner field's type
		String type = getStringPropertyOr("annotateddatatype", "0000000068");
		if ("checkbox".equals(type)) {
			innerProperties.put("type", "0000000116");
		} else if ("date".equals(type)) {
			innerProperties.put("type", "0000000070");
		} else if ("number".equals(type)) {
			innerProperties.put("type", "0000000081");
		} else if ("valueslist".equals(type)) {
			// valueslist, radButtons and checkboxes all become "stringfromset" and differ only in
			// display settings; the last two render horizontally.
			innerProperties.put("type", "stringfromset");
			innerProperties.put("displaytype", "combobox");
		} else if ("radButtons".equals(type)) {
			innerProperties.put("type", "stringfromset");
			innerProperties.put("displaytype", "radiobuttons");
			innerProperties.put("rendertype", "horizontal");
		} else if ("checkboxes".equals(type)) {
			innerProperties.put("type", "stringfromset");
			innerProperties.put("displaytype", "checkboxes");
			innerProperties.put("rendertype", "horizontal");
		} else if ("text".equals(type)) {
			innerProperties.put("type", "0000000068");
		} else {
			// Any other value passes through unchanged: "date" becomes "0000000070", but an
			// unlisted "foo" stays "foo".
			innerProperties.put("type", type);
		}

		// The inner field is created, given this field's context and built before super.create(),
		// so createBody can return its container.
		innerField = (FieldControl)page.createField(innerProperties);
		innerField.onBeforeCreate();
		innerField.setContext(getContext());
		innerField.create();
		super.create();

		// The notes button is laid over the inner field at the right edge.
		if ((Boolean) this.getPropertyOr("hasnotes", false)) {
            ClickableImageView imageView = new ClickableImageView(this.getContext());
            imageView.setImageResource(DrawableIds.ic_actionbar_add);
            imageView.setOnClickListener(new ClickHandler(this));
            android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            this.getContainer().addView(imageView, layoutParams);

        }
	}

	@Override public void fill()
	{
		super.fill();
		innerField.fill();
		// Read after both fills, replacing any notes held before.
		notes = getProperty("notes");
	}

	@Override public String getErrorMessage()
	{
		return innerField.getErrorMessage();
	}

	public FieldControl getField() {
		return innerField;
	}

	@Override public String getStringValue()
	{
		return innerField.getStringValue();
	}

	/** The inner field keeps the value the user edits. */
	@Override public Object getValue()
	{
		return innerField != null ? innerField.getValue() : super.getValue();
	}

	@Override public void onRefresh(Dictionary2 values)
{
	super.onRefresh(values);
	innerField.onRefresh(values);
	// The refreshed inner value is copied back through setValue, which also passes it on through
	// postLater.
	setValue(innerField.getValue());
}

	@Override public void setErrorMessage(String message)
	{
		innerField.setErrorMessage(message);
	}

	@Override public void setValue(Object signedString)
	{
		// The base class stores the value first; this field and the value then go to a
		// SetValueTask2 handed to postLater.
		super.setValue(signedString);
		postLater(new SetValueTask2(this, signedString));
	}
}
