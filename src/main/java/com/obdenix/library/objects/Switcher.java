/*
 * Extends Android's Scroller so a horizontal scroll can be snapped to a grid of fixed steps. After
 * a scroll or fling has set a final X, legalizeFinalX rounds that target to the nearest multiple
 * of the step. It then restarts a 200 ms scroll from the current X to the snapped point.
 */
package com.obdenix.library.objects;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class Switcher extends Scroller
{
	// ////////////////////////////////////////
	// //////////////// PUBLIC FIELDS
	// ////////////////////////////////////////
	public static final int DEFAULT_DURATION = 200;
	// ////////////////////////////////////////
	// //////////////// PRIVATE FIELDS
	// ////////////////////////////////////////
	private int mIncrements;

	// ///////////////////////////////////////////
	// ////////////// PRIVATE METHODS
	// ///////////////////////////////////////////
	private int calculateModifiedFinalX(int proposedFinalX)
	{
		// Rounds to the nearest step. With a step of 100, 260 gives round(2.6)=3 and so 300, while
		// -250 gives round(-2.5)=-2 and so -200. A step of 0 makes the float division infinite or
		// NaN, and the product is 0.
		int finalXNormalizedByGrids = Math.round((float) proposedFinalX / mIncrements);
		return finalXNormalizedByGrids * mIncrements;
	}

	// ////////////////////////////////////////////
	// ////////////// CONSTRUCTOR
	// ////////////////////////////////////////////
	public Switcher(Context context, int grid)
	{
		// Passes a null interpolator, leaving the choice of interpolator to Scroller.
		this(context, null, grid);
	}

	public Switcher(Context context, Interpolator interpolator, int increments)
	{
		super(context, interpolator);
		this.mIncrements = increments;
	}

	// ///////////////////////////////////////
	// /////////////// PUBLIC METHODS
	// ///////////////////////////////////////
	public void legalizeFinalX()
	{
		int proposedFinalX = getFinalX();
		int modifiedFinalX = calculateModifiedFinalX(proposedFinalX);
		int dx = modifiedFinalX - getCurrX();
		// The new scroll replaces whatever scroll is in progress, and Y stays at 0.
		startScroll(getCurrX(), 0, dx, 0, DEFAULT_DURATION);
	}
}
