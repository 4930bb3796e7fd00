/*
 * An EcoGallery that takes over only drags that are mainly horizontal, leaving vertical ones to
 * its children. It drops the horizontal distance of the first scroll in each gesture, can be
 * frozen through isEnabled and can be moved from code by a synthetic fling. onTouchEvent keeps
 * isTouching current, and fireOnSelected reads that flag to hold back selection notification while
 * a finger is on the view. onInterceptTouchEvent stores a gesture's start point and sets the flag
 * that onScroll consumes on the next scroll.
 */
package my.card.lib.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import my.card.lib.EcoGallery.EcoGallery;
import my.card.lib.common.MyTools;

public class MyGallery2 extends EcoGallery {
	
	/**
	 * Coordinates of the most recent down seen by onInterceptTouchEvent, used as the origin for
	 * measuring each move.
	 */
	private float mInitialX;
	private float mInitialY;
	/**
	 * Raised on each down and lowered by the first onScroll after it.
	 */
	private boolean mNeedToRebase;
	/**
	 * Marks the current gesture as vertical; once true, moves are not intercepted until the next
	 * down.
	 */
	private boolean mIgnore;
	
	 public boolean isTouching = false;
	 private Context mContext;
	 /**
	  * False makes onTouchEvent swallow every touch, but AutoFlip still moves the gallery.
	  */
	 public boolean isEnabled = true;
	 
	 /**
	  * Passes the call on to EcoGallery only while no finger is down, as tracked by onTouchEvent,
	  * so selection changes during a drag are not reported from here.
	  */
	 @Override
	public void fireOnSelected() {

		 if (!isTouching) {
			super.fireOnSelected();
		}
		
	}
	public MyGallery2(Context context) {
			super(context);
			mContext = context;
		}
		
	 public MyGallery2(Context context, AttributeSet attrs) {
	        super(context, attrs);
			mContext = context;
	    }

	    public MyGallery2(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
			mContext = context;
	    }
	        
	    private boolean isScrollingLeft (MotionEvent e1, MotionEvent e2) {
	        return e2.getX() > e1.getX();
	    }
	    @Override
	    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        // Zeroing the horizontal distance of the first scroll after a down keeps the items
	        // from leaping by the distance moved before the drag was taken over.
	        if (mNeedToRebase) {
	            mNeedToRebase = false;
	            distanceX = 0;
	        }
	        return super.onScroll(e1, e2, distanceX, distanceY);
	    }
	    
	    // Simulates a horizontal fling across the gallery
	    public void AutoFlip(boolean FORWARD, float speed)
	    {
			// The down and up events sit 30 pixels in from the view's sides. With a width of 300
			// and left at 0, forward goes from x 30 to x 270 with velocity speed, and backward
			// goes from 270 to 30 with velocity -speed.
			float vX = speed; 
	    	float startX = MyTools.getRelativeLeft(this);
	    	float startY= MyTools.getRelativeTop(this);
	    	int ganwidth = this.getWidth();
	    	int ganheight = this.getHeight();
	    	MotionEvent e1;
	    	MotionEvent e2;
	    	if (FORWARD) {
				 e1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN, startX+30, startY + 30, 0);
				 e2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),MotionEvent.ACTION_UP, startX+ganwidth-30, startY + 30 + 30, 0);
			}
	    	else {
				e1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN, startX+ganwidth-30, startY + 30, 0);
				e2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),MotionEvent.ACTION_UP, startX+30, startY + 30, 0);
				vX = -vX;
			}
	    	
	    	// Calling onFling directly skips touch dispatch, so isTouching and the intercept state
	    	// stay unchanged.
	    	onFling(e1,e2, vX,0);
	    }
	    
	    
	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	    	
	    	boolean flag = false;
	    	
	    	if (!isEnabled) {
				
	    		return super.onInterceptTouchEvent(ev);
			} 
	    	else {
		        // A down is never taken, so children get the start of the gesture. A move is taken
		        // once it passes 20 pixels on either axis with horizontal travel at least equal to
		        // vertical travel. From a down at (50,50), a move to (80,60) is intercepted, while
		        // (55,90) sets mIgnore.
		        switch (ev.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                flag = false;
		                mIgnore = false;
		                mNeedToRebase = true;
		                mInitialX = ev.getX();
		                mInitialY = ev.getY();
		                break;
		            case MotionEvent.ACTION_MOVE:
		                if (!mIgnore) {
		                    float distanceX = Math.abs(ev.getX() - mInitialX);
		                    float distanceY = Math.abs(ev.getY() - mInitialY);
		                    if (distanceX < 20 && distanceY < 20) {
		                        // Haven't moved a real distance yet
		                        break;
		                    }
		                    // Check if vertical scrolling occurred
		                    mIgnore = (distanceX < distanceY);
		                    if (!mIgnore) {
		                        flag = true;
		                    }
		                }
		                break;
					// Up, cancel and other actions defer to EcoGallery.
					default:
						flag =  super.onInterceptTouchEvent(ev);
						break;
		        }
	    	}
	        return flag;
	    }
	    
	    
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	    		
	    	// Consuming the event without calling EcoGallery keeps the view from scrolling while
	    	// disabled.
	    	if (!isEnabled) 
				return true;
	    	

	    	// Only down, move, up and cancel change isTouching; other actions leave it as it was.
	    	switch ( event.getAction() ){
	    	case MotionEvent.ACTION_DOWN:
	    		isTouching = true;
		    	break;
	    	case MotionEvent.ACTION_MOVE:
	    		isTouching = true;
		    	break;
	    	case MotionEvent.ACTION_CANCEL:
	    	case MotionEvent.ACTION_UP:
	    		isTouching = false;
		    	break;

	    	}
	    		
	    	return super.onTouchEvent( event );
	    }
}
