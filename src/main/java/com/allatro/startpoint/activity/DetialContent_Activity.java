/*
 * Shows one parent's details and offers calling them, messaging them or deleting them. onResume
 * reads the "user_id" extra and requests the detail each time the activity comes to the
 * foreground. ShowData parses the reply with Gson into userData, and Datanet fills the views from
 * its first entry. The call and message actions read userData, so they do nothing until a
 * non-empty reply has arrived. The delete item sits in a popup built by showEditPop, its click is
 * routed back to onClick, and a successful delete closes the activity.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.PersonMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetialContent_Activity extends Activity implements View.OnClickListener{
	/**
	 * Holds this activity; it is used as the context for the bitmap loader, toasts and starting
	 * SendMessage_Activity.
	 */
	public Activity mContext;
	@ViewInject(R.id.iv_layoutback)
	public RelativeLayout iv_layoutback;
	@ViewInject(R.id.tv_getphone)
	public TextView tv_getphone;
	@ViewInject(R.id.tv_notice)
	public TextView tv_notice;
	@ViewInject(R.id.iv_detialicon)
	public ImageView iv_detialicon;
	@ViewInject(R.id.tv_detialtitle)
	public TextView tv_detialtitle;
	@ViewInject(R.id.tv_class)
	public TextView tv_class;
	@ViewInject(R.id.tv_phone)
	public TextView tv_phone;
	private Intent intent;
	private BitmapUtils bitmapUtils;
	private String user_id;
	private PersonMode personmode;
	@ViewInject(R.id.rl_selectpop)
	  public RelativeLayout rl_selectpop;
	  /**
	   * Not injected: showEditPop assigns it each time it inflates the popup layout, so it stays
	   * null until the popup is first opened.
	   */
	  public RelativeLayout rl_delete;
	   private PopupWindow popupWindow;
	/**
	 * Null before the first successful reply; only index 0 is ever shown or used.
	 */
	public List<PersonMode.UserData> userData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = DetialContent_Activity.this;
		setContentView(R.layout.detialcontent_activity);
		// Must run after setContentView so the @ViewInject ids resolve in the inflated layout;
		// InitView then uses those fields.
		ViewUtils.inject(this);
		InitView();
	}
	private void InitView() {
        iv_layoutback.setOnClickListener(this);
        tv_notice.setOnClickListener(this);
        tv_getphone.setOnClickListener(this);
        rl_selectpop.setOnClickListener(this);
		bitmapUtils=new BitmapUtils(mContext);
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// The app icon serves as the placeholder both while loading and after a failed load.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon);
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon);
	}
	
	protected void onResume() {
		super.onResume();
		intent=getIntent();
		// Read here rather than in onCreate, so the detail is fetched again on every resume.
		// getExtras() is assumed non-null: the activity must be started with a "user_id" extra.
		user_id = intent.getExtras().getString("user_id");
		NetData();
	}
	
	private void NetData() {
		// Closed by ShowData on success or by onFailure.
		AppInfoUtil.showProgress(this, "", "正在加载数据请稍等..", false, true);
		RequestNetUtils  dataUtils=RequestNetUtils.getInstance();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("user_id", user_id);
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/managerParent!detailParents.action", params, new RequestNetUtils.RequestNetDataCallBack() {
			
			@Override
			public void onSuccess(String json) {
				ShowData(json);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				AppInfoUtil.closeProgress();
			}
		});
		
	}
	protected void ShowData(String json) {
		if (!TextUtils.isEmpty(json)) {
			// A new empty list replaces the old one. If the parsed model is null the list stays
			// empty; if its userData is null the field becomes null. In both cases Datanet is
			// skipped and the views keep whatever they showed before.
			userData = new ArrayList<PersonMode.UserData>();
			try {
				// A reply that is not a JSON object throws JSONException here, which skips Gson
				// parsing.
				JSONObject objectjson=new JSONObject(json);
				Gson gson=new Gson();
				personmode=gson.fromJson(json, PersonMode.class);
				if (personmode != null) {
					userData = personmode.userData;
				}
				if (userData != null && userData.size() != 0) {
					Datanet();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Also runs after empty replies and JSONException, so the dialog opened in NetData is
		// closed on those paths too.
		AppInfoUtil.closeProgress();
		
	}
	private void Datanet() {
		// Repeats ShowData's guard so the method can be called on its own.
		if (userData == null || userData.size() == 0) {
			return;
		} else {
			bitmapUtils.display(iv_detialicon, userData.get(0).head_img);
			tv_detialtitle.setText(userData.get(0).nick_name);
			tv_class.setText(userData.get(0).classes_name);
			// The username field is shown as the phone number, and onClick also dials it.
			tv_phone.setText(userData.get(0).username);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_layoutback:
			finish();
			break;
		case R.id.tv_getphone:
			if (userData == null || userData.size() == 0) {
				break;
			}
			// ACTION_CALL dials at once without a dialer confirmation and needs the CALL_PHONE
			// permission.
			Intent  intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+userData.get(0).username));
			startActivity(intent);
			break;
		case R.id.tv_notice:
			 if (userData == null || userData.size() == 0) {
				 break;
			 }
			 Intent intentsend=new Intent();
			 intentsend.setClass(mContext, SendMessage_Activity.class);
			 // SendMessage_Activity receives the first user's userid and nick_name under these
			 // keys.
			 intentsend.putExtra("recieve_id", userData.get(0).userid);
			 intentsend.putExtra("nick_name", userData.get(0).nick_name);
			 mContext.startActivity(intentsend);
			 break;
		case R.id.rl_selectpop:
			  showEditPop();
			break;
		// This id belongs to the popup's view, whose listener is set in showEditPop. popupWindow
		// is therefore non-null here, and it is dismissed right away while the delete reply
		// arrives later.
		case R.id.rl_delete:
			DeleteData();
			popupWindow.dismiss();
			break;

		default:
			break;
		}

	}
	//删除操作
	private void DeleteData() {
		AppInfoUtil.showProgress(this, "", "正在删除...", false, true);
		RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		// Deletes using the user_id from the starting intent, not userData's userid.
		params.addQueryStringParameter("user_id", user_id);
		requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/managerParent!deleteParent.action", params,
				new RequestNetUtils.RequestNetDataCallBack() {

					@Override
					public void onSuccess(String json) {
						try {
							JSONObject object = new JSONObject(json);
							String delMsg = object.getString("delMsg");
							// Only the exact value "SUCCESS" counts as success. A missing "delMsg"
							// key throws JSONException, which also shows the failure toast.
							if (delMsg.equals("SUCCESS")) {
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
								finish();
							}else {
								Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
						}
						AppInfoUtil.closeProgress();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AppInfoUtil.closeProgress();
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
	//编辑框弹框
	  private void showEditPop() {
	        // A new popup is created on every tap instead of reusing the previous one.
	        popupWindow = new PopupWindow(DetialContent_Activity.this);

	        View view = View.inflate(DetialContent_Activity.this,
	                R.layout.delete_detial_item, null);

	        rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
	        rl_delete.setOnClickListener(this);
	        // The width is 250 raw pixels, not dp.
	        popupWindow.setWidth(250);
	        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        // 设置popupWindow的布局文件
	        popupWindow.setContentView(view);
	        // 设置popuwindow外部可点击
	        popupWindow.setOutsideTouchable(true);
	        // 设置弹出窗体可点击
	        popupWindow.setTouchable(true);
	        // 设置popuwindow的位置(相对rl_selectpop的位置)
	        popupWindow.showAsDropDown(rl_selectpop, 0, 0);
	    }
}
