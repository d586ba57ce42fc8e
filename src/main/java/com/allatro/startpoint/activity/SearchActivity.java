/*
 * Video search screen: the user types a keyword and presses the keyboard's search or Enter key, or
 * pulls the list down. The keyword is then sent to the server with the saved category and
 * MainActivity.age. Gson maps the JSON reply into a HomePageMode, whose video list replaces
 * videoInfo; MyBaseAdapter reads videoInfo to draw each row, and either the list or an empty-state
 * frame is shown. Tapping a row opens PlayVideo_Activity with that row's VideoData, and the cancel
 * view clears the text, closes the keyboard and finishes.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshBase;
import com.allatro.startpoint.PullToRefreshListView.PullToRefreshListView;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.HomePageMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.CommonUtil;
import com.allatro.startpoint.utils.MyToast;
import com.allatro.startpoint.utils.PrefUtils;
import com.allatro.startpoint.utils.Utils;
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

/*搜索页*/
public class SearchActivity extends Activity implements View.OnClickListener{

    private static final String TAG = SearchActivity.class.getSimpleName();

    @ViewInject(R.id.tv_search_cancel)
    private TextView tv_search_cancel;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.lv_search)
    private PullToRefreshListView lv_search;

    //空页面
    @ViewInject(R.id.fl_nodata)
    public FrameLayout fl_nodata;
    //数据页面
    @ViewInject(R.id.ll_listview)
    public LinearLayout ll_listview;

    private ListView search_ListView;
    private Intent intent;
    private String search;
    /**
     * Read from shared preferences in initData; it is null if never saved, and it is sent with
     * every search.
     */
    private String category;

    /**
     * Replaced with a new list on every successful reply. The adapter and the item-click handler
     * both index into it by position.
     */
    public List<HomePageMode.VideoData> videoInfo;
    private MyBaseAdapter adapter;
    private HomePageMode homePageMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Injection must run before initData and setListener, which use lv_search and the other
        // injected views. initData in turn sets search_ListView, which setListener needs.
        ViewUtils.inject(this);

        initData();
        setListener();
    }

    private void initData() {
        search_ListView = lv_search.getRefreshableView();
        intent = new Intent();
        category = PrefUtils.getString(this,"category",null);
    }

    private void setListener() {
        tv_search_cancel.setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME search action and an Enter key event trigger a search. event can be
                // null for IME actions, hence the null check. Returning true marks the action
                // handled, even when the input was empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (et_search.getText().toString().trim().equals("")) {//判断是否为空
                        MyToast.show(getApplicationContext(),"请输入搜索内容");
                    }else{

                        search = et_search.getText().toString().trim();
                        SearchVideo(search);
                    }
                    Utils.closeKeyboard(SearchActivity.this);//关闭软键盘
                    return true;
                }
                return false;
            }
        });

        search_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                intent.setClass(getApplicationContext(), PlayVideo_Activity.class);
                // The row position is used directly as the index into videoInfo, and tag 1 is
                // passed to PlayVideo_Activity as it stands.
                intent.putExtra("videodata",videoInfo.get(arg2));
                intent.putExtra("tag",1);
                startActivity(intent);
            }
        });

        //下拉刷新时重新搜索
        lv_search.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Unlike the keyboard path, pulling down searches with whatever text is present,
                // even an empty string.
                search = et_search.getText().toString().trim();
                SearchVideo(search);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_search_cancel: //取消
                // Cancel always closes the keyboard and finishes, whatever the field holds.
                if (!TextUtils.isEmpty(et_search.getText().toString())) {
                    et_search.setText("");
                }
                Utils.closeKeyboard(this);
                finish();
                break;
        }
    }

    //搜索视频名称或关键字
    private void SearchVideo(String key_word){

        // The dialog is closed in onFailure and after a reply that parses. The request sends the
        // user's age, the saved category and the keyword.
        AppInfoUtil.showProgress(this, "", "正在加载数据请稍等..", false, true);
        RequestNetUtils dataUtils = RequestNetUtils.getInstance();
        RequestParams parameter = new RequestParams();
        parameter.addQueryStringParameter("user_age",MainActivity.age);
        parameter.addQueryStringParameter("category",category);
        parameter.addQueryStringParameter("key_word",key_word);
        dataUtils.getNetData("http://203.0.113.10:8080/Nsp/videoManager!searchVideoData.action",parameter , new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {

                // Both refresh states are completed on every reply, so the pull header resets
                // whichever gesture or keyboard action started the search.
                lv_search.onPullDownRefreshComplete();
                lv_search.onPullUpRefreshComplete();
                lv_search.setLastUpdatedLabel(CommonUtil.getStringDate());//显示刷新的时间

                // A fresh list is assigned before parsing, so results never pile up across
                // searches.
                videoInfo = new ArrayList<HomePageMode.VideoData>();
                if (!TextUtils.isEmpty(result)){
                    JSONObject jsonObject = null;
                    try {
                        // The JSONObject only checks that the text is JSON. Its constructor throws
                        // JSONException on malformed input, which skips Gson and the view updates.
                        jsonObject = new JSONObject(result);
                        Gson gson = new Gson();
                        homePageMode = gson.fromJson(result,HomePageMode.class);
                        // A missing or empty videoData hides the list and shows the empty frame.
                        // Otherwise the rows are copied and a new adapter is set so the list
                        // redraws from the new data.
                        if (homePageMode.videoData == null || homePageMode.videoData.size() == 0){
                            ll_listview.setVisibility(View.GONE); //搜索列表隐藏
                            fl_nodata.setVisibility(View.VISIBLE); //空页面显示
                        }else {
                            videoInfo.addAll(homePageMode.videoData);
                            ll_listview.setVisibility(View.VISIBLE);
                            fl_nodata.setVisibility(View.GONE);
                            adapter = new MyBaseAdapter();
                            search_ListView.setAdapter(adapter);
                        }
                        AppInfoUtil.closeProgress();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                lv_search.onPullDownRefreshComplete();
                lv_search.onPullUpRefreshComplete();
                lv_search.setLastUpdatedLabel(CommonUtil.getStringDate());

                AppInfoUtil.closeProgress();
            }
        });
    }

    /**
     * Row adapter over the activity's videoInfo field. BitmapUtils loads each row's image from
     * video_img_url into the icon view.
     */
    class MyBaseAdapter extends BaseAdapter {

        private BitmapUtils utils = new BitmapUtils(SearchActivity.this);

        public MyBaseAdapter() {
       }

        @Override
        public int getCount() {
            // Returns 0 before the first successful search, while videoInfo is still null.
            return videoInfo == null? 0 : videoInfo.size();
        }

        @Override
        public Object getItem(int arg0) {
            // getItem gives null and getItemId gives 0, because row clicks read videoInfo by
            // position rather than going through them.
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // Rows are inflated once and recycled. The holder keeps the three child views in the
            // row's tag, so later calls skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SearchActivity.this, R.layout.home_listcontent, null);

                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(videoInfo.get(position).video_name);
            holder.tv_content.setText(videoInfo.get(position).video_detail);
            utils.display(holder.iv_icon,videoInfo.get(position).video_img_url);

            return convertView;
        }
    }

    /**
     * Holds one row's icon, name and detail views between getView calls.
     */
    class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;
        public TextView tv_content;
    }
}
