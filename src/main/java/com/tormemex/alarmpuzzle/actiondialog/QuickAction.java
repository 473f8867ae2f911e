package com.tormemex.alarmpuzzle.actiondialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of action items shown below an anchor view; a tap reports the item's position, in the
 * order the items were added, and closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		public void onItemClick(int pos);
	}

	private Context mContext;
	/**
	 * Kept in add order; that index is the pos passed to the listener.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mListener;
	private PopupWindow mWindow;

	public QuickAction(Context context) {
		mContext = context;
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		LinearLayout container = new LinearLayout(mContext);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.DKGRAY);

		// 10 dp in pixels, e.g. 20 px at density 2.0; used for the padding and the icon gap.
		int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);

		// Focusable, so the popup takes key events such as back while open.
		mWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);

		for (int i = 0; i < actionItems.size(); i++) {
			// Copied to a final local so each row's listener reports its own position.
			final int pos = i;
			ActionItem item = actionItems.get(i);

			TextView tvItem = new TextView(mContext);
			tvItem.setText(item.getTitle());
			tvItem.setTextColor(Color.WHITE);
			tvItem.setGravity(Gravity.CENTER_VERTICAL);
			tvItem.setPadding(padding, padding, padding, padding);
			tvItem.setCompoundDrawablePadding(padding);
			tvItem.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
			tvItem.setClickable(true);
			tvItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener must be set before any tap; it runs before the popup closes.
					mListener.onItemClick(pos);
					mWindow.dismiss();
				}
			});
			container.addView(tvItem, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Each call builds a new window and rows, and mWindow then holds the newest one; with no
		// items the popup is empty.
		mWindow.showAsDropDown(anchor);
	}
}
