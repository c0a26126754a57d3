/*
 * Adapts a list of QuestionItem objects to an Android list view, showing each row as a 1-based
 * number and the item's title. Rows are inflated from a layout looked up by name through
 * ResourceUtil. The row's two TextViews are cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the view lookups. getItem and getItemAt return the same list element, and
 * item IDs equal positions.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridetra.platform.ui.model.QuestionItem;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

public class CommonItemAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<QuestionItem> items;
	private LayoutInflater inflater;
	
	public CommonItemAdapter(Context context, ArrayList<QuestionItem> items) {
		
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The constructor's list is read here without a null check, so it must be non-null before
		// the adapter is attached to a list view.
		return this.items.size();
	}

	public QuestionItem getItemAt(int i){
		return this.items.get(i);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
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
		
		// Only a fresh row is inflated and searched for its views; a recycled row reuses the
		// holder attached through setTag below.
		if(convertView == null){

			convertView = inflater.inflate(ResourceUtil.getLayoutId(context, "dk_fragment_common_item_title"), null);

			holder = new ViewHolder();
			
			holder.numberView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_tv_question_number"));
			holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getViewId(context, "dk_tv_question_title"));
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(items != null && items.size() != 0){
			
			// Numbers are 1-based: position 0 shows "1" and position 4 shows "5".
			holder.numberView.setText((position+1)+"");
			
			holder.titleView.setText(getItemAt(position).getTitle());
		}
		return convertView;
	}

	class ViewHolder{
		
		TextView numberView;
		TextView titleView;
	}
}
