/*
 * Lays out a chat thread as a ListView with two row layouts: messages whose user_id equals send_id
 * use the left layout, and all others use the right one. getItemViewType picks the type. Because
 * getViewTypeCount reports two, the ListView hands getView only a reused row of the same type, so
 * the holder class read from the tag matches. Each bind sets the content, avatar and time, and
 * tapping the avatar of a left row opens DetialContent_Activity for send_id.
 */
package com.allatro.startpoint.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatro.startpoint.R;
import com.allatro.startpoint.activity.DetialContent_Activity;
import com.allatro.startpoint.mode.MessageListMode;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SendMessageAdapter extends BaseAdapter {
	private Context mContext;
	private String send_id;
	public List<MessageListMode.MessageData> messageData;
	private String recieve_id;
	/**
	 * Values returned by getItemViewType; they must stay between 0 and VIEW_TYPE_COUNT - 1,
	 * because the ListView uses them as indexes into its bins of reusable rows.
	 */
	public final static int MESSAGE_TYPE_RIGHT = 0;
	public final static int MESSAGE_TYPE_LEFT = 1;

	private static final int VIEW_TYPE_COUNT = 2;// 想要展示的布局样式数目
	private BitmapUtils bitmapUtils;

	public SendMessageAdapter(Context mContext,
			List<MessageListMode.MessageData> messageData, String send_id) {
		this.mContext = mContext;
		this.messageData = messageData;
		this.send_id = send_id;
		bitmapUtils = new BitmapUtils(mContext);
	}

	@Override
	public int getCount() {
		return messageData != null && messageData.size() != 0 ? messageData
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messageData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		MessageListMode.MessageData item = messageData.get(position);
		// Also stores the item's user_id in the recieve_id field, and each call overwrites it.
		// Example: with send_id "7", an item with user_id "7" yields MESSAGE_TYPE_LEFT (1), and
		// any other id yields MESSAGE_TYPE_RIGHT (0).
		recieve_id = item.user_id;
		return recieve_id.equals(send_id) ? MESSAGE_TYPE_LEFT
				: MESSAGE_TYPE_RIGHT;// 发送方的消息用左侧布局，其余用右侧布局
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;// 要显示布局的数目
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHolderBase holder = null;
		LeftMessageHolderBase LeftMessageHolder = null;
		// The type is computed once and drives inflation, tag lookup and binding, so the three
		// switches agree on which holder is non-null.
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case MESSAGE_TYPE_RIGHT:
				holder = new MessageHolderBase();
				convertView = View.inflate(mContext,
						R.layout.rightmessage_text_list, null);
				holder.datetime = (TextView) convertView
						.findViewById(R.id.datetime);
				holder.tv_msgcontent = (TextView) convertView
						.findViewById(R.id.tv_msgcontent);
				holder.messgeicon = (ImageView) convertView
						.findViewById(R.id.messgeicon);
				convertView.setTag(holder);
				break;
			case MESSAGE_TYPE_LEFT:
				LeftMessageHolder = new LeftMessageHolderBase();
				convertView = View.inflate(mContext,
						R.layout.leftmessage_text_list, null);
				LeftMessageHolder.datetime = (TextView) convertView
						.findViewById(R.id.datetime);
				LeftMessageHolder.tv_msgcontent = (TextView) convertView
						.findViewById(R.id.tv_msgcontent);
				LeftMessageHolder.messgeicon = (ImageView) convertView
						.findViewById(R.id.messgeicon);
				convertView.setTag(LeftMessageHolder);
				break;
			}
		} else {
			switch (type) {
			case MESSAGE_TYPE_RIGHT:
				holder = (MessageHolderBase) convertView.getTag();
				break;
			case MESSAGE_TYPE_LEFT:
				LeftMessageHolder = (LeftMessageHolderBase) convertView
						.getTag();
				break;
			}
		}
		switch (type) {
		case MESSAGE_TYPE_RIGHT:
			holder.tv_msgcontent.setText(messageData.get(position).msg_content);
			if (messageData.get(position).head_img != null
					&& !TextUtils.isEmpty(messageData.get(position).head_img)) {
				// A non-empty head_img is loaded through BitmapUtils; otherwise the default icon
				// is set, which also replaces an avatar left on a reused row.
				bitmapUtils
						.display(holder.messgeicon,
								messageData.get(position).head_img);
			} else {
				holder.messgeicon.setImageResource(R.drawable.icon);
			}
			if (!messageData.get(position).create_time.equals("")) {
				holder.datetime
						.setText(messageData.get(position).create_time + "");
			}
			break;
		case MESSAGE_TYPE_LEFT:
			LeftMessageHolder.tv_msgcontent.setText(messageData.get(position).msg_content);
			if (messageData.get(position).head_img != null
					&& !TextUtils.isEmpty(messageData.get(position).head_img)) {
				bitmapUtils
						.display(LeftMessageHolder.messgeicon,
								messageData.get(position).head_img);
			} else {
				LeftMessageHolder.messgeicon.setImageResource(R.drawable.icon);
			}
			if (!messageData.get(position).create_time.equals("")) {
				LeftMessageHolder.datetime
						.setText(messageData.get(position).create_time);
			}
			// The listener captures send_id rather than the row's data, so every left avatar opens
			// the same user's details, passed as the user_id extra.
			LeftMessageHolder.messgeicon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, DetialContent_Activity.class);
					intent.putExtra("user_id", send_id + "");
					mContext.startActivity(intent);
				}
			});
			break;

		}
		return convertView;
	}

	/**
	 * Holder for right-hand rows; LeftMessageHolderBase has the same fields but is a separate
	 * class, so each layout's tag has its own type.
	 */
	class MessageHolderBase {
		public TextView datetime;
		public TextView tv_msgcontent;
		public ImageView messgeicon;
	}
	
	class LeftMessageHolderBase {
		public TextView datetime;
		public TextView tv_msgcontent;
		public ImageView messgeicon;
	}
	 

}
