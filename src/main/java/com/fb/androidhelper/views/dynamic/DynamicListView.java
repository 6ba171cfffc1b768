package com.fb.androidhelper.views.dynamic;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged as a floating bitmap and dropped at a new position. Touches
 * arrive through handleTouch, and data changes go through the DynamicListener.
 */
public class DynamicListView extends ListView 
{
	/**
	 * Evaluator used to animate the hover image bounds
	 */
	@SuppressLint("NewApi")
	private static final TypeEvaluator<Rect> rectEvaluator = new ListRectEvaluator();
	/**
	 * Listener that handles events from the dynamic view
	 */
	private DynamicListener dynamicListener;
	/**
	 * Scroll event listener
	 */
	OnScrollListener scrollListener;
	/**
	 * Used to enable touch listening conditionally
	 */
	private boolean dispatchNextEvents;
	/**
	 * Current vertical scroll state of the list view
	 */
	int scrollState;
	/**
	 * Id of the pointer that started the touch
	 */
	private int activePointerId;
	/**
	 * Offset of the top of the listview to make room for surrounding elements
	 */
	public int topOffset;
	/**
	 * Offset accumulated from the item swaps done during the drag
	 */
	int scrollCompensation;
	/**
	 * Id of the above neighbor
	 */
	long aboveItemId;
	/**
	 * Id of the item currently being dragged. It will be compared to
	 * the id of each child of the listview to find the current drag view
	 */
	long dragItemId;
	/**
	 * Id of the below neighbor
	 */
	long belowItemId;
	/**
	 * Bounds of the dragged view 
	 */
	private Rect originalBounds;
	/**
	 * Modifiable bounds of the hover view bitmap
	 */
	private Rect hoverBounds;
	/**
	 * Coordinates of the initial touch and vertical coordinate of the current touch
	 */
	private int startX,startY,touchY;
	/**
	 * Set to true when the list is dragging or about to start dragging state,
	 */
	public boolean dragging;
	/**
	 * Set to true while the list is auto scrolling near one of its edges
	 */
	boolean autoScrolling;
	/**
	 * Distance to scroll on each scroller or edge update.
	 */
	private int scrollStep;
	/**
	 * Set to true when a drop is pending until the list stops scrolling
	 */
	boolean pendingRelease;
	/**
	 * The position the dragged item was last moved to
	 */
	public int targetPosition;
	/**
	 * Bitmap of the item currently being dragged
	 */
	BitmapDrawable hoverDrawable;
	
	public DynamicListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Swaps the dragged item with its neighbor once the hover image passes the middle of that neighbor
	 */
	final void checkSwap()
	{	
		// deltaY is the finger travel since the last swap, because startY is reset after each
		// swap. Earlier swaps are carried in scrollCompensation. Example: original top 300,
		// compensation 80 and travel 30 give a hover top of 410.
		final int deltaY=touchY-startY;
		int drawTop=originalBounds.top+scrollCompensation+deltaY;
		final View belowView=findViewByItemId(belowItemId);
		final View mobileView=findViewByItemId(dragItemId);
		final View aboveView=findViewByItemId(aboveItemId);
		// The dragged row scrolled out of the children: no swap until it shows again.
		if(mobileView==null)
			return;
        // A swap happens once the hover centre crosses a neighbour's centre. A neighbour that is
        // off screen gives null and never triggers a swap.
        final boolean isBelow=(belowView!=null) && (drawTop+ mobileView.getHeight()/2>belowView.getTop()+belowView.getHeight()/2);
        final boolean isAbove=(aboveView!=null) && (drawTop+mobileView.getHeight()/2<aboveView.getTop()+aboveView.getHeight()/2);

		if(isBelow || isAbove) 
        {
			final long switchId=isBelow? belowItemId : aboveItemId;
			final View switchView=isBelow ? belowView : aboveView;
			final int originalItem=getPositionForView(mobileView);

			if(switchView==null) 
            {
				updateNeighbors(dragItemId);
				return;
			}
			moveItem(originalItem,getPositionForView(switchView));
			// The listener reorders its data in moveItem, so the adapter is refreshed afterwards
			// to rebind the rows.
			dynamicListener.getAdapter().notifyDataSetChanged();
			// Resetting startY restarts deltaY at zero. The pre-draw listener adds the current
			// deltaY to scrollCompensation, so the hover image does not jump.
			startY=touchY;
			// The swapped row's top is read before the next layout, so the row can later slide
			// from its old spot to its new one.
			final int switchViewStartTop=switchView.getTop();
			updateNeighbors(dragItemId);
			final ViewTreeObserver observer=getViewTreeObserver();
			observer.addOnPreDrawListener(new ListPreDrawListener(this,observer,switchId,deltaY,switchViewStartTop));
		}
	}
	
