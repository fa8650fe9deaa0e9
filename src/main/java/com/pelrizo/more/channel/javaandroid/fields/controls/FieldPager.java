/*
 * Lays out the visible fields of a SectionField on a grid and splits that grid into pages that the
 * support ViewPager swipes between. The constructor runs buildGrid once, which maps each field to
 * every grid cell it covers and decides which rows get separator lines. onMeasure then takes each
 * new page rectangle and calls layoutFields to compute a pixel Rect per field, then paginate to
 * wrap rows that are too wide and cut the grid into page dictionaries. The page list is cached per
 * rectangle in pagesByRect. The static helpers find neighbours and sizes from the shared
 * Point-keyed maps, so layoutFields must walk cells in row-major order so that left and upper
 * neighbours already have bounds.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.ButtonContainerMap;
import com.pelrizo.more.channel.javaandroid.fields.SectionField;
import com.pelrizo.more.channel.javaandroid.fields.TextFieldBlock;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.fields.legacy.FieldListAdapter;
import com.pelrizo.more.channel.javaandroid.fields.legacy.TabbedContainer;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

import java.util.Enumeration;
import java.util.HashSet;

/**
 * The pager's pages come from the dictionaries in pages, which the constructor hands to a
 * FieldPagerAdapter together with this pager.
 */
@Deprecated
@SuppressLint("DrawAllocation")
public class FieldPager extends ViewPager {

	/**
	 * Source of the field list. Its parent field and compact flag decide which size onMeasure lays
	 * out against.
	 */
	protected SectionField fieldsModel;

	/**
	 * Fields in model order. Only those reporting isVisible() are placed on the grid.
	 */
	protected Sequence fields=new ArrayList();
	protected Sequence pendingFields=new ArrayList();

	protected static final String ROW_START_KEY="ROW_START";
	protected static final String ROW_END_KEY="ROW_END";

	protected static final int DEFAULT_MARGIN_X=10;
	protected static final int DEFAULT_MARGIN_Y=10;

	/**
	 * Maps Point(column,row) to the field covering that cell. A field with rowspan or colspan is
	 * stored under every cell it covers, so one field can appear under several keys.
	 */
	protected Dictionary2 fieldsByPosition =new Hashtable();
	/**
	 * Maps a row index to the number of visible fields whose posY is that row. Spanned cells are
	 * not counted.
	 */
	protected Dictionary2 fieldCountByRow =new Hashtable();

	/**
	 * Maps a row index to a dictionary from ROW_START_KEY or ROW_END_KEY to the separator View
	 * built for that row.
	 */
	protected Dictionary2 separatorsByRow =new Hashtable();

	protected int columnCount;
	protected int rowCount;

	/**
	 * Maps each field's origin Point(posX,posY) to the FrameLayout wrapping its container view.
	 * Spanned cells have no entry.
	 */
	protected Dictionary2 containerFrames =new Hashtable();
	/**
	 * Field to Rect maps filled by layoutFields: paddedBounds holds the inner rectangle after the
	 * margin offset, and fieldBounds the outer cell rectangle including margins.
	 */
	protected Dictionary2 paddedBounds =new Hashtable();

	protected Dictionary2 fieldBounds =new Hashtable();
	/**
	 * Maps a field that ends a separator row to a dictionary from ROW_START_KEY or ROW_END_KEY to
	 * the separator's Rect.
	 */
	protected Dictionary2 separatorsByField =new Hashtable();

	/**
	 * Page dictionaries for the current size, and a cache of those lists keyed by page rectangle,
	 * so returning to a size seen before skips layout and pagination.
	 */
	protected Sequence pages =new ArrayList();
	protected Dictionary2 pagesByRect=new Hashtable();

	/**
	 * The page rectangle used by the last layout. While it stays equal, onMeasure only measures.
	 */
	private Rect lastBounds=new Rect();

	/**
	 * Created lazily by getPageIndicator and attached only while there is more than one page.
	 */
	protected PageIndicator pageIndicator;

	/**
	 * Builds the grid before setting the adapter, so the adapter is created after the grid maps
	 * and separators exist.
	 */
	@SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
	public FieldPager(Context context, SectionField fieldsModel) {

		super(context);

		this.fieldsModel=fieldsModel;
		fields=fieldsModel.getFields();

		buildGrid();

		setAdapter(new FieldPagerAdapter(this));

		setPadding(0,0,0,0);

	}

	/**
	 * Color for the separator Views created in buildGrid. Subclasses can override it.
	 */
	protected int getSeparatorColor(){
		return Color.DKGRAY;
	}

