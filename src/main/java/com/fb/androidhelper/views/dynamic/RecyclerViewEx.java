package com.fb.androidhelper.views.dynamic;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fb.androidhelper.shortcut.Dpi;

/**
 * RecyclerView counterpart of DynamicListView for linear and staggered grid layouts. Here the
 * hover bitmap follows the finger on both axes.
 */
@SuppressLint("NewApi")
public class RecyclerViewEx extends RecyclerView
{
	/**
	 * Evaluator used to animate the hover image bounds
	 */
	private static final TypeEvaluator<Rect> rectEvaluator=new RecyclerRectEvaluator();
	/**
	 * Scroller used to auto scroll the view near its edges
	 */
	private ViewScroller viewScroller;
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
	public boolean touchEnabled;
	/**
	 * Current vertical scroll state of the list view
	 */
	int scrollState;
	/**
	 * Id of the pointer that started the touch
	 */
	private int activePointerId;
	/**
	 * Position of the item currently being dragged
	 */
	public int dragPosition;
	/**
	 * Vertical offset added to the position of the hover image
	 */
	private int scrollCompensation;
	/**
	 * Id of the item currently being dragged. It will be compared to
	 * the id of each child of the listview to find the current drag view
	 */
	long dragItemId;
	/**
	 * Bounds of the dragged view 
	 */
	private Rect targetBounds;
	/**
	 * Bounds of the view that is animated to it's destination slot
	 */
	private Rect viewBounds;
	/**
	 * Bounds of the drawable that is animated to it's destination slot
	 */
	private Rect drawableBounds;
	/**
	 * Modifiable bounds of the hover view bitmap
	 */
	private Rect hoverBounds;
	/**
	 * Coordinates of the initial and of the current touch
	 */
	private int downX,downY,currentX,currentY;
	/**
	 * Set to true when the list is dragging or about to start dragging state,
	 */
	public boolean dragging;
	/**
	 * Set to true while the view is auto scrolling near one of its edges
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
	 * Bitmap of the item currently being dragged
	 */
	BitmapDrawable hoverDrawable;
	/**
	 * Bitmap of the item currently being settled in place
	 */
	BitmapDrawable settleDrawable;

