/*
 * Shows a form field's list value as a paged slideshow. onBeforeCreate reads the circular,
 * showNavigation and showActionInBottom flags and splits the visible child fields into attachment
 * fields and web page fields. createBody builds the pager and the optional close and next buttons,
 * and onInit attaches the arrow and indicator controls and places the buttons in the frame
 * container. setValue then builds one item control for each child field and list entry that has a
 * value, hands them to the pager and sizes the indicators. SlideshowPagerView reads these same
 * fields on each page change.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.model.ConnectorCapabilities;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.fields.controls.ImageItemControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.ItemControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowControls;
import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowPager;
import com.pelrizo.more.channel.javaandroid.fields.controls.WebItemControl;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.Enumeration;

public class SlideshowField extends SearchableListField implements View.OnClickListener {
    /**
     * Bottom-right next button. createBody creates it only when showActionInBottom is true;
     * otherwise it stays null.
     */
    protected TextView nextButton;
    /**
     * Top-right close button. It exists only when the field has an action, and it starts hidden
     * unless the slideshow is circular.
     */
    protected TextView closeButton;
    /**
     * Arrow and indicator overlay created in onInit. SlideshowPagerView also reads it on each page
     * change.
     */
    public SlideshowControls controls;

    @Override
    public void detach() {
        // Stops the pager's automatic page changes before the field detaches. The cast assumes the
        // body is the SlideshowPager that createBody built.
        if(this.getBodyView() != null) {
            SlideshowPager pager= (SlideshowPager) this.getBodyView();
            pager.stopAutoTransition();
        }

        super.detach();
    }

    @Override
    public String getLabel() {
        return "slideshow";
    }

    /**
     * createBody and onInit read these flags, so onBeforeCreate must set them before either runs.
     */
    protected boolean circular;
    boolean showNavigation;
    boolean showActionInBottom;

    @Override
    protected Object createContainer() {
        return new FrameLayout(getContext());
    }

    @Override
    protected Object createBody() {
        // hasAction decides whether a close button exists, and it is also the value the pager
        // receives as its own circular flag.
        boolean hasAction = !StringUtils.isNullOrEmpty(this.getAction());
        if (hasAction) {
            closeButton = new TextView(getContext());
            // The label comes from the property named after the action plus ".name", defaulting to
            // "Close", and is then resolved as a resource key.
            closeButton.setText(ResourceManager.resolveKey(getStringPropertyOr(getAction() + ".name", "Close")));
            closeButton.setTextColor(getColorAttribute("headerActionTextColor", textColor));
            closeButton.setTextSize(16);
            closeButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            closeButton.setOnClickListener(new CloseClickListener2(this));
            // In a non-circular slideshow the close button stays hidden until the last page is
            // selected, or until setValue finds at most one item.
            if (!circular)
                closeButton.setVisibility(View.GONE);
        }

        pager = new SlideshowPagerView(this, getContext(), hasAction);
        pager.setCircular(circular);
        if (showActionInBottom) {
            nextButton = new TextView(getContext());
            nextButton.setText(ResourceManager.resolveKey("mbpm-next"));
            nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.arrow_dark, 0);
            nextButton.setTextColor(getColorAttribute("headerActionTextColor", textColor));
            nextButton.setTextSize(16);
            // nextListener moves forward one page; SlideshowPagerView swaps it for a close
            // listener on the last page and restores it elsewhere.
            nextButton.setOnClickListener(nextListener);
        }
        // transitionDelay is given in seconds: "4" gives a 4000 ms auto transition, while 0 or
        // less leaves auto transition off.
        int transitionDelay = ValueUtils.toInt(resolveField("transitionDelay", "0"));
        if (transitionDelay > 0) {
            pager.setAutoTransitionDelay(transitionDelay * 1000);
        }
        // transitionDuration is also in seconds but may be fractional: the default 1.5 becomes
        // 1500 ms, and the int cast drops any fraction of a millisecond.
        double transitionDuration = ValueUtils.toDouble(resolveField("transitionDuration", "1.5"));
        pager.setTransitionDuration((int) (transitionDuration * 1000));
        return pager;
    }

    /**
     * Set by createBody and read by NextPageClickListener, which does nothing while it is null.
     */
    SlideshowPager pager;

    @Override
    public void onInit() {
        super.onInit();

        // Views
        View context = (View) this.getBodyView();
        // Controls are created only when the body is a SlideshowPager; in any other case the check
        // below throws.
        if (context instanceof SlideshowPager) {
            controls = createControls(circular);
        }

        if (controls == null) throw new IllegalStateException("Slideshow controls cannot be null");
        controls.setSlideshowArrowsListener(this);

        // An empty or missing selectedPageIndicatorColor keeps the controls' default color.
        if (!StringUtils.isNullOrEmpty((String)resolveField("selectedPageIndicatorColor", "")))
            controls.setSelectedIndicatorColor((String) resolveField("selectedPageIndicatorColor", ""));

        // The pager's parent, cast to FrameLayout, becomes the controls' parent, so the pager must
        // already sit inside a FrameLayout when onInit runs.
        controls.setCtrlSlideshowParent((FrameLayout) context.getParent());
        controls.attachToParent();

        // Only the right arrow is shown at the start; SlideshowPagerView sets both arrows as pages
        // are selected.
        if(showNavigation && !showActionInBottom) {
            controls.findViewById(IdRes.rightArrow).setVisibility(View.VISIBLE);
        }

        if (nextButton != null) {
            getContainer().addView(nextButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (Gravity.RIGHT | Gravity.BOTTOM)));
        }

        if (closeButton != null) {
            // The close button sits at the top right with a 12 dp right margin, while the next
            // button goes to the bottom right with no margin.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (Gravity.RIGHT | Gravity.TOP));
            layoutParams.rightMargin = UiHelper.dpToPxInt(12.0F, getContext());
            getContainer().addView(closeButton, layoutParams);
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onBeforeCreate() {
        // This must run before createBody and onInit, which read the three flags set here. It also
        // fills contentFields and navigationFields, which setValue iterates.
        super.onBeforeCreate();

        ArrayList attachmentFields = new ArrayList();
        ArrayList webFields = new ArrayList();

        circular = ValueUtils.toBoolean(resolveField("circular", true));
        showNavigation = ValueUtils.toBoolean(resolveField("showNavigation", false));
        showActionInBottom = ValueUtils.toBoolean(resolveField("showActionInBottom", false));

        Enumeration fields = this.getFields().getEnumeration();
        while(fields.hasMoreElements()) {
            FormField field = (FormField) fields.nextElement();
            // Hidden child fields contribute no slides.
            if(!field.isVisible()) continue;

            // (a barcode field type was tested here too; no such field exists in this tree)
            if(field instanceof AttachmentField) {
                attachmentFields.add(field);
            } else if(field instanceof WebPageField) {
                webFields.add(field);
            }
        }

        contentFields = attachmentFields;
        navigationFields =  webFields;
    }

    /**
     * Attachment child fields; each one can give one image slide per list entry.
     */
    private ArrayList contentFields;
    /**
     * Web page child fields; each one can give one web slide per list entry.
     */
    private ArrayList navigationFields;
    /**
     * Number of slides built by the last setValue with a non-null value; it stays 0 before that.
     */
    private int itemCount;

    protected int getItemCount() {
        return itemCount;
    }

    View.OnClickListener nextListener = new NextPageClickListener(this);

    /**
     * Null values bind nothing. For a field implementing ConnectorCapabilities, a String value is
     * loaded on idle through LookupTask and reaches the control later through ItemValueCallback;
     * any other value goes to the control at once.
     */
    protected void bindItem(ItemControl control, Object itemValue, FormField field) {
        if(itemValue != null) {
            if (field instanceof ConnectorCapabilities) {
                Consumer consumer = new ItemValueCallback(this, control);
                if(itemValue instanceof String) {
                    runOnIdle(new LookupTask(this, field, itemValue, consumer));
                } else {
                    consumer.accept(itemValue);
                }
            } else {
                control.setData(itemValue);
            }
        }
    }

    public void setSelectedItem(Object obj) {
        // Only acts when a select action is set. It replaces the item list with this single item
        // and calls onSelect, which needs obj to be a Dictionary2.
        if(!StringUtils.isNullOrEmpty(this.getSelectAction())) {
            // 1. Clean old selection
            this.getItems().clear();
            // 2. Add selected item
            this.getItems().add(obj);
            this.onSelect((Dictionary2)obj);
        }
    }

    protected SlideshowControls createControls(boolean circular) {
        return new SlideshowControls(getContext(), circular);
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every position except a header at position 0 returns the same container view, resized to
        // the parent's full width and height.
        if (!this.hasHeader() || position != 0) {
            View screenView = getContainer();
            FrameLayout.LayoutParams frameParams= new FrameLayout.LayoutParams(parent.getWidth(), parent.getHeight());
            screenView.setLayoutParams(frameParams);

            return screenView;
        }

        return super.getView(position, convertView, parent);
    }

    @Override
    public void onClick(View v) {
        ViewPager instance = (ViewPager) this.getBodyView();
        int currentItem = instance.getCurrentItem();
        // The back arrow, arrowIds[0], steps back one page when the pager is past the first page.
        // Otherwise the pager moves forward while the current index is below the adapter count:
        // with 3 pages on page 1, back goes to 0 and forward to 2.
        if(v.getId() == SlideshowControls.arrowIds[0] && currentItem > 0) {
            instance.setCurrentItem(currentItem-1, true);
        } else if(currentItem < instance.getAdapter().getCount()) {
            instance.setCurrentItem(currentItem+1, true);
        }
    }

    @Override
    public void setValue(Object newValue) {
        // The superclass stores the value first. A null value leaves the existing slides as they
        // are.
        super.setValue(newValue);
        if(newValue != null) {
            java.util.ArrayList slideshowArray = new java.util.ArrayList();

            // With no attachment or web child fields, the pager receives an empty list and the
            // item count becomes 0.
            if(contentFields.count() > 0 || navigationFields.count() > 0) {
                // newValue is cast to a list whose entries are read as Dictionary2 records.
                for (Object itemValue : (ArrayList) newValue) {
                    for (int i = 0; i < contentFields.count(); i++) {
                        FormField field = (FormField) contentFields.get(i);

                        // The record key is the field's codeField property, or the field id when
                        // that property is unset.
                        String binding = field.getStringPropertyOr("codeField", field.getId());
                        ItemControl control = null;
                        control = new ImageItemControl(getContext());
                        control.setContainerField(this);
                        control.setItem(itemValue);
                        control.setAction(binding);

                        Object value = ((Dictionary2) itemValue).get(binding);

                        // A record with no value for this key adds no slide. For example, 3
                        // records and 2 attachment fields give up to 6 image slides, taken record
                        // by record, with image slides before web slides.
                        if (value != null) {
                            bindItem(control, value, field);
                            slideshowArray.add(control);
                        }
                    }


                    for (int i = 0; i < navigationFields.count(); i++) {
                        FormField field = (FormField) navigationFields.get(i);

                        String binding = field.getStringPropertyOr("codeField", field.getId());
                        ItemControl control = null;
                        control = new WebItemControl(getContext());
                        control.setContainerField(this);
                        control.setItem(itemValue);
                        control.setAction(binding);
                        Object value = ((Dictionary2) itemValue).get(binding);

                        if (value != null) {
                            bindItem(control, value, field);
                            slideshowArray.add(control);
                        }
                    }
                }
            }
            SlideshowPager instance = (SlideshowPager) context;
            instance.setSlideshowItems(slideshowArray);

            // itemCount feeds getItemCount, which SlideshowPagerView uses to find the last page.
            itemCount = slideshowArray.size();
            controls.setTotalItems(this.getItemCount());
            controls.buildIndicators();

            // With zero or one slide in a non-circular slideshow, the close button is shown right
            // away instead of waiting for a last-page selection.
            if (closeButton != null && itemCount <= 1 && !circular) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
