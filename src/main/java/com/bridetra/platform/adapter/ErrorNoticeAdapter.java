/*
 * Android list adapter that shows notices. Each row renders text, time and title from HTML
 * strings. Every getView call inflates a fresh row and ignores convertView, so the landscape or
 * portrait row layout is chosen from the current orientation for each row. Only the row at
 * position 0 is set to show the new icon. Other rows keep whatever visibility the layout gives
 * that icon.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.platform.bean.ErrorNotice;
import com.bridetra.platform.util.ResourceUtil;

import java.util.List;

public class ErrorNoticeAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Held by reference, not copied. getCount and getView read it directly, so it must be
	 * non-null.
	 */
	private List<ErrorNotice> notices;
	private LayoutInflater inflater;
	
	public ErrorNoticeAdapter(Context context, List<ErrorNotice> notices) {
		
		this.context = context;
		this.notices = notices;
		this.inflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return notices.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns null for every position. Code that needs a notice must read the list it passed
		// in.
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if the list is reordered.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {    
		
		View view;
		// The orientation is read on each call, so rows built after a rotation use the matching
		// layout.
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			
			// Layout ids are looked up by name at runtime through ResourceUtil, so each name must
			// exist in the package resources.
			view = inflater.inflate(ResourceUtil.getLayoutId(context, "bd_dialog_errornotice_item"), null);
		}
		else{
			
			view = inflater.inflate(ResourceUtil.getLayoutId(context, "bd_dialog_errornotice_item_port"), null);
		}
		
		// The holder is created per call and never stored with setTag. It only groups the lookups
		// for this one row.
		ViewHolder holder = new ViewHolder();
		holder.textView = (TextView)view.findViewById(ResourceUtil.getViewId(context, "bd_errornotice_tv_text"));
		holder.timeView = (TextView)view.findViewById(ResourceUtil.getViewId(context, "bd_errornotice_tv_time"));
		holder.titleView = (TextView)view.findViewById(ResourceUtil.getViewId(context, "bd_errornotice_tv_title"));
		holder.newIcon = (ImageView)view.findViewById(ResourceUtil.getViewId(context, "bd_errornotice_iv_new"));
		
		// Html.fromHtml interprets markup in each field, so tags in the notice data affect how the
		// text looks.
		holder.textView.setText(Html.fromHtml(notices.get(position).getText()));
		holder.timeView.setText(Html.fromHtml(notices.get(position).getTime()));
		holder.titleView.setText(Html.fromHtml(notices.get(position).getTitle()));
		
		// Rows are never reused, so no branch is needed to hide the icon on the other rows.
		if(position == 0){
			holder.newIcon.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	public class ViewHolder{
		public TextView textView;
		public TextView timeView;
		public TextView titleView;
		public ImageView newIcon;
	}
}