	/**
	 * Fills fieldsByPosition, fieldCountByRow, containerFrames and separatorsByRow from the
	 * visible fields, and sets rowCount and columnCount to the largest posY and posX plus one.
	 * With no visible fields both counts end up as 1. New maps are built locally and swapped in at
	 * the end.
	 */
	protected void buildGrid(){

		HashSet rows = new HashSet();
		HashSet columns = new HashSet();

		int thisColumnCount =0;
		int thisRowCount=0;

		Dictionary2 fieldsByPosition=new Hashtable();
		Dictionary2 fieldCountByRow=new Hashtable();
		Dictionary2 containerFrames=new Hashtable();

		for(int fieldIndex =0;fieldIndex < fields.count();fieldIndex++){

			FieldControl field =(FieldControl)fields.get(fieldIndex);

			// Hidden fields take no cell, count toward no row and get no frame.
			if (!field.isVisible()) {
				continue;
			}

			// Grid position comes from the posX and posY string properties, defaulting to "0". Two
			// fields with the same position overwrite each other in the maps, and the later one
			// wins.
			int fieldColumnIndex = ValueUtils.toInt(field.getStringPropertyOr("posX","0"));
			int fieldRowIndex = ValueUtils.toInt(field.getStringPropertyOr("posY","0"));

			int rowSpan=getRowSpan(field);
			int columnSpan=getColumnSpan(field);

			rows.add(fieldRowIndex);
			columns.add(fieldColumnIndex);

			thisRowCount=Math.max(thisRowCount,fieldRowIndex);
			thisColumnCount=Math.max(thisColumnCount,fieldColumnIndex);

			// Running count per row. For example, three visible fields with posY 2 leave
			// fieldCountByRow[2] = 3.
			int runningFieldCount=(Integer)(fieldCountByRow.contains(fieldRowIndex)?fieldCountByRow.get(fieldRowIndex):0);

			fieldCountByRow.put(Integer.valueOf(fieldRowIndex),runningFieldCount+1);

			// List-style fields get a LinearLayout container if they have none. Except for button
			// maps, tabbed containers and legacy grids, each item view from getView is appended at
			// full width and wrap-content height.
			if(field instanceof FieldListAdapter){
				FieldListAdapter fieldListAdapter=(FieldListAdapter)field;
				if (fieldListAdapter.getContainer()==null) {
					fieldListAdapter.setContainer(new LinearLayout(getContext()));
				}

				if(fieldListAdapter.getCount() > 0 && (!(field instanceof ButtonContainerMap)) && !(field instanceof TabbedContainer) && !(field instanceof ContainerGrid_legacy) ){
					for(int i=0;i<fieldListAdapter.getCount();i++){
						fieldListAdapter.getContainer().addView(fieldListAdapter.getView(i,null,fieldListAdapter.getContainer()),new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}
			}

			// Each field's container is wrapped in its own transparent FrameLayout, keyed only by
			// the field's origin cell.
			FrameLayout fieldContainerFrame=new FrameLayout(getContext());
			fieldContainerFrame.setBackgroundColor(Color.TRANSPARENT);
			containerFrames.put(new Point(fieldColumnIndex, fieldRowIndex), fieldContainerFrame);
			fieldContainerFrame.addView(field.getContainer());

			// Marks every cell of the span. For example, posX 1, posY 0, colspan 2, rowspan 2
			// fills (1,0), (2,0), (1,1) and (2,1) with the same field.
			for(int spanY=0;spanY<rowSpan;spanY++){
				for(int spanX=0;spanX<columnSpan;spanX++){
					fieldsByPosition.put(new Point(fieldColumnIndex+spanX,fieldRowIndex+spanY),field);
				}
			}

		}

		rowCount=thisRowCount+1;
		columnCount=thisColumnCount+1;

		this.fieldsByPosition=fieldsByPosition;
		this.fieldCountByRow=fieldCountByRow;
		this.containerFrames=containerFrames;

		Dictionary2 separatorsByRow=new Hashtable();

		// Second pass decides separators. previousRowHasIsValidControl carries whether the row
		// before held any always-valid field, and hasRowNonIsValidControl whether the current row
		// does.
		int previousRowIndex=0;
		boolean previousRowHasIsValidControl=false;
		boolean hasRowNonIsValidControl=false;


		for(int row=0;row<rowCount;row++){

			for(int column=0;column<columnCount;column++){

				if(!(fieldsByPosition.contains(new Point(column,row)))){
					continue;
				}

				Point coordinate=new Point(column,row);

				FieldControl currentField=(FieldControl)fieldsByPosition.get(coordinate);

				boolean isFirstInRowNonFixed=false;
				boolean isLastInRowNonFixed=false;

				String position="";

				// previousRowIndex starts at 0, so row 0 is never a new row and never gets a
				// separator. Only the first occupied cell of each later row sees isNewRow as true.
				boolean isNewRow=previousRowIndex!=coordinate.y;

				if(isNewRow){
					previousRowIndex=coordinate.y;
					previousRowHasIsValidControl=hasRowNonIsValidControl;
					hasRowNonIsValidControl=false;
				}

				// An always-valid field opening a new row gets a ROW_START separator. An ordinary
				// field opening the row after a row containing an always-valid field gets ROW_END.
				if(currentField.isAlwaysValid()){

					if(isNewRow){
						isFirstInRowNonFixed=true;
						position=ROW_START_KEY;
					}

					hasRowNonIsValidControl=true;

				}else{
					if(isNewRow&&previousRowHasIsValidControl==true){
						isLastInRowNonFixed=true;
						position=ROW_END_KEY;
					}
				}

				if(isFirstInRowNonFixed||isLastInRowNonFixed){

					View separator=new View(getContext());
					separator.setBackgroundColor(getSeparatorColor());

					// ROW_START is filed under the current row. ROW_END is filed under the row
					// before it. For example, with rows 0 normal, 1 always-valid and 2 normal, row
					// 1 receives both a ROW_START and a ROW_END separator.
					int rowIndex = previousRowIndex;

					if(isNewRow && previousRowHasIsValidControl && !hasRowNonIsValidControl){
						rowIndex=previousRowIndex-1;
					}

					if (!separatorsByRow.contains(rowIndex)) {
						separatorsByRow.put(rowIndex, new Hashtable());
					}

					((Dictionary2)separatorsByRow.get(rowIndex)).put(position,separator);

				}
			}
		}

		this.separatorsByRow =separatorsByRow;

	}

	/**
	 * Lazily creates the indicator so onMeasure can add and remove the same instance.
	 */
	protected PageIndicator getPageIndicator(){
		if (pageIndicator==null) {
			pageIndicator=new PageIndicator(getContext());
		}
		return pageIndicator;
	}

	/**
	 * Number of rows a field covers, from its rowspan property with 1 as the fallback passed to
	 * ValueUtils.toInt.
	 */
	protected static int getRowSpan(FieldControl field){
		return ValueUtils.toInt(field.getProperty("rowspan"),1);
	}

	/**
	 * Number of columns a field covers, from its colspan property with 1 as the fallback.
	 */
	protected int getColumnSpan(FieldControl field){
		return ValueUtils.toInt(field.getProperty("colspan"),1);
	}

	/**
	 * Picks the rectangle to lay out against. When it differs from lastBounds, lays out and
	 * paginates for it (or reuses the cached pages), updates the adapter and indicator, and then
	 * lets ViewPager measure its children at exactly the measured size.
	 */
	@Override
	@SuppressWarnings("unchecked")
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {

		Resources resources=getResources();

		// Converts the display size to dp and back to pixels with applyDimension, giving the full
		// screen size in pixels.
		final float scale=resources.getDisplayMetrics().density;
		final float deviceDependentScreenWidthDP=resources.getDisplayMetrics().widthPixels / scale;
		final float deviceDependentScreenHeightDP=resources.getDisplayMetrics().heightPixels / scale;

		int deviceDependentScreenWidth=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,deviceDependentScreenWidthDP,resources.getDisplayMetrics());
		int deviceDependentScreenHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,deviceDependentScreenHeightDP,resources.getDisplayMetrics());

		int measuredScreenHeight=MeasureSpec.getSize(heightMeasureSpec);
		int measuredScreenWidth=MeasureSpec.getSize(widthMeasureSpec);

		setMeasuredDimension(measuredScreenWidth,measuredScreenHeight);

		int dimension1,dimension2;

		// A top-level section uses the full screen, or the measured width with screen height when
		// compact. A nested section uses its measured size.
		if(fieldsModel.getParentField()==null){
			if(!fieldsModel.isCompact()){
				dimension2=deviceDependentScreenHeight;
				dimension1=deviceDependentScreenWidth;
			}else{
				dimension2=deviceDependentScreenHeight;
				dimension1=measuredScreenWidth;
			}
		}else{
			dimension2=measuredScreenHeight;
			dimension1=measuredScreenWidth;
		}

		Rect currentOrientationRect=new Rect(0,0,dimension1,dimension2);

		// The indicator is detached first and re-added below only if the new size still yields
		// several pages.
		if(!lastBounds.equals(currentOrientationRect)){

			if(getPageIndicator().getParent()!=null){
				removeView(getPageIndicator());
			}

			lastBounds.set(currentOrientationRect);

			// Bounds and separator rects are cleared even when the rectangle's pages are already
			// cached. In that case layoutFields is not run again.
			paddedBounds.clear();

			fieldBounds.clear();
			separatorsByField.clear();

			int pagerWidth=currentOrientationRect.width();
			int pagerHeight=currentOrientationRect.height();

			if(pagerHeight>0&&pagerWidth>0){

				// Layout must run before paginate, because paginate reads the rects that
				// layoutFields stores in fieldBounds.
				if(!pagesByRect.contains(currentOrientationRect)){

					layoutFields(currentOrientationRect,rowCount,columnCount,fieldsByPosition,containerFrames,paddedBounds,fieldBounds,separatorsByRow,separatorsByField,fieldCountByRow);

					paginate(currentOrientationRect);

				}

				int currentPageCount=pages.count();

				// paginate returns without caching when a single field is wider than the page. The
				// lookup then yields null, which is treated as an empty page list.
				Sequence pagesForThisRect=(Sequence)pagesByRect.get(currentOrientationRect);

				if (pagesForThisRect==null) {
					pagesForThisRect=new ArrayList();
				}

				// The indicator is added as a decor view pinned to the top, 50dp high, and
				// PagerAttachRunnable is posted 100 ms later.
				if (pagesForThisRect.count()>1) {
					if (getPageIndicator().getParent()==null) {
						LayoutParams params = new LayoutParams();
						params.isDecor = true;
						params.gravity = Gravity.TOP;
						params.width=ViewGroup.LayoutParams.MATCH_PARENT;
						params.height=UiHelper.dpToPxInt(50,getContext());
						addView(getPageIndicator(),0, params);

					}
					postDelayed(new PagerAttachRunnable(this),100);
				}

				pages = pagesForThisRect;

				// The adapter is notified only when the page count changes. A different split with
				// the same count does not notify it.
				if(pagesForThisRect.count()!=currentPageCount){

					getAdapter().notifyDataSetChanged();

				}

				// In the support ViewPager, switching between having and not having a transformer
				// calls populate(). This pair rebuilds the current pages and leaves no transformer
				// installed.
				setPageTransformer(false,new NoOpPageTransformer());
				setPageTransformer(false,null);

			}

		}

		int measuredWidth=getMeasuredWidth();
		int measuredHeight=getMeasuredHeight();

		setMeasuredDimension(measuredWidth,measuredHeight);

		// Any exception from the superclass measure is swallowed. The measured dimensions set just
		// above stay in place.
		try{
			super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(measuredHeight,MeasureSpec.EXACTLY));
		}catch(java.lang.Exception ignored){}
	}

	/**
	 * When false, paginate places every field on a single page.
	 */
	public void setWillBreakIntoPages(boolean willBreakIntoPages) {
		this.willBreakIntoPages=willBreakIntoPages;
	}

	protected boolean willBreakIntoPages =true;

	/**
	 * Works on copies of the grid maps in two phases. First, each row whose field widths add up to
	 * more than the page width is wrapped: the fields from the overflowing one onward move to the
	 * start of the next row. Then the grid is walked row by row and a new page starts before
	 * certain fields. The result is stored in pagesByRect under the rectangle.
	 */
	@SuppressWarnings("unchecked")
	private void paginate(Rect currentOrientationRect){

		Sequence pagesForThisRect=new ArrayList();

		int columnCount=this.columnCount;
		int rowCount=this.rowCount;

		Dictionary2 fieldsByPosition=new Hashtable(this.fieldsByPosition);
		Dictionary2 containerFrames=new Hashtable(this.containerFrames);

		Dictionary2 fieldBounds=new Hashtable(this.fieldBounds);
		Dictionary2 separatorsByRow=new Hashtable(this.separatorsByRow);

		Dictionary2 page=new Hashtable();

		// row that receives the fields which do not fit into the current row
		int targetRow=0;

		for(int row=0;row<rowCount;row++){

			// Width left in the row. Each field is counted once at its first cell, so a colspan
			// field subtracts its width only once.
			int currentRowWidth=currentOrientationRect.width();

			int colWidth=0;
			boolean rowFiltered=true;

			int filteredCol=0;

			for(int col=0;col<columnCount;col++){

				filteredCol=col;

				if(fieldsByPosition.contains(new Point(col,row))&&!isSpanContinuation(new Point(col,row),fieldsByPosition)){

					colWidth++;

					FieldControl field=(FieldControl)fieldsByPosition.get(new Point(col,row));

					Rect currentRect=new Rect((Rect)fieldBounds.get(field));

					currentRowWidth-=currentRect.width();

					// Example: page width 300 and three fields 120 wide. After two fields 60 is
					// left, and the third brings it to -60, so the row overflows at that column.
					rowFiltered=currentRowWidth >= 0;

					// A field wider than the page cannot be wrapped. Pagination stops, and nothing
					// is cached for this rectangle.
					if(currentRect.width()>currentOrientationRect.width()){

						return;

					}

					if(!rowFiltered){

						// Fields from the overflowing column to the row's end move to targetRow
						// and are renumbered from column 0. Their rects shift left by the
						// overflowing field's left edge, so in the example above the third field
						// starts at x 0.
						targetRow++;

						if(targetRow >= rowCount){
							rowCount++;
						}

						Dictionary2 pulledFields=new Hashtable();
						Dictionary2 pulledRects=new Hashtable();

						int lastPulledCol=0;

						Rect rectForPull=null;

						int lastCol=0;
						for(int i=col;i<columnCount;i++){

							if(fieldsByPosition.contains(new Point(i,row))){

								rectForPull=(Rect)fieldBounds.get(fieldsByPosition.get(new Point(i,row)));
								rectForPull.offset(-currentRect.left,0);

								pulledFields.put(new Point(i-col,targetRow),fieldsByPosition.remove(new Point(i,row)));
								pulledRects.put(new Point(i-col,targetRow),containerFrames.remove(new Point(i,row)));
								lastPulledCol=i-col;
							}
						}

						// Separator entries from this row downward move one row lower, starting
						// from the bottom so no entry is overwritten.
						for(int i=rowCount-1;i >= row;i--){

							if(separatorsByRow.contains(i)){

								separatorsByRow.put(i+1,separatorsByRow.remove(i));

							}

						}

						// shift the fields already in the target row to the right of the pulled ones
						for(int i=columnCount-1;i >= 0;i--){

							// Fields already in the target row move right by the number of pulled
							// columns, and their rects shift by the right edge of the last pulled
							// rect.
							if(fieldsByPosition.contains(new Point(i,targetRow))){

								Rect origin=(Rect)fieldBounds.get(fieldsByPosition.get(new Point(i,targetRow)));

								origin.offset(rectForPull.right,0);

								fieldsByPosition.put(new Point(lastPulledCol+1+i,targetRow),fieldsByPosition.remove(new Point(i,targetRow)));
								containerFrames.put(new Point(lastPulledCol+1+i,targetRow),containerFrames.remove(new Point(i,targetRow)));

								lastCol=Math.max(lastCol,lastPulledCol+1+i);

							}

						}

						// The column count can grow because the target row now holds more cells.
						columnCount=Math.max(lastCol+1,columnCount);

						Enumeration keys=pulledFields.keys();

						while(keys.hasMoreElements()){

							Point point=(Point)keys.nextElement();

							fieldsByPosition.put(point,pulledFields.get(point));
							containerFrames.put(point,pulledRects.get(point));

						}

						// After the merge, each field in the target row is repositioned with
						// offsetOf, relative to the field on its left or above it.
						for (int i=0;i<columnCount;i++){
							if (fieldsByPosition.contains(new Point(i,targetRow))) {
								Rect rect=(Rect)fieldBounds.get(fieldsByPosition.get(new Point(i,targetRow)));
								Point newPoint=offsetOf(new Point(i,targetRow),fieldsByPosition, fieldBounds);
								rect.offsetTo(newPoint.x,newPoint.y);
							}
						}

						break;

					}

				}
			}
			// Only a row that fits advances targetRow. After an overflow the next row processed is
			// the one that just received the pulled fields.
			if(rowFiltered){

				targetRow++;

			}
		}

		int colCount=0;
		int colWidth=0;
		// lastBottom is the vertical distance already used by closed pages. Subtracting it makes
		// every rect's y relative to the page it lands on.
		int lastBottom=0;

		int pageRow=0;

		for(int row=0;row<rowCount;row++){
			int rowCount2 = 0;
			for(int col=0;col<columnCount;col++){
				if(fieldsByPosition.contains(new Point(col,row))){
					rowCount2++;

					Point currentPoint=new Point(col,row);
					FieldControl field=(FieldControl)fieldsByPosition.get(currentPoint);

					Rect currentRect=new Rect((Rect)fieldBounds.get(field));
					currentRect.offset(0,-lastBottom);

					// A tabbed container is tested by its top edge rather than its bottom, so it
					// breaks only once it starts below the page.
					int lastFieldVerticalBoundary = currentRect.bottom;
					if (field instanceof TabbedContainer) {
						lastFieldVerticalBoundary = currentRect.top;
					}

					// Break conditions: an always-valid field or TextFieldBlock extending past the
					// page height, an editable field whose type equals the fixed code string, or a
					// legacy grid alone in the last row that follows another legacy grid.
					boolean containerBreak=((field.isAlwaysValid()||(field instanceof TextFieldBlock))&&lastFieldVerticalBoundary>currentOrientationRect.height());

					boolean isTableBreak=(field.getType().equals("0000000135")&&field.isEditable());

					boolean isTopRowAdapter = (isTopRow(currentPoint, rowCount) && field instanceof ContainerGrid_legacy && fieldBefore(currentPoint, fieldsByPosition, fieldBounds) instanceof ContainerGrid_legacy && fieldsInRow(row, rowCount, columnCount, fieldsByPosition).count() == 1);

					if (willBreakIntoPages && (containerBreak||isTableBreak||isTopRowAdapter) ){

						// Closes the current page with at least one row, the widest column count
						// so far and a page number. Then the breaking field's top becomes the new
						// page's origin.
						page.put("rows",Math.max(pageRow,1));
						page.put("columns", colCount);
						page.put("page", pages.count());

						lastBottom+=currentRect.top;

						currentRect.offset(0,-currentRect.top);

						pagesForThisRect.add(page);

						page=new Hashtable();

						colCount=0;

						colWidth=0;

						pageRow=0;

					}

					// Fields are placed by grid column and by row within the page. Every covered
					// cell is registered, so a spanned field appears at each of its cells.
					registerField(page,colWidth,pageRow,field,(ViewGroup)containerFrames.get(currentPoint),rowCount2,(Dictionary2)separatorsByRow.get(currentPoint.y));

				}
				// colWidth advances for empty cells too, so page columns match grid columns and
				// empty rows still count as page rows.
				colWidth++;
				colCount=Math.max(colWidth,colCount);

			}
			pageRow++;
			colWidth=0;
		}

		// The last page records one column more than the widest column index reached.
		page.put("rows",pageRow);
		page.put("columns", colCount+1);
		page.put("page", pagesForThisRect.count());

		pagesForThisRect.add(page);
		pagesByRect.put(currentOrientationRect,pagesForThisRect);

	}

	/**
	 * True when the cell to the left holds the same field, meaning this cell continues a colspan
	 * rather than starting a field.
	 */
	private static boolean isSpanContinuation(Point point, Dictionary2 fieldsByPosition){
		return point.x>0&&fieldsByPosition.get(new Point(point.x-1,point.y))==fieldsByPosition.get(point);
	}

	/**
	 * Adds a field to a page dictionary, creating each nested map on first use.
	 * fieldContainerFrames, fieldFrames and fieldSeparatorFrames are only created here and left
	 * empty. The rowCount parameter is the running count of occupied cells in the grid row, so the
	 * last write leaves the row's full count.
	 */
	@SuppressWarnings({"UnusedAssignment"})
	private void registerField(Dictionary2 page, int colWidth,int row, FieldControl field, View fieldContainerView, int rowCount, Dictionary2 separatorsByRow){

		if(page.get("fieldByPosition")==null){
			page.put("fieldByPosition", new Hashtable());
		}

		((Dictionary2)page.get("fieldByPosition")).put(new Point(colWidth,row), field);

		if(page.get("fieldViewContainers")==null){
			page.put("fieldViewContainers", new Hashtable());
		}

		((Dictionary2)page.get("fieldViewContainers")).put(new Point(colWidth,row), fieldContainerView);

		if(page.get("fieldContainerFrames")==null){
			page.put("fieldContainerFrames", new Hashtable());
		}

		if(page.get("fieldFrames")==null){
			page.put("fieldFrames", new Hashtable());
		}

		if(page.get("fieldCountByRow")==null){
			page.put("fieldCountByRow", new Hashtable());
		}

		((Dictionary2)page.get("fieldCountByRow")).put(Integer.valueOf(row), rowCount);

		// The page row points at the separator dictionary of its grid row, which may be null when
		// the row has none.
		if(page.get("separatorsByRow")==null){
			page.put("separatorsByRow",new Hashtable());
		}

		((Dictionary2)page.get("separatorsByRow")).put(row,separatorsByRow);

		if(page.get("fieldSeparatorFrames")==null){
			page.put("fieldSeparatorFrames",new Hashtable());
		}

	}

	/**
	 * Collects the fields of one column, from row 0 down to the lowest row the column uses. Each
	 * row where the column is empty is filled with the rightmost field to its left in that row,
	 * appended after the column's own fields in HashSet order. Example: column 1 with fields at
	 * rows 0 and 2, and row 1 filled only at column 0, gives [f(1,0), f(1,2), f(0,1)].
	 */
	@SuppressWarnings("unchecked")
	protected static Sequence fieldsInColumn(int columnIndex, int rowCount, int columnCount, Dictionary2 fieldsByPosition){

		int getMaxColumnInRow=0;

		Sequence fieldsInColumn=new ArrayList();

		// The local getMaxColumnInRow ends up as the lowest used row in columnIndex plus one.
		for(int row=0;row<rowCount;row++){
			for(int col=0;col<columnCount;col++){
				if(fieldsByPosition.contains(new Point(col,row))){

					Point point=new Point(col,row);

					if(point.x==columnIndex){
						getMaxColumnInRow=Math.max(getMaxColumnInRow,point.y+1);
					}
				}
			}
		}

		HashSet holes=new HashSet();

		for(int row=0;row < getMaxColumnInRow;row++){
			FieldControl field =(FieldControl)fieldsByPosition.get(new Point(columnIndex, row));
			if(field ==null){
				holes.add(row);
			}else{
				fieldsInColumn.add(field);
			}
		}

		// a hole is filled by the last field to the left of it in the same row
		if(holes.size() > 0){

			for(Object aHoleset : holes){

				Integer hole = (Integer) aHoleset;

				Point npoint=null;

				for(int row=0;row < rowCount;row++){
					for(int col=0;col<columnCount;col++){
						if(fieldsByPosition.contains(new Point(col,row))){
							Point rpoint=new Point(col,row);
							if(rpoint.x<columnIndex&&rpoint.y==hole){
								npoint=rpoint;
							}
						}
					}
				}

				if(npoint!=null){
					fieldsInColumn.add(fieldsByPosition.get(npoint));
				}
			}

		}

		return fieldsInColumn;

	}

	/**
	 * Mirror of fieldsInColumn for a row. Empty columns are filled with the lowest field above
	 * that column, and spanned fields appear once per covered cell.
	 */
	@SuppressWarnings("unchecked")
	protected static Sequence fieldsInRow(int rowIndex, int rowCount, int columnCount, Dictionary2 fieldsByPosition){

		int maxColumnInRow=0;

		Sequence fieldsInRow=new ArrayList();

		for(int row=0;row<rowCount;row++){
			for(int col=0;col<columnCount;col++){
				if(fieldsByPosition.contains(new Point(col,row))){

					Point point=new Point(col,row);

					if(point.y==rowIndex){
						maxColumnInRow=Math.max(point.x+1,maxColumnInRow);
					}
				}
			}
		}

		HashSet holes=new HashSet();

		for(int column=0;column < maxColumnInRow;column++){
			FieldControl field =(FieldControl)fieldsByPosition.get(new Point(column,rowIndex));
			if(field ==null){
				holes.add(column);
			}else{
				fieldsInRow.add(field);
			}
		}

		// a hole is filled by the last field above it in the same column
		if(holes.size() > 0){

			for(Object aHoleset : holes){

				Integer hole = (Integer) aHoleset;

				Point npoint=null;

				for(int row=0;row < rowCount;row++){
					for(int col=0;col<columnCount;col++){
						if(fieldsByPosition.contains(new Point(col,row))){
							Point rpoint=new Point(col,row);
							if(rpoint.y<rowIndex&&rpoint.x==hole){
								npoint=rpoint;
							}
						}
					}
				}

				if(npoint!=null){
					fieldsInRow.add(fieldsByPosition.get(npoint));
				}
			}

		}

		return fieldsInRow;

	}

	/**
	 * Spacing subtracted from the page height by cellHeight. Always-valid fields add nothing, a
	 * field followed by an ordinary field adds DEFAULT_MARGIN_X, and the last field or one
	 * followed by an always-valid field adds twice that. Three ordinary fields give 10 + 10 + 20 =
	 * 40.
	 */
	protected static float totalColumnSpacing(int columnIndex, int rowCount, int columnCount, Dictionary2 fieldsByPosition) {

		float totalSpacing=0;

		Sequence fieldsInColumn = fieldsInColumn(columnIndex,rowCount,columnCount,fieldsByPosition);

		for(int i = 0;i < fieldsInColumn.count();i++){

			FieldControl field = (FieldControl)fieldsInColumn.get(i);

			FieldControl fieldControl1 = field;

			if(fieldControl1.isAlwaysValid()){

				continue;

			}

			FieldControl fieldControl2=null;

			if(i<fieldsInColumn.count()-1){

				fieldControl2=(FieldControl)fieldsInColumn.get(Integer.valueOf(i+1));

			}

			if(fieldControl2!=null&&!fieldControl2.isAlwaysValid()){

				totalSpacing+=DEFAULT_MARGIN_X;

			}else{

				totalSpacing+= DEFAULT_MARGIN_X *2;

			}

		}

		return totalSpacing;

	}

	/**
	 * Field in the next cell to the right, or null when that cell is empty.
	 */
	protected static FieldControl fieldAfter(Point coordinate, int rowCount,int columnCount, Dictionary2 fieldsByPosition){

		int columnIndex=coordinate.x;
		int rowIndex=coordinate.y;

		FieldControl field =null;

		if(isLastInRow(coordinate,fieldsByPosition)){

			field=null;

		}else{

			if(fieldsByPosition.contains(new Point(columnIndex+1,rowIndex))){

				field =(FieldControl)fieldsByPosition.get(new Point(columnIndex+1,rowIndex));

			}else{

				Sequence fieldsInColumn =fieldsInColumn(columnIndex+1,rowCount,columnCount,fieldsByPosition);

				field =(FieldControl)fieldsInColumn.get(fieldsInColumn.count()-1);

			}

		}

		return field;

	}

	/**
	 * Field to the left, or for column 0 the field above. If that cell is empty and y > 0, the
	 * method looks one row above the looked-up row in the original column, which for column 0 is
	 * two rows up. At (0,0) it returns the field at (0,0) itself.
	 */
	protected static FieldControl fieldBefore(Point coordinate, Dictionary2 fieldsByPosition, Dictionary2 fieldBounds){

		int columnIndex=coordinate.x;
		int rowIndex=coordinate.y;

		if(coordinate.x>0){
			columnIndex=coordinate.x-1;
		}else if(coordinate.y>0){
			rowIndex=coordinate.y-1;
		}

		FieldControl field=(FieldControl)fieldsByPosition.get(new Point(columnIndex,rowIndex));

		return field==null&&coordinate.y>0?(FieldControl)fieldsByPosition.get(new Point(coordinate.x,rowIndex-1)):field;
	}

	/**
	 * Field in the next row at the same column. When that cell is empty it is the last entry of
	 * fieldsInRow for the next row, and it is null for the last row index or an empty next row.
	 */
	protected static FieldControl fieldBelow(Point coordinate, int rowCount, int columnCount, Dictionary2 fieldsByPosition){

		int columnIndex=coordinate.x;
		int rowIndex=coordinate.y;

		FieldControl field =null;

		if(isTopRow(coordinate,rowCount)){

			field=null;

		}else{

			if(fieldsByPosition.contains(new Point(columnIndex,rowIndex+1))){

				field =(FieldControl)fieldsByPosition.get(new Point(columnIndex,rowIndex+1));

			}else{

				Sequence fieldsInRow =fieldsInRow(rowIndex+1,rowCount,columnCount,fieldsByPosition);

				field =fieldsInRow.count() == 0 ?null:(FieldControl)fieldsInRow.get(fieldsInRow.count()-1);

			}

		}

		return field;

	}

	/**
	 * Top-left corner for a cell, taken from a neighbour's bounds. To the right of the left
	 * neighbour at its top, or below the upper neighbour at its left edge. Falls back one more row
	 * up when the first choice is empty, and returns (0,0) for the origin cell or when no
	 * neighbour is found. Example: left neighbour (0,0,150,80) gives (150,0).
	 */
	protected static Point offsetOf(Point coordinate,Dictionary2 fieldsByPosition,Dictionary2 fieldBounds){

		int columnIndex=coordinate.x;
		int rowIndex=coordinate.y;

		FieldControl field=null;

		columnIndex= coordinate.x>0? coordinate.x -1:coordinate.x;
		rowIndex= coordinate.x>0? coordinate.y :coordinate.y>0? coordinate.y -1: coordinate.y;

		if(fieldsByPosition.contains(new Point(columnIndex,rowIndex))){

			field =(FieldControl)fieldsByPosition.get(new Point(columnIndex,rowIndex));

		}else if(coordinate.y>0){

			// The neighbour found here must already have an entry in fieldBounds. layoutFields'
			// row-major order provides that.
			rowIndex--;

			if(fieldsByPosition.contains(new Point(coordinate.x,rowIndex))){

				field =(FieldControl)fieldsByPosition.get(new Point(coordinate.x,rowIndex));

			}

		}

		Point r;

		if(field==null){

			r=new Point(0,0);

		}else{

			Point offset=new Point();
			Rect rect=(Rect)fieldBounds.get(field);

			if(columnIndex==coordinate.x&&rowIndex==coordinate.y){

				offset=new Point(0, 0);

			}else if(rowIndex==coordinate.y){
				offset=new Point(rect.right,rect.top);

			}else{

				offset=new Point(rect.left,rect.bottom);

			}

			r=offset;

		}

		return r;

	}

	/**
	 * Returns the same Rect instance it was given, after comparing its height with the padded
	 * bounds of the field to its left. That field must already be in paddedBounds.
	 */
	protected static Rect stretchRectToNeighbor(Point coordinate, Rect rect, Dictionary2 fieldsByPosition, Dictionary2 fieldBounds, Dictionary2 paddedBounds){

		int columnIndex = coordinate.x,rowIndex=coordinate.y;
		if(columnIndex>0){
			columnIndex--;
		}

		FieldControl fieldOnLeft =(FieldControl)fieldsByPosition.get(new Point(columnIndex,rowIndex));

		if(!(fieldOnLeft ==null||(columnIndex== coordinate.x &&rowIndex== coordinate.y))){
			Rect rect2=(Rect)paddedBounds.get(fieldOnLeft);
			if(rect2.height()>rect.height()){
				rect.bottom = rect.top + rect.height();
			}
		}

		return rect;

	}

	/**
	 * True for an always-valid field or TextFieldBlock in the last row index whose top starts
	 * inside the page height. layoutFields then stretches its bottom to the page height.
	 */
	protected static boolean shouldBreakBefore(Rect currentOrientationRect,FieldControl field , Point coordinate,Rect rect,int rowCount){

		boolean breaking=(field.isAlwaysValid()|| (field instanceof TextFieldBlock))&& isTopRow(coordinate,rowCount)&&rect.top<currentOrientationRect.height();

		return breaking;

	}

	/**
	 * Height from the sizeY percentage of the page height minus the column spacing, plus 1. When
	 * sizeY is missing or at most 1%, the remainder is shared equally among rows. Example: sizeY
	 * 50, height 800 and spacing 40 give 0.5 × 760 + 1 = 381. The column is read from posX, not
	 * from the field's position after wrapping.
	 */
	protected static float cellHeight(FieldControl field, float pagerHeight, int rowCount, int columnCount, Dictionary2 fieldsByPosition){

		float relHeight=ValueUtils.toFloat(field.getProperty("sizeY"),-1)/100;
		int columnIndex=ValueUtils.toInt(field.getProperty("posX"),0);

		float fieldHeight= relHeight <=0.01?remainingRowWidth(columnIndex, pagerHeight,rowCount,columnCount,fieldsByPosition):relHeight*(pagerHeight-totalColumnSpacing(columnIndex,rowCount,columnCount,fieldsByPosition))+1;

		return fieldHeight;

	}

	/**
	 * Splits the size left after spacing evenly among rows. With rowCount 0 the whole size is
	 * returned.
	 */
	protected static float remainingRowWidth(int columnIndex, float width, int rowCount,int columnCount,Dictionary2 fieldsByPosition){

		return rowCount !=0?(width-totalColumnSpacing(columnIndex,rowCount,columnCount,fieldsByPosition))/rowCount :width;

	}

	/**
	 * Width from the sizeX percentage of the page width minus the row spacing. Example: sizeX 50,
	 * width 1080 and two ordinary fields (spacing 10 + 20) give 0.5 × 1050 = 525. Without sizeX,
	 * averageColumnWidth decides.
	 */
	protected static float cellWidth(FieldControl field, float pagerWidth, int row, int rowCount, int columnCount, Dictionary2 fieldsByPosition, Dictionary2 separatorsByRow){

		float relWidth=ValueUtils.toFloat(field.getProperty("sizeX"),-1)/100;
		float fieldWidth= relWidth <=0.01?averageColumnWidth(row, pagerWidth, rowCount, columnCount,fieldsByPosition, separatorsByRow):relWidth *(pagerWidth-totalRowSpacing(row,rowCount,columnCount,fieldsByPosition));

		return fieldWidth;

	}

	/**
	 * Horizontal counterpart of totalColumnSpacing, applying the same margin rule along
	 * fieldsInRow.
	 */
	protected static float totalRowSpacing(int row, int rowCount,int columnCount,Dictionary2 fieldsByPosition) {

		float totalRowSpacing=0;

		Sequence fieldsInRow=fieldsInRow(row,rowCount,columnCount,fieldsByPosition);

		for(int i=0;i<fieldsInRow.count();i++){

			FieldControl field =(FieldControl)fieldsInRow.get(i);

			FieldControl fieldControl1=field;

			if(fieldControl1.isAlwaysValid()){

				continue;

			}

			FieldControl fieldControl2=null;

			if(i<fieldsInRow.count()-1){
				fieldControl2=(FieldControl)fieldsInRow.get(Integer.valueOf(i+1));

			}

			if(fieldControl2!=null&&!fieldControl2.isAlwaysValid()){
				totalRowSpacing+=DEFAULT_MARGIN_X;
			}else{
				totalRowSpacing+=DEFAULT_MARGIN_X *2;
			}

		}

		return totalRowSpacing;

	}

	/**
	 * Rows with a separator entry share the width left after spacing equally among their fields.
	 * Every other row gives a field without sizeX the full width.
	 */
	protected static float averageColumnWidth(int row, float totalWidth, int rowCount,int columnCount, Dictionary2 fieldsByPosition, Dictionary2 separatorsByRow){

		float actualColumnWidth=totalWidth;

		Object object=separatorsByRow.get(row);

		if(object !=null){

			actualColumnWidth=(totalWidth-totalRowSpacing(row, rowCount,columnCount,fieldsByPosition))/fieldsInRow(row,rowCount,columnCount,fieldsByPosition).count();

		}

		return actualColumnWidth;

	}

	/**
	 * Height for a field with rowspan: the sum of the bounds heights, over the spanned rows, of
	 * the column to its right (when in column 0) or to its left. Returns -1 for a column-0 field
	 * with no right neighbour. Example: left column heights 100 and 120 over two rows give 220.
	 */
	protected static float measureColumnHeight(Point coordinate, int rowSpan,int rowCount, int columnCount, Dictionary2 fieldsByPosition,Dictionary2 fieldBounds){

		int rowIndex=coordinate.y;

		FieldControl fieldBelow=fieldAfter(coordinate,rowCount,columnCount, fieldsByPosition);

		float height;

		if(coordinate.x==0&&fieldBelow==null){

			height=-1;

		}else{

			height=0;

			// sum the heights of the neighbouring column over the spanned rows
			for(int i=0;i<rowSpan;i++){

				int columnIndex=coordinate.x==0?coordinate.x+1:coordinate.x-1;

				rowIndex=coordinate.y+i;

				FieldControl fieldInSameColumn =(FieldControl)fieldsByPosition.get(new Point(columnIndex,rowIndex));

				if(fieldInSameColumn !=null){
					height+=((Rect)fieldBounds.get(fieldInSameColumn)).height();
				}

			}

		}

		return height;
	}

	/**
	 * True for the last row index, rowCount - 1.
	 */
	protected static boolean isTopRow(Point coordinate,int rowCount){
		return coordinate.y==rowCount-1;
	}

	/**
	 * True when no field occupies the next cell to the right.
	 */
	protected static boolean isLastInRow(Point coordinate,Dictionary2 fieldsByPosition){
		return fieldsByPosition.get(new Point(coordinate.x+1,coordinate.y))==null;
	}

	/**
	 * Computes fieldBounds and paddedBounds for every field and the separator rects, walking cells
	 * in row-major order and handling each spanned field once at its first cell. Fields with an
	 * explicit positive rowspan get a second pass once all bounds exist. The separatorFrames
	 * parameter receives containerFrames from onMeasure.
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("UseSparseArrays")
	protected static void layoutFields(Rect currentOrientationRect,int rowCount,int colCount,Dictionary2 fieldsByPosition,Dictionary2 separatorFrames,Dictionary2 paddedBounds, Dictionary2 fieldBounds,Dictionary2 separatorsByRow,Dictionary2 separatorsByField, Dictionary2 fieldCountByRow){

		Sequence fieldsWithRowSpan=new ArrayList();

		HashSet layoutFields=new HashSet();

		Rect rectOfPrevRow=new Rect();

		int previousRow=0;

		for(int row1=0;row1<rowCount;row1++){

			for(int column=0;column<colCount;column++){

				if(!(fieldsByPosition.contains(new Point(column,row1)))){
					continue;
				}

				Point coordinate=new Point(column,row1);

				FieldControl currentField=(FieldControl)fieldsByPosition.get(coordinate);

				if(layoutFields.contains(currentField)){

					continue;

				}

				// the cell's size from the field's sizeX and sizeY shares of the page.
				Rect rect=new Rect(0,0,(int)cellWidth(currentField,currentOrientationRect.width(),row1,rowCount,colCount,fieldsByPosition,separatorsByRow),(int)cellHeight(currentField,currentOrientationRect.height(),rowCount,colCount,fieldsByPosition));

				Point offset=offsetOf(coordinate,fieldsByPosition, fieldBounds);

				// A row starts no higher than previousRow, the bottom of the tallest rect laid out
				// in the row before.
				rect.offsetTo(offset.x,Math.max(offset.y,previousRow));

				rect = stretchRectToNeighbor(coordinate,rect,fieldsByPosition,fieldBounds,paddedBounds);

				// Reads rowspan with fallback 0, so only fields that set a positive rowspan join
				// the second pass.
				int rowSpan=ValueUtils.toInt(currentField.getProperty("rowspan"),0);

				if(rowSpan >0){

					Dictionary2 dic =new Hashtable();

					dic.put("field",currentField);
					dic.put("point",coordinate);

					fieldsWithRowSpan.add(dic);

				}

				boolean containerBreak=shouldBreakBefore(currentOrientationRect,currentField,coordinate,rect,rowCount);

				if(containerBreak){

					rect.bottom = currentOrientationRect.height();

				}

				View fieldContainerView =currentField.getContainer();

				// The container is measured at the cell size before margins are added, so the
				// margins stay outside the view's own size.
				fieldContainerView.measure(MeasureSpec.makeMeasureSpec(rect.width(),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(rect.height(),MeasureSpec.EXACTLY));

				Rect rectWithPadding=new Rect();

				rectWithPadding.set(0,0,rect.width(),rect.height());

				// Ordinary fields get margins. The padded rect moves to (5,5), and the outer rect
				// grows by 2 × margin toward an empty or always-valid neighbour and by 1 × margin
				// toward an ordinary one. Example: (0,0,525,381) with an ordinary field to the
				// right and nothing below becomes (0,0,535,401).
				if(!(currentField.isAlwaysValid())){

					int horizontalMargin=DEFAULT_MARGIN_X /2;
					int verticalMargin=DEFAULT_MARGIN_Y /2;

					rectWithPadding.offsetTo(horizontalMargin,verticalMargin);

					boolean afterIsInValid=true;

					FieldControl fieldControl =fieldAfter(coordinate,rowCount,colCount, fieldsByPosition);

					if(fieldControl !=null&&!(fieldControl.isAlwaysValid())){

						afterIsInValid=false;

					}

					int marginLeft=rect.left,marginWidth=rect.width();

					if(afterIsInValid){

						rect.right=(int)(marginLeft+Math.rint(marginWidth+ DEFAULT_MARGIN_X *2));

					} else{

						rect.right=(int)(marginLeft+Math.rint(marginWidth+ DEFAULT_MARGIN_X));

					}

					boolean belowIsInValid=true;

					fieldControl =fieldBelow(coordinate,rowCount, colCount, fieldsByPosition);

					if(fieldControl !=null&&!(fieldControl.isAlwaysValid())){

						belowIsInValid=false;

					}

					int topMargin=rect.top,height=rect.height();

					if(belowIsInValid){

						rect.bottom=(int)(topMargin+Math.rint(height+ DEFAULT_MARGIN_Y *2));

					} else{

						rect.bottom=(int)(topMargin+Math.rint(height+ DEFAULT_MARGIN_Y));

					}
				}

				paddedBounds.put(currentField,rectWithPadding);

				fieldBounds.put(currentField,rect);

				// Tracks the tallest rect in the current row. Its top and bottom position the
				// separators, and its bottom becomes previousRow.
				if(rect.height() > rectOfPrevRow.height()){

					rectOfPrevRow=rect;

				}

				// Separators are positioned when the last cell of a row is reached, using the
				// tallest rect of that row so far.
				if(isLastInRow(coordinate,fieldsByPosition)){

					Rect rowEnd;

					Dictionary2 positions=(Dictionary2)separatorsByRow.get(coordinate.y);

					Dictionary2 toPut =new Hashtable();

					if(positions!=null){

						Rect start;

						if(positions.get(ROW_START_KEY)!=null){

							start=new Rect();

							// Strip sized by UiHelper.createRectFromSize from the page width minus
							// 2 × DEFAULT_MARGIN_X and 1.0F, inset by the margin and placed one
							// pixel above the tallest rect's top. ROW_END goes one pixel below its
							// bottom.
							UiHelper.createRectFromSize(currentOrientationRect.width()-DEFAULT_MARGIN_X *2 ,1.0F).round(start);

							start.offsetTo(DEFAULT_MARGIN_X,(int)(Math.rint(rectOfPrevRow.top)-1));

							toPut.put(ROW_START_KEY,start);

						}

						if(positions.get(ROW_END_KEY)!=null){

							rowEnd=new Rect();

							UiHelper.createRectFromSize(currentOrientationRect.width()-DEFAULT_MARGIN_X *2 ,1.0F).round(rowEnd);

							rowEnd.offsetTo(DEFAULT_MARGIN_X,(int)(Math.rint(rectOfPrevRow.bottom)+1));

							toPut.put(ROW_END_KEY,rowEnd);

						}

						if(toPut.count()>0){
							separatorsByField.put(currentField, toPut);
						}

					}

				}

				layoutFields.add(currentField);

			}

			// Reset per row. A row with no newly laid-out field leaves previousRow at 0.
			Rect newRect=new Rect();
			previousRow=rectOfPrevRow.bottom;

			rectOfPrevRow=newRect;

		}

		for(int i=0;i<fieldsWithRowSpan.count();i++){

			Dictionary2 dic =(Dictionary2)fieldsWithRowSpan.get(i);

			Point coordinate =(Point)dic.get("point");

			FieldControl currentField =(FieldControl)dic.get("field");

			Rect rect =(Rect)fieldBounds.get(currentField);
			int rowSpan=getRowSpan(currentField);

			Rect rect2 =(Rect)paddedBounds.get(currentField);

			// Only runs after every field has bounds, since the height is summed from the
			// neighbouring column's rects.
			float h=measureColumnHeight(coordinate,rowSpan,rowCount,colCount,fieldsByPosition, fieldBounds);

			if(h>0){

				// The new height applies to both rects. The container is re-measured, and ordinary
				// fields then get margins added again by the same rules as the first pass.
				rect.bottom=(int)(rect.top+Math.rint(h));
				rect2.bottom=rect.bottom;

				View fieldContainerView =currentField.getContainer();

				fieldContainerView.measure(MeasureSpec.makeMeasureSpec(rect.width(),MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(rect.height(),MeasureSpec.EXACTLY));

				if(!(currentField.isAlwaysValid())){

					int horizontalMargin=DEFAULT_MARGIN_X /2;
					int verticalMargin=DEFAULT_MARGIN_Y /2;

					rect2.offsetTo(horizontalMargin,verticalMargin);

					boolean afterIsInValid=true;

					FieldControl fieldControl =fieldAfter(coordinate,rowCount,colCount, fieldsByPosition);

					if(fieldControl !=null&&!(fieldControl.isAlwaysValid())){

						afterIsInValid=false;

					}

					int marginLeft=rect.left,marginWidth=rect.width();

					if(afterIsInValid){

						rect.right=(int)(marginLeft+Math.rint(marginWidth+ DEFAULT_MARGIN_X *2));

					} else{

						rect.right=(int)(marginLeft+Math.rint(marginWidth+ DEFAULT_MARGIN_X));

					}

					boolean belowIsInValid=true;

					fieldControl =fieldBelow(coordinate,rowCount, colCount, fieldsByPosition);

					if(fieldControl !=null&&!(fieldControl.isAlwaysValid())){

						belowIsInValid=false;

					}

					int topMargin=rect.top,height=rect.height();

					if(belowIsInValid){

						rect.bottom=(int)(topMargin+Math.rint(height+ DEFAULT_MARGIN_Y *2));

					} else{

						rect.bottom=(int)(topMargin+Math.rint(height+ DEFAULT_MARGIN_Y));

					}
				}
			}
		}
	}

	/**
	 * Visible rectangle of a view, shifted by the view's global offset so it is relative to the
	 * view's own top-left.
	 */
	protected Rect getGlobalRect(View view){

		Rect rect=new Rect();
		Point point=new Point();
		view.getGlobalVisibleRect(rect,point);
		rect.offset(-point.x,-point.y);

		return rect;

	}

}
