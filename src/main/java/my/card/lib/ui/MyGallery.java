/*
 * A Gallery that leaves mostly vertical drags to its children and takes over only horizontal ones.
 * A public flag can freeze it, another field reports whether a finger is down, and AutoFlip moves
 * it from code with a synthetic fling. onInterceptTouchEvent records where each gesture starts and
 * decides when to take it over. The flag it sets on each down makes onScroll drop the horizontal
 * distance of the next scroll. onTouchEvent updates isTouching before handing every event to
 * Gallery.
 */
package my.card.lib.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import my.card.lib.common.MyTools;

public class MyGallery extends Gallery {
	
	/**
	 * Where the last ACTION_DOWN seen by onInterceptTouchEvent landed, in view coordinates; later
	 * moves measure their drift from here.
	 */
	private float mInitialX;
	private float mInitialY;
	/**
	 * Set on every down and cleared by the first onScroll that follows it.
	 */
	private boolean mNeedToRebase;
	/**
	 * True once the current gesture has proved mostly vertical; its later moves are then never
	 * intercepted, until the next down resets it.
	 */
	private boolean mIgnore;
	
	 public boolean isTouching = false;
	 private Context mContext;
	 
	 /**
	  * When false, onTouchEvent consumes touches without passing them to Gallery, so the user
	  * cannot scroll it; AutoFlip does not read this flag.
	  */
	 public boolean isEnabled = true;
	public MyGallery(Context context) {
		super(context);
		mContext = context;
	}
	
    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
		mContext = context;
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		mContext = context;
    }
        
    private boolean isScrollingLeft (MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }
    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The first scroll after a down has its horizontal distance zeroed, so the distance
        // covered before interception is not applied as one jump.
        if (mNeedToRebase) {
            mNeedToRebase = false;
            distanceX = 0;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
    
    // Simulates a horizontal fling across the gallery
    public void AutoFlip(boolean FORWARD, float speed)
    {
		// Both events sit 30 pixels inside the view's edges. For a 400-pixel-wide gallery at left
		// 0, forward runs from x 30 to x 370 with velocity +speed, and backward runs from 370 to
		// 30 with -speed.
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
    	
    	// onFling is called directly, so interception and isTouching tracking take no part.
    	onFling(e1,e2, vX,0);
    }
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	boolean flag = false;
    	
    	if (!isEnabled) {
			
    		return super.onInterceptTouchEvent(ev);
		} 
    	else {
	        // A down is never intercepted, so children see the gesture start. A move is
	        // intercepted only once it has gone at least 20 pixels on some axis and at least as
	        // far horizontally as vertically. For a down at (100,100), a move to (130,110) is
	        // taken over, while a move to (105,140) marks the gesture as ignored.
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
				// Up, cancel and any other action go to Gallery's own decision.
				default:
					flag =  super.onInterceptTouchEvent(ev);
					break;
	        }
    	}
        return flag;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    		
    	// Returning true without calling Gallery consumes the event and keeps the gallery still.
    	if (!isEnabled) 
			return true;
    	

    	// isTouching stays true from a down until an up or cancel arrives.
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
