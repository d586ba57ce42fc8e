/*
 * Hosts two child screens, a management view and a notice view, switched by a radio group, plus
 * one action button whose label follows the chosen tab. onViewCreated injects the views, puts the
 * management screen in the container, then wires the button and the radio group. Each tab change
 * swaps the container content and relabels the button, and a button tap reads that label to pick
 * which activity to open. onResume sends the user to login when no userid is stored.
 */
package com.allatro.startpoint.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.CreateClassActivity;
import com.allatro.startpoint.activity.LoginActivity;
import com.allatro.startpoint.activity.ReleaseNotice_Activity;
import com.allatro.startpoint.fragment.gartenleader.ManagementFragment;
import com.allatro.startpoint.fragment.gartenleader.NotifyFragment;
import com.allatro.startpoint.utils.PrefUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MainFarmManagementGartenLeaderFragment extends Fragment implements RadioGroup.OnCheckedChangeListener ,View.OnClickListener{
	private static final String TAG = "MainFarmManagementGartenLeaderFragment";
	@ViewInject(R.id.rg_gartenleader)
	private RadioGroup rg_gartenleader;
	@ViewInject(R.id.tv_gartenleader_create)
	private TextView tv_gartenleader_create;
	private Fragment[] fragments;
	private String userid;
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.main_farmmanagement_gartenleader_fragment, container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ViewUtils.inject(this, view);

		initFragment();
		
		tv_gartenleader_create.setOnClickListener(this);
		
		rg_gartenleader.setOnCheckedChangeListener(this);
	}
	
	private void initFragment() {
		// Both child fragments are built once per view creation and reused on every tab switch;
		// index 0 is management, index 1 is notices.
		fragments = new Fragment[] { new ManagementFragment(), new NotifyFragment() };
		// Uses the activity's fragment manager, not a child manager, to fill a container that
		// lives inside this fragment's layout.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_gartenleader,fragments[0]).commit();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		switch (checkId) {
		case R.id.rb_gartenleader_management:
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_gartenleader,fragments[0]).commit();
			tv_gartenleader_create.setText("创建");
			break;
		case R.id.rb_gartenleader_notify:
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_gartenleader,fragments[1]).commit();
			tv_gartenleader_create.setText("发布");
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_gartenleader_create:
			String buttonText = tv_gartenleader_create.getText().toString();
			// The label is the only record of the selected tab: the create label opens class
			// creation, and any other text opens the notice screen.
			if ("创建".equals(buttonText)) {
				Intent intent = new Intent(getActivity(),CreateClassActivity.class);
				intent.putExtra("type","创建");
				startActivity(intent);
			}else {
				Intent intent = new Intent(getActivity(),ReleaseNotice_Activity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		userid = PrefUtils.getString(getActivity(), "userid", "");
		if(TextUtils.isEmpty(userid)){
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("myFragment", true);
			getActivity().startActivity(intent);
		}
	}
	
}
