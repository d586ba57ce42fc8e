/*
 * Shows and edits the signed-in user's profile, with one of two layouts picked by the role name
 * stored in preferences. Each onResume reads that role, shows the matching layout, wires its rows
 * and fetches the profile through GetUserMessage, ShowData and SetData. Nickname and address rows
 * open UpdateUserMessage_Activity; the age and relation pickers send a change through UpdateUser.
 * The avatar goes from camera or album to a crop step and is uploaded as Base64. Every successful
 * change fetches the profile again, and logout clears stored login data before ending the process.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.apinet.NspServer;
import com.allatro.startpoint.mode.UserMessageMode;
import com.allatro.startpoint.popuwindow.SelectPicPopupWindow;
import com.allatro.startpoint.ui.CircleImageView;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.FileUtil;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenbetec.widget.TimeDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PerSonCenter_Activity extends Activity implements View.OnClickListener
{
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final String TAG = "PerSonCenter_Activity";
	/**
	 * Request codes matched in onActivityResult: the album pick uses 1, the camera 2 and the crop
	 * 4, so each result is routed to the next step of the avatar flow.
	 */
	private static final int ALBUM_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final int CUT_PHOTO = 3;
	private static final int CROP_REQUEST_CODE = 4;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private String strName, uri;
	@ViewInject(R.id.rl_photo)
	public RelativeLayout rl_photo;
	@ViewInject(R.id.rl_user)
	public RelativeLayout rl_user;
	@ViewInject(R.id.rl_age)
	public RelativeLayout rl_age;
	@ViewInject(R.id.tv_select)
	public TextView tv_select;
	@ViewInject(R.id.rl_position)
	public RelativeLayout rl_position;
	@ViewInject(R.id.rl_close)
	public RelativeLayout rl_close;
	@ViewInject(R.id.iv_header)
	public CircleImageView iv_header;
	@ViewInject(R.id.rl_stylephone)
	public RelativeLayout rl_stylephone;
	@ViewInject(R.id.rl_rolename)
	public RelativeLayout rl_rolename;
	@ViewInject(R.id.tv_styleselect)
	public TextView tv_styleselect;
	@ViewInject(R.id.rl_chine)
	public RelativeLayout rl_chine;
	@ViewInject(R.id.tv_chinecontent)
	public TextView tv_chinecontent;
	@ViewInject(R.id.rl_styleage)
	public RelativeLayout rl_styleage;
	@ViewInject(R.id.tv_styleage)
	public TextView tv_styleage;
	@ViewInject(R.id.rl_address)
	public RelativeLayout rl_address;
	@ViewInject(R.id.rl_styleclose)
	public RelativeLayout rl_styleclose;
	/**
	 * Only written during logout, where false is mirrored into the "IsLogin" preference.
	 */
	private boolean IsLogin;
	private BitmapUtils bitmapUtils;
	private UserMessageMode UserDataMode;
	private UserMessageMode.UserData userData;
	@ViewInject(R.id.et_addname)
	public TextView et_addname;
	@ViewInject(R.id.ll_layout)
	public LinearLayout ll_layout;
	@ViewInject(R.id.ll_StyleLayout)
	public LinearLayout ll_StyleLayout;
	@ViewInject(R.id.et_name)
	public TextView et_name;
	@ViewInject(R.id.et_addressname)
	public TextView et_addressname;
	@ViewInject(R.id.image_user)
	public CircleImageView image_user;
	/**
	 * Taken from the "rolename" preference. Comparing it with 家长 picks the visible layout, the
	 * rows that get listeners, the fields SetData fills and the image view that shows a new
	 * avatar.
	 */
	public String rolename;
	private Intent intent;
	private String imageDir = "head.jpg";
	/**
	 * Holds the camera's output file between launching the camera and reading its result. After a
	 * crop it is replaced by a fresh path for saving the cropped bitmap.
	 */
	private String mPicPath = "";
	/**
	 * Crop output size in pixels, passed with a 1:1 aspect ratio, so the avatar comes back as a
	 * 300 by 300 bitmap.
	 */
	private int mOutputX = 300;
	private int mOutputY = 300;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Shared listener for the buttons of the photo popup. The popup is dismissed before any branch
	 * runs.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			menuWindow.dismiss();
			switch(v.getId())
			{
				case R.id.btn_take_photo:
					// The path is made before launching because the camera writes to the file
					// given in EXTRA_OUTPUT, and onActivityResult opens that same path afterwards.
					mPicPath = getPictureName();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPicPath)));
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
					break;
				case R.id.btn_pick_photo:
					Intent inte = new Intent(Intent.ACTION_PICK, null);
					inte.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(inte, ALBUM_REQUEST_CODE);
					break;
				case R.id.btn_cancel:
					menuWindow.dismiss();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter_activity);
		ViewUtils.inject(PerSonCenter_Activity.this);
		// Keeps the previous value when the preference is missing; onResume reads it again before
		// the layout is chosen.
		if(PrefUtils.getString(getApplicationContext(), "rolename", null) != null)
		{
			rolename = PrefUtils.getString(getApplicationContext(), "rolename", null);
		}
	}

	/**
	 * Exactly one of the two layouts is visible: ll_StyleLayout for the 家长 role, ll_layout for any
	 * other role, including a null rolename.
	 */
	private void InitContent()
	{
		if("家长".equals(rolename))
		{
			ll_StyleLayout.setVisibility(View.VISIBLE);
			ll_layout.setVisibility(View.GONE);
		}
		else
		{
			ll_StyleLayout.setVisibility(View.GONE);
			ll_layout.setVisibility(View.VISIBLE);
		}
	}

	public void onBack(View v)
	{
		finish();
	}

	/**
	 * Runs on every onResume, so the profile is fetched again each time the screen returns, for
	 * example after UpdateUserMessage_Activity closes, and listeners are registered again on the
	 * same rows.
	 */
	private void InitData()
	{
		bitmapUtils = new BitmapUtils(this);
		if("家长".equals(rolename))
		{
			GetUserMessage();
			rl_stylephone.setOnClickListener(this);
			rl_rolename.setOnClickListener(this);
			rl_chine.setOnClickListener(this);
			rl_styleage.setOnClickListener(this);
			rl_address.setOnClickListener(this);
			rl_styleclose.setOnClickListener(this);
		}
		else
		{
			GetUserMessage();
			rl_photo.setOnClickListener(this);
			rl_user.setOnClickListener(this);
			rl_age.setOnClickListener(this);
			rl_position.setOnClickListener(this);
			rl_close.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v)
	{
		// A fresh Intent and Bundle are built for each click; only the nickname and address
		// branches fill and send them.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch(v.getId())
		{
			case R.id.rl_stylephone:
				menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
				menuWindow.showAtLocation(findViewById(R.id.ll_layoutcontent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_rolename:
				showRelationPop(tv_styleselect);
				break;
			// Tag 0 marks a nickname edit and tag 1 an address edit; the current text goes along
			// as "showcontent" so the edit screen starts from it.
			case R.id.rl_chine:
				strName = "修改昵称";
				intent.setClass(PerSonCenter_Activity.this, UpdateUserMessage_Activity.class);
				bundle.putString("title", strName);
				bundle.putString("showcontent", tv_chinecontent.getText().toString().trim());
				bundle.putInt("tag", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rl_styleage:
				SelectAge(tv_styleage);
				break;
			case R.id.rl_address:
				strName = "修改详细地址";
				intent.setClass(PerSonCenter_Activity.this, UpdateUserMessage_Activity.class);
				bundle.putString("title", strName);
				bundle.putString("showcontent", et_addname.getText().toString());
				bundle.putInt("tag", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rl_styleclose:
				showExitDialog();
				break;
			case R.id.rl_photo:
				// Same popup as the 家长 layout's photo row; both end in the same camera or album
				// flow.
				menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
				menuWindow.showAtLocation(findViewById(R.id.ll_layoutcontent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_user:
				strName = "修改昵称";
				intent.setClass(PerSonCenter_Activity.this, UpdateUserMessage_Activity.class);
				bundle.putString("title", strName);
				bundle.putInt("tag", 0);
				bundle.putString("showcontent", et_name.getText().toString().trim());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rl_age:
				SelectAge(tv_select);
				break;
			case R.id.rl_position:
				strName = "修改详细地址";
				intent.setClass(PerSonCenter_Activity.this, UpdateUserMessage_Activity.class);
				bundle.putString("title", strName);
				bundle.putInt("tag", 1);
				bundle.putString("showcontent", et_addressname.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.rl_close:
				showExitDialog();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 选择年龄段
	 * 
	 * @param tv_styleage
	 */
	private void SelectAge(final TextView tv_styleage)
	{
		// The screen's pixel size is passed to the dialog. When a value is picked it is shown in
		// the given TextView, saved as the "age" preference and sent to the server as tag 2.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		TimeDialog dateDiolog = new TimeDialog(PerSonCenter_Activity.this, new TimeDialog.PrioListener()
		{
			public void refreshTimeUI(String time)
			{
				tv_styleage.setText(time);
				PrefUtils.putString(getApplicationContext(), "age", time);
				UpdateUser(tv_styleage, 2);
			}
		}, width, height, "订单状态");
		final Window window = dateDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dateDiolog.setCancelable(true);
		dateDiolog.show();
	}

	/**
	 * 获取关系
	 * 
	 * @param tv_styleselect
	 */
	private void showRelationPop(final TextView tv_styleselect)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		// Uses the utils package's TimeDialog, a different class from the one in SelectAge but
		// with the same listener shape. A pick is saved as "relationinfo" and sent as tag 1.
		com.allatro.startpoint.utils.TimeDialog dateDiolog = new com.allatro.startpoint.utils.TimeDialog(PerSonCenter_Activity.this, new com.allatro.startpoint.utils.TimeDialog.PrioListener()
		{
			public void refreshTimeUI(String time)
			{
				tv_styleselect.setText(time);
				PrefUtils.putString(getApplicationContext(), "relationinfo", time);
				UpdateUser(tv_styleselect, 1);
			}
		}, width, height, "订单状态");
		final Window window = dateDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dateDiolog.setCancelable(true);
		dateDiolog.show();
	}

	/**
	 * 修改用户的相关信息
	 */
	protected void UpdateUser(final TextView textView, int tag)
	{
		AppInfoUtil.showProgress(this, "", "修改中..", false, true);
		RequestNetUtils dataUtils = RequestNetUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userid", MainActivity.userId);
		if(tag==1)
		{
			params.addQueryStringParameter("relationinfo", textView.getText().toString());
		}else if(tag == 2)
		{
			params.addQueryStringParameter("user_age", textView.getText().toString());
		}
		// Both ids are sent empty with every update; the avatar upload does the same.
		params.addQueryStringParameter("kindergarten_id", "");
		params.addQueryStringParameter("classes_id", "");
		dataUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!modifyUser.action", params, new RequestNetUtils.RequestNetDataCallBack()
		{
			@Override
			public void onSuccess(String result)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("modifyMsg");
					if(msg.equals("SUCCESS"))
					{
						MyToast.show(getApplicationContext(), "修改成功");
						AppInfoUtil.closeProgress();
						// The fetch opens its own progress dialog, so the update dialog is closed
						// just before it.
						GetUserMessage();
					}
					else if(msg.equals("FAIL"))
					{
						MyToast.show(getApplicationContext(), "修改失败");
						AppInfoUtil.closeProgress();
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					AppInfoUtil.closeProgress();
				}
			}

			@Override
			public void onFailure(HttpException httpException, String describe)
			{
				AppInfoUtil.closeProgress();
			}
		});
	}

	/**
	 * 退出
	 */
	private void showExitDialog()
	{
		// Confirming logs out. Stored login data is cleared, LoginActivity is started and then the
		// process is killed, so nothing after startActivity runs in this process.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你确定要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				loginOut();
				IsLogin = false;
				PrefUtils.putBoolean(getApplicationContext(), "IsLogin", IsLogin);
				Intent intent = new Intent(PerSonCenter_Activity.this, LoginActivity.class);
				// NEW_TASK with CLEAR_TASK starts the login screen in a new task that replaces the
				// existing one, so back cannot return to this profile.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				builder.create().cancel();
			}
		}).show();
	}

	/**
	 * Writes null to the token, tokeninfo, UserData, userid and icon preferences, for both roles
	 * alike.
	 */
	private void loginOut()
	{
		PrefUtils.putString(this, "token", null);
		PrefUtils.putString(this, "tokeninfo", null);
		PrefUtils.putString(this, "UserData", null);
		PrefUtils.putString(this, "userid", null);
		PrefUtils.putString(this, "icon", null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reads the role again so a role change made elsewhere takes effect when the screen comes
		// back.
		if(PrefUtils.getString(getApplicationContext(), "rolename", null) != null)
		{
			rolename = PrefUtils.getString(getApplicationContext(), "rolename", null);
		}
		// Copies what is on screen into preferences before the new fetch: the age only for the 家长
		// role, the relation for every role.
		if("家长".equals(rolename))
			PrefUtils.putString(getApplicationContext(), "age", tv_styleage.getText().toString().trim());
		PrefUtils.putString(getApplicationContext(), "relationinfo", tv_styleselect.getText().toString());
		InitContent();
		InitData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled camera, album or crop step stops the flow with no change.
		if(resultCode != RESULT_OK)
		{
			return;
		}
		switch(requestCode)
		{
			case CAMERA_REQUEST_CODE:
				// The camera saved the full photo at mPicPath, so cropping starts from that file
				// rather than from the result Intent.
				File picture = new File(mPicPath);
				startCrop(Uri.fromFile(picture));
				break;
			case ALBUM_REQUEST_CODE:
				// The album returns the chosen image's URI in the result Intent, which goes
				// straight to the crop step.
				if(data != null)
				{
					startCrop(data.getData());
				}
				break;
			case CROP_REQUEST_CODE:
				// Because the crop was asked for with return-data, the bitmap arrives in the
				// "data" extra. It is saved under a new name, shown in the image view for the
				// current role, then Base64-encoded and uploaded.
				if(data != null)
				{
					Bundle extras = data.getExtras();
					if(extras != null)
					{
						Bitmap photo = extras.getParcelable("data");
						mPicPath = getPictureName();
						// 保存图片至SDCard
						FileUtil.saveBitmapToSdcard(mPicPath, photo);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						if("家长".equals(rolename))
						{
							iv_header.setImageBitmap(photo);
						}
						else
						{
							image_user.setImageBitmap(photo);
						}
						String encode = bitmaptoString(photo);
						uploadUserIcon(encode);
					}
				}
				break;
		}
	}

	/**
	 * Encodes the bitmap as PNG, where the quality value 100 has no effect since PNG is lossless,
	 * then Base64-encodes the bytes. The DEFAULT flag wraps the text every 76 characters.
	 */
	private String bitmaptoString(Bitmap bitmap)
	{
		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		try
		{
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns all the
			// bytes written.
			bStream.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
		return string;
	}

	/**
	 * Asks the package manager which activities handle the crop action. With none, only a toast is
	 * shown and the flow ends; otherwise the crop starts with a 1:1 ratio, a 300 by 300 output and
	 * the bitmap returned in the result.
	 */
	private void startCrop(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		int size = list.size();
		if(size == 0)
		{
			Toast.makeText(this, "Can not find image crop app", Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", mOutputX);
			intent.putExtra("outputY", mOutputY);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CROP_REQUEST_CODE);
		}
	}

	/**
	 * Makes the TempImage folder under FileUtil's root if it does not exist. A random UUID in each
	 * name keeps every photo and crop in its own file.
	 */
	private String getPictureName()
	{
		String fileRootDir = FileUtil.getRootPath() + "TempImage/";
		if(!FileUtil.isFileExist(fileRootDir))
		{
			FileUtil.createDir(fileRootDir);
		}
		return fileRootDir + UUID.randomUUID().toString() + ".png";
	}

	/**
	 * Posts the Base64 image as "original_url" through AsyncHttpClient rather than the xUtils
	 * client. A SUCCESS reply fetches the profile again; FAIL or unreadable JSON shows the failure
	 * toast. The progress dialog is closed after every success branch, and on failure the reply
	 * text is shown as a toast.
	 */
	private void uploadUserIcon(String encode)
	{
		AppInfoUtil.showProgress(this, "", "修改用户头像中..", false, true);
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("userid", MainActivity.userId);
		params.put("original_url", encode);
		params.put("kindergarten_id", "");
		params.put("classes_id", "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(NspServer.url("http://203.0.113.10:8080/Nsp/userManager!modifyUser.action"), params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, String content)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					String msg = jsonObject.getString("modifyMsg");
					if(msg.equals("SUCCESS"))
					{
						MyToast.show(getApplicationContext(), "头像修改成功");
						GetUserMessage();
					}
					else if(msg.equals("FAIL"))
					{
						MyToast.show(getApplicationContext(), "头像修改失败");
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					MyToast.show(getApplicationContext(), "头像修改失败");
				}
				AppInfoUtil.closeProgress();
			}

			@Override
			public void onFailure(Throwable e, String data)
			{
				AppInfoUtil.closeProgress();
				MyToast.show(getApplicationContext(), data);
			}
		});
	}

	/**
	 * 获取个人资料
	 */
	private void GetUserMessage()
	{
		// Posts userid to the profile action. The progress dialog opened here is closed by
		// ShowData after a reply or by onFailure.
		AppInfoUtil.showProgress(this, "", "正在加载数据请稍等..", false, true);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", MainActivity.userId);
		utils.send(HttpRequest.HttpMethod.POST, NspServer.url("http://203.0.113.10:8080/Nsp/userManager!getUserData.action"), params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				ShowData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				AppInfoUtil.closeProgress();
			}
		});
	}

	/**
	 * 显示个人的信息
	 * 
	 * @param json
	 */
	protected void ShowData(String json)
	{
		// An empty reply skips parsing. Building a JSONObject first throws JSONException on text
		// that is not a JSON object, which is caught before Gson maps the same text to
		// UserMessageMode.
		if(!TextUtils.isEmpty(json))
		{
			try
			{
				JSONObject object = new JSONObject(json);
				Gson gson = new Gson();
				UserDataMode = gson.fromJson(json, UserMessageMode.class);
				if(UserDataMode != null)
				{
					userData = UserDataMode.userData;
					SetData();
				}
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		AppInfoUtil.closeProgress();
	}

	/**
	 * A null userData leaves the views untouched. An empty head_img shows the bundled icon;
	 * otherwise the image is loaded from the URL and the URL is kept in the "icon" preference.
	 */
	private void SetData()
	{
		if(userData != null)
		{
			if("家长".equals(rolename))
			{
				if(!TextUtils.isEmpty(userData.head_img))
				{
					PrefUtils.putString(this, "icon", userData.head_img);
					bitmapUtils.display(iv_header, userData.head_img);
				}
				else
				{
					iv_header.setImageResource(R.drawable.icon);
				}
				tv_styleselect.setText(userData.relationinfo);
				tv_chinecontent.setText(userData.nick_name);
				tv_styleage.setText(userData.user_age);
				// The 家长 branch also mirrors the fetched age and relation into preferences, the
				// same keys that onResume and the pickers write.
				PrefUtils.putString(getApplicationContext(), "age", tv_styleage.getText().toString().trim());
				PrefUtils.putString(getApplicationContext(), "relationinfo", tv_styleselect.getText().toString());
				et_addname.setText(userData.address);
			}
			else
			{
				if(!TextUtils.isEmpty(userData.head_img))
				{
					bitmapUtils.display(image_user, userData.head_img);
					PrefUtils.putString(this, "icon", userData.head_img);
				}
				else
				{
					image_user.setImageResource(R.drawable.icon);
				}
				et_name.setText(userData.nick_name);
				et_addressname.setText(userData.address);
				tv_select.setText(userData.user_age);
			}
		}
	}
}
