/*
 * Adapter for a list of PrizeCard vouchers. Each row shows the title, a start-to-end period, and a
 * state chosen from the status string: "0" shows the used image, "1" shows the action button, and
 * anything else shows the invalid image. Tapping the button runs a chain of checks on the current
 * user, the account type, the BDUSS value and whether the helper app is installed. Only then does
 * it build an order request and send it through IRemoteService. The service may be null when the
 * adapter is built. In that case it is fetched from the UserCenterView on the first click that
 * needs it, and kept for later clicks.
 */
package com.bridetra.platform.adapter;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.bdgame.sdk.obf.k;
import com.baidu.platformsdk.BDPlatformUser;
import com.bridetra.platform.Platform;
import com.bridetra.platform.model.PrizeCard;
import com.bridetra.platform.util.DkLogger;
import com.bridetra.platform.util.PackageUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.bridetra.platform.util.ToastUtil;
import com.bridetra.platform.util.UserDialogUtil;
import com.bridetra.platform.ui.manager.DialogManager;
import com.bridetra.platform.request.RequestBuilder;

import java.util.ArrayList;

/**
 * 代金券列表适配器
 */
public class PrizeCardAdapter extends BaseAdapter
{
    private Context context = null;

    private LayoutInflater inflater = null;

    /**
     * Read by getView and again by the click listener at tap time, so changes to the list between
     * bind and click affect what gets sent.
     */
    private ArrayList<PrizeCard> prizeCards = null;

    private String label;
    /**
     * May be null at construction. The click handler fills it from userView and keeps it for every
     * row.
     */
    com.bridetra.game.helper.remote.aidl.IRemoteService service;
    /**
     * Optional. When it is null, the pendingBind flag is not set and the service cannot be fetched
     * lazily.
     */
    private com.bridetra.platform.view.user.UserCenterView userView;

