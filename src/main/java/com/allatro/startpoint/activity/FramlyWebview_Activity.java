/*
 * Plays a video page in a WebView. The "tag" extra chooses whether the name and URL come from a
 * VideoData (1) or an ImgData (2) serializable extra. The title is shown and the URL loaded with
 * JavaScript and zoom enabled. After each page finishes, the page's autoplay function is called if
 * it exists. Pause and resume are forwarded to the WebView.
 */
package com.allatro.startpoint.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.mode.HomePageMode;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FramlyWebview_Activity extends Activity {
	@ViewInject(R.id.pb)
	 public ProgressBar pb;
	@ViewInject(R.id.tv_webviewTitle)
	public TextView tv_webviewTitle;
	@ViewInject(R.id.WebView)
	public WebView WebView;
	private Intent intent;
	private String video_name;
	private HomePageMode.VideoData videodata;
	private String videoId;
	private String videoUrl;
	private int tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framlywebview_activity);
		ViewUtils.inject(this);
		initData();
	}
	/**
	 * The signature (public, one View parameter) matches the form used by android:onClick.
	 */
	public void onBack(View v){
	  finish();
	}
	public void initData() {
		intent = getIntent();
		// getInt returns 0 when "tag" is missing; then neither case runs, and videoUrl and
		// video_name stay null.
		tag =intent.getExtras().getInt("tag");
		switch (tag) {
		case 1:
			videodata = (HomePageMode.VideoData) intent.getSerializableExtra("videodata");
			videoId = videodata.video_id;
			videoUrl = videodata.video_url;
			video_name = videodata.video_name;		
			break;
		case 2:
			HomePageMode.ImgData imgdata = (HomePageMode.ImgData) intent.getSerializableExtra("imagedata");
			videoId = imgdata.video_id;
			videoUrl = imgdata.video_url;
			video_name = imgdata.video_name;
			break;
		}
		// Concatenating "" turns a null name into the text "null".
		tv_webviewTitle.setText(video_name+"");
		WebView.setHorizontalScrollBarEnabled(false);// 水平滚动条
		WebView.setVerticalScrollBarEnabled(false);// 垂直滚动条
		WebView.getSettings().setJavaScriptEnabled(true);
		WebView.getSettings().setSupportZoom(true); // 可以缩放
		WebView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小
		WebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView instead of an external browser; returning true
				// marks the URL as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// cancel() stops the load on any certificate error.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The try/catch keeps pages without an autoplay function from raising a script
				// error. This runs after every page, including ones reached by navigation.
				view.loadUrl("javascript:try{autoplay();}catch(e){}");
			}
		});
		WebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);

			}

		});
		
		WebView.loadUrl(videoUrl);
	}
		@Override
	protected void onPause() {
		// Pauses the WebView's work, such as animations, while the activity is not in the
		// foreground; onResume restarts it.
		if (WebView != null) {
			WebView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (WebView != null) {
			WebView.onResume();
		}
	}

}
