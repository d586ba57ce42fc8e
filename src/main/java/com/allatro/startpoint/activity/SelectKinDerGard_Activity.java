/*
 * Screen for applying to join a class. The user types a kindergarten name, picks one from live
 * search results, then picks a class of that kindergarten and submits. KinderGartenClassSearch
 * fills both result lists and keeps their data in kinderGartenInfo and classInfo, which the click
 * handlers read by row position. kindergarten_id and classes_id hold the current picks: editing
 * the name or choosing another kindergarten clears them, and submit requires both.
 */
package com.allatro.startpoint.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.base.BaseSubActivity;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.KinderGartenClassSearch;
import com.allatro.startpoint.utils.MyToast;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/*申请加入幼儿园班级*/
public class SelectKinDerGard_Activity extends BaseSubActivity {

    @ViewInject(R.id.et_select_kindergarten_name)
    public EditText et_select_kindergarten_name;//幼儿园名称
    @ViewInject(R.id.lv_search)//幼儿园搜索lv
    public ListView lv_search;
    @ViewInject(R.id.tv_select_class)
    public TextView tv_select_class;
    @ViewInject(R.id.lv_search_class)//班级搜索lv
    public ListView lv_search_class;
    @ViewInject(R.id.btn_select_submit)
    public Button btn_select_submit;

    /**
     * Set only by picking a row in the kindergarten list; cleared whenever the name text changes.
     */
    private String kindergarten_id;
    /**
     * Set by picking a class row; cleared when a different kindergarten is chosen.
     */
    private String classes_id;
    /**
     * Created in registerListener, so the click handlers that use it rely on that method having
     * run first.
     */
    private KinderGartenClassSearch search;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_class:
                if (TextUtils.isEmpty(kindergarten_id)) {
                    MyToast.show(mContext, "请先选择幼儿园");
                } else {
                    lv_search_class.setVisibility(View.VISIBLE);
                    // The class list depends on the chosen kindergarten, so it is fetched again on
                    // each tap.
                    search.getClassData(kindergarten_id);//获取班级信息
                }
                break;
            case R.id.btn_select_submit:
                if (TextUtils.isEmpty(kindergarten_id)) {
                    MyToast.show(mContext, "请先选择幼儿园");
                } else if (TextUtils.isEmpty(classes_id)) {
                    MyToast.show(mContext, "请选择班级");
                } else {
                    applyClasses();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void registerListener() {
        search = new KinderGartenClassSearch(mContext, lv_search, lv_search_class);
        tv_select_class.setOnClickListener(this);
        btn_select_submit.setOnClickListener(this);
        et_select_kindergarten_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text no longer matches a picked entry, so submit stays blocked until a
                // kindergarten is chosen again.
                kindergarten_id = null; // 幼儿园名改了，要从列表重选
                if (TextUtils.isEmpty(s)) {
                    lv_search.setVisibility(View.GONE);
                    hideInputMethod();//隐藏输入法
                } else {
                    lv_search.setVisibility(View.VISIBLE);
                    // Every keystroke starts a new search with the full current text.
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
                // setText fires onTextChanged at once, which clears kindergarten_id and starts a
                // search for the new name. The id therefore has to be assigned on the next line,
                // after the text is set, or it would be lost.
                et_select_kindergarten_name.setText(search.kinderGartenInfo.get(position).kindergarten_name);
                kindergarten_id = search.kinderGartenInfo.get(position).kindergarten_id;
                // Hides the list that the text change just made visible again.
                lv_search.setVisibility(View.GONE);
                // 换了幼儿园，班级要重选
                classes_id = null;
                tv_select_class.setText("");
            }
        });

        lv_search_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes classInfo, the data behind the class list.
                classes_id = search.classInfo.get(position).classes_id;
                tv_select_class.setText(search.classInfo.get(position).classes_name);
                lv_search_class.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public String setTitle() {
        return "选择幼儿园";
    }

    @Override
    public View initContentView() {
        return View.inflate(mContext, R.layout.selectkindergard_activity, null);
    }

    /*提交加入班级的申请*/
    private void applyClasses() {
        AppInfoUtil.showProgress(this, "", "申请提交中...", false, true);
        RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
        RequestParams params = new RequestParams();
        // The logged-in user id is taken from MainActivity.userId.
        params.addQueryStringParameter("userid", MainActivity.userId);
        params.addQueryStringParameter("kindergarten_id", kindergarten_id);
        params.addQueryStringParameter("classes_id", classes_id);
        requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!applyClasses.action", params, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Any value other than SUCCESS counts as failure; a reply without applyMsg is
                    // only logged.
                    String msg = new JSONObject(result).getString("applyMsg");
                    if (msg.equals("SUCCESS")) {
                        MyToast.show(mContext, "申请已提交");
                        finish();
                        hideInputMethod();
                    } else {
                        MyToast.show(mContext, "申请失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the dialog closes even on a reply that cannot be parsed.
                AppInfoUtil.closeProgress();
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {
                AppInfoUtil.closeProgress();
                MyToast.show(mContext, describe);
            }
        });
    }
}
