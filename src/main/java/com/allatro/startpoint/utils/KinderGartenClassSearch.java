/*
 * Loads kindergarten and class lists from the server and shows them in two given ListViews. A
 * kindergarten name query fills kinderGartenInfo and the first list; a kindergarten id query fills
 * classInfo and the second list. Each request runs through the shared RequestNetUtils with a
 * callback. On success the JSON is parsed with Gson into the matching mode class, and a list is
 * hidden when it has no entries or a new adapter is set when it has some. Failure callbacks are
 * empty, so a failed request leaves both the lists and the fields unchanged.
 */
package com.allatro.startpoint.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.allatro.startpoint.adapter.ClassSearchAdapter;
import com.allatro.startpoint.adapter.KinderGartenSearchAdapter;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.ClassDataRegMode;
import com.allatro.startpoint.mode.KinderGartenDataRegMode;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

/**
 * 幼儿园、班级搜索：结果列在两个搜索列表里（注册页与申请加入班级页共用）
 */
public class KinderGartenClassSearch {

    /**
     * Used only to build the list adapters.
     */
    private Context mContext;
    private ListView lv_search;
    private ListView lv_search_class;
    /**
     * Result lists of the latest successful queries; each is replaced by a new list, never added
     * to, and stays null until its first response.
     */
    public ArrayList<KinderGartenDataRegMode.KinderGartenData> kinderGartenInfo;
    public ArrayList<ClassDataRegMode.ClassesData> classInfo;

    public KinderGartenClassSearch(Context context, ListView lv_search, ListView lv_search_class) {
        this.mContext = context;
        this.lv_search = lv_search;
        this.lv_search_class = lv_search_class;
    }

    /**
     * 根据幼儿园名称获取幼儿园数据
     */
    public void getKinderGartenData(String kindergarten_name) {
        RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
        RequestParams params_kindergarten = new RequestParams();
        // The name goes as a query-string parameter of the GET-style request.
        params_kindergarten.addQueryStringParameter("kindergarten_name", kindergarten_name);
        requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!getKindergartenData.action", params_kindergarten, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // Reset before the empty check, so an empty response also clears the earlier
                // kindergarten results.
                kinderGartenInfo = new ArrayList<>();//重置
                if (TextUtils.isEmpty(result)) {
                } else {
                    Gson gson = new Gson();
                    // The response must be a JSON object with a kindergartenData array whose items
                    // carry kindergarten_id and kindergarten_name.
                    KinderGartenDataRegMode kinderGartenDataRegMode = gson.fromJson(result, KinderGartenDataRegMode.class);
                    // A missing or empty array hides the list; the null check covers a response
                    // without that key.
                    if (kinderGartenDataRegMode.kindergartenData == null || kinderGartenDataRegMode.kindergartenData.size() == 0) {
                        lv_search.setVisibility(View.GONE);
                    } else {
                        kinderGartenInfo.addAll(kinderGartenDataRegMode.kindergartenData);
                        // A new adapter is set on every response rather than an old one being
                        // refreshed.
                        lv_search.setAdapter(new KinderGartenSearchAdapter(mContext, kinderGartenInfo));
                    }
                }
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {

            }
        });
    }

    /**
     * 根据幼儿园id获取班级数据
     */
    public void getClassData(String kindergarten_id) {
        RequestNetUtils requestNetUtils = RequestNetUtils.getInstance();
        RequestParams params_class = new RequestParams();
        // Expects the id of a kindergarten, such as the kindergarten_id from a kindergarten search
        // result.
        params_class.addQueryStringParameter("kindergarten_id", kindergarten_id);
        requestNetUtils.getNetData("http://203.0.113.10:8080/Nsp/userManager!getClassesData.action", params_class, new RequestNetUtils.RequestNetDataCallBack() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {

                } else {
                    // Unlike the kindergarten search, the list is reset only when the response is
                    // not empty, so an empty response keeps the earlier classes.
                    classInfo = new ArrayList<>();
                    Gson gson = new Gson();
                    ClassDataRegMode classDataRegMode = gson.fromJson(result, ClassDataRegMode.class);
                    if (classDataRegMode.classesData == null || classDataRegMode.classesData.size() == 0) {
                        // A missing or empty classesData array hides the class list.
                        lv_search_class.setVisibility(View.GONE);
                    } else {
                        classInfo.addAll(classDataRegMode.classesData);
                        lv_search_class.setAdapter(new ClassSearchAdapter(mContext, classInfo));
                    }
                }
            }

            @Override
            public void onFailure(HttpException httpException, String describe) {

            }
        });
    }
}
