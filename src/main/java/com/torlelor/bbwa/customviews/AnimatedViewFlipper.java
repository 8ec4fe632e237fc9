/*
 * A ViewFlipper that picks a slide direction by comparing the old and new child index and tells an
 * optional listener when the index changes; turning animation off clears both animations.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;

public class AnimatedViewFlipper extends ViewFlipper {

	private ChildChangedListener listener;
	
	private boolean animationEnabled = true;
	
	public AnimatedViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedViewFlipper(Context context) {
		this(context, null);
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		// Read before the super call so the comparison and the listener check use the old index.
		int currentChild = getDisplayedChild();
		
		if(animationEnabled) {
			// Moving to a higher index, e.g. 1 to 3, slides in from the right; a lower index
			// slides in from the left; the same index has no animation.
			if ( currentChild < whichChild ) {
				setInAnimation(getContext(), R.anim.slide_in_right);
				setOutAnimation(getContext(), R.anim.slide_out_left);
			} else if ( currentChild > whichChild ) {
				setInAnimation(getContext(), R.anim.slide_in_left);
				setOutAnimation(getContext(), R.anim.slide_out_right);
				} else {
				setInAnimation(null);
				setOutAnimation(null);
			}
		}
		
		super.setDisplayedChild(whichChild);
		
		// Fires only for a different index, and passes the requested value even though the super
		// call wraps out-of-range indexes.
		if(listener != null && currentChild != whichChild) {
			listener.onChildChanged(whichChild);
		}
	}
	
	public void setAnimationEnabled(boolean isEnabled) {
		animationEnabled = isEnabled;
		
		// Disabling clears the animations at once; enabling sets nothing until the next
		// setDisplayedChild.
		if(!isEnabled) {
			setInAnimation(null);
			setOutAnimation(null);
		}
	}
	
	public void setChildChangedListener(ChildChangedListener listener) {
		this.listener = listener;
	}
	
	public interface ChildChangedListener {		
		public void onChildChanged(int position);				
	}

}
