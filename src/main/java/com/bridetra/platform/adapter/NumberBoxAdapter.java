/*
 * Adapter for a list of NumberBox entries. Each row shows the title, end time, number, value,
 * content and a logo fetched from a URL, plus a copy button that puts the number on the clipboard.
 * Rows are recycled through convertView with a ViewHolder kept in the view tag. As a result, the
 * landscape or portrait layout is picked only when a row is first inflated, and a reused row keeps
 * its original layout. One ImageLoader is shared by all rows for the logos.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.model.NumberBox;
import com.bridetra.platform.util.ImageLoader;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

/**
 * 我的号码盒列表适配器
 */
public class NumberBoxAdapter extends BaseAdapter {
	
	private Context context = null;
	
	private LayoutInflater inflater = null;
	
	/**
	 * Held by reference. getCount, getItem, getView and the copy listener all read it directly.
	 */
	private ArrayList<NumberBox> boxes = null;
	
	boolean initialized = false;
	
	/** The loader. */
	private ImageLoader imageLoader;
	
	/**
	 * Instantiates a new number box adapter.
	 *
	 * @param context the context
	 * @param boxes the boxes
	 */
	public NumberBoxAdapter(Context context, ArrayList<NumberBox> boxes) {
		super();
		
		this.context = context;
		this.boxes = boxes;
		this.inflater = LayoutInflater.from(context);
		
		// One loader per adapter, shared by every row this adapter binds.
		this.imageLoader = new ImageLoader();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.boxes.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return this.boxes.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		
		// A view is inflated and its children are looked up only when there is no recycled row to
		// reuse.
		if(convertView == null){
			
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				
				convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_numberbox_lv_item_land"), null);
			}
			else{
				
				convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_numberbox_lv_item_port"), null);
			}
			
			holder = new ViewHolder();
			
			holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "tv_game_title"));
			holder.endTimeView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "tv_game_endtime"));
			holder.numberView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "tv_game_number"));
			holder.valueView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "tv_gamebox_value"));
			holder.contentView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "tv_numberbox_content"));
			holder.logoView = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "iv_numberbox_gamelogo"));
			holder.moreView = (ImageView) convertView.findViewById(ResourceUtil.getViewId(context, "iv_numberbox_more"));
			holder.copyButton = (Button) convertView.findViewById(ResourceUtil.getViewId(context, "btn_gamenumberbox_copy"));
			holder.contentLayout = (RelativeLayout) convertView.findViewById(ResourceUtil.getViewId(context, "rl_content"));
			
			// Storing the holder in the tag lets reused rows skip all nine findViewById calls.
			convertView.setTag(holder);
		}
		else{
			
			// A recycled view must have come from this adapter, or the cast fails.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every field is rebound on each call because a recycled row still shows a previous
		// entry's data.
		holder.titleView.setText(boxes.get(position).getTitle());
		holder.endTimeView.setText(boxes.get(position).getEndTime());
		holder.numberView.setText(boxes.get(position).getNumber());
		// The value is joined with a fixed unit suffix, and the content gets a fixed label prefix.
		holder.valueView.setText(boxes.get(position).getValue()+"元");
		holder.contentView.setText("礼包内容："+ boxes.get(position).getContent());

		// On every bind the logo view gets the entry's URL as its tag and is reset to the
		// placeholder drawable. This keeps a reused row from showing an earlier entry's logo while
		// the loader runs. The loader is given this adapter along with the target view.
		holder.logoView.setTag(boxes.get(position).getLogoUrl());
		holder.logoView.setImageResource(ResourceUtil.getDrawableId(context, "dk_numberbox_gamelogo_bg"));
		this.imageLoader.loadImage(boxes.get(position).getLogoUrl(), this, holder.logoView);
		
		// The more icon is hidden on every bind, whatever the layout default is.
		holder.moreView.setVisibility(View.GONE);
		// A new listener replaces the one from the row's previous position. It captures the final
		// position, so the click copies the number of the entry at that index when the user taps.
		holder.copyButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				
					// Uses the older android.text.ClipboardManager, which is why the deprecation
					// warning is suppressed. The number is trimmed before copying, and a short
					// toast confirms the copy.
					ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);//获得剪切板管理器
			        cmb.setText(boxes.get(position).getNumber().trim());//设置剪切板内容
		        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	/**
	 * Filled once per inflated row and reused through the view tag. The fields are reached
	 * directly from getView.
	 */
	public class ViewHolder{
	    
		/** The title view. */
		TextView titleView;
		
		/** The end time view. */
		TextView endTimeView;
		
		/** The number view. */
		TextView numberView;
		
		/** The value view. */
		TextView valueView;
		
		/** The content view. */
		TextView contentView;
		
		/** The logo view. */
		public ImageView logoView;
			
		/** The more view. */
		ImageView moreView;
		
		/** The copy button. */
		Button copyButton;
		
		RelativeLayout contentLayout;
	}

}
