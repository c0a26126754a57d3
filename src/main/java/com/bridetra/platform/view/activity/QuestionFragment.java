/*
 * Shows the user's questions inside a customer-service screen: it inflates a portrait or landscape
 * layout, hooks the submit button to a listener set from outside, and either fills the list
 * through QuestionAdapter or shows a placeholder text. The questions come in through the
 * constructor and are read once each time onCreateView runs. submitClickListener has to be
 * assigned before the view is created, because that is when it is copied onto the button.
 */
package com.bridetra.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bridetra.platform.adapter.QuestionAdapter;
import com.bridetra.platform.ui.manager.LayoutOrientation;
import com.bridetra.platform.ui.model.MyQuestion;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Fragment listing the user's own questions.
 */
@SuppressLint("ValidFragment")
public class QuestionFragment extends CustomerServiceFragment {
	
	/**
	 * Button for submitting.
	 */
	private Button sumbitBtn;

	/**
	 * Text shows when there are no questions.
	 */
	private TextView emptyText;

	/**
	 * List for showing questions.
	 */
	private ListView questionListView;

	/**
	 * Items store in Listview.
	 */
	private ArrayList<MyQuestion> questions;
	
	
	/**
	 * Listener of submitBtn.
	 */
	public View.OnClickListener submitClickListener;

	/**
	 * Constructor method.
	 * 
	 * @param context
	 * @param questions
	 */
	public QuestionFragment(Context context,ArrayList<MyQuestion> questions) {
		super(context);
		// The list is kept as given and is only read when the view is built.
		this.questions=questions;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutOrientation orientationManager = LayoutOrientation.getInstance();
		// The layout is looked up by name, one name for each screen orientation, rather than by a
		// compiled resource id.
		int layoutId = orientationManager.getLayoutId(context,
				"dk_fragment_private_portrait", "dk_fragment_private_landscape");
		View contentView = inflater.inflate(layoutId, container, false);
		
		sumbitBtn = (Button) contentView
				.findViewById(ResourceUtil.getViewId(context,
						"dk_btn_submit_question"));
		emptyText = (TextView) contentView
				.findViewById(ResourceUtil.getViewId(context,
						"dk_tv_private_none_question"));
		questionListView = (ListView) contentView
				.findViewById(ResourceUtil.getViewId(context,
						"dk_list_view_my_question"));
		
		// A value assigned to submitClickListener after this point does not reach the button.
		sumbitBtn.setOnClickListener(submitClickListener);
		
		// This must come after the lookups above, because it uses emptyText and questionListView.
		updateQuestionList();
		
		bindCustomerService(contentView);
		
		DkLogger.getLogger(this.getClass().getName()).e(
				"DKPrivateFragment--onCreateView");
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Show the question list, or the empty text when there are no questions.
	 */
	private void updateQuestionList() {
		// A null list and an empty list both hide the list and show the placeholder text.
		if (questions == null) {
			emptyText.setVisibility(View.VISIBLE);
			questionListView.setVisibility(View.GONE);
		} else if (questions.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			questionListView.setVisibility(View.GONE);
		} else {
			QuestionAdapter adapter = new QuestionAdapter(
					context, questions);
			questionListView.setAdapter(adapter);
		}
	}
	
}
