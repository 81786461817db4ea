/*
 * Restyles its RadioButton children as joined segments whenever the tint changes or
 * updateBackground is called. The look comes only from drawables built in code, one state list per
 * child, and the checked state picks the tinted shape. Every child must be a RadioButton.
 * updateBackground styles only the children present when it runs, so it must run again after
 * children are added or removed.
 */
package com.ixsalia.servicecn;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as a row of joined segments: the checked segment is filled with the tint
 * colour, the others are light with a tinted border, and the outer corners are rounded.
 */
public class SegmentedGroup extends RadioGroup {

	/**
	 * Used for the checked fill, every border and the unchecked text.
	 */
	private int tintColor = Color.DKGRAY;

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		updateBackground();
	}

	/**
	 * Gives each segment the background for its place: first, middle, last or only.
	 */
	public void updateBackground() {
		int count = getChildCount();
		// This is 5 dp in pixels; at density 2, for example, r is 10 px.
		float r = 5 * getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			float left = i == 0 ? r : 0;
			float right = i == count - 1 ? r : 0;
			// GradientDrawable reads the radii as x/y pairs for top-left, top-right, bottom-right
			// and bottom-left. So only the first child rounds its left corners and only the last
			// rounds its right ones. With count 1, one child is both, and all eight values are r.
			float[] radii = { left, left, right, right, right, right, left, left };
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked }, segment(radii, tintColor));
			// The empty state set matches any state, and StateListDrawable picks the first match,
			// so this entry must come after the checked one.
			background.addState(new int[] {}, segment(radii, Color.LTGRAY));
			// A child that is not a RadioButton makes this cast throw a ClassCastException.
			RadioButton button = (RadioButton) getChildAt(i);
			button.setBackground(background);
			// The text is white on a checked segment and tinted on the others, mirroring the
			// fills.
			button.setTextColor(new ColorStateList(
					new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { Color.WHITE, tintColor }));
		}
	}

	private GradientDrawable segment(float[] radii, int fill) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadii(radii);
		shape.setColor(fill);
		// The 2 px stroke is not scaled by density. Checked and unchecked segments share the same
		// tinted border.
		shape.setStroke(2, tintColor);
		return shape;
	}
}
