/*
 * Bottom popup with three buttons for changing an avatar. The constructor inflates the layout and
 * wires the buttons: the two photo buttons pass their clicks straight to the caller's listener,
 * while cancel first dismisses the popup and then passes its click on too. The caller then
 * positions the popup with showAtLocation and can close it with dismiss; both forward to one
 * PopupWindow built once in the constructor.
 */
package com.allatro.startpoint.popuwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.allatro.startpoint.R;

/**
 * 选择头像的弹窗: 拍照、从相册选择、取消
 */
public class SelectPicPopupWindow {

	/**
	 * Created once in the constructor and reused for every show and dismiss.
	 */
	private final PopupWindow mPopupWindow;

	/**
	 * itemsOnClick must not be null, because the cancel handler calls it unconditionally; callers
	 * tell the buttons apart by the clicked view's id.
	 */
	public SelectPicPopupWindow(Activity context, final View.OnClickListener itemsOnClick) {
		View view = View.inflate(context, R.layout.pop_select_pic, null);
		Button btn_take_photo = (Button) view.findViewById(R.id.btn_take_photo);
		Button btn_pick_photo = (Button) view.findViewById(R.id.btn_pick_photo);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		// Clicking these does not dismiss the popup here, so the caller's listener has to call
		// dismiss if the popup should close.
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before forwarding, so the popup is already closed when the caller's
				// listener runs.
				dismiss();
				itemsOnClick.onClick(v);
			}
		});
		// Full width, content height; the last argument makes the popup focusable so it receives
		// key and touch focus while shown.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击弹窗外面会关闭弹窗
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
