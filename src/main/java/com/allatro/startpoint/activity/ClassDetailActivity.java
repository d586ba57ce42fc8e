/*
 * Shows one class's details, fetched using the kindergarten and class ids passed in the launching
 * intent, and lets the user call the teacher, edit the class or delete it. getData requests the
 * details and fills the views through setData from the first entry of the reply. detailInfo stays
 * null until such a reply arrives, and the call and edit paths read it. Tapping the class row
 * opens a small edit popup whose two items route back into onClick: edit starts
 * CreateClassActivity with the current values, and delete opens a full-screen confirmation whose
 * confirm button calls deleteData. The details are requested again on every onResume.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.ClassDetailMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：班级详情
 */
@ContentView(R.layout.activity_classes_detail)
// com.lidroid.xutils.ViewUtils，这个xutil通过注释方式，就不需要使用 findViewById（）
public class ClassDetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ClassDetailActivity";
	@ViewInject(R.id.iv_class_detail_back)
	private ImageView iv_class_detail_back;
	@ViewInject(R.id.tv_class_detail_title)
	private TextView tv_class_detail_title;
	@ViewInject(R.id.iv_class_detail_classleader_icon)
	private ImageView iv_class_detail_classleader_icon;
	@ViewInject(R.id.tv_class_detail_name)
	private TextView tv_class_detail_name;
	@ViewInject(R.id.tv_class_detail_classleader)
	private TextView tv_class_detail_classleader;
	@ViewInject(R.id.tv_class_detail_phone)
	private TextView tv_class_detail_phone;
	@ViewInject(R.id.tv_class_detail_adr)
	private TextView tv_class_detail_adr;
	@ViewInject(R.id.btn_phone)
	private Button btn_phone;
	// 最外层的相对布局，用来设置弹窗位置用
	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;
	// 项目的布局
	@ViewInject(R.id.rl_classback)
	private RelativeLayout rl_classback;
	// 编辑弹窗中的编辑、删除按钮
	private RelativeLayout ll_edit;
	private RelativeLayout ll_delete;
	// 显示编辑布局
	private PopupWindow popupWindow_edit;
	// 显示删除布局
	private PopupWindow popupWindow_delete;

	// com.lidroid.xutils.BitmapUtils实现网络图片的加载
	private BitmapUtils bitmapUtils;
	protected ClassDetailMode classDetailMode;
	private Intent intent;
	/**
	 * Only the first entry is shown or used. It stays null until a reply with at least one entry
	 * arrives.
	 */
	protected ArrayList<ClassDetailMode.ClassDetail> detailInfo;
	private String kindergarten_id;
	private String classes_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在界面初始化之前，操作注解第一个要写的代码
		// com.lidroid.xutils.ViewUtils.inject()引入控件注解
		ViewUtils.inject(this);

		// Loads the leader's head image from the value given in the reply. It is configured once
		// here and reused by each setData call.
		bitmapUtils = new BitmapUtils(this);
		// 设置默认显示图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.icon);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon);
		// 设置bitmap加载的质量
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		// 接收传递过来的值，园区id和班级id
		intent = getIntent();
		// Both ids come from the launching intent; onResume reads them again before its own
		// request.
		kindergarten_id = intent.getStringExtra("kindergarten_id");
		classes_id = intent.getStringExtra("classes_id");

		// 设置点击事件的监听
		iv_class_detail_back.setOnClickListener(this);
		rl_classback.setOnClickListener(this);
		btn_phone.setOnClickListener(this);

		// Because onResume always follows onCreate, the details are requested twice when the
		// screen first opens.
		getData();
	}

	// 向网络请求数据的方法
	private void getData() {
		AppInfoUtil.showProgress(ClassDetailActivity.this, "", "正在加载数据请稍等..", false, true);
		// 通过封装好的request获取数据的方法
		RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		// 设置参数(园区id、班级id)
		params.addQueryStringParameter("kindergarten_id", kindergarten_id);
		params.addQueryStringParameter("classes_id", classes_id);

		requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/managerClasses!detailClasses.action", params, new RequestNetUtils.RequestNetDataCallBack() {

			@Override
			public void onSuccess(String result) {
				// An empty reply, or one Gson cannot parse, leaves the screen unchanged; the
				// progress dialog is closed in every case.
				if (!TextUtils.isEmpty(result)) {
					// The list is replaced only when the server returned at least one entry, so the
					// views and detailInfo keep the old details otherwise.
					Gson gson = new Gson();
					try {
						classDetailMode = gson.fromJson(result, ClassDetailMode.class);
						if (classDetailMode.classesDetailData != null && classDetailMode.classesDetailData.size() != 0) {
							detailInfo = new ArrayList<ClassDetailMode.ClassDetail>();
							detailInfo.addAll(classDetailMode.classesDetailData);
							setData();
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				AppInfoUtil.closeProgress();
			}

			@Override
			public void onFailure(HttpException httpException, String describe) {
				// The failure text from the request helper is shown as it is.
				MyToast.show(ClassDetailActivity.this, describe);
				AppInfoUtil.closeProgress();
			}
		});

	}

	// 设置数据
	protected void setData() {
		// Only the first entry is used, and the class name fills both the title and the name
		// field.
		tv_class_detail_title.setText(detailInfo.get(0).classes_name);
		tv_class_detail_name.setText(detailInfo.get(0).classes_name);
		tv_class_detail_classleader.setText(detailInfo.get(0).classes_teacher);
		tv_class_detail_phone.setText(detailInfo.get(0).teacher_phone);
		tv_class_detail_adr.setText(detailInfo.get(0).kindergarten_addres);
		bitmapUtils.display(iv_class_detail_classleader_icon, detailInfo.get(0).head_img);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereading the extras and requesting again means that returning to this screen, for
		// example from the edit screen, shows the details as the server holds them at that point.
		intent = getIntent();
		kindergarten_id = intent.getStringExtra("kindergarten_id");
		classes_id = intent.getStringExtra("classes_id");
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_class_detail_back:
			finish();
			break;
		case R.id.rl_classback:
			showEditPop();
			break;
		case R.id.btn_phone:
			// Does nothing until detailInfo holds an entry. ACTION_CALL dials directly and needs
			// the CALL_PHONE permission.
			if (detailInfo == null) {
				break;
			}
			Intent intent_phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + detailInfo.get(0).teacher_phone));
			startActivity(intent_phone);
			break;
		// ll_edit and ll_delete live in the edit popup, which registers this activity as their
		// listener, so popupWindow_edit already exists when either is clicked.
		case R.id.ll_edit:
			if (detailInfo == null) {
				break;
			}
			Intent intent = new Intent(this, CreateClassActivity.class);
			// The extras carry the type 修改 plus the two ids and the current values of the first
			// detail entry.
			intent.putExtra("type", "修改");
			// 将记录数据传递到编辑的界面
			intent.putExtra("kindergarten_id", kindergarten_id);// 园区id
			intent.putExtra("classes_id", classes_id);// 班级的id
			intent.putExtra("classes_type", detailInfo.get(0).classes_type);// 班级的类型 (小中大)
			intent.putExtra("classes_name", detailInfo.get(0).classes_name);// 班级名称
			intent.putExtra("classes_teacher", detailInfo.get(0).classes_teacher);// 负责人名字
			intent.putExtra("teacher_phone", detailInfo.get(0).teacher_phone);// 负责人电话
			startActivity(intent);
			// 取消弹窗
			popupWindow_edit.dismiss();
			break;
		case R.id.ll_delete:
			// The edit popup is closed before the confirmation popup is shown.
			popupWindow_edit.dismiss();
			showDeletePop();
			break;
		default:
			break;
		}
	}

	// 根据班级id删除班级的方法
	private void deleteData() {
		// The class is deleted by classes_id alone; kindergarten_id is not sent.
		AppInfoUtil.showProgress(ClassDetailActivity.this, "", "正在删除...", false, true);
		// 通过封装好的request获取数据的方法
		RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		// 设置参数
		params.addQueryStringParameter("classes_id", classes_id);
		requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/managerClasses!deleteClasses.action", params, new RequestNetUtils.RequestNetDataCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only a delMsg of exactly SUCCESS closes this screen. A reply that is not
					// JSON or lacks delMsg throws JSONException, which is only printed, with no
					// toast, though the progress dialog is still closed.
					if (jsonObject.getString("delMsg").equals("SUCCESS")) {
						MyToast.show(ClassDetailActivity.this, "删除成功");
						finish();
					} else {
						MyToast.show(ClassDetailActivity.this, "删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AppInfoUtil.closeProgress();
			}

			@Override
			public void onFailure(HttpException httpException, String describe) {
				AppInfoUtil.closeProgress();
				MyToast.show(ClassDetailActivity.this, describe);
			}
		});
	}

	// 显示编辑的弹窗
	private void showEditPop() {
		// The popup is built once on the first tap and reused. Its width is 200 pixels and its
		// height fits the content.
		if (popupWindow_edit == null) {
			popupWindow_edit = new PopupWindow(this);
			View view = View.inflate(this, R.layout.pop_edit, null);
			ll_edit = (RelativeLayout) view.findViewById(R.id.ll_edit);
			ll_delete = (RelativeLayout) view.findViewById(R.id.ll_delete);
			ll_edit.setOnClickListener(this);
			ll_delete.setOnClickListener(this);

			popupWindow_edit.setWidth(200);
			popupWindow_edit.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

			popupWindow_edit.setContentView(view);

			popupWindow_edit.setOutsideTouchable(true);
			popupWindow_edit.setTouchable(true);
		}
		// 展开显示显示编辑弹窗
		popupWindow_edit.showAsDropDown(rl_classback, 0, 0);
	}

	// 显示删除确定框的弹窗
	private void showDeletePop() {
		if (popupWindow_delete == null) {
			View view = View.inflate(this, R.layout.pop_delete, null);
			// The popup fills the screen, so a tap on its background layout, rl_delete, dismisses
			// it just as cancel does.
			popupWindow_delete = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			RelativeLayout rl_delete = (RelativeLayout) view.findViewById(R.id.rl_delete);
			Button btn_delete_cancel = (Button) view.findViewById(R.id.btn_delete_cancel);
			Button btn_delete_ok = (Button) view.findViewById(R.id.btn_delete_ok);

			rl_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow_delete.dismiss();
				}
			});

			btn_delete_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					popupWindow_delete.dismiss();

				}
			});
			btn_delete_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The request is started first and the popup closes at once without waiting
					// for the reply; a successful reply then finishes the activity.
					deleteData();
					popupWindow_delete.dismiss();
				}
			});
			popupWindow_delete.setOutsideTouchable(true);
			popupWindow_delete.setTouchable(true);
		}

		// Shown centered over the outermost layout.
		popupWindow_delete.showAtLocation(rl_container, Gravity.CENTER, 0, 0);
	}
}
