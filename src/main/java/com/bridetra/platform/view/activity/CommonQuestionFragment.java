/*
 * Shows frequently asked questions grouped by category: one tab button per category, a list of the
 * selected category's questions, and a detail panel that replaces the list when a question is
 * tapped. onCreateView looks up the views, then adds the tabs and loads the first list, so each
 * view field must be set before the listeners or helpers run. The selected tab index is static and
 * therefore shared by every instance. The host can ask whether the detail panel is open and call
 * showQuestionList to return to the list.
 */
package com.bridetra.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridetra.platform.adapter.CommonItemAdapter;
import com.bridetra.platform.ui.model.QuestionCategory;
import com.bridetra.platform.ui.model.QuestionItem;
import com.bridetra.platform.ui.util.DensityUtil;
import com.bridetra.platform.ui.manager.LayoutOrientation;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

/**
 * 常见问题fragment
 */
@SuppressLint("ValidFragment")
public class CommonQuestionFragment  extends CustomerServiceFragment{
	private ArrayList<QuestionCategory> questionTypes = null;
	private ArrayList<QuestionItem> questionItems = null;
	private CommonItemAdapter questionAdapter = null;
	private ListView questionList = null;
	private LinearLayout typeLayout = null;
	/**
	 * Indexes both questionTypes and the children of typeLayout, which addTypeButtons adds in
	 * category order; static, so the constructor resets it to 0 for each new fragment.
	 */
	private static int selectedTypeIndex = 0;	
	private LinearLayout titleLayout = null;
	private LinearLayout listLayout = null;
	private LinearLayout detailLayout = null;
	private View detailTypeLayout = null;
	private HorizontalScrollView horizontalTypeScroll = null;
	private ScrollView typeScrollView = null;
	private TextView detailTitleView = null;
	private Button detailTypeButton = null;
	private TextView detailContentView = null;
	/**
	 * True while the detail panel is visible; item clicks set it, and a tab click from the detail
	 * panel or showQuestionList clears it.
	 */
	private boolean detailShown = false;
	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener typeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A hidden list means the detail panel is open, so a tab click first switches back to
			// the list before changing category.
			if (!questionList.isShown()&&questionList!=null) {
				detailShown = false;
				detailLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
			}
			//取消上次选中的状态
			((Button)(typeLayout.getChildAt(selectedTypeIndex).findViewById(ResourceUtil.getViewId(context,
					"dk_btn_customer_type")))).setBackgroundResource(ResourceUtil.getDrawableId(context, 
					"dk_bg_kubi_engouth"));
			//更新当前选中的标签index
			selectedTypeIndex = Integer.valueOf(v.getTag().toString());
			// The tag holds the tab's position from addTypeButtons, e.g. the third tab carries 2,
			// so the old tab is reset, the clicked one highlighted and its questions loaded.
			v.setBackgroundResource(ResourceUtil.getDrawableId(context, "dk_bg_other_pay_press"));
			loadQuestions(selectedTypeIndex);
		}
	};
	/**
	 * item 点击事件监听器
	 */
	private AdapterView.OnItemClickListener questionClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In portrait the title layout is also hidden; showQuestionList shows it again, while
			// landscape leaves it as it is.
			detailShown = true;
			//切换视图
			if (!LayoutOrientation.getInstance().isLandscape()) {				
				titleLayout.setVisibility(View.GONE);
			}
			listLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
			//切换详情
			typeLayout.setVisibility(View.VISIBLE);
			// position indexes questionItems, the same list loadQuestions gave the adapter, so the
			// tapped row and the shown item match.
			detailTitleView.setText(questionItems.get(position).getTitle());
			// Content is parsed as HTML so its markup renders as styled text.
			detailContentView.setText(Html.fromHtml(questionItems.get(position).getContent()));			
			// The category name comes from the tab selected when the item was tapped.
			detailTypeButton.setText(questionTypes.get(selectedTypeIndex).getName());
		}		
	};
	
	/**
	 * Only the list reference is kept; each category supplies one tab button and one question
	 * list.
	 */
	public CommonQuestionFragment(Context context, ArrayList<QuestionCategory> typeList) {
		super(context);
		this.questionTypes = typeList;
		this.selectedTypeIndex = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Picks the portrait or landscape layout resource by the current orientation.
		int layoutId = LayoutOrientation.getInstance().getLayoutId(context, 
				"dk_fragment_common_portrait", "dk_fragment_common_landscape");
				
		View view = inflater.inflate(layoutId, container, false);
		questionList = (ListView)view.findViewById(ResourceUtil.getViewId(context, "dk_list_view_question"));
		titleLayout = (LinearLayout)view.findViewById(ResourceUtil.getViewId(context, "dk_layout_common_title"));
		typeLayout = (LinearLayout)view.findViewById(ResourceUtil.getViewId(context, "dk_layout_question_type"));
		listLayout = (LinearLayout)view.findViewById(ResourceUtil.getViewId(context, "dk_layout_question_list"));
		detailLayout = (LinearLayout)view.findViewById(ResourceUtil.getViewId(context, "dk_layout_question_detail"));
		detailTypeLayout = (View)view.findViewById(ResourceUtil.getViewId(context, "dk_layout_question_detail_type"));
		detailTitleView = (TextView)view.findViewById(ResourceUtil.getViewId(context, "dk_tv_question_detail_title"));
		detailTypeButton = (Button)view.findViewById(ResourceUtil.getViewId(context, "dk_btn_question_detail_type"));
		detailContentView = (TextView)view.findViewById(ResourceUtil.getViewId(context, "dk_tv_question_detail_content"));
		
		// One id names a vertical scroller in landscape and a horizontal one in portrait, so only
		// the matching field is set.
		if (LayoutOrientation.getInstance().isLandscape()) {
			typeScrollView = (ScrollView)view.findViewById(ResourceUtil.getViewId(context, "dk_scroll_view_question_type"));
		} else {
			horizontalTypeScroll = (HorizontalScrollView)view.findViewById(ResourceUtil.getViewId(context, "dk_scroll_view_question_type"));
		}		
		
		questionList.setOnItemClickListener(questionClickListener);
		
		// Tabs must exist before loadQuestions, and questionList must already be found, because
		// both helpers use these views.
		bindCustomerService(view);
		addTypeButtons();
		loadQuestions(selectedTypeIndex);
		DkLogger.getLogger(getClass().getName()).e("DKCommonFragment--onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * 加载问题列表
	 */
	private void loadQuestions(int index) {
		// A null or empty category list leaves the list without an adapter; otherwise index must
		// lie within the category list.
		if (null != questionTypes && questionTypes.size()!=0) {
			QuestionCategory type = questionTypes.get(index);
			// Kept in a field so item clicks can look up the tapped question.
			questionItems = (ArrayList<QuestionItem>)type.getItems();			
			questionAdapter = new CommonItemAdapter(context, questionItems);
			questionList.setAdapter(questionAdapter);
		}
	}	
	
	/**
	 * 添加标签按钮
	 */	
	private void addTypeButtons() {
		// Each button is inserted at its own index, so typeLayout's child order matches the tags
		// read back by the tab listener.
		if (null != questionTypes && questionTypes.size()!=0) {
			for (int index=0;index<questionTypes.size();index++) {
					View view = layoutInflater.inflate(ResourceUtil.getLayoutId(context, 
							LayoutOrientation.getInstance().isLandscape() ? "dk_fragment_common_item_type" : "dk_fragment_common_item_port"), null, false);
					Button btn = (Button)view.findViewById(
							ResourceUtil.getViewId(context, "dk_btn_customer_type"));
					btn.setTag(index);
					btn.setText(questionTypes.get(index).getName());
					btn.setOnClickListener(typeClickListener);
					// Portrait tabs sit in a horizontal row and get an 8 dp right margin,
					// converted to pixels for the current screen density.
					if (!LayoutOrientation.getInstance().isLandscape()) {
						LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParam.setMargins(0, 0, DensityUtil.dip2px(context, 8.0F), 0);
						view.setLayoutParams(layoutParam);
					}					
					typeLayout.addView(view, index);
					// Highlights the tab at selectedTypeIndex, so the first display shows which
					// category is loaded.
					if (index == selectedTypeIndex) {
						btn.setBackgroundResource(ResourceUtil.getDrawableId(context, 
						"dk_bg_other_pay_press"));
				}
			}
		}
	}
	
	/**
	 * Reports the flag kept by the listeners and showQuestionList.
	 */
	public boolean isDetailShown() {
		return detailShown;
	}
	
	/**
	 * Returns from the detail panel to the list; in portrait it also shows the title layout and
	 * the horizontal tab scroller.
	 */
	public void showQuestionList() {
		detailShown = false;
		detailLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		if (!LayoutOrientation.getInstance().isLandscape()) {
			//显示标签
			titleLayout.setVisibility(View.VISIBLE);
			horizontalTypeScroll.setVisibility(View.VISIBLE);
		} 
	}
	
}
