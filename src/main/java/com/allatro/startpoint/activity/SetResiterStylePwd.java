/*
 * Collects the kindergarten, class, age range and relation to the child for a user whose phone,
 * nickname and password arrive in the launching Intent, then sends all of it in one registration
 * request. Typing a kindergarten name asks KinderGartenClassSearch to fill lv_search from its
 * kinderGartenInfo list. Tapping a row stores kindergarten_id, which the class picker then passes
 * on to load classInfo into lv_search_class. Any edit to the name clears both ids. The age and
 * relation pickers write their choice into a view and into PrefUtils, and a SUCCESS reply opens
 * LoginActivity and closes this screen.
 */
package com.allatro.startpoint.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.KinderGartenClassSearch;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fenbetec.widget.TimeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SetResiterStylePwd extends BaseSubActivity {

    private static final String TAG = SetResiterStylePwd.class.getSimpleName();
    @ViewInject(R.id.et_set_regstyle_kindergarten_name)
    private EditText et_set_regstyle_kindergarten_name;//幼儿园名称
    @ViewInject(R.id.et_set_regstyle_class)
    private TextView et_set_regstyle_class;
    @ViewInject(R.id.lv_search)//幼儿园搜索lv
    public ListView lv_search;
    @ViewInject(R.id.lv_search_class)//班级搜索lv
    public ListView lv_search_class;
    @ViewInject(R.id.rl_set_regstyle_selrelation)
    private RelativeLayout rl_set_regstyle_selrelation;
    @ViewInject(R.id.rl_ageduan)
    private RelativeLayout rl_ageduan;
    @ViewInject(R.id.tv_set_regstyle_selrelation)
    private TextView tv_set_regstyle_selrelation;
    @ViewInject(R.id.btn_set_regstyle_complete)
    private Button btn_set_regstyle_complete;
    /**
     * Filled once in initData from the Intent extras and sent unchanged in getData.
     */
    private String phone;
    private String pwd;
    private Intent intent;

    /**
     * kindergarten_name, class_name and relation are read from the views only when the complete
     * button is tapped; relation is also saved to prefs on a successful reply.
     */
    private String kindergarten_name;
    private String class_name;
    /**
     * Both ids are set only by list row taps and reset to null by any edit of the kindergarten
     * name, so null means "not picked from the list".
     */
    private String classes_id;
    private String kindergarten_id;
    private String relation;
    private String nickname;
    private String child_name;
    /**
     * Created in registerListener; onClick and the list listeners use it afterwards.
     */
    private KinderGartenClassSearch search;
    private PopupWindow popupWindow;
    @ViewInject(R.id.tv_agecontent)
    public TextView tv_agecontent;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_set_regstyle_selrelation:
                showRelationPop(tv_set_regstyle_selrelation);
                break;
            case R.id.rl_ageduan:
                SelectAge(tv_agecontent);
                break;
            case R.id.et_set_regstyle_class:
                // Only the name text is checked here; kindergarten_id is whatever the last
                // kindergarten row tap stored, or null if the name was edited since.
                if (TextUtils.isEmpty(et_set_regstyle_kindergarten_name.getText().toString())) {
                    MyToast.show(mContext, "请先选择幼儿园");
                } else {
                    lv_search_class.setVisibility(View.VISIBLE);
                    search.getClassData(kindergarten_id);//获取班级信息
                }
                break;
            // The checks run in order, and the first one that fails shows its toast and stops. For
            // example, a name typed but never tapped in the list leaves kindergarten_id null and
            // gives the "select kindergarten first" toast. The class text is only ever set
            // together with classes_id, so a non-empty class_name means classes_id is set.
            // nickname comes from the Intent, not from a field on this screen.
            case R.id.btn_set_regstyle_complete:
                kindergarten_name = et_set_regstyle_kindergarten_name.getText().toString();
                class_name = et_set_regstyle_class.getText().toString();
                relation = tv_set_regstyle_selrelation.getText().toString();
                if (kindergarten_name.length() == 0) {
                    MyToast.show(mContext, "请输入幼儿园");
                } else if (kindergarten_id == null) {
                    MyToast.show(mContext, "请先选择幼儿园");
                } else if (class_name.length() == 0) {
                    MyToast.show(mContext, "请输入班级名称");
                } else if (TextUtils.isEmpty(tv_set_regstyle_selrelation.getText().toString().trim())) {
                    MyToast.show(mContext, "请选择与孩子的关系");
                } else if (TextUtils.isEmpty(nickname)) {
                    MyToast.show(mContext, "昵称不能为空");
                } else {
                    getData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes the screen size in pixels to the dialog. Its callback writes the chosen text to the
     * given view, then saves the trimmed text under "age". The dialog sits at the bottom and can
     * be cancelled.
     */
    private void SelectAge(final TextView tv_styleage) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        TimeDialog dateDiolog = new TimeDialog(this, new TimeDialog.PrioListener() {

            @Override
            public void refreshTimeUI(String prioText) {
                tv_styleage.setText(prioText);
                PrefUtils.putString(getApplicationContext(), "age", tv_styleage.getText().toString().trim());
            }
        }, width, height, "订单状态");
        Window window = dateDiolog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.dialogstyle); // 添加动画

        dateDiolog.setCancelable(true);

        dateDiolog.show();

    }

    /*关系选择*/
    private void showRelationPop(final TextView tv_set_regstyle_selrelation) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        com.allatro.startpoint.utils.TimeDialog dateDiolog = new com.allatro.startpoint.utils.TimeDialog(this, new com.allatro.startpoint.utils.TimeDialog.PrioListener() {

            @Override
            public void refreshTimeUI(String prioText) {
                tv_set_regstyle_selrelation.setText(prioText);
                PrefUtils.putString(getApplicationContext(), "relationinfo", prioText);
            }
        }, width, height, "订单状态");
        Window window = dateDiolog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

        window.setWindowAnimations(R.style.dialogstyle); // 添加动画

        dateDiolog.setCancelable(true);

        dateDiolog.show();


    }

    @Override
    public void initData() {
        // getExtras() is dereferenced directly, so the launching Intent must carry extras; the
        // keys read are "phone", "nickname" and "pwd".
        intent = getIntent();
        phone = intent.getExtras().getString("phone");//电话
        nickname = intent.getExtras().getString("nickname");//呢称
        pwd = intent.getExtras().getString("pwd");//密码
    }

    @Override
    public void registerListener() {
        // search is built with both list views it fills and must exist before any click or text
        // listener below can fire.
        search = new KinderGartenClassSearch(mContext, lv_search, lv_search_class);
        rl_set_regstyle_selrelation.setOnClickListener(this);//所属关系选择
        btn_set_regstyle_complete.setOnClickListener(this);//完成注册
        et_set_regstyle_class.setOnClickListener(this);//选择班级
        rl_ageduan.setOnClickListener(this);
        et_set_regstyle_kindergarten_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 幼儿园名改了，要从列表重选幼儿园和班级
                kindergarten_id = null;
                // The class is cleared as well because it belongs to the previous kindergarten;
                // emptying the class view keeps it in step with classes_id.
                classes_id = null;
                et_set_regstyle_class.setText("");
                // An empty field hides the list and the keyboard. Otherwise every change starts a
                // new search with the full current text.
                if (TextUtils.isEmpty(s)) {
                    lv_search.setVisibility(View.GONE);
                    hideInputMethod();//隐藏输入法
                } else {
                    lv_search.setVisibility(View.VISIBLE);
                    search.getKinderGartenData(s.toString());//获取幼儿园数据
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires onTextChanged, which nulls kindergarten_id, shows lv_search and
                // starts a new search. The id is therefore stored only after setText, and the list
                // is hidden last; swapping these steps would leave the id null or the list open.
                et_set_regstyle_kindergarten_name.setText(search.kinderGartenInfo.get(position).kindergarten_name);
                kindergarten_id = search.kinderGartenInfo.get(position).kindergarten_id;
                lv_search.setVisibility(View.GONE);
            }
        });

        lv_search_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same position in classInfo as the tapped row, so the list order must
                // match the adapter's order.
                classes_id = search.classInfo.get(position).classes_id;
                et_set_regstyle_class.setText(search.classInfo.get(position).classes_name);
                lv_search_class.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public String setTitle() {
        return "设置密码";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.setrestrestylepwd, null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns, the prefs are re-synced to the text currently shown; on
        // the first show that is the views' initial text.
        PrefUtils.putString(getApplicationContext(), "age", tv_agecontent.getText().toString().trim());
        PrefUtils.putString(getApplicationContext(), "relationinfo", tv_set_regstyle_selrelation.getText().toString().trim());
    }

    /*数据提交*/
    private void getData() {
        // The progress dialog stays open until one of the callbacks closes it. The password goes
        // in the body and the other fields in the query string. Validation has already ensured
        // that kindergarten_id and classes_id are non-null.
        RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
        AppInfoUtil.showProgress(this, "", "数据提交中...", false, true);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("username", phone);
        params.addBodyParameter("password", pwd);
        params.addQueryStringParameter("nick_name", nickname);
        params.addQueryStringParameter("user_age", tv_agecontent.getText().toString().trim());
        params.addQueryStringParameter("relationinfo", tv_set_regstyle_selrelation.getText().toString().trim());
        params.addQueryStringParameter("kindergartenid", kindergarten_id);
        params.addQueryStringParameter("classesid", classes_id);
        requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!addUser.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // getString throws JSONException if "registMsg" is missing; the catch swallows
                    // it and the progress is still closed below.
                    String msg = jsonObject.getString("registMsg");

                    // Only SUCCESS, FAIL and REPEAT get a reaction; any other value closes the
                    // progress silently.
                    if (msg.equals("SUCCESS")) {

                        // Saves the relation text read at the complete tap under "relation", a
                        // different key from "relationinfo".
                        PrefUtils.putString(mContext, "relation", relation);
                        MyToast.show(SetResiterStylePwd.this, "SUCCESS");
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                        finish();
                        hideInputMethod();//隐藏输入法
                    } else if (msg.equals("FAIL")) {
                        MyToast.show(SetResiterStylePwd.this, msg);
                    } else if (msg.equals("REPEAT")) {
                        MyToast.show(SetResiterStylePwd.this, "手机号重复");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits after the try/catch, so it runs whether parsing succeeded or not.
                AppInfoUtil.closeProgress();

            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                // Network failures close the progress and show the library's description text.
                AppInfoUtil.closeProgress();
                MyToast.show(SetResiterStylePwd.this, describe);
            }
        });

    }
}
