/*
 * Binds a list of message records to ListView rows, where each record is a private message, a
 * notice or a request to join a class, chosen by its msg_type of "0", "1" or "2". getView reuses
 * rows through a ViewHolder kept in the row's tag, then sets the icon, the date, the unread tag
 * and which sub-panels show. For join requests, the accept and refuse buttons send a reply to the
 * server through RequestNetUtils. On success the callback writes apply_state into the shared list
 * and calls notifyDataSetChanged, so the row is redrawn in its handled state. Accepting also sends
 * a welcome message to the applicant once the reply succeeds.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allatro.startpoint.MainActivity;
import com.allatro.startpoint.R;
import com.allatro.startpoint.apinet.RequestNetUtils;
import com.allatro.startpoint.mode.MessageMode;
import com.allatro.startpoint.utils.AppInfoUtil;
import com.allatro.startpoint.utils.MyToast;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息适配器
 */
public class ParentsClassAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor stores the caller's list object itself, and the click callbacks write
	 * apply_state straight into its records.
	 */
	private List<MessageMode.MessageDatas> messageData;
	/**
	 * One loader per adapter, used for every row whose head_img is non-empty.
	 */
	private BitmapUtils bitmapUtils;

	public ParentsClassAdapter(Context context, List<MessageMode.MessageDatas> messageData) {
		this.context = context;
		this.messageData = messageData;
		bitmapUtils = new BitmapUtils(context);

	}

	/**
	 * Returns 0 for a null list, so the adapter can be built before data arrives.
	 */
	@Override
	public int getCount() {
		return messageData != null && messageData.size() != 0 ? messageData
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Position is final because the click listeners below read it later; they are set again on
	 * every bind, so a reused row's buttons act on the record it now shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row: inflate it and cache its child views in a
		// ViewHolder tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.message_item, null);
			holder.message_icon = (ImageView) convertView
					.findViewById(R.id.message_icon);
			holder.message_list = (LinearLayout) convertView
					.findViewById(R.id.message_list);
			holder.tv_accept = (TextView) convertView
					.findViewById(R.id.tv_accept);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_refuse = (TextView) convertView
					.findViewById(R.id.tv_refuse);
			holder.message_time = (LinearLayout) convertView
					.findViewById(R.id.message_time);
			holder.messagetag = (TextView) convertView
					.findViewById(R.id.messagetag);
			holder.tv_messagetitle = (TextView) convertView
					.findViewById(R.id.tv_messagetitle);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String msg_type = messageData.get(position).msg_type;// 类型
		String apply_state = messageData.get(position).apply_state;// 申请加入班级
		String read_state = messageData.get(position).read_state;// 私信已读未读
		String user_id = messageData.get(position).user_id;

		holder.tv_content.setText(messageData.get(position).msg_content);// 内容

		// 头像
		if (TextUtils.isEmpty(messageData.get(position).head_img)) {
			// 空则按类型显示默认图片
			if (msg_type.equals("0")) {
				holder.message_icon.setImageResource(R.drawable.message);
			} else if (msg_type.equals("1")) {
				holder.message_icon.setImageResource(R.drawable.notice);
			} else if (msg_type.equals("2")) {
				holder.message_icon.setImageResource(R.drawable.apply);
			}
		} else {
			// A non-empty head_img is passed to BitmapUtils to load into the icon; empty ones fall
			// back to one drawable per message type.
			bitmapUtils.display(holder.message_icon,
					messageData.get(position).head_img);
		}

		// 时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// create_time holds epoch milliseconds as a decimal string; Long.parseLong turns it into a
		// Date, which the pattern above prints as year, month and day with Chinese unit
		// characters, while an empty string shows a placeholder instead.
		if (!messageData.get(position).create_time.equals("")) {
			String sd = sdf.format(new Date(Long
					.parseLong(messageData.get(position).create_time)));
			holder.tv_time.setText(sd);
		} else {
			holder.tv_time.setText("无时间");
		}

		// Compares against the logged-in user's id held statically in MainActivity, so the user's
		// own messages never get the tag.
		if (user_id.equals(MainActivity.userId)) {// 是自己则不显示标签"new"
			holder.messagetag.setVisibility(View.GONE);
		} else {
			if (read_state.equals("0")) {// 未读
				holder.messagetag.setVisibility(View.VISIBLE);
			} else if (read_state.equals("1")) {// 已读
				holder.messagetag.setVisibility(View.GONE);
			}
		}

		// Private message: hide the buttons, show the time and a title built from the other
		// party's nick_name.
		if (msg_type.equals("0")) {

			holder.message_list.setVisibility(View.GONE);
			holder.message_time.setVisibility(View.VISIBLE);
			holder.tv_messagetitle.setVisibility(View.VISIBLE);
			holder.tv_messagetitle.setText("与" + messageData.get(position).nick_name
					+ "再聊天");

		}
		// Notice: the title comes from msg_title and the buttons stay hidden.
		if (msg_type.equals("1")) {
			holder.tv_messagetitle.setVisibility(View.VISIBLE);
			holder.tv_messagetitle.setText(messageData.get(position).msg_title);
			holder.message_list.setVisibility(View.GONE);
			holder.message_time.setVisibility(View.VISIBLE);
		}

		// Join request: the time row is hidden; apply_state "0" shows both buttons, "1" leaves
		// only a disabled accepted label, and "2" leaves only a disabled refused label.
		if (msg_type.equals("2")) {
			holder.message_time.setVisibility(View.GONE);
			// 复用的行先恢复两个按钮的初始状态
			holder.tv_accept.setText("接受");
			holder.tv_accept.setVisibility(View.VISIBLE);
			holder.tv_accept.setEnabled(true);
			holder.tv_refuse.setText("拒绝");
			holder.tv_refuse.setVisibility(View.VISIBLE);
			holder.tv_refuse.setEnabled(true);
			if (apply_state.equals("0")) {// 未处理
				holder.message_list.setVisibility(View.VISIBLE);
			} else if (apply_state.equals("1")) {// 已接受
				holder.message_list.setVisibility(View.VISIBLE);
				holder.tv_accept.setText("已接受");
				holder.tv_refuse.setVisibility(View.GONE);
				holder.tv_accept.setEnabled(false);
			} else if (apply_state.equals("2")) {
				holder.message_list.setVisibility(View.VISIBLE);
				holder.tv_refuse.setText("已拒绝");
				holder.tv_accept.setVisibility(View.GONE);
				holder.tv_refuse.setEnabled(false);
			}
		}

		// Accept sends apply_state "1" for this msg_id; the server answers with a JSON object
		// whose modifyMessageMsg field reads SUCCESS or FAIL.
		holder.tv_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestNetUtils dataUtils = RequestNetUtils.getInstance();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("id",
						messageData.get(position).msg_id);
				params.addQueryStringParameter("apply_state", "1");// 1是同意,2不同意
				dataUtils
						.getNetData(
								"http://203.0.113.10:8080/Nsp/messageManager!replyApplyData.action", params,
								new RequestNetUtils.RequestNetDataCallBack() {

									@Override
									public void onSuccess(String result) {
										try {
											JSONObject temp = new JSONObject(
													result);
											String messageMsg = temp
													.getString("modifyMessageMsg");
											if (messageMsg.equals("SUCCESS")) {

												// Marking the record before notifyDataSetChanged
												// makes the rebind take the apply_state "1" branch,
												// which replaces the buttons with the disabled
												// accepted label.
												messageData.get(position).apply_state = "1";
												notifyDataSetChanged();
												// Second request, made only after the reply
												// succeeded: a message from the current user to the
												// applicant (recieve_id), whose content is the
												// welcome text followed by kindergarten_name.
												RequestNetUtils dataUtils = RequestNetUtils
														.getInstance();
												RequestParams params = new RequestParams();
												params.addQueryStringParameter(
														"user_id",
														MainActivity.userId);
												params.addQueryStringParameter(
														"recieve_id",
														messageData
																.get(position).user_id);
												params.addQueryStringParameter(
														"msg_content",
														"欢迎加入"
																+ messageData
																		.get(position).kindergarten_name);
												dataUtils
														.getNetData(
																"http://203.0.113.10:8080/Nsp/messageManager!addMessageData.action",
																params,
																new RequestNetUtils.RequestNetDataCallBack() {

																	@Override
																	public void onSuccess(
																			String result) {
																		try {
																			JSONObject obj = new JSONObject(
																					result);
																			// This endpoint reports its result under messageMsg,
																			// not modifyMessageMsg.
																			String messageMsg = obj.getString("messageMsg");
																			if (messageMsg
																					.equals("SUCCESS")) {
																				MyToast.show(
																						context,
																						"欢迎加入"
																								+ messageData
																										.get(position).kindergarten_name);
																			} else {
																				MyToast.show(
																						context,
																						"加入"
																								+ messageData
																										.get(position).kindergarten_name
																								+ "失败");
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																		// closeProgress runs after both the success and the
																		// JSON-error paths of this second callback.
																		AppInfoUtil
																				.closeProgress();
																	}

																	@Override
																	public void onFailure(
																			HttpException httpException,
																			String describe) {
																	}
																});
											} else if (messageMsg
													.equals("FAIL")) {
												MyToast.show(context, "失败");
											}

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException httpException,
											String describe) {
									}
								});

			}
		});

		// Refuse sends apply_state "2"; the toast shows the server's modifyMessageMsg value as it
		// is.
		holder.tv_refuse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestNetUtils dataUtils = RequestNetUtils.getInstance();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("id",
						messageData.get(position).msg_id);
				params.addQueryStringParameter("apply_state", "2");
				dataUtils
						.getNetData(
								"http://203.0.113.10:8080/Nsp/messageManager!replyApplyData.action", params,
								new RequestNetUtils.RequestNetDataCallBack() {
									@Override
									public void onSuccess(String result) {
										try {
											JSONObject temp = new JSONObject(
													result);
											String messageMsg = temp
													.getString("modifyMessageMsg");
											MyToast.show(context, messageMsg);
											if (messageMsg.equals("SUCCESS")) {
												// Only a SUCCESS result moves the record to the
												// refused state; the list is refreshed either way.
												messageData.get(position).apply_state = "2";
											}
											notifyDataSetChanged();

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(HttpException httpException,
											String describe) {
									}
								});

			}
		});
		return convertView;
	}

	/**
	 * Child views of one message_item row, looked up once when the row is inflated and reused
	 * through the row tag.
	 */
	public class ViewHolder {
		public ImageView message_icon; // 头像
		public TextView tv_content; // 消息内容
		public LinearLayout message_list; // 申请消息的接受/拒绝按钮
		public TextView tv_accept;
		public TextView tv_refuse;
		public LinearLayout message_time; // 底部的时间、标题
		public TextView tv_time;
		private TextView tv_messagetitle;
		private TextView messagetag;
	}

}
