/*
 * Shows one kindergarten's details, fetched by id, and offers to edit or delete it through two
 * popups. onCreate injects the views and sets up the image loader. onResume reads the id from the
 * launching intent and requests the details; the success callback copies the returned list into
 * detailInfo and fills the views from its first entry. The header button opens an edit/delete
 * dropdown: edit passes the loaded fields to CreateKindergartenActivity, and delete opens a
 * full-screen confirmation whose OK button sends the delete request and closes this screen when
 * the reply reports success. detailInfo stays null until a non-empty reply arrives, and the edit
 * branch checks for that.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.KinderGartenDetailDataMode;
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

/*
 *   @describe 幼儿园详情
 */
@ContentView(R.layout.activity_kindergarden_detail)
public class KinderGardenDetailActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "KinderGardenDetailActivity";

    /**
     * Root layout; the delete confirmation popup is centered over it in showDeletePop.
     */
    @ViewInject(R.id.rl_container)
    private RelativeLayout rl_container;
    @ViewInject(R.id.rl_kinderback)
    private RelativeLayout rl_kinderback;
    @ViewInject(R.id.tv_kindergarten_detail_title)
    private TextView tv_kindergarten_detail_title;
    @ViewInject(R.id.tv_kindergarten_detail_name)
    private TextView tv_kindergarten_detail_name;
    @ViewInject(R.id.iv_kindergarten_detail_gartenleader_icon)
    private ImageView iv_kindergarten_detail_gartenleader_icon;
    @ViewInject(R.id.tv_kindergarten_detail_gartenleader)
    private TextView tv_kindergarten_detail_gartenleader;
    @ViewInject(R.id.tv_kindergarten_detail_phone)
    private TextView tv_kindergarten_detail_phone;
    @ViewInject(R.id.tv_kindergarten_detail_adr)
    private TextView tv_kindergarten_detail_adr;

    /**
     * Header button that opens the edit/delete dropdown, which is anchored directly below it.
     */
    @ViewInject(R.id.rl_edit_delete)
    private RelativeLayout  rl_edit_delete;

    //弹窗
    private PopupWindow popupWindow_edit;
    /**
     * Rows inside the dropdown, looked up once when that popup is first built; their clicks go to
     * this activity's onClick and are told apart there by id.
     */
    private RelativeLayout ll_edit;
    private RelativeLayout ll_delete;
    /**
     * Built on first use in showDeletePop and reused after that, like popupWindow_edit.
     */
    private PopupWindow popupWindow_delete;

    //数据
    private ArrayList<KinderGartenDetailDataMode.GartenDetail> detailInfo;//数据内容
    /**
     * Parsed detail reply; only its detailGartenData list is used, copied into detailInfo.
     */
    private KinderGartenDetailDataMode kinderGartenDetailDataMode;
    /**
     * Read from the "kindergarten_id" extra in onResume; sent with both the detail and delete
     * requests and forwarded to the edit screen.
     */
    private String kindergarten_id;

    //图片加载器
    private BitmapUtils bitmapUtils;

    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout named in @ContentView and fills the @ViewInject fields, so it has to run
        // before the listeners are attached below, while those fields are still null.
        ViewUtils.inject(this);

        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon);        //加载图片时显示的图片
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon);     //加载图片失败显示的图片
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving bitmap memory at
        // the cost of transparency.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        rl_kinderback.setOnClickListener(this);
        rl_edit_delete.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done in onResume rather than onCreate, so the details are fetched again every time the
        // screen comes back, for example after returning from the edit screen.
        intent=getIntent();
        kindergarten_id=intent.getStringExtra("kindergarten_id");

        getData();
    }

    /**
     *   @describe   获取网络数据
     */
    private void getData()
    {

        // The progress dialog opened here is closed in both callbacks below.
        AppInfoUtil.showProgress(this,"","\u6b63\u5728\u52a0\u8f7d\u6570\u636e\u8bf7\u7a0d\u7b49..",false,true);
        RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        // The user id goes in the request body and the kindergarten id in the query string.
        params.addBodyParameter("user_id",MainActivity.userId);
        params.addQueryStringParameter("kindergarten_id",kindergarten_id);
        requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/managerGarten!detailKindergarten.action",params,new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // An empty reply skips parsing but still reaches closeProgress below.
                if (!TextUtils.isEmpty(result))
                {
                    Gson gson=new Gson();
                    try {
                        kinderGartenDetailDataMode = gson.fromJson(result, KinderGartenDetailDataMode.class);
                        // Only a non-empty list replaces the data; a missing or empty list leaves
                        // detailInfo and the views as they were.
                        if (kinderGartenDetailDataMode.detailGartenData != null && kinderGartenDetailDataMode.detailGartenData.size() != 0)
                        {
                            // A fresh list on each fetch, so a repeated request replaces the
                            // earlier entries instead of appending to them.
                            detailInfo = new ArrayList<>();
                            detailInfo.addAll(kinderGartenDetailDataMode.detailGartenData);
                            setData();
                        }
                    } catch (JsonSyntaxException e) {
                        // Malformed JSON is only logged; the progress dialog is still closed
                        // afterwards.
                        e.printStackTrace();
                    }
                }
                AppInfoUtil.closeProgress();
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                // Shows the failure description from the request callback.
                Toast.makeText(KinderGardenDetailActivity.this, describe, Toast.LENGTH_SHORT).show();
                AppInfoUtil.closeProgress();
            }
        });
    }

    /**
     *   @describe 填充数据
     */
    protected void setData()
    {
        // Reads only entry 0. setData is called only after the list is known to have at least one
        // entry. Title and name both show kindergarten_name.
        tv_kindergarten_detail_title.setText(detailInfo.get(0).kindergarten_name);
        tv_kindergarten_detail_name.setText(detailInfo.get(0).kindergarten_name);
        tv_kindergarten_detail_gartenleader.setText(detailInfo.get(0).gartenleader_name);
        tv_kindergarten_detail_phone.setText(detailInfo.get(0).gartenleader_telephone);
        tv_kindergarten_detail_adr.setText(detailInfo.get(0).kindergarten_address);
        // Loads head_img asynchronously; while loading or after a failure the view shows
        // R.drawable.icon, as configured in onCreate.
        bitmapUtils.display(iv_kindergarten_detail_gartenleader_icon, detailInfo.get(0).head_img);
    }

    @Override
    public void onClick(View v) {
        // Shared click handler for the back area, the edit/delete button and the two dropdown
        // rows.
        switch (v.getId()) {
            case R.id.rl_kinderback:
                finish();
                break;
            case R.id.rl_edit_delete:
                showEditPop();
                break;
            case R.id.ll_edit:
                // Edit does nothing until the details have loaded, because every extra below comes
                // from detailInfo.get(0).
                if (detailInfo == null) {
                    break;
                }
                // This local intent hides the field of the same name.
                Intent intent=new Intent(this,CreateKindergartenActivity.class);
                intent.putExtra("kindergarten_id",kindergarten_id);
                intent.putExtra("kindergarten_name",detailInfo.get(0).kindergarten_name);
                intent.putExtra("gartenleader_name",detailInfo.get(0).gartenleader_name);
                intent.putExtra("gartenleader_telephone",detailInfo.get(0).gartenleader_telephone);
                intent.putExtra("kindergarten_address",detailInfo.get(0).kindergarten_address);
                intent.putExtra("type","\u4fee\u6539");
                startActivity(intent);
                // popupWindow_edit is not null here: the dropdown rows only exist after
                // showEditPop has built it.
                popupWindow_edit.dismiss();
                break;
            case R.id.ll_delete:
                // Delete first asks for confirmation; the request is sent only from the popup's OK
                // button.
                showDeletePop();
                popupWindow_edit.dismiss();
                break;

        }
    }
    /**
     *   @describe 删除数据
     */
    private void deleteData()
    {
        AppInfoUtil.showProgress(this,"","\u6b63\u5728\u5220\u9664...",false,true);
        RequestNetUtils requestNetUtils=RequestNetUtils.getInstance();
        RequestParams params=new RequestParams();
        // Only the kindergarten id is sent, with no user id, unlike getData.
        params.addQueryStringParameter("kindergarten_id",kindergarten_id);
        requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/managerGarten!deleteKindergarten.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Any delMsg other than exactly "SUCCESS" shows the failure toast. A reply
                    // without delMsg throws JSONException, which is only logged. On success,
                    // finish returns to the previous screen.
                    if (jsonObject.getString("delMsg").equals("SUCCESS"))
                    {
                        MyToast.show(KinderGardenDetailActivity.this, "\u5220\u9664\u6210\u529f");
                        finish();
                    }
                    else
                    {
                        MyToast.show(KinderGardenDetailActivity.this, "\u5220\u9664\u5931\u8d25");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after either branch and after a caught JSONException, so the dialog always
                // closes once a reply arrives.
                AppInfoUtil.closeProgress();
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {

                    AppInfoUtil.closeProgress();
                MyToast.show(KinderGardenDetailActivity.this, describe);
            }
        });
    }

    /**
     * Builds the dropdown once, 200 px wide with wrapped height, and on every call shows it below
     * rl_edit_delete with no offset.
     */
    private void showEditPop() {
        if (popupWindow_edit == null) {
            popupWindow_edit = new PopupWindow(this);
            View view = View.inflate(this, R.layout.pop_edit, null);
            ll_edit = (RelativeLayout) view.findViewById(R.id.ll_edit);
            ll_delete = (RelativeLayout) view.findViewById(R.id.ll_delete);

            ll_edit.setOnClickListener(this);
            ll_delete.setOnClickListener(this);

            popupWindow_edit.setWidth(200);
            popupWindow_edit.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow_edit.setContentView(view);
            popupWindow_edit.setOutsideTouchable(true);
            popupWindow_edit.setTouchable(true);
        }
        popupWindow_edit.showAsDropDown(rl_edit_delete, 0, 0);
    }

    private void showDeletePop() {
        if (popupWindow_delete == null) {
            View view = View.inflate(this, R.layout.pop_delete, null);
            // Sized MATCH_PARENT in both directions, so the popup covers the whole screen.
            popupWindow_delete = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            final RelativeLayout rl_delete= (RelativeLayout) view.findViewById(R.id.rl_delete);
            Button btn_delete_cancel= (Button) view.findViewById(R.id.btn_delete_cancel);
            Button btn_delete_ok= (Button) view.findViewById(R.id.btn_delete_ok);
            // Tapping the rl_delete layout dismisses the popup, the same as Cancel.
            rl_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    popupWindow_delete.dismiss();
                }
            });
            btn_delete_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    popupWindow_delete.dismiss();
                }
            });

            btn_delete_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // deleteData only starts the asynchronous request, so the popup is dismissed
                    // at once and the reply is handled in its callbacks.
                    deleteData();
                    popupWindow_delete.dismiss();
                }
            });
            popupWindow_delete.setOutsideTouchable(true);
            popupWindow_delete.setTouchable(true);
        }
        // Shown centered over rl_container each time delete is chosen.
        popupWindow_delete.showAtLocation(rl_container, Gravity.CENTER, 0, 0);
    }
}
