/*
 * Shows three age-group buttons. A tap on any of them stores that button's trimmed label under the
 * "age" preference, opens MainActivity and finishes this screen. ViewUtils.inject in onCreate
 * binds the buttons, so it must run before InitData registers the click listener.
 */
package com.allatro.startpoint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.allatro.startpoint.utils.PrefUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/** 选择年龄界面
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.bt_ageminimum)
	   public Button bt_ageminimum;
	
	@ViewInject(R.id.bt_agesecondary)
	   public Button  bt_agesecondary;
	
	@ViewInject(R.id.bt_agelarge)
	   public Button bt_agelarge;
	
	
	 private Intent intent;//创建意图对象
	private String ageContent = null;//跳转后所要展示的数据


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guid);
		ViewUtils.inject(this);
	
		InitData();
	}

	/**
	* 初始化数据
	*/
	private void  InitData() {
		bt_ageminimum.setOnClickListener(this);
		bt_agesecondary.setOnClickListener(this);
		bt_agelarge.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// A new Intent is built for each tap. Each of the three cases targets MainActivity; they
		// differ only in which button's label becomes ageContent.
		intent = new Intent();//创建意图对象
		switch (v.getId()) {
		case R.id.bt_ageminimum://点击小班时
			intent.setClass(GuideActivity.this, MainActivity.class);
			ageContent = bt_ageminimum.getText().toString().trim();
			break;
		case R.id.bt_agesecondary://点击中班时
			intent.setClass(GuideActivity.this, MainActivity.class);
			ageContent = bt_agesecondary.getText().toString().trim();		
			break;
		case R.id.bt_agelarge://点击大班时
			intent.setClass(GuideActivity.this, MainActivity.class);		
			ageContent = bt_agelarge.getText().toString().trim();		
			break;
		default:
			break;
		}
		 // The value is saved before startActivity, so MainActivity's InitData reads the new "age"
		 // value. An id outside the three cases leaves ageContent at its previous value, or null
		 // on a first tap.
		 PrefUtils.putString(GuideActivity.this, "age", ageContent);
		startActivity(intent);
		finish();
		
	}
	}
