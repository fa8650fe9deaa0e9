/*
 * Compact list field built on the legacy container grid. onBeforeCreate picks firstCodeValue,
 * which create then uses to set the sectioned adapter's padding before the base create runs;
 * createListView and createAdapter supply a CompactListView and a single- or multiple-choice row
 * layout. setValue can move main-section rows to the top and derives layoutId before handing the
 * rows to the base class. Tapping the row held in selectedView runs the swipe action flow on a
 * worker thread through SubmitSelectionThread and performRowAction.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.fields.controls.MultipleOrientationListView;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.ContainerGridAdapter;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.SectionedAdapter;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * A component representing data in a compact list. Uses simple_list_item by default,
 * or the multiple choice layout when multi-select is enabled.
 */
public class ContainerCompactList extends ContainerGrid_legacy
{
	/**
	 * Code field of the first field whose raw color property reads as true, or null when there is
	 * none; a non-empty value adds padding in create.
	 */
	public String firstCodeValue;
	public int basePadding;
	public int itemPadding;

    /**
     * Padding handed to the sectioned adapter: basePadding, or twice it when firstCodeValue is
     * set.
     */
    protected int paddedPadding;
    protected SwipeRow selectedView;
    /**
     * When nonzero, replaces the height getRowHeight would otherwise compute.
     */
    public int fixedHeight = 0;
    protected Sequence items;
    protected String mainSectionName;

    @Override
    public String getLabel()
    {
        return super.resolveKey("containercompactlist");
    }

    @Override
    public void onBeforeCreate()
    {
        super.onBeforeCreate();
        this.items = new ArrayList();

        this.mainSectionName = super.getProperty("mainSection");

        for (int i = 0; i < this.fields.count(); i++)
        {
        	FormField field = (FormField) this.fields.get(i);

        	// Falls back to the field id when the field has no codeField property.
        	String codeField = field.getStringPropertyOr("codeField", field.getId());

        	if (this.firstCodeValue == null)
        	{
                Object legacyProp = field.getRawProperty("color");
        		// Only the first match is kept; the loop ends at it.
        		if (ValueUtils.toBoolean(legacyProp))
        		{
        			this.firstCodeValue = codeField;
            		break;
        		}
        	}
		}
    }

        protected void onSetupExtra()
        {
            if(getAdapterView() instanceof MultipleOrientationListView)
                resizeToFit();
        }

        /**
         * Skips when there is no page or the list is the root; the new height is applied through
         * MaxHeightUpdater, and only when it is positive and differs from the current one.
         */
        public void resizeToFit()
        {
            if(getPage() == null || isRoot())
                return;
            int newMaxHeight = getMaxHeight();
            if(newMaxHeight > 0 && ((MultipleOrientationListView)getAdapterView()).getMaxHeight() != newMaxHeight)
                postLater(new MaxHeightUpdater(this, newMaxHeight));
        }

    @Override
    protected AdapterView createListView()
    {
    	MultipleOrientationListView view1 = new CompactListView(this, this.getContext(), null);
        boolean flag = ValueUtils.toBoolean(getRawProperty("fitScreen"));
        view1.fillMaxHeight = flag;
        view1.setOrientation(MultipleOrientationListView.Orientation.Vertical);
        return view1;
    }

    @Override
	public RowGridView getRowStyle()
	{
		return new SwipeRow(this, this.getContext());
	}
    
    @Override
	public int getRowHeight()
	{
		// Three or more fields give 75 and two or fewer give 50, unless fixedHeight is set.
		int height = fields.count()>2?75:50;//variable row height
		return fixedHeight != 0 ? fixedHeight : height;
	}

    @Override
    protected LinearLayout buildHeader(LinearLayout view)
    {
        return null;
    }