	private void moveItem(int oldPosition,int newPosition)
	{
		// targetPosition keeps the latest destination; the data itself is reordered by the
		// listener.
		targetPosition=newPosition;
		dynamicListener.onItemMoved(oldPosition,newPosition);		
	}
	
	@SuppressLint("NewApi")
	final void endDrag()
	{
		// If the list is still scrolling, this only sets pendingRelease. ListScrollListener calls
		// endDrag again at idle, and the hover image then animates into the row's slot.
		final View mobileView=findViewByItemId(dragItemId);
		
		if(dragging || pendingRelease)
		{
			// onDragEnded fires on the first call only, because dragging is already false on the
			// deferred call.
			if(dragging)
				dynamicListener.onDragEnded();
			dragging=false;
			pendingRelease=false;
			autoScrolling=false;
			activePointerId=MotionEvent.INVALID_POINTER_ID;

			// The drop is finished once the list stops scrolling
			if(scrollState!=OnScrollListener.SCROLL_STATE_IDLE)
			{
				pendingRelease=true;
				return;
			}
			// A dragged row scrolled off screen has no slot to settle into: the hover image goes.
			if(mobileView==null)
			{
				aboveItemId=belowItemId=dragItemId=-1L;
				hoverDrawable=null;
				invalidate();
				return;
			}
			// The target is the row's current top, since swaps may have moved the row under the
			// finger.
			hoverBounds.offsetTo(originalBounds.left,mobileView.getTop());
			final ObjectAnimator hoverViewAnimator=ObjectAnimator.ofObject(hoverDrawable,"bounds",rectEvaluator,hoverBounds);
			hoverViewAnimator.addUpdateListener(new ListHoverUpdateListener(this));
			hoverViewAnimator.addListener(new ListHoverAnimatorListener(this,mobileView));
			hoverViewAnimator.start();	
		}
		else
			cancelDrag();
	}
	
	private void cancelDrag()
	{
		// Ends the drag without animation: shows the hidden row at once and clears the ids and the
		// hover bitmap.
		final View mobileView=findViewByItemId(dragItemId);
		
		if(dragging)
		{
			aboveItemId=belowItemId=dragItemId=-1L;
			mobileView.setVisibility(View.VISIBLE);
			hoverDrawable=null;
			invalidate();
		}
		if(dragging)
			dynamicListener.onDragEnded();
		dragging=false;
		targetPosition=AdapterView.INVALID_POSITION;
		autoScrolling=false;
		activePointerId=MotionEvent.INVALID_POINTER_ID;
	}

	final void updateNeighbors(long dragItemId)
	{
		// Neighbour ids come from the adapter positions on either side of the dragged row.
		final int position=getPositionForItemId(dragItemId);
		final BaseAdapter adapter=dynamicListener.getAdapter();
		
		aboveItemId=adapter.getItemId(position-1);
		belowItemId=adapter.getItemId(position+1);
	}
	
	final void updateAutoScrolling()
	{
		autoScrolling=autoScrollNearEdge(hoverBounds);
	}
	
	/**
	 * Only visible children are searched: child i maps to adapter position firstVisible+i. An item
	 * scrolled off screen gives null.
	 */
	public View findViewByItemId(long itemId)
	{
		final int firstPosition=getFirstVisiblePosition();
		final BaseAdapter adapter=dynamicListener.getAdapter();
		
		for(int i=0;i<getChildCount();i++)
		{
			View view=getChildAt(i);
			int position=firstPosition+i;
			
			if(adapter.getItemId(position)==itemId)
				return view;	
		}
		return null;
	}		
	