    public PrizeCardAdapter(Context context, ArrayList<PrizeCard> prizeCards,
            com.bridetra.game.helper.remote.aidl.IRemoteService service, String label, 
            com.bridetra.platform.view.user.UserCenterView userView) {
        super();
        this.context = context;
        this.label = label;
        this.prizeCards = prizeCards;
        this.service = service;
        this.userView = userView;
        this.inflater = LayoutInflater.from(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return this.prizeCards.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return this.prizeCards.get(position);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // One portrait layout is used whatever the orientation.
            convertView = inflater.inflate(
                    ResourceUtil.getLayoutId(context,
                            "dk_tool_lv_prizecard_port"), null);

            holder = new ViewHolder();

            holder.titleView = (TextView) convertView
                    .findViewById(ResourceUtil.getViewId(context,
                            "tv_list_prizecard_title"));
            holder.timeView = (TextView) convertView
                    .findViewById(ResourceUtil.getViewId(context,
                            "tv_valuetime"));
            holder.statusView = (TextView) convertView
                    .findViewById(ResourceUtil.getViewId(context,
                            "tv_use_state"));
            holder.prizeButton = (Button) convertView.findViewById(ResourceUtil
                    .getViewId(context, "btn_goprize"));
            holder.statusImage = (ImageView) convertView
                    .findViewById(ResourceUtil.getViewId(context,
                            "iv_use_state"));
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(this.prizeCards.get(position).getTitle());
        // Start and end times are joined by a fixed separator, with no formatting of either value.
        holder.timeView.setText(this.prizeCards.get(position).getStartTime() + "至"
                + this.prizeCards.get(position).getEndTime());

        // The status must be non-null because equals is called on it. Each branch sets the button,
        // the image and the status text, so a recycled row never keeps a previous card's state.
        // The status text is hidden in all three branches.
        if (this.prizeCards.get(position).getStatus().equals("0")) {
            holder.prizeButton.setVisibility(View.INVISIBLE);
            holder.statusImage.setImageResource(ResourceUtil.getDrawableId(
                    this.context, "dk_prizecard_used"));
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.INVISIBLE);
        } else if (this.prizeCards.get(position).getStatus().equals("1")) {
            holder.prizeButton.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.INVISIBLE);
            holder.statusView.setVisibility(View.INVISIBLE);
        } else {
            holder.prizeButton.setVisibility(View.INVISIBLE);
            holder.statusImage.setImageResource(ResourceUtil.getDrawableId(
                    this.context, "dk_prizecard_invaild"));
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.INVISIBLE);
        }

        // Rebound on every getView call, so the listener always uses the row's current position.
        holder.prizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The user is fetched fresh on each click from k.a().g with the Platform context.
                // A null result means the click does nothing.
                BDPlatformUser user = k.a().g(Platform.getInstance().getContext());
                if (user != null) {
                    // Only the UserType tested here or a guest goes further. Any other user type
                    // gets the account tip.
                    if (user.getUserType() == BDPlatformUser.UserType.Baidu
                            || user.isGuest()) {
                        // For that user type, a null or empty BDUSS value stops the flow at the
                        // bind dialog. userView is first flagged pendingBind when it exists.
                        // Guests skip this check.
                        if (user.getUserType() == BDPlatformUser.UserType.Baidu
                                && (null == user.getBaiduBDUSS() || user
                                        .getBaiduBDUSS().equals(""))) {
                            if (null != userView) {
                                userView.pendingBind = true;
                            }
                            UserDialogUtil.showBindDialog(context);
                        } else {
                            // The helper package must be installed at UserCenterView.helperVersion
                            // before any order is sent.
                            if (!PackageUtil.isAppInstalled(context,
                                    "com.bridetra.game.helper",
                                    com.bridetra.platform.view.user.UserCenterView.helperVersion)) {
                                // While the PackageUtil install thread is alive, only a
                                // download-in-progress toast is shown, so the install dialog is
                                // not opened a second time.
                                if (PackageUtil.getInstallThread().isAlive()) {
                                    ToastUtil.showToast(
                                            context,
                                            context.getString(
                                                    ResourceUtil.getStringId(
                                                            context,
                                                            "dk_toast_down_text")));
                                } else {
                                    // The session's current user is handed to DialogManager before
                                    // the install dialog is shown with the helper URL and version.
                                    DialogManager.getInstance().setCurrentUser(
                                            Platform.getInstance().getSession().getCurrentUser());
                                    DialogManager
                                            .getInstance()
                                            .showInstallDialog(
                                                    context.getString(ResourceUtil
                                                            .getStringId(
                                                                    context,
                                                                    "dk_dialog_install_content_msg")),
                                                    com.bridetra.platform.view.user.UserCenterView.helperDownloadUrl,
                                                    com.bridetra.platform.view.user.UserCenterView.helperVersion);
                                }
                            } else {
                                // The voucher id, the extend field and the title, passed as the
                                // voucher code, come from the entry at this position at click
                                // time. The literals 2 and 0 are passed to buildOrderRequest as
                                // given.
                                String voucherId = prizeCards.get(position)
                                        .getVoucherId();
                                String extend = prizeCards.get(position).getExtend();
                                String voucherCode = prizeCards.get(position)
                                        .getTitle();
                                String params = RequestBuilder.getInstance()
                                        .buildOrderRequest(2, voucherId, extend,
                                                voucherCode, 0);

                                // Stays -1 when no service is available or the call throws. The
                                // code is only logged and does not change what happens next.
                                int code = -1;
                                try {
                                    // The service is cached in the field, so later clicks on any
                                    // row reuse it without asking userView again.
                                    if (service == null && userView != null) {
                                        service = userView.getRemoteService();
                                    }
                                    
                                    if (service != null) {
                                        // A RemoteException from this cross-process call is caught
                                        // and printed, and the click ends quietly.
                                        code = service.invoke(1, params);
                                        // Here getClass() is the anonymous listener class, so the
                                        // logger is named after it rather than the adapter.
                                        DkLogger.getLogger(getClass().getName()).d(
                                                "code:" + code);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } else {
                        UserDialogUtil.showAccountTip();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Filled once per inflated row and kept in the view tag.
     */
    class ViewHolder {

        TextView titleView;
        TextView timeView;
        TextView statusView;
        Button prizeButton;
        ImageView statusImage;

    }
}