    @Override
    public void create()
    {
    	// With basePadding of, say, 30 px and a firstCodeValue set, paddedPadding becomes 60 px;
    	// otherwise it stays 30 px.
    	this.basePadding = UiHelper.dpToPxInt(10f, context2);

    	this.itemPadding = this.basePadding;

    	this.paddedPadding = this.basePadding;
    	if (!StringUtils.isNullOrEmpty(this.firstCodeValue))
    	{
    		this.paddedPadding = paddedPadding + this.itemPadding;
    	}
    	// Paddings are set before super.create(), because createAdapter hands paddedPadding to
    	// the sectioned adapter.
    	super.create();
    }

    @Override
	protected ContainerGridAdapter createAdapter(Sequence rows, boolean hasGroup)
	{
        int i;
        if(multiSelect)
        	i = android.R.layout.simple_list_item_multiple_choice;
         else
        	i = LayoutResourceIds.simple_list_item;
         
         // Grouped data uses a SectionedAdapter with the extra padding; flat data uses the plain compact
         // adapter.
         return hasGroup ? new SectionedAdapter(getContext(), i, this, this.paddedPadding) : new CompactListAdapter(getContext(), i, this, rows);
	}

    /**
     * Runs the swipe action flow on a channel of its own, handing it the row's data.
     */
    public void performRowAction(Object data)
    {
        // Borrows a channel, copies the page's variables into it and stores the row data as a
        // one-item list under returnName, or returnValue by default, before running the swipe
        // flow; the channel is released after run returns.
        KernelChannel localchannel = getPage().getContext().getChannel().acquire();
        localchannel.getVariables().merge(getPage().getContext().getVariables());
        Sequence interactions = new ArrayList();
        interactions.add(data);
        localchannel.setVariableScoped(getStringPropertyOr("returnName", "returnValue"), interactions, -1);
        localchannel.setFlowCode(getSwipeAction());
        localchannel.run(false);
        getPage().getContext().getChannel().release(localchannel);
    }

    @Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
    	// Only a tap on the row currently held as selectedView submits it, and the submission runs
    	// on its own thread; every other tap gets the base behavior.
    	if (view.equals(selectedView))
    	{
    		new SubmitSelectionThread(this, "ContainerCompactList_legacy", view).start();
    	}
    	else
    		super.onItemClick(adapterview, view, position, id);
	}

    @Override
	public void setValue(Object rawValue)
    {
        // A null value is ignored and the current rows stay as they are.
        if(rawValue != null)
        {
        	// A non-null value must be a Sequence of Dictionary2 rows.
        	Sequence rowsSeq = (Sequence)rawValue;

        	if (hasRules)
        	{
        		if (mainSectionName != null && mainSectionName.length() > 0)
        		{
        			// rows of the main section are moved to the top
        			Sequence topItems = new ArrayList();
        			for (int i = 0; i < rowsSeq.count(); i++)
					{
						Dictionary2 item = (Dictionary2) rowsSeq.get(i);
						String itemRule = (String) item.get(ruleLabel);

						if (mainSectionName.equals(itemRule))
						{
							// Main-section rows go to the front once the list is non-empty, so
							// they end up in reverse order: rows A, B(main), C(main), D become C,
							// B, A, D.
							if (topItems.count() > 0)
								topItems.insert(0, item);
							else
								topItems.add(item);
						}
						else
							topItems.add(item);
					}
        			rowsSeq = topItems;
        		}

        		int childNodesCount = 0;

        		for (int i = 0; i < rowsSeq.count(); i++)
				{
					Dictionary2 node = (Dictionary2) rowsSeq.get(i);
					// Each row must hold an entries Sequence; the counts are summed over all rows.
					Sequence children = (Sequence) node.get("entries");
					childNodesCount = childNodesCount + children.count();
				}
        		// With 12 entries in all, 3 required and 2 readonly fields, layoutId becomes 11.
        		this.layoutId = childNodesCount - this.getRequiredFields().count() + this.getReadonlyFields().count();
        	}

			// When the rows were reordered, the base class receives the reordered list.
			super.setValue(rowsSeq);
        }
    }
}