	public RecyclerViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		viewScroller=new ViewScroller(this);
	}

	/**
	 * Method animating a drawable on top of the current drawing layer before settling
	 * in place and replacing the underlying view
	 * @param position adapter position of the view
	 */	
	private void animateSettle(int position)
	{
		// The child index is the position minus the first visible position, so the target must be
		// on screen.
		final View targetView=getChildAt(position-getFirstVisiblePosition());
		settleDrawable=createDrawableFromView(targetView);
		
		final ObjectAnimator animY=ObjectAnimator.ofFloat(settleDrawable,"top",targetBounds.top);
		final ObjectAnimator animX=ObjectAnimator.ofFloat(settleDrawable,"left",targetBounds.left);
	    final AnimatorSet animSetXY=new AnimatorSet();
	    
        // Both animators run together, but only animY carries the listeners, so redraws and
        // cleanup follow its timing.
        animSetXY.play(animY).with(animX);
        animY.addUpdateListener(new RecyclerSettleUpdateListener(this));
        animY.addListener(new RecyclerSettleAnimatorListener(this,targetView));
        // The real row is hidden so that only the settle bitmap shows while it moves.
        targetView.setVisibility(View.INVISIBLE);
        animSetXY.start();
	}
	/**
	 * Method used to view exchange the before and after image
	 * @param oldPosition	source index
	 * @param newPosition	target index
	 */
	private void moveItem(int oldPosition,int newPosition)
	{
		// The listener is told first. Then the old slot is shown and the new one hidden, so the
		// gap follows the drag. Both positions must be visible children.
		dragPosition=newPosition;
		
		if(dynamicListener!=null)
			dynamicListener.onItemMoved(oldPosition,newPosition);
		int firstPosition=getFirstVisiblePosition();
		View oldView=getChildAt(oldPosition-firstPosition);
		View newView=getChildAt(newPosition-firstPosition);
		oldView.setVisibility(View.VISIBLE);
		newView.setVisibility(View.INVISIBLE);
	}
	/**
	 * @param view	Given view returns a BitmapDrawable suitable
	 */
	private BitmapDrawable createDrawableFromView(View view)
	{
		final int width=view.getWidth();
		final int height=view.getHeight();
		final int top=view.getTop();
		final int left=view.getLeft();
		final Bitmap bitmap=captureView(view);
		BitmapDrawable drawable=new BitmapDrawable(getResources(),bitmap);
		// The bounds match the view's current layout position. Alpha 200 of 255 makes the copy
		// partly transparent.
		viewBounds=new Rect(left,top,left+width,top+height);
		drawableBounds=new Rect(viewBounds);
		drawable.setAlpha(200);
	    drawable.setBounds(drawableBounds);	     
	    return drawable;
	}
	/**
	 * Method to capture a view to a bitmap
	 * @param view	View to capture
	 */
	private Bitmap captureView(View view)
	{
		// A view with zero width or height makes createBitmap throw IllegalArgumentException.
		final Bitmap result=Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
		final Canvas canvas=new Canvas(result);
		view.draw(canvas);
		return result;
    }
 
	/**
	 * @return	Position of the first displayed element, -1 when there is none
	 */
	final int getFirstVisiblePosition()
	{
		// Returns -1 when p() is 0, and 0 for layout managers other than the two handled here.
		if(getLayoutManager().p()==0)
			return -1;
		if(getLayoutManager() instanceof StaggeredGridLayoutManager)
			return ((StaggeredGridLayoutManager)getLayoutManager()).a((int[])null)[0];
		if(getLayoutManager() instanceof LinearLayoutManager)
			return((LinearLayoutManager)getLayoutManager()).i();
		return 0;
	}
	
	/**
	 * Method used to check if the dragged view overlaps with any other element
	 * and triggers a swap or a settle animation if that is the case
	 */
	final void checkSwap()
	{	
		final View target=a(currentX,currentY);
		final int targetPosition=c(target);	
		
		// A result of -1 or the dragged position itself leaves nothing to swap with.
		if(targetPosition==-1 || targetPosition==dragPosition)
			return;
		
		final int paddingStaggeredGrid=Dpi.dpToPx(20,getContext());
		final int paddingLinearList=Dpi.dpToPx(20,getContext());
		if(getLayoutManager() instanceof StaggeredGridLayoutManager)
		{
			// A grid swap needs the finger inside the target, inset 20 dp on every side.
			if(currentX<target.getLeft()+paddingStaggeredGrid || currentX>target.getRight()-paddingStaggeredGrid)
				return;
			if(currentY<target.getTop()+paddingLinearList || currentY>target.getBottom()-paddingLinearList)
				return;
			
			moveItem(dragPosition,targetPosition);
			getAdapter().c();
			// The id is re-read for the new dragPosition after the adapter call.
			dragItemId=getAdapter().b(dragPosition);
			return;
		}
		if(getLayoutManager() instanceof LinearLayoutManager)
		{
			// Linear lists react once the finger crosses the target's middle in the direction of
			// travel. Example: top 400 and height 100 give a middle of 450.
			final int targetMiddle=target.getTop()+target.getHeight()/2;
			final boolean movingDown=currentY>=targetMiddle && targetPosition>dragPosition;
			final boolean movingUp=currentY<=targetMiddle && targetPosition<dragPosition;
			if(!movingDown && !movingUp)
				return;
			animateSettle(targetPosition);
			// The listener moves the data and dragPosition follows, so the next move settles no
			// second time.
			moveItem(dragPosition,targetPosition);
		}
	}
	
	final void endDrag()
	{
		final View mobileView=getLayoutManager().a(dragPosition);
		
		if(dragging || pendingRelease)
		{
			// The deferred-drop rules match DynamicListView.endDrag; onDragEnded fires only on the
			// first call.
			if(dragging && dynamicListener!=null)
				dynamicListener.onDragEnded();
			dragging=false;
			pendingRelease=false;
			autoScrolling=false;
			activePointerId=MotionEvent.INVALID_POINTER_ID;

			// The drop is finished once the view stops scrolling
			if(scrollState!=SCROLL_STATE_IDLE)
			{
				pendingRelease=true;
				return;
			}
			// The hover image animates to the dragged view's left and top.
			hoverBounds.offsetTo(mobileView.getLeft(),mobileView.getTop());
			ObjectAnimator hoverViewAnimator=ObjectAnimator.ofObject(hoverDrawable,"bounds",rectEvaluator,hoverBounds);
			hoverViewAnimator.addUpdateListener(new RecyclerHoverUpdateListener(this));
			hoverViewAnimator.addListener(new RecyclerHoverAnimatorListener(this,mobileView));
			hoverViewAnimator.start();	
		}
		else
			cancelDrag();
	}
	
	private void cancelDrag()
	{
		View mobileView=getLayoutManager().a(dragPosition);
		
		if(dragging)
		{
			dragItemId=-1;
			mobileView.setVisibility(View.VISIBLE);
			hoverDrawable=null;
			invalidate();
		}
		if(dragging && dynamicListener!=null)
			dynamicListener.onDragEnded();
		dragging=false;
		dragPosition=-1;
		autoScrolling=false;
		activePointerId=MotionEvent.INVALID_POINTER_ID;
	}

	final void updateAutoScrolling()
	{
		autoScrolling=autoScrollNearEdge(hoverBounds);
	}	
	
	public void handleTouch(MotionEvent event)
	{
		try
		{
			switch(event.getAction() & MotionEvent.ACTION_MASK) 
			{
				case MotionEvent.ACTION_DOWN :		
				{
		            downX=(int) event.getX();
		            // Raw view coordinates are used here, with no top offset.
		            downY=(int) event.getY();
		        	activePointerId=event.getPointerId(0);
		            break;
				}		
				case MotionEvent.ACTION_MOVE :
				{
					if(activePointerId==MotionEvent.INVALID_POINTER_ID)
						break;
					int pointerIndex=event.findPointerIndex(activePointerId);
		            currentX=(int)event.getX(pointerIndex);
		            int deltaX=currentX-downX;
		            currentY=(int)event.getY(pointerIndex);
					int deltaY=currentY-downY;
					
					if(dragging) 
		            {		
						// scrollCompensation is added to the vertical offset only.
						hoverBounds.offsetTo(targetBounds.left+deltaX,targetBounds.top+scrollCompensation+deltaY);
						hoverDrawable.setBounds(hoverBounds);
		                invalidate();
		                checkSwap();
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
			Log.e("DynamicStaggeredGridViewOnTouchError",""+ex.getMessage());	
		}
	} 
	
	public boolean autoScrollNearEdge(Rect boundaries)
	{
		final int scrollOffset=computeVerticalScrollOffset();
		final int listHeight=this.getHeight();
		final int scrollHeight=computeVerticalScrollExtent();
		final int scrollRange=computeVerticalScrollRange();
		
        final int viewTop=boundaries.top;
        final int viewHeight=boundaries.height();
        boolean scrolling=false;
        
        // Edge checks use 0 and the view's height. Scroll steps are posted through viewScroller
        // rather than run directly.
        if(viewTop<=0 && scrollOffset>0) 
        {
        	viewScroller.startScroll(-scrollStep,this);
    		scrolling=true;
        }
        else if(viewTop+viewHeight>=listHeight && (scrollOffset+scrollHeight)<scrollRange) 
        {
    		viewScroller.startScroll(scrollStep,this);
    		scrolling=true;
        }
        return scrolling;
    }
	
	@Override
	protected void dispatchDraw(Canvas canvas) 
	{
		super.dispatchDraw(canvas);
		if(hoverDrawable!=null)
			 hoverDrawable.draw(canvas);
		if(settleDrawable!=null)
			settleDrawable.draw(canvas);
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event)
	{
		// Events are consumed while touch is disabled or a drag is active, so the base class never
		// scrolls then.
		if(!touchEnabled || dragging)
			return true;
		return super.onTouchEvent(event);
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
