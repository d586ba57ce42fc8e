/*
 * Shows a message list in which a type code selects the row layout. Type 0 chat messages and type
 * 1 notices show a title and a time, while type 2 join requests show accept and refuse buttons.
 * Each bind sets the visibility of the recycled row's parts for its type, then wires click
 * listeners that send the reply to the server through RequestNetUtils with the message id and the
 * chosen state. On a successful reply the adapter writes apply_state into its own list entry and
 * calls notifyDataSetChanged, so getView redraws the row for the new state. Accepting also sends a
 * welcome message from the current user to the applicant.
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

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * The caller's list; the click callbacks write apply_state back into these entries.
	 */
	private List<MessageMode.MessageDatas> messageData;
	private Context context;
	private BitmapUtils bitmapUtils;
	
	public MessageAdapter(Context context ,List<MessageMode.MessageDatas> messageData){
		super();
		this.context = context;
		this.messageData = messageData;
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return messageData != null && messageData.size() != 0? messageData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.message_item, null);
			holder.message_icon = (ImageView) convertView.findViewById(R.id.message_icon);
			holder.message_list = (LinearLayout) convertView.findViewById(R.id.message_list);
			holder.tv_accept = (TextView) convertView.findViewById(R.id.tv_accept);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_refuse);
			holder.message_time = (LinearLayout) convertView.findViewById(R.id.message_time);
			holder.messagetag = (TextView) convertView.findViewById(R.id.messagetag);
			holder.tv_messagetitle = (TextView) convertView.findViewById(R.id.tv_messagetitle);
			
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// These fields are compared with equals, so each entry needs non-null msg_type,
		// apply_state, read_state and user_id values.
		String msg_type = messageData.get(position).msg_type;
		String apply_state = messageData.get(position).apply_state;
		String read_state = messageData.get(position).read_state;
		String user_id = messageData.get(position).user_id;
		
		holder.tv_content.setText(messageData.get(position).msg_content);
		
		// A non-empty head_img URL takes priority, and only without one does the type code pick a
		// built-in icon.
		if (!TextUtils.isEmpty(messageData.get(position).head_img)) {
			bitmapUtils.display(holder.message_icon, messageData.get(position).head_img);
		}else {
			if (msg_type.equals("0")) {
				holder.message_icon.setImageResource(R.drawable.message);
			}else if (msg_type.equals("1")) {
				holder.message_icon.setImageResource(R.drawable.notice);
			}else if (msg_type.equals("2")) {
				holder.message_icon.setImageResource(R.drawable.apply); 
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// create_time is epoch milliseconds as text and must parse as a long when non-empty. An
		// empty value shows the 无时间 placeholder.
		if (!messageData.get(position).create_time.equals("")) {
			String sd = sdf.format(new Date(Long.parseLong(messageData.get(position).create_time) ));
			holder.tv_time.setText(sd);
		}else {
			holder.tv_time.setText("无时间");
		}
		
		//  当前用户自己的消息不显示未读标记
		if (user_id.equals(MainActivity.userId)) {
			holder.messagetag.setVisibility(View.GONE);
		}else {
			// A read_state of 0 marks the message unread and shows the tag, while 1 marks it read
			// and hides the tag.
			if (read_state.equals("0")) {
				holder.messagetag.setVisibility(View.VISIBLE);
			}else if (read_state.equals("1")) {
				holder.messagetag.setVisibility(View.GONE);
			}
		}
		
		// Chat rows hide the button bar and show a title that names the other party.
		if (msg_type.equals("0")) {
			holder.message_list.setVisibility(View.GONE);
			holder.message_time.setVisibility(View.VISIBLE);
			holder.tv_messagetitle.setVisibility(View.VISIBLE);
			holder.tv_messagetitle.setText("与"+messageData.get(position).nick_name+"再聊天");
		}
		
		// Notice rows show the message's own title and the time bar.
		if (msg_type.equals("1")) {
			holder.tv_messagetitle.setVisibility(View.VISIBLE);
			holder.tv_messagetitle.setText(messageData.get(position).msg_title);
			holder.message_list.setVisibility(View.GONE);
			holder.message_time.setVisibility(View.VISIBLE);		
		}
		
		if (msg_type.equals("2")) {
			// Join-request rows never show the time bar.
			holder.message_time.setVisibility(View.GONE);
			// 复用的行先恢复两个按钮的初始状态
			holder.tv_accept.setText("接受");
			holder.tv_accept.setVisibility(View.VISIBLE);
			holder.tv_accept.setEnabled(true);
			holder.tv_refuse.setText("拒绝");
			holder.tv_refuse.setVisibility(View.VISIBLE);
			holder.tv_refuse.setEnabled(true);
			// These are separate checks, but the state codes exclude each other, so at most one
			// branch applies per row.
			if (apply_state.equals("0")) {
				// 0 未接受
				holder.message_list.setVisibility(View.VISIBLE);
			}if (apply_state.equals("1")) {
				// 1 已接受
				holder.message_list.setVisibility(View.VISIBLE);
				// An accepted request keeps only a disabled 已接受 button, so the same reply cannot
				// be sent twice from the row.
				holder.tv_accept.setText("已接受");
				holder.tv_refuse.setVisibility(View.GONE);
				holder.tv_accept.setEnabled(false);
			}if (apply_state.equals("2")) {
				// 2 已拒绝
				holder.message_list.setVisibility(View.VISIBLE);
				// A refused request keeps only a disabled 已拒绝 button, mirroring the accepted case.
				holder.tv_refuse.setText("已拒绝");
				holder.tv_accept.setVisibility(View.GONE);
				holder.tv_refuse.setEnabled(false);
			}
		}
		
		// The listeners are replaced on every bind and capture position, so a click answers the
		// request bound to this row at that moment. They are attached for every message type.
		holder.tv_accept.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				
				RequestNetUtils dataUtils = RequestNetUtils.getInstance();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("id", messageData.get(position).msg_id);
				// apply_state 1 asks the server to mark the request as accepted.
				params.addQueryStringParameter("apply_state" , "1");
				dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!replyApplyData.action", params, new RequestNetUtils.RequestNetDataCallBack() {
					
					@Override
					public void onSuccess(String result) {
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The server reports the outcome in modifyMessageMsg. SUCCESS and FAIL
							// are handled, and any other value does nothing.
							String message = jsonObject.getString("modifyMessageMsg");
							if (message.equals("SUCCESS")) {
								// The local entry is updated before the welcome request is sent,
								// so the row redraws as accepted without reloading the list.
								messageData.get(position).apply_state = "1";
								MessageAdapter.this.notifyDataSetChanged();	
								
								// 向申请人发送欢迎消息
								
								RequestNetUtils dataUtils = RequestNetUtils.getInstance();
								RequestParams params = new RequestParams();
								// The sender is the logged-in user and the recipient is the
								// applicant, and the greeting names the applicant's kindergarten.
								params.addQueryStringParameter("user_id",MainActivity.userId);	
								params.addQueryStringParameter("recieve_id" , messageData.get(position).user_id);		
								params.addQueryStringParameter("msg_content", "欢迎加入"+messageData.get(position).kindergarten_name);
								dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!addMessageData.action", params, new RequestNetUtils.RequestNetDataCallBack() {

									@Override
									public void onSuccess(String result) {
										
										String messageStr;
										try {
											JSONObject jsonObject = new JSONObject(result);			
											messageStr = jsonObject.getString("messageMsg");
											// The toast reports whether the welcome message was
											// stored, as given by messageMsg.
											if (messageStr.equals("SUCCESS")) {
												MyToast.show(context, "欢迎加入"+messageData.get(position).kindergarten_name);
											}else {
												MyToast.show(context, "加入"+messageData.get(position).kindergarten_name+"失败");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										// Within this adapter the progress indicator is closed
										// only here, after the welcome reply has been parsed.
										AppInfoUtil.closeProgress();
									}

									@Override
									public void onFailure(HttpException httpException, String describe) {
										
									}
								});
								
							}
							else if (message.equals("FAIL")) {
								MyToast.show(context, "失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}						
					}
					
					@Override
					public void onFailure(HttpException httpException, String describe) {
						
					}				
				});				
			}
		});
		
		holder.tv_refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				RequestNetUtils dataUtils = RequestNetUtils.getInstance();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("id", messageData.get(position).msg_id);
				// apply_state 2 asks the server to mark the request as refused.
				params.addQueryStringParameter("apply_state"  , "2");
				dataUtils.getNetData("http://203.0.113.10:8080/Nsp/messageManager!replyApplyData.action", params, new RequestNetUtils.RequestNetDataCallBack() {
					
					@Override
					public void onSuccess(String result) {
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							String message = jsonObject.getString("modifyMessageMsg");
							// The raw status string from the server becomes the toast text.
							MyToast.show(context, message);
							if (message.equals("SUCCESS")) {
								messageData.get(position).apply_state = "2";
							}
							// The list is redrawn whether or not the refusal succeeded. On failure
							// the entry's state is unchanged, so the row keeps its buttons.
							MessageAdapter.this.notifyDataSetChanged();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					@Override
					public void onFailure(HttpException httpException, String describe) {
						
					}				
				});
				
			}
		});
		
		return convertView;
	}

	public class ViewHolder{
		public ImageView message_icon;
		public TextView tv_accept;
		public TextView tv_refuse;
		public LinearLayout message_list;
		public LinearLayout message_time;
		public TextView tv_content;
		public TextView tv_time;
		private TextView messagetag;
		private TextView tv_messagetitle;
	}
}
