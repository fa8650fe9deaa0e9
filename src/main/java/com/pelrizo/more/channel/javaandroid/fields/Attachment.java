/*
 * Shows and edits one attachment value in a form. In editable mode the body is an AttachmentPanel;
 * otherwise it is a single-line text view with an icon, and taps on the whole container go to
 * AttachmentClickListener2. setValue compares the incoming value with the stored one and records
 * the result in state, which the capability methods read. It then shows a Dictionary2 value's name
 * at once, or posts a FileLoader for any other non-null value. onRefresh copies the input
 * control's value back through setValue; when the attachments setting is off, the base field
 * behaviour is used instead.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.actions.AttachmentOpener;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.model.ConnectorCapabilities;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class Attachment extends FieldControl implements ConnectorCapabilities {

	public enum State {
		UNCHANGED, ADDED, UPDATED, DELETED
	}

	/**
	 * filled becomes true once fill() has run; after that, the unsupported branch of setValue
	 * stops writing display text. downloadOnMiss starts false and may be overridden in
	 * onBeforeCreate.
	 */
	protected boolean filled = false, downloadOnMiss;
	// guards against re-entrant refreshes
	private boolean updating2;
	/**
	 * Recomputed on every setValue while attachments are supported; isPausable, isStoppable and
	 * isRestartable each report one of its values.
	 */
	protected State state = State.UNCHANGED;
	
	/**
	 * If the setting is absent, the default argument true applies, so attachments count as
	 * supported.
	 */
	public static boolean isAttachmentsSupported() {
		return Settings.getBoolean("flow.attachments.support", true);
	}
	
	@Override
	public String getLabel() {
		return resolveKey("0000000089");
	}
	
	@Override
	protected Object createContainer() {
		FrameLayout le = new AttachmentLayout(this, getContext());
		le.setBackgroundColor(backgroundColor);
		return le;
	}
	
	@Override
	protected Object createBody() {
		Object result = null;
		if (isEditable()) {
			AttachmentPanel iv = new AttachmentPanel(this, getContext(), this);
			iv.onInit();
			result = iv;
			iv.getTextField().setTextSize(fontSize);
		} else {
			// The listener goes on the container, not the text view, so taps anywhere in the row
			// reach it; container must already exist, which createContainer ensures.
			AutoFitTextView tv = new AutoFitTextView(getContext());
			((ViewGroup)container).setOnClickListener(new AttachmentClickListener2(this));
			result = tv;
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(fontSize);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setEnabled(true);
			tv.setFocusable(true);
			tv.setClickable(true);
			// setCompoundDrawables uses whatever bounds the drawable already has, while the
			// fallback lets Android size the generic resource from its intrinsic bounds.
			Drawable drawable = getIcon();
			if (drawable != null)
				tv.setCompoundDrawables(drawable, null, null, null);
			else
				tv.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.icon_attachment_generic, 0, 0, 0);
			// The same 12 dp value is the icon-to-text gap and the top and bottom padding; left
			// padding is 5 dp and right padding is 0.
			int iconDp = UiHelper.dpToPxInt(12, getContext());
			tv.setCompoundDrawablePadding(iconDp);
			tv.setPadding(UiHelper.dpToPxInt(5, getContext()), iconDp, 0, iconDp);
		}
		return result;
	}
	
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		// If the field has no downloadOnMiss entry, the current value (false unless set earlier)
		// is kept.
		downloadOnMiss = ValueUtils.toBoolean(resolveField("downloadOnMiss", null), downloadOnMiss);
	}
	
	@Override
	public boolean isPausable() {
		return state.equals(State.ADDED);
	}
	
	@Override
	public boolean isStoppable() {
		return state.equals(State.UPDATED);
	}

	@Override
	public boolean isRestartable() {
		return state.equals(State.DELETED);
	}

	@Override
	public boolean isCancellable() {
		return downloadOnMiss;
	}
	
	@Override
	public void onAdded() {
		super.onAdded();
		// With no action and no true broadcastAction, the body stops taking clicks.
		if (StringUtils.isNullOrEmpty(getAction())) {
			if (!ValueUtils.toBoolean(resolveField("broadcastAction", false)))
				((View)getBodyView()).setClickable(false);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void openAttachment() {
		// A configured action takes precedence over opening the file. Otherwise the file name
		// comes from the page's attachment record for the value's code, and the bytes come from
		// the value's own data entry.
		if (!StringUtils.isNullOrEmpty(getAction())) {
			fireAction();
			return;
		} 
		if (getParentField() instanceof ViewModel)
			return;
		EntityChannel info = (EntityChannel)page.getProfilerFor(getId());
		if (info != null) {
			Dictionary2 attach = (Dictionary2)getValue();
			if (attach != null) {
				Dictionary2 data = info.findAttachment((String)attach.get("code"));
				if (data != null)
					AttachmentOpener.saveAndOpenFile((String)data.get("name"), (byte[]) attach.get("data"), ((View)context).getContext());
			}
		}
	}
	
	protected void onConfigurationChanged(Configuration config) {
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String toText(Object value) {
		// A String is treated as an attachment code and resolved to its record. For example, a
		// code whose record has name report.pdf yields report.pdf. An unresolved code or any
		// non-dictionary value yields an empty string.
		if (value != null && value instanceof String)
			value = ((EntityChannel)getPage().getProfilerFor(getId())).findAttachment((String) value);
		if (value != null && value instanceof Dictionary2)
			value = ((Dictionary2)value).get("name");
		else
			value = "";
		return (String)value;
	}
	
	/**
	 * Editable mode passes the raw value to the input control; read-only mode shows its string
	 * form, with null shown as an empty string.
	 */
	protected void applyDisplayValue(Object value) {
		View cc = (View)context;
		if (isEditable())
			((com.pelrizo.more.channel.javaandroid.fields.controls.InputControl)cc).setValue(value);
		else {
			((TextView)cc).setText(String.valueOf(value == null ? "" : value));
		}
	}
	
	@Override
	public void fill() {
		super.fill();
		filled = true;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh(Dictionary2 fields) {
		// A nested onRefresh that arrives while one is running returns at once instead of
		// recursing.
		if (updating2)
			return;
		updating2 = true;
		super.onRefresh(fields);
		View cc = (View)context;
		if (cc != null) {
			if (isEditable()) {
				// Going through setValue recomputes state from the control's current value.
				setValue(((com.pelrizo.more.channel.javaandroid.fields.controls.InputControl)cc).getValue());
			}
		}
		updating2 = false;
	}
	
	protected void setDisplayText(String s) {
		View cc = (View)context;
		if (isEditable())
			((com.pelrizo.more.channel.javaandroid.fields.controls.InputControl)cc).setText(s);
		else {
			((TextView)cc).setText(s);
		}
	}
	
	@Override
	public void showErrorMessage(String s) {
		super.showErrorMessage(s);
		if (context instanceof com.pelrizo.more.channel.javaandroid.fields.controls.InputControl)
			((com.pelrizo.more.channel.javaandroid.fields.controls.InputControl)context).setError(s);
	}
	
	/**
	 * The attachment is loaded synchronously through the page; the upload itself is posted to run
	 * later.
	 */
	protected void startUpload(String code) {
		Dictionary2 attachment = getPage().loadAttachment(this, code, true);
		postLater(new UploadTask(this, attachment));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object value) {
		View cc = (View)context;
		if (Attachment.isAttachmentsSupported()) {
			// Traced cases: if the old value has code A, a new dictionary without code gives
			// ADDED, one with code A gives UNCHANGED, and one with code B gives UPDATED.
			state = State.UNCHANGED;
			if (this.value != null) {
				// Clearing a Dictionary2 value only removes its data entry, so its code and name
				// stay. A new non-null value that is not a Dictionary2 leaves this.value and state
				// unchanged here.
				if (value == null) {
					state = State.DELETED;
					if (this.value instanceof Dictionary2)
						((Dictionary2)this.value).remove("data");
					else
						this.value = value;
				} else if (value instanceof Dictionary2) {
					Dictionary2 data = (Dictionary2)value;
					String code =
						this.value instanceof Dictionary2 ? (String)((Dictionary2)this.value).get("code") : (String)this.value;
					state = !data.contains("code") ? State.ADDED : data.get("code").equals(code) ? State.UNCHANGED : State.UPDATED;
					this.value = value;
				}
			} else {
				// For the first value, state is ADDED unless that value is null.
				this.value = value;
				applyDisplayValue(value);
				state = value == null ? State.UNCHANGED : State.ADDED;
			}
			if (value != null) {
				if (value instanceof Dictionary2) {
					Dictionary2 data = (Dictionary2)value;
					// The displayed name comes from name if present, otherwise from filename.
					String name = data.contains("name") ? (String)data.get("name") : (String)data.get("filename");
					applyDisplayValue(value);
					filled = false;
					setDisplayText(name);
					filled = true;
				} else {
					// Non-dictionary values, such as a code string, are resolved later by the
					// posted FileLoader.
					postLater(new FileLoader(this, value));
				}
			}
		} else {
			// Display text is written only until fill() has set filled.
			super.setValue(value);
			if (!filled && cc != null) {
				setDisplayText(getStringValue());
			}
		}
	}
	
}
