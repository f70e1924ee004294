/*
 * Binds Draw records into list rows showing a thumbnail, title, category, author, and like, view
 * and related counts, plus price, size and mounting details for items not marked "0" for sale.
 * Every bind resets visibility and click listeners from the current Draw, because RecyclerView
 * reuses row views across items. Tapping the buy area of an on-sale item either asks for login,
 * opens a chat with the seller when either side holds iscard "3" or "4", or hands the seller's id
 * and name to the registered OnSellClickListener. Tapping the row body or the author area opens
 * the drawing's or the user's detail screen.
 */
package com.vallenia.project.testbookdetails;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class BookDetailsAdapter extends RecyclerArrayAdapter<Draw> {

    private Context context;
    /**
     * Receives the buy tap when neither the viewer nor the seller has iscard "3" or "4"; it may
     * stay null, in which case such a tap does nothing.
     */
    public OnSellClickListener listener;

    /**
     * The click handler reads this field at tap time, so rows bound before this call still use the
     * new listener.
     */
    public void setOnSellClickListener(OnSellClickListener listener) {
        this.listener = listener;
    }

    public BookDetailsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row holder.
        return new BookDetailsItemAdapter(parent);
    }

    /**
     * Holds the views of one row and rebinds them in setData; its view fields are initialised once
     * per holder, not per bind.
     */
    private class BookDetailsItemAdapter extends BaseViewHolder<Draw> {

        private LinearLayout ll_content = (LinearLayout) $(R.id.ll_content);
        private LinearLayout ll_issell = (LinearLayout) $(R.id.ll_issell);
        private TextView tv_inputtime = (TextView) $(R.id.tv_inputtime);
        private TextView tv_price = (TextView) $(R.id.tv_price);
        private TextView tv_size = (TextView) $(R.id.tv_size);
        private TextView tv_ismounting = (TextView) $(R.id.tv_ismounting);
        private TextView tv_title = (TextView) $(R.id.tv_title);
        private TextView tv_fication = (TextView) $(R.id.tv_fication);
        private TextView tv_nickname = (TextView) $(R.id.tv_nickname);
        private TextView tv_zambia = (TextView) $(R.id.tv_zambia);
        private TextView tv_examine = (TextView) $(R.id.tv_examine);
        private TextView tv_copys_number = (TextView) $(R.id.tv_copys_number);
        private TextView tv_buy = (TextView) $(R.id.tv_buy);
        private RoundedImageView iv_thumb = (RoundedImageView) $(R.id.iv_thumb);
        private ImageView iv_isvideo = (ImageView) $(R.id.iv_isvideo);
        private ImageView iv_buy = (ImageView) $(R.id.iv_buy);
        private ImageView iv_original = (ImageView) $(R.id.iv_original);
        private ImageView iv_v = (ImageView) $(R.id.iv_v);
        private LinearLayout ll_user = (LinearLayout) $(R.id.ll_user);
        private LinearLayout ll_layout = (LinearLayout) $(R.id.ll_layout);

        BookDetailsItemAdapter(ViewGroup itemView) {
            super(itemView, R.layout.adapter_bookdetails_item);
        }

        @Override
        public void setData(final Draw draw) {

            tv_inputtime.setText(draw.getInputtime());
            String issell = draw.getIssell();

            // An issell of "0" hides the whole price, size and mounting block. Any other value,
            // including null, shows it and reads price, size and ismounting, which must then be
            // non-null because they are compared with equals.
            if (TextUtils.equals(issell, "0")) {
                ll_layout.setVisibility(View.GONE);
            } else {
                ll_layout.setVisibility(View.VISIBLE);
                String price = draw.getPrice();
                String size = draw.getSize();
                String ismounting = draw.getIsmounting();

                // The trailing " /" separates the price from whatever follows, so it is added only
                // when size or mounting text will also show: price "100" with size "60cm*40cm"
                // yields "¥100 /", while price "100" with size "cm*cm" and ismounting "0" yields
                // "¥100".
                if (price.equals("")) {
                    tv_price.setVisibility(View.GONE);
                } else if (!price.equals("") && ((!size.equals("") && !size.equals("cm*cm")) || ismounting.equals("1"))) {
                    tv_price.setText("¥" + price + " /");
                    tv_price.setVisibility(View.VISIBLE);
                } else {
                    tv_price.setVisibility(View.VISIBLE);
                    tv_price.setText("¥" + price);
                }

                // A size of "cm*cm" is hidden just like an empty one, and size gets the " /"
                // separator only when the mounting label will follow it.
                if (size.equals("") || size.equals("cm*cm")) {
                    tv_size.setVisibility(View.GONE);
                } else if (!size.equals("") && ismounting.equals("1")) {
                    tv_size.setText(size + " /");
                    tv_size.setVisibility(View.VISIBLE);
                } else {
                    tv_size.setText(size);
                    tv_size.setVisibility(View.VISIBLE);
                }

                if (ismounting.equals("1")) {
                    tv_ismounting.setText("已装裱");
                    tv_ismounting.setVisibility(View.VISIBLE);
                } else {
                    tv_ismounting.setVisibility(View.GONE);
                }
            }

            tv_title.setText(draw.getTitle());
            tv_fication.setText("[" + draw.getFication() + "]");
            tv_nickname.setText(draw.getNickname());
            // The counters are joined with " /" separators in the order likes, views, related.
            tv_zambia.setText("点赞" + draw.getZambia() + " /");
            tv_examine.setText("浏览" + draw.getExamine() + " /");
            tv_copys_number.setText("相关" + draw.getCopys_number());

            //显示缩略图
            ImageLoadUtil.setImageWithWhiteBg(draw.getThumb(), iv_thumb);

            if (draw.isvideo()) {
                iv_isvideo.setVisibility(View.VISIBLE);
            } else {
                iv_isvideo.setVisibility(View.GONE);
            }
            // Switching on a String requires issell to be non-null here. The "0" and "2" cases
            // clear the buy area's click listener because a recycled row may still hold one from
            // an earlier on-sale item; "1" leaves it to be replaced further down, and any other
            // value leaves the buy area as the previous bind left it.
            switch (issell) {
                case "0":
                    //不在售
                    ll_issell.setVisibility(View.GONE);
                    ll_issell.setOnClickListener(null);
                    break;
                case "1":
                    //在售
                    ll_issell.setVisibility(View.VISIBLE);
                    iv_buy.setImageResource(R.mipmap.ic_buy);
                    tv_buy.setText("购买原创");

                    break;
                case "2":
                    //已售
                    ll_issell.setVisibility(View.VISIBLE);
                    iv_buy.setImageResource(R.mipmap.ic_sold);
                    ll_issell.setOnClickListener(null);
                    tv_buy.setText("已售");
            }

            //原创标志
            if (TextUtils.equals(draw.getExclusive(), "1")) {
                iv_original.setVisibility(View.VISIBLE);
            } else {
                iv_original.setVisibility(View.GONE);
            }
            //认证标志
            final String iscard = draw.getIscard();
            if (TextUtils.equals(iscard, "3")) {
                //个人认证
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_personal_member);
            } else if (TextUtils.equals(iscard, "4")) {
                //机构认证
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            } else {
                iv_v.setVisibility(View.GONE);
            }

            // Login is checked at tap time, not bind time. With no stored user info, LoginActivity
            // opens. A viewer or seller with iscard "3" or "4" goes straight to ChatActivity with
            // the seller's id and nickname. Otherwise the listener decides;
            // DrawClassificationActivity, for example, shows its verification dialog.
            if (TextUtils.equals(issell, "1")) {
                ll_issell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(context);
                        if (userInfo == null) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            String userIscard = userInfo.getIscard();
                            if (TextUtils.equals(userIscard, "3") || TextUtils.equals(userIscard, "4") ||
                                    TextUtils.equals(iscard, "3") || TextUtils.equals(iscard, "4")) {
                                Intent intent = new Intent(getContext(), ChatActivity.class);
                                intent.putExtra("tUserid", draw.getUserid());
                                intent.putExtra("tUsername", draw.getNickname());
                                getContext().startActivity(intent);
                            } else {
                                if (listener != null) {
                                    listener.sellValue(draw.getUserid(), draw.getNickname());
                                }
                            }
                        }
                    }
                });
            }

            // Set on every bind, so the captured draw is always the current item; it opens the
            // drawing detail by its id.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DrawDetailActivity.class);
                    intent.putExtra("id", draw.getId());
                    context.startActivity(intent);
                }
            });

            // Opens the author's profile using the seller's userid, the same id that is passed to
            // chat.
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", draw.getUserid());
                    context.startActivity(intent);
                }
            });

        }
    }

    //进行认证接口回调
    public interface OnSellClickListener {
        /**
         * id is the seller's userid and name is the seller's nickname, both taken from the tapped
         * Draw.
         */
        void sellValue(String id, String name);
    }
}