	public void handleTouch(MotionEvent event)
	{
		try
		{
			switch(event.getAction() & MotionEvent.ACTION_MASK) 
			{
				case MotionEvent.ACTION_DOWN :		
				{
		            startX=(int) event.getX();
		            // Both startY and touchY include topOffset, so it cancels out in the deltas.
		            startY=(int) event.getY()+topOffset;
		        	activePointerId=event.getPointerId(0);
		            break;
				}		
				case MotionEvent.ACTION_MOVE :
				{
					if(activePointerId==MotionEvent.INVALID_POINTER_ID)
						break;
		            // Only the pointer that went down first is tracked, so other fingers do not
		            // move the hover image.
		            touchY=(int)event.getY(event.findPointerIndex(activePointerId))+topOffset;
					final int yDelta=touchY-startY;
		            
					if(dragging) 
		            {
						hoverBounds.offsetTo(originalBounds.left,originalBounds.top+yDelta+scrollCompensation);
						hoverDrawable.setBounds(hoverBounds);
		                invalidate();
		                checkSwap();
		                // autoScrolling is cleared first, so it ends up true only if the hover
		                // image is still at an edge.
		                autoScrolling=false;
		                updateAutoScrolling();
                    }	
				    break;
				}
				case MotionEvent.ACTION_UP :	
				{
				    endDrag();
				    break;
				}
				case MotionEvent.ACTION_CANCEL :
				{
					cancelDrag();
					break;
				} 
				case MotionEvent.ACTION_POINTER_UP :
				{
				    // The lifted pointer's index is packed into the action bits. Lifting any
				    // pointer other than the tracked one is ignored.
				    final int pointerIndex=(event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				    final int pointerId=event.getPointerId(pointerIndex);
				    
				    if(pointerId==activePointerId)
				    	endDrag();
				  	break;
				}
			}
		}
		catch(NullPointerException ex)
		{
			// Any NullPointerException during handling is logged, and the event is dropped.
			Log.e("DynamicListOnTouchError",""+ex.getMessage());	
		}
	} 
	
	public boolean autoScrollNearEdge(Rect mHoverCellCurrentBounds) 
	{
		final int scrollOffset=computeVerticalScrollOffset();
		final int listHeight=this.getHeight();
		final int scrollHeight=computeVerticalScrollExtent();
		final int scrollRange=computeVerticalScrollRange();
		
        final int mHoverViewTop = mHoverCellCurrentBounds.top;
        final int mHoverViewHeight = mHoverCellCurrentBounds.height();
        boolean scrolling=false;
        
        // Scrolls up while the hover top is at or above topOffset and there is room above. Scrolls
        // down while its bottom reaches listHeight-topOffset and content remains below. Returns
        // whether a scroll step started.
        if (mHoverViewTop <= topOffset && scrollOffset>-topOffset) 
        {
        	smoothScrollBy(-scrollStep,0);
    		scrolling=true;
        }
        else if (mHoverViewTop + mHoverViewHeight >= listHeight-topOffset &&((scrollOffset + scrollHeight) < scrollRange+topOffset)) 
        {
    		smoothScrollBy(scrollStep,0);
    		scrolling=true;
        }
        return scrolling;
    }
	
	public int getPositionForItemId(long id)
	{
		View view=findViewByItemId(id);
		
		if(view!=null)
			return getPositionForView(view);
		return AdapterView.INVALID_POSITION;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
		super.dispatchDraw(canvas);
		 if(hoverDrawable != null) 
			 hoverDrawable.draw(canvas);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Events are ignored until enabled, and consumed during a drag so the list does not scroll
		// under the finger.
		if(!dispatchNextEvents)
			return false;
		if(dragging)
			return true;
		return super.onTouchEvent(event);
	}
	
	public void setDispatchNextEvents(boolean enabled)
	{
		dispatchNextEvents=enabled;
	}
	
	public void setDynamicListener(DynamicListener dynamicListener)
	{
		this.dynamicListener=dynamicListener;
	} 
	
	public void setScrollListener(OnScrollListener listener)
	{
		scrollListener=listener;
	}
}
