/*
 * Builds and shows share dialogs for drawing guides, drawing cards, artworks, users and albums,
 * and also sends fixed app recommendations straight to QQ or WeChat. Each dialog method inflates a
 * layout into a new MaterialDialog and attaches one click listener per platform row. Each listener
 * fills that platform's ShareParams from the passed bean and a link built by NetWorkUtil, hands it
 * to ShareSDK, and then dismisses the dialog. For guides, cards and artworks, each platform click
 * also posts a record of the share to the app server through shareNotification, which returns
 * early when no user is logged in. The class holds no fields, so each call works only on its
 * arguments and on the objects it creates.
 */
package com.vallenia.project.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.bean.UserDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.widget.MaterialDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers. No state carries over between calls: each call builds its own dialog and
 * listeners, and they capture the method's final parameters.
 */
public class ShareUtil {

    /**
     * 分享图谱(卡片分享交由接口回调处理)
     */
    public static void shareDraw(final Context context, final DrawDetail detail, final CardShareListener listener) {
        // A null detail shows nothing. Past this point every listener reads detail without further
        // checks.
        if (detail == null) return;
        // The listeners capture the dialog as a final local so that each one can close it after
        // acting.
        final MaterialDialog dialog = new MaterialDialog(context);
        // Inflated with a null parent and attached to the dialog later through setView, just
        // before show().
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_draw, null);
        contentView.findViewById(R.id.ll_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes first, then the work passes to the caller's listener. With a
                // null listener, tapping the card row only closes the dialog.
                if (listener != null) listener.cardShare();
            }
        });
        contentView.findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                // A webpage share: WeChat shows title, text and thumbnail, and opens the URL when
                // tapped.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(detail.getTitle());
                sp.setText(detail.getIntroduce());
                sp.setImageUrl(detail.getThumb());
                // The guide link depends on both the guide id and its author's user id. Each
                // handler calls getShareDrawUrl again, so the shared link and the notified link
                // come from the same inputs.
                sp.setUrl(NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()));
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // The server notification (catid "6") is posted right after share() is invoked. No
                // platform result listener is set here, so the notification records that the user
                // picked a platform, not that the share finished.
                wechat.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", detail.getId(), detail.getUserid(), NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "微信");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_wechat_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // Moments gets no separate text, so title and introduction are joined into the
                // title. For example, title "Rose" and introduction "Five steps" give "Rose-Five
                // steps".
                sp.setTitle(TextUtils.concat(detail.getTitle(), "-", detail.getIntroduce()).toString());
                sp.setImageUrl(detail.getThumb());
                sp.setUrl(NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()));
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                moments.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", detail.getId(), detail.getUserid(), NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "微信朋友圈");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // Weibo gets no URL field here, so the link is placed inside the text after a
                // space. For example: "Rose-Five steps <guide link>".
                sp.setText(TextUtils.concat(detail.getTitle(), "-", detail.getIntroduce(), " ", NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid())).toString());
                sp.setImageUrl(detail.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                sina.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", detail.getId(), detail.getUserid(), NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "微博");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitle(detail.getTitle());
                // QQ opens titleUrl when the shared title is tapped, so the guide link goes there
                // instead of into setUrl.
                sp.setTitleUrl(NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()));
                sp.setText(detail.getIntroduce());
                sp.setImageUrl(detail.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", detail.getId(), detail.getUserid(), NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "QQ");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setTitle(detail.getTitle());
                // QZone fills the same fields as QQ: title, titleUrl link, introduction text and
                // thumbnail.
                sp.setTitleUrl(NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()));
                sp.setText(detail.getIntroduce());
                sp.setImageUrl(detail.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", detail.getId(), detail.getUserid(), NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "QQ空间");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying the link goes to the clipboard only. It does not call ShareSDK or
                // shareNotification.
                dialog.dismiss();
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("text", NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()));
                // Replaces whatever is on the primary clipboard with a plain-text clip that holds
                // only the guide link.
                cm.setPrimaryClip(cd);
                Toast.makeText(context, "已复制画谱链接", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setView(contentView);
        // Tapping outside closes the dialog without picking a platform, so nothing is shared or
        // notified.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 分享卡片
     */
    public static void shareDrawCard(final Context context, final DrawDetail drawDetail, final String imgPath) {
        // A card share needs both the guide, for its title, id and links, and a non-empty local
        // image path. If either is missing, no dialog is shown.
        if (drawDetail == null || TextUtils.isEmpty(imgPath))
            return;
        final MaterialDialog dialog = new MaterialDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_draw_card, null);
        final LinearLayout ll_note = (LinearLayout) contentView.findViewById(R.id.ll_note);
        // The "mtx" preference flag defaults to true, so the note shows until the user turns it
        // off. When the flag is false, ll_note keeps the visibility set in the layout and its
        // button gets no listener.
        if (context.getSharedPreferences("mtx", Context.MODE_PRIVATE).getBoolean("showCardShareNote", true)) {
            ll_note.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_no_more_note).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_note.setVisibility(View.GONE);
                    // Hides the note at once and saves the flag with apply(). Later card dialogs
                    // read false and skip the note block.
                    SharedPreferences.Editor editor = context.getSharedPreferences("mtx", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("showCardShareNote", false);
                    editor.apply();
                }
            });
        }
        contentView.findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                // An image share: WeChat sends the card file found at imgPath, and no page URL is
                // set, so friends receive only the picture.
                sp.setShareType(Platform.SHARE_IMAGE);
                sp.setTitle(drawDetail.getTitle());
                sp.setImagePath(imgPath);
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // Card shares are still notified with catid "6" and the guide's web link, so the
                // server records them the same way as guide link shares.
                wechat.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", drawDetail.getId(), drawDetail.getUserid(), NetWorkUtil.getShareDrawUrl(drawDetail.getId(), drawDetail.getUserid()), "微信");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_wechat_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setShareType(Platform.SHARE_IMAGE);
                sp.setTitle(drawDetail.getTitle());
                sp.setImagePath(imgPath);
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                moments.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", drawDetail.getId(), drawDetail.getUserid(), NetWorkUtil.getShareDrawUrl(drawDetail.getId(), drawDetail.getUserid()), "微信朋友圈");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // Weibo gets the card image plus text that joins title, introduction and the guide
                // link, so the post still points back to the guide.
                sp.setText(TextUtils.concat(drawDetail.getTitle(), "-", drawDetail.getIntroduce(), " ", NetWorkUtil.getShareDrawUrl(drawDetail.getId(), drawDetail.getUserid())).toString());
                sp.setImagePath(imgPath);
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                sina.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", drawDetail.getId(), drawDetail.getUserid(), NetWorkUtil.getShareDrawUrl(drawDetail.getId(), drawDetail.getUserid()), "微博");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQ.ShareParams sp = new QQ.ShareParams();
                // QQ gets only the local image path, with no title, text or link, so only the card
                // picture is sent.
                sp.setImagePath(imgPath);
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", drawDetail.getId(), drawDetail.getUserid(), NetWorkUtil.getShareDrawUrl(drawDetail.getId(), drawDetail.getUserid()), "QQ");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QZone.ShareParams sp = new QZone.ShareParams();
                // QZone gets the card image plus the same title, introduction and link text as
                // Weibo, with no titleUrl set.
                sp.setText(TextUtils.concat(drawDetail.getTitle(), "-", drawDetail.getIntroduce(), " ", NetWorkUtil.getShareDrawUrl(drawDetail.getId(), drawDetail.getUserid())).toString());
                sp.setImagePath(imgPath);
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "6", drawDetail.getId(), drawDetail.getUserid(), NetWorkUtil.getShareDrawUrl(drawDetail.getId(), drawDetail.getUserid()), "QQ空间");
                dialog.dismiss();
            }
        });
        dialog.setView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 分享画作
     */
    public static void shareOpus(final Context context, final OpusDetail opusDetail) {
        // A null artwork shows nothing. The listeners below read opusDetail without checks.
        if (opusDetail == null) return;
        final MaterialDialog dialog = new MaterialDialog(context);
        // The normal layout is shared by the artwork, user and album dialogs. These dialogs wire
        // no card row, so only the five platforms and the copy-link row respond.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_normal, null);
        contentView.findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // Artworks have no separate title, so the content text serves as the share title.
                sp.setTitle(opusDetail.getContent());
                sp.setImageUrl(opusDetail.getThumb());
                // The artwork link needs only the artwork id. The author's user id is passed to
                // shareNotification as tuserid.
                sp.setUrl(NetWorkUtil.getShareOpusUrl(opusDetail.getId()));
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // Notified with catid "61", which separates artwork shares from guide shares ("6")
                // on the server.
                wechat.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "61", opusDetail.getId(), opusDetail.getUserid(), NetWorkUtil.getShareOpusUrl(opusDetail.getId()), "微信");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_wechat_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(opusDetail.getContent());
                sp.setImageUrl(opusDetail.getThumb());
                sp.setUrl(NetWorkUtil.getShareOpusUrl(opusDetail.getId()));
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                moments.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "61", opusDetail.getId(), opusDetail.getUserid(), NetWorkUtil.getShareOpusUrl(opusDetail.getId()), "微信朋友圈");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // The content and the link are joined with a space. For example, content "Ink
                // lotus" gives "Ink lotus <artwork link>".
                sp.setText(TextUtils.concat(opusDetail.getContent(), " ", NetWorkUtil.getShareOpusUrl(opusDetail.getId())).toString());
                sp.setImageUrl(opusDetail.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                sina.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "61", opusDetail.getId(), opusDetail.getUserid(), NetWorkUtil.getShareOpusUrl(opusDetail.getId()), "微博");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQ.ShareParams sp = new QQ.ShareParams();
                // QQ gets title, link and thumbnail but no text. The content already serves as the
                // title.
                sp.setTitle(opusDetail.getContent());
                sp.setTitleUrl(NetWorkUtil.getShareOpusUrl(opusDetail.getId()));
                sp.setImageUrl(opusDetail.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "61", opusDetail.getId(), opusDetail.getUserid(), NetWorkUtil.getShareOpusUrl(opusDetail.getId()), "QQ");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setTitle(opusDetail.getContent());
                sp.setTitleUrl(NetWorkUtil.getShareOpusUrl(opusDetail.getId()));
                sp.setImageUrl(opusDetail.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
                //回调通知我们的服务器
                shareNotification(context, "61", opusDetail.getId(), opusDetail.getUserid(), NetWorkUtil.getShareOpusUrl(opusDetail.getId()), "QQ空间");
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // As with guides, the dialog closes before the copy, and the toast confirms that
                // the artwork link was copied.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("text", NetWorkUtil.getShareOpusUrl(opusDetail.getId()));
                cm.setPrimaryClip(cd);
                Toast.makeText(context, "已复制作品链接", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 分享用户
     */
    public static final void shareUser(final Context context, final UserDetail userDetail) {
        // A null user shows nothing. None of this method's listeners call shareNotification, so
        // user shares are not reported to the server.
        if (userDetail == null) return;
        final MaterialDialog dialog = new MaterialDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_normal, null);
        contentView.findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // The title is a fixed prefix followed by the nickname. For example, nickname
                // "user1" gives the prefix text and then "user1".
                sp.setTitle(TextUtils.concat("马蹄香用户 - ", userDetail.getNickname()).toString());
                // The portrait URL serves as the share thumbnail.
                sp.setImageUrl(userDetail.getPortrait());
                // The user link is built from the user id alone.
                sp.setUrl(NetWorkUtil.getShareUserUrl(userDetail.getUserid()));
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_wechat_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(TextUtils.concat("马蹄香用户 - ", userDetail.getNickname()).toString());
                sp.setImageUrl(userDetail.getPortrait());
                sp.setUrl(NetWorkUtil.getShareUserUrl(userDetail.getUserid()));
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                moments.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // Weibo text is the same prefix and nickname, then a space and the user link.
                sp.setText(TextUtils.concat("马蹄香用户 - ", userDetail.getNickname(), " ", NetWorkUtil.getShareUserUrl(userDetail.getUserid())).toString());
                sp.setImageUrl(userDetail.getPortrait());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                sina.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitle(TextUtils.concat("马蹄香用户 - ", userDetail.getNickname()).toString());
                // QQ and QZone open the user link from titleUrl, with the portrait as the image.
                sp.setTitleUrl(NetWorkUtil.getShareUserUrl(userDetail.getUserid()));
                sp.setImageUrl(userDetail.getPortrait());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setTitle(TextUtils.concat("马蹄香用户 - ", userDetail.getNickname()).toString());
                sp.setTitleUrl(NetWorkUtil.getShareUserUrl(userDetail.getUserid()));
                sp.setImageUrl(userDetail.getPortrait());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the user link to the clipboard.
                ClipData cd = ClipData.newPlainText("text", NetWorkUtil.getShareUserUrl(userDetail.getUserid()));
                cm.setPrimaryClip(cd);
                Toast.makeText(context, "已复制作品链接", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Shows the same five-platform dialog for an album (Huaga). As with users, no server
     * notification is sent, and a null album shows nothing.
     */
    public static final void shareHuaga(final Context context, final Huaga huaga) {
        if (huaga == null)
            return;
        final MaterialDialog dialog = new MaterialDialog(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_normal, null);
        contentView.findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // The title joins album name, owner nickname, a fixed album suffix, a comma and
                // the introduction. For example, name "Sketches", nickname "user1" and
                // introduction "daily" give "Sketches-user1" plus the suffix, then ",daily".
                sp.setTitle(TextUtils.concat(huaga.getName(), "-", huaga.getNickname(), "的画夹", ",", huaga.getIntroduce()).toString());
                sp.setImageUrl(huaga.getThumb());
                // getShareHuagaUrl receives the whole album object, not just an id.
                sp.setUrl(NetWorkUtil.getShareHuagaUrl(huaga));
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_wechat_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(TextUtils.concat(huaga.getName(), "-", huaga.getNickname(), "的画夹", ",", huaga.getIntroduce()).toString());
                sp.setImageUrl(huaga.getThumb());
                sp.setUrl(NetWorkUtil.getShareHuagaUrl(huaga));
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                moments.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                // For Weibo the album link is joined straight after the introduction with no
                // separator, and the result is set as the title. For example, "…,daily" is
                // followed directly by the link.
                sp.setTitle(TextUtils.concat(huaga.getName(), "-", huaga.getNickname(), "的画夹", ",", huaga.getIntroduce(), NetWorkUtil.getShareHuagaUrl(huaga)).toString());
                sp.setImageUrl(huaga.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                sina.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitle(TextUtils.concat(huaga.getName(), "-", huaga.getNickname(), "的画夹", ",", huaga.getIntroduce()).toString());
                sp.setTitleUrl(NetWorkUtil.getShareHuagaUrl(huaga));
                // QQ opens the album link from titleUrl and shows the album thumbnail.
                sp.setImageUrl(huaga.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                qq.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QZone.ShareParams sp = new QZone.ShareParams();
                sp.setTitle(TextUtils.concat(huaga.getName(), "-", huaga.getNickname(), "的画夹", ",",huaga.getIntroduce()).toString());
                sp.setTitleUrl(NetWorkUtil.getShareHuagaUrl(huaga));
                sp.setImageUrl(huaga.getThumb());
                sp.setSite("马蹄香");
                sp.setSiteUrl("www.artshare.example");
                Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                qzone.share(sp);
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.ll_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the album link and confirms with an album-specific toast.
                dialog.dismiss();
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("text", NetWorkUtil.getShareHuagaUrl(huaga));
                cm.setPrimaryClip(cd);
                Toast.makeText(context, "已复制画夹链接", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 直接分享APP到QQ
     */
    public static final void shareAppToQQ() {
        // Shares a fixed app recommendation to QQ with no dialog and no Context. The server is not
        // notified, and no image is set.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle("推荐一款优秀的App");
        sp.setText("马蹄香打造了一个共建、共享的绘画空间，倡导绘画人在平时的作品创作过程中随手以图文的方式、分步骤记录下来形成画谱，用以分享实用的绘画方法、知识及技巧，让更多的人能走进绘画，参与绘画，交流学习");
        // The title link and the site link are the same fixed address.
        sp.setTitleUrl("http://img.cdn.artshare.example/public/qrcode2.jpg");
        sp.setSite("马蹄香");
        sp.setSiteUrl("http://img.cdn.artshare.example/public/qrcode2.jpg");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.share(sp);
    }

    /**
     * 直接分享APP到微信
     */
    public static final void shareAppToWechat() {
        // WeChat receives a webpage share with the same fixed title and text as the QQ version.
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle("推荐一款优秀的App");
        sp.setText("马蹄香打造了一个共建、共享的绘画空间，倡导绘画人在平时的作品创作过程中随手以图文的方式、" +
                "分步骤记录下来形成画谱，用以分享实用的绘画方法、知识及技巧，让更多的人能走进绘画，" +
                "参与绘画，交流学习");
        // The fixed address serves as both the page URL and the site URL, so tapping the share
        // opens it.
        sp.setUrl("http://img.cdn.artshare.example/public/qrcode2.jpg");
        sp.setSite("马蹄香");
        sp.setSiteUrl("http://img.cdn.artshare.example/public/qrcode2.jpg");
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.share(sp);
    }

    /**
     * 分享后通知我们的服务器(仅在已登录时)
     * @param catId 分类：6 为画谱，61 为画作
     */
    private static void shareNotification(Context context,String catId,String newId,String tuserId,String url, String type){
        // Returns without a request when the context is null, no user info is stored, or the
        // stored user id is empty. Anonymous shares are therefore never reported. getUserInfo is
        // called again for each check and for the user id below.
        if(context==null ||GlobalInfoManager.getUserInfo(context)==null ||
                TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getUserid()))
            return;
        RequestParams params = new RequestParams();
        // userid is the sharer, while tuserid is the owner of the shared guide or artwork. newsid
        // is that item's id, and type is the platform's display name passed by the caller.
        params.put("userid",GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("catid",catId);
        params.put("newsid",newId);
        params.put("tuserid",tuserId);
        params.put("url",url);
        params.put("type",type);
        // The POST runs through AsyncHttpClientUtil with an empty success parser, so the response
        // is ignored and nothing reaches the caller.
        AsyncHttpClientUtil.post(context, "https://api.artshare.example/AndroidApi/other.php?m=share", params, new ResponseHandler(context, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {

            }
        });
    }

    /**
     * 卡片分享回调
     */
    public interface CardShareListener {
        /**
         * Called once the guide dialog is dismissed when the card row is tapped. The implementer
         * decides how the card gets shared, for example by preparing an image for shareDrawCard.
         */
        void cardShare();
    }

}
