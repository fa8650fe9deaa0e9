/*
 * Form section that shows each visible child field as a tab of a TabbedContainer, or as a footer
 * when the child is marked footer. mSelectedTabIndex is the shared state. It is set from the
 * selectedTab property, restored values or a failed validation, and applied by InitialTabSelector
 * before the first draw or by TabSelectTask. TabChangeListener and updateTabIndicators keep it in
 * step with the user's switches. Tab bodies come from TabContentBuilder and headers from
 * TabIndicatorView.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.TabbedContainer;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;

/**
 * A tabbed container.
 */
public class TabsField extends SectionField
{
    /**
     * Index of the selected tab, counted over visible children; saved under selectedTabIndex and
     * read back in onLoad.
     */
    protected int mSelectedTabIndex;

    @Override
    protected Object createBody()
    {
        // The third argument is false only in icon-only label mode.
        return new TabbedContainer(this.getContext(), isRoot(),
                !"icon".equals(this.resolveField("tabLabelType", "")));
    }

    @Override
    public void onInit()
    {
        super.onInit();
        String tabLabelType = (String) resolveField("tabLabelType", "");
        TabbedContainer tabHost = (TabbedContainer) getBodyView();
        int backcolor = getColorAttribute("headerBackgroundColor", 0);
        if (backcolor != 0)
            tabHost.getTabWidgetLayout().setBackgroundColor(backcolor);

        // Makes the container fill its parent's height so the weighted layout from
        // TabContentBuilder has room to work.
        tabHost.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        for (int i = 0; i < this.fields.count(); i++)
        {
            FieldControl control = (FieldControl) fields.get(i);
            if (control.isVisible())
            {
                // Footer children go to the event dispatcher instead of becoming tabs;
                // footerSeparator defaults to true.
                if (ValueUtils.toBoolean(control.getRawProperty("footer")))
                {
                    getEventDispatcher()
                            .addFooter(
                                    control.getContainer(),
                                    ValueUtils.toBoolean(control.getPropertyOr(
                                            "footerSeparator", true)));
                }
                else
                {

                    Drawable icon = null;
                    if (!"text".equals(tabLabelType))
                        icon = getTabIcon(control);
                    String label = control.getName();
                    // In icon-only mode the name is dropped only when an icon exists, so a child
                    // without an icon still shows its name.
                    if (icon != null && "icon".equals(tabLabelType))
                        label = "";
                    TabHost.TabSpec spec = tabHost.newTabSpec(label);
                    setTabIndicator(spec, label, icon);
                    spec.setContent(createTabContentFactory(control));
                    tabHost.addTab(spec);
                    // When the first child becomes a tab, its bar is drawn as selected right away,
                    // since no tab change has fired yet.
                    if (i == 0
                            && tabHost.getTabWidget().getChildAt(0) instanceof TabIndicatorView)
                        ((TabIndicatorView) tabHost.getTabWidget()
                                .getChildAt(0)).select();
                }
            }
        }
        // Registered only after the tabs are added, so the additions above do not reach
        // TabChangeListener.
        tabHost.setOnTabChangedListener(new TabChangeListener(this, tabHost));
    }

    @Override
    public void onBeforeCreate()
    {
        super.onBeforeCreate();
        if (!StringUtils.isNullOrEmpty(getProperty("selectedTab")))
        {
            // Maps the child id to an index over visible children only; for example, with visible
            // A, hidden B, visible C and selectedTab C, the result is 1. With no match the index
            // stays unchanged.
            String tabId = getProperty("selectedTab");
            int currentIndex = 0;
            for (int i = 0; i < this.fields.count(); i++)
            {
                FormField field = (FormField) fields.get(i);

                if (field.isVisible())
                {
                    if (field.getId().equals(tabId))
                    {
                        mSelectedTabIndex = currentIndex;
                        break;
                    }
                    currentIndex++;
                }

            }

        }
    }

    @Override
    protected void onBodyAttached()
    {
        TabbedContainer tabHost = (TabbedContainer) getBodyView();
        // The initial selection is deferred to the first pre-draw pass instead of being applied
        // here.
        tabHost.getViewTreeObserver().addOnPreDrawListener(
                new InitialTabSelector(this, tabHost));
    }

    protected Drawable getTabIcon(FieldControl control)
    {
        return control.getIcon();
    }

    @Override
    public void create()
    {
        super.create();

        // A root tab container without its own header colour takes it from the
        // splash_screen_background_end resource, with white title text unless a text colour style
        // exists.
        if (isRoot() && getStyle("headerBackgroundColor") == null)
        {
            putConfig(
                    "headerBackgroundColor",
                    getContext()
                            .getResources()
                            .getString(ColorIds.splash_screen_background_end));
            putConfig("headerTitleTextColor",
                    getStyleOr("headerTitleTextColor", "#FFFFFF"));
        }
    
        ((TabbedContainer) getBodyView()).setup();
    }

    @Override
    public boolean isScrollable()
    {
        // Keeps TabContentBuilder from wrapping a nested tab container in a ScrollView.
        return false;
    }

    @Override
    protected boolean validateChildren(FormulaEvaluator context)
    {
        // Stops at the first invalid visible child, selects its tab through a posted TabSelectTask
        // and reports failure; later children are not validated.
        int currentIndex = 0;
        for (int i = 0; i < this.fields.count(); i++)
        {
            FormField field = (FormField) fields.get(i);
            if (field.isVisible())
            {
                if (!field.validate(context))
                {
                    mSelectedTabIndex = currentIndex;
                    ((TabbedContainer) getBodyView())
                            .post(new TabSelectTask(this));
                    return false;
                }
                currentIndex++;
            }
        }
        return true;
    }

    protected void updateTabIndicators(String tabId, TabbedContainer tabHost)
    {
        // The old tab is cleared using the previous index before that index is overwritten with
        // the host's current tab.
        View oldTab = tabHost.getTabWidget().getChildAt(mSelectedTabIndex);
        if (oldTab instanceof TabIndicatorView)
            ((TabIndicatorView) oldTab).clearSelection();
        mSelectedTabIndex = tabHost.getCurrentTab();
        View tab = tabHost.getTabWidget().getChildAt(mSelectedTabIndex);
        if (tab instanceof TabIndicatorView)
            ((TabIndicatorView) tab).select();
    }

    protected void setTabIndicator(TabHost.TabSpec spec, String label, Drawable icon)
    {
        int color = getColorAttribute("headerTitleTextColor", 0);
        // A TabIndicatorView is built only when a text colour or an icon is present; otherwise the
        // tab host's plain text indicator is used.
        if (color != 0 || icon != null)
        {
            TabIndicatorView indicator = new TabIndicatorView(this,
                    this.getContext(), color);
            indicator.setLabel(label, icon);
            spec.setIndicator(indicator);
        }
        else
            spec.setIndicator(label);
    }

    @Override
    public Dictionary2 getDefaultValues()
    {
        Dictionary2 result = super.getDefaultValues();
        result.put("selectedTabIndex", mSelectedTabIndex);
        return result;
    }

    @Override
    public void onLoad(Dictionary2 previousValues)
    {
        super.onLoad(previousValues);
        if (previousValues != null)
        {
            // Restores the selected tab; with null previous values the current index is kept.
            mSelectedTabIndex = ValueUtils.toInt(previousValues
                    .get("selectedTabIndex"));
        }

    }

    protected TabHost.TabContentFactory createTabContentFactory(FormField field)
    {
        return new TabContentBuilder(field);
    }

    @Override
    public String getLabel()
    {
        return super.resolveKey("conttab");
    }
}
