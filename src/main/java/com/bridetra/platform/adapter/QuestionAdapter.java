/*
 * Adapts a list of MyQuestion records to an Android list view, one row per question showing its
 * title, formatted time, formatted status and any reply. getView inflates the row layout by name
 * through ResourceUtil only when no recycled view is given. It caches the five child views in a
 * ViewHolder kept as the row's tag. Time and status go through format strings looked up by
 * resource name, and the reply block is hidden unless the reply is non-empty. Item IDs are list
 * positions.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.ui.model.MyQuestion;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

/**
 * 我的问题列表适配器
 */
public class QuestionAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<MyQuestion> questions;
	private LayoutInflater inflater;

	public QuestionAdapter(Context context, ArrayList<MyQuestion> questions) {
		super();
		this.context = context;
		this.questions = questions;
		this.inflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return questions.size();
	}

	public MyQuestion getQuestion(int i){
		return this.questions.get(i);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getQuestion(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){

			// Inflating with a null parent means the layout root's own layout parameters are not
			// resolved against the list view.
			convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_fragment_private_item_title"), null);

			holder = new ViewHolder();
			
			holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_tv_my_question_title"));
			holder.timeView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_tv_my_question_time"));
			holder.statusView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_tv_question_status"));
			holder.replyView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_tv_my_question_reply"));
			holder.replyLayout = (LinearLayout) convertView.findViewById(ResourceUtil.getViewId(context, "dk_layout_my_question_reply"));
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(questions != null && questions.size() != 0){
			
			holder.titleView.setText(getQuestion(position).getTitle());
			
			// The string looked up by name is used as a format pattern, and getTime() is its only
			// argument; the status line below works the same way with getStatus().
			holder.timeView.setText(String.format(context.getString(ResourceUtil.getStringId(context, "dk_customer_question_time")), getQuestion(position).getTime()));
			
			holder.statusView.setText(String.format(context.getString(ResourceUtil.getStringId(context, "dk_customer_question_status")), getQuestion(position).getStatus()));

			holder.replyView.setText(getQuestion(position).getReply());
			// A null or empty reply hides the whole reply layout. Visibility is set in every
			// branch because a recycled row may still carry the previous row's state.
			if(getQuestion(position).getReply() == null){
				holder.replyLayout.setVisibility(View.GONE);
			}
			else if("".equals(getQuestion(position).getReply())){
				holder.replyLayout.setVisibility(View.GONE);
			}
			else{
				holder.replyLayout.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		
		TextView titleView;
		TextView timeView;
		TextView statusView;
		TextView replyView;
		LinearLayout replyLayout;
	}
}
