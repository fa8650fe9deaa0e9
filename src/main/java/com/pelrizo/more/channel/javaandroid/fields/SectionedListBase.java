/*
 * Base for list fields shown in a RecyclerView with optional group headers. onBeforeCreate resets
 * the per-list state and picks the group-header and action controls from the child fields; create
 * sets headerHeight. onRowsLoaded creates the adapter on first use and notifies it; reset clears
 * the state and posts AdapterResetTask, so the next load builds a fresh adapter. In vertical lists
 * that are grouped and include entries, StickyHeaderScrollListener uses groups, rowViews,
 * currentGroup and headerView to keep the current group's header pinned over the list inside the
 * FrameLayout body.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

import java.util.List;

public abstract class SectionedListBase extends AbstractListField {
    /**
     * Group whose header is currently pinned; the sticky listener compares it with equals to
     * decide when to rebuild the header.
     */
    protected Dictionary2 currentGroup;
    protected Runnable postRefresh = new PostRefreshTask(this);
    /**
     * Child field marked "groupHeader"; when set, headers are built from instantiateChild instead
     * of a plain text label.
     */
    protected FieldControl groupHeaderControl;
    /**
     * Child field marked "actionField"; its container is moved into noEntriesView when the list is
     * hidden.
     */
    protected FieldControl actionControl;
    /**
     * Group detail dictionaries, indexed by what getGroupIndex returns for an adapter position.
     */
    protected List groups;
    /**
     * Views whose screen positions decide how far the pinned header is pushed up.
     */
    protected List rowViews;
    protected int separatorColor;
    protected int headerHeight;
    /**
     * The pinned header, added to the body by the sticky listener; null until that listener first
     * changes group.
     */
    protected View headerView;
    Dictionary2 groupCache;

    /**
     * Without groupHeaderControl, builds a white-text TextView labelled with the group's key
     * values joined by ", " (values "A", "B" then null give "A, B"); with it, instantiates the
     * control and gives it either the whole group or the one value under the key from
     * getStringPropertyOr("codeField", getId()), returning the control's container.
     */
    protected View createGroupHeader(Dictionary2 group) {
        View view = null;
        if(groupHeaderControl == null) {
            int padding = UiHelper.dpToPxInt(10, getContext());
            view = new TextView(getContext());
            view.setBackgroundColor(getContext().getResources().getColor(ColorIds.splash_screen_background_end));
            ((TextView)view).setTextColor(0xFFFFFFFF);
            view.setPadding(padding, 0, padding, 0);

            String label = "";
            for(int i = 0; group.get(getStringPropertyOr("group.byAlias." + i, "key." + i)) != null; i++) {
                if(i > 0) {
                    label += ", ";
                }
                label += group.get(getStringPropertyOr("group.byAlias." + i, "key." + i));
            }
            ((TextView)view).setText(label);

            // Reads the orientation from the existing layout manager, so the RecyclerView must
            // already exist; only vertical lists get full-width headers.
            LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            if(layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        else {
            FieldControl fieldControl = groupHeaderControl.instantiateChild(2, formValues);
            if(fieldControl.isAlwaysValid()) {
                fieldControl.setValue(group);
            }
            else {
                fieldControl.setValue(group.get(fieldControl.getStringPropertyOr("codeField", fieldControl.getId())));
            }
            view = fieldControl.getContainer();
        }

        return view;
    }

    @Override
    public void detach() {
        rowViews = new ArrayList();
        groups = new ArrayList();
        super.detach();
        groupCache = new Hashtable();
    }

    /**
     * A FrameLayout body lets the sticky header be layered over the list and moved with setY.
     */
    @Override
    protected Object createBody() {
        return new FrameLayout(getContext());
    }

    /**
     * Scans every child field; if several are marked, the last "actionField" and the last
     * "groupHeader" win, and one field may be both.
     */
    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        rowViews = new ArrayList();
        groups = new ArrayList();
        groupCache = new Hashtable();
        separatorColor = getColorAttribute("separatorColor", 0);
        for (int i = 0; i < this.fields.count(); i++) {
            FieldControl child = (FieldControl)this.fields.get(i);
            if(ValueUtils.toBoolean(child.getRawProperty("actionField"))) {
                actionControl = child;
            }
            if(ValueUtils.toBoolean(child.getRawProperty("groupHeader"))) {
                groupHeaderControl = child;
            }
        }
    }


    /**
     * The adapter is removed in a task posted to the RecyclerView rather than at once, and only
     * when a RecyclerView exists; onRowsLoaded then creates a new one.
     */
    @Override
    public void reset() {
        super.reset();
        rowViews = new ArrayList();
        groups = new ArrayList();
        groupCache = new Hashtable();
        if(getRecyclerView() != null) {
            getRecyclerView().post(new AdapterResetTask(this));
        }
    }

    @Override
    protected View createContentView() {
        return createRecyclerView();
    }

    @Override
    public View getContentView() {
        return getRecyclerView();
    }

    /**
     * Sticky headers are wired only for grouped lists that include entries; change animations are
     * switched off so notifyDataSetChanged redraws rows without the item animator's change
     * animation.
     */
    protected RecyclerView createRecyclerView() {
        RecyclerView recyclerView = (RecyclerView)LayoutInflater.from(getContext()).inflate(LayoutResourceIds.recycleview_vertical, null);
        recyclerView.setId(IdRes.listContainerListLayout);
        recyclerView.setBackgroundDrawable(createBackground());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if(grouped && includeEntries) {
            recyclerView.setOnScrollListener(new StickyHeaderScrollListener(this, layoutManager));
        }

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if(animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }

        return recyclerView;
    }


    protected boolean hasActionIndicator() {
        return ValueUtils.toBoolean(resolveField("action.indicator", hasSelectAction()));
    }

    /**
     * Always false when a select action exists; otherwise the "selection" setting decides, with
     * !isEditable() supplied to resolveField.
     */
    public boolean isSelectionEnabled() {
        return !hasSelectAction() && ValueUtils.toBoolean(resolveField("selection", !isEditable()));
    }

    /**
     * Overridable factories; HorizontalSectionList returns its own holder and a horizontal load
     * trigger.
     */
    protected RecyclerView.ViewHolder createViewHolder() {
        return new FieldViewHolder(this);
    }

    protected LoadTriggerBar createLoadTrigger() {
        return new LoadTriggerBar(this, getContext());
    }

    /**
     * Calls super.getContentView() because getContentView is overridden to return this method's
     * result and would recurse.
     */
    public RecyclerView getRecyclerView() {
        return (RecyclerView)super.getContentView();
    }

    protected View createArrowView() {
        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setImageResource(DrawableIds.arrow_dark);
        return img;
    }


    /**
     * Subclasses build the view for the row at position, given its group's details and the row
     * data.
     */
    protected abstract View createItemView(int position, Dictionary2 groupDetails, Dictionary2 row);

    protected int getGroupHeight(int count, Dictionary2 groupDetails) {
        return 0;
    }

    /**
     * Called from onRowsLoaded whenever the RecyclerView has no adapter.
     */
    protected RecyclerView.Adapter createAdapter() {
        return new FieldsAdapter(this);
    }

    /**
     * StateListDrawable uses the first matching state set, so the selected entry must come before
     * the wildcard, which matches every state.
     */
    protected View createCheckView(boolean isSelected) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] {
                android.R.attr.state_selected
        }, ContextCompat.getDrawable(getContext(), DrawableIds.check_selected));
        selector.addState(StateSet.WILD_CARD, ContextCompat.getDrawable(getContext(), DrawableIds.check_unselected));

        View selected = new View(getContext());
        selected.setSelected(isSelected);
        selected.setBackgroundDrawable(selector);
        return selected;
    }


    /**
     * The view's top-left corner on screen, as {x, y}.
     */
    int[] getScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * Maps an adapter position to its row through getRow before the shared selection handling.
     */
    protected void handleRowSelectAt(int position) {
        handleRowSelect(getRow(position));
    }


    /**
     * headerHeight is set after the base create, so it is still 0 during anything that call
     * triggers.
     */
    @Override
    public void create() {
        super.create();
        headerHeight = UiHelper.dpToPxInt(24, getContext());
    }

    /**
     * Base handling runs first; then an adapter is created if this is the first load or reset
     * removed it, and notified of a full change.
     */
    @Override
    protected void onRowsLoaded(Sequence rows) {
        super.onRowsLoaded(rows);

        try {
            if(getRecyclerView().getAdapter() == null) {
                getRecyclerView().setAdapter(createAdapter());
            }
            getRecyclerView().getAdapter().notifyDataSetChanged();
        }
        catch(Exception e) {
            //ignore
        }
    }

    /**
     * When the list is hidden, the action control's view moves into noEntriesView, detached first
     * from its current parent because a view can have only one parent.
     */
    @Override
    protected void updateViewsVisibility(boolean show) {
        super.updateViewsVisibility(show);
        if(!show && actionControl != null) {
            View view = actionControl.getContainer();
            if(view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            noEntriesView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
