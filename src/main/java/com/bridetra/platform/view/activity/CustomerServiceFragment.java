/*
 * Shows a customer-service phone number inside a fragment and dials it when tapped. The
 * constructor keeps the context and an inflater, and points the shared DialogManager at the
 * platform's current activity. bindCustomerService reads a stored number, using a string resource
 * when it is empty, and shows a title plus the number in blue. It also attaches a listener that
 * reads the number again at click time and dials it.
 */
package com.bridetra.platform.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.Platform;
import com.bridetra.platform.util.PhoneUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.PreferenceUtil;
import com.bridetra.platform.ui.manager.LayoutOrientation;
import com.bridetra.platform.ui.manager.DialogManager;

public abstract class CustomerServiceFragment extends Fragment {
    protected Context context;
    protected LayoutInflater layoutInflater;

    /**
     * The constructor has a side effect: it sets DialogManager's activity, so building the
     * fragment changes that shared state.
     */
    public CustomerServiceFragment(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        DialogManager.getInstance().setActivity(Platform.getInstance().getViewController().getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No layout of its own; subclasses supply the view and pass it to bindCustomerService.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View.OnClickListener customerServiceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reading the preference on each click picks up a number saved after binding.
            String res_cs_num = PreferenceUtil.getInstance(context)
                .getString("servicephonenum");
            // Only an empty string triggers the fallback; the dial fallback uses a different
            // resource key than the displayed one.
            if ("".equals(res_cs_num)) {
                res_cs_num = getString(ResourceUtil.getStringId(context, "dk_custom_service_dialnum"));
            }
            PhoneUtil.dial(context, res_cs_num);

        }
    };


    public void bindCustomerService(View view) {
        TextView customerNumber = (TextView) view.findViewById(ResourceUtil.getViewId(context, "tv_customer_number"));
        View shadowBaidu = view.findViewById(ResourceUtil.getViewId(context, "dk_layout_baidu_logo"));
        String res_cs_content = getString(ResourceUtil.getStringId(context, "dk_customer_service_title"));
        String res_cs_num = PreferenceUtil.getInstance(context)
            .getString("servicephonenum");
        if ("".equals(res_cs_num)) {
            res_cs_num = getString(ResourceUtil.getStringId(context, "dk_customer_service_number"));
        }
        // The text is the title resource followed directly by the number in #0066cc, e.g. title
        // then the stored number in blue.
        customerNumber
            .setText(Html
                .fromHtml(new StringBuilder(res_cs_content)
                    .append("<Html>").append("<font color = '#0066cc'>")
                    .append(res_cs_num)
                    .append("</font>").append("<Html>").toString()));
        customerNumber.setOnClickListener(customerServiceClickListener);
        // Only in landscape does the logo view also dial; in portrait it gets no listener here.
        if (!LayoutOrientation.getInstance().isPortrait()) {
            shadowBaidu
                .setOnClickListener(customerServiceClickListener);
        }
    }


}
