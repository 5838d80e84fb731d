package com.galvatec.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that also reports choosing the item already selected. A plain Spinner stays silent
 * then, but where several spinners share one selection, choosing the same item again must act.
 */
public class ReSpinner extends Spinner {

	public ReSpinner(Context context) {
		super(context);
	}

	public ReSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setSelection(int position) {
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position);
		if (same) {
			reportSelection(position);
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (same) {
			reportSelection(position);
		}
	}

	private void reportSelection(int position) {
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
		}
	}
}
