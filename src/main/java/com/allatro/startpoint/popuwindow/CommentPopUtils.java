/*
 * Base class for full-screen popups. The constructor inflates the given layout, wraps it in a
 * MATCH_PARENT PopupWindow, and calls the subclass's initLayout so it can bind its views before
 * the popup is shown. showAtLocation centres the popup over the anchor view given to the
 * constructor. The listener fields are stored for subclasses to use.
 */
package com.allatro.startpoint.popuwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

public abstract class CommentPopUtils {

	protected PopupWindow popupWindow;
	private View v;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected View.OnClickListener onClickListener;

	public CommentPopUtils(View v, Context context, int Layout_id) {
		this.v = v;

		View mainView = LayoutInflater.from(context).inflate(Layout_id, null);
		popupWindow = new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// initLayout runs inside this constructor, so the listeners set through the setters are
		// still null at that moment. Subclass field initializers also run only after this call
		// returns.
		initLayout(mainView, context);
	}

	abstract public void initLayout(View v, Context context);

	public void showAtLocation() {
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Gravity.CENTER with zero offsets centres the window in the anchor's window.
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void setItemClickListener(
			android.widget.AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
