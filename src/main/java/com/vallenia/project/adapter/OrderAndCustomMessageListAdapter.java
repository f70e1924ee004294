/*
 * Shows order and custom-service messages, each with an image, a title and content text, and
 * routes a tap to the matching list screen. OnCreateViewHolder gives each row an
 * OrderMessageItemViewHolder, and its setData sets one click handler that chooses the target from
 * the message's comeFrom code. Every target except the order list needs a logged-in user and opens
 * the login screen when there is none. Those targets receive a "url" extra built from the
 * logged-in user's id.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.OrderAndCustomMessage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.custom.BillListActivity;
import com.vallenia.project.ui.custom.CustomListActivity;
import com.vallenia.project.ui.custom.ProjectListActivity;
import com.vallenia.project.ui.custom.ReservationListActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.shop.OrderListActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class OrderAndCustomMessageListAdapter extends RecyclerArrayAdapter<OrderAndCustomMessage> {

    private Context context;

    public OrderAndCustomMessageListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new OrderMessageItemViewHolder(parent);
    }

    /**
     * Binds one rvitem_order_and_custom_message row, with fl_content as the tap target.
     */
    private class OrderMessageItemViewHolder extends BaseViewHolder<OrderAndCustomMessage> {

        private FrameLayout fl_content = (FrameLayout) $(R.id.fl_content);
        private ImageView iv = (ImageView) $(R.id.iv);
        private TextView tv_title = (TextView) $(R.id.tv_title);
        private TextView tv_content = (TextView) $(R.id.tv_content);

        OrderMessageItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_order_and_custom_message);
        }

        @Override
        public void setData(final OrderAndCustomMessage msg) {
            // The image is loaded through setImageWithWhiteBg. Title and content are shown as they
            // arrive.
            ImageLoadUtil.setImageWithWhiteBg(msg.getPhoto(), iv);
            tv_title.setText(msg.getTitle());
            tv_content.setText(msg.getContent());

            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // comeFrom is read when the row is tapped, not when it is bound. The handler
                    // captures msg, so each row routes by its own message.
                    String comeFrom = msg.getComeFrom();
                    // The order list ("0") is the only target that opens without checking for a
                    // logged-in user.
                    if (TextUtils.equals(comeFrom, "0")) {//order
                        context.startActivity(new Intent(context, OrderListActivity.class));
                    } else if (TextUtils.equals(comeFrom, "1")) {//reservation
                        // With no logged-in user, each of these branches opens LoginActivity in
                        // place of its target screen.
                        if (GlobalInfoManager.getUserInfo(context) == null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            Intent i = new Intent(context, ReservationListActivity.class);
                            // The url is the base host, then "/u/", the user id, then a path for
                            // the section. Reservations use "/assign/1", bills "/assign/0",
                            // projects "/project" and custom needs "/need".
                            i.putExtra("url", "http://test-mall.paintapp.example/u/" + GlobalInfoManager.getUserInfo(context).getUserid() + "/assign/1");
                            context.startActivity(i);
                        }
                    } else if (TextUtils.equals(comeFrom, "2")) {//bill
                        if (GlobalInfoManager.getUserInfo(context) == null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            Intent i = new Intent(context, BillListActivity.class);
                            i.putExtra("url", "http://test-mall.paintapp.example/u/" + GlobalInfoManager.getUserInfo(context).getUserid() + "/assign/0");
                            context.startActivity(i);
                        }
                    } else if (TextUtils.equals(comeFrom, "3")) {//project
                        if (GlobalInfoManager.getUserInfo(context) == null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            Intent i = new Intent(context, ProjectListActivity.class);
                            i.putExtra("url", "http://test-mall.paintapp.example/u/" + GlobalInfoManager.getUserInfo(context).getUserid() + "/project");
                            context.startActivity(i);
                        }
                    } else {
                        // Only "5" is handled here. Any comeFrom not matched above, such as "4" or
                        // null, does nothing when tapped.
                        if (TextUtils.equals(comeFrom, "5")) {//custom
                            if (GlobalInfoManager.getUserInfo(context) == null) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                            } else {
                                Intent i = new Intent(context, CustomListActivity.class);
                                i.putExtra("url", "http://test-mall.paintapp.example/u/" + GlobalInfoManager.getUserInfo(context).getUserid() + "/need");
                                context.startActivity(i);
                            }
                        }
                    }
                }
            });
        }
    }
}
