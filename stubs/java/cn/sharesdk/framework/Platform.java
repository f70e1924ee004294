// Plain stand-in for ShareSDK's Platform (cn.sharesdk.framework), which no registry serves: no
// platform is available here. authorize() and share() post onError to the action listener on the
// main looper, with an exception saying so; the account is never valid and its PlatformDb is empty.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Each subclass supplies only its name. The listener set last before authorize or share is the one
 * told, and when none is set the call does nothing.
 */
public abstract class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Following an account is ignored here, whereas ShareSDK asks the platform to follow it.
     */
    public void followFriend(String account) {
    }

    public void authorize() {
        reportNotAvailable(ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        reportNotAvailable(ACTION_SHARE);
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public PlatformDb getDb() {
        return new PlatformDb();
    }

    private void reportNotAvailable(final int action) {
        final PlatformActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, action,
                        new UnsupportedOperationException(getName() + " is not available here"));
            }
        });
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }
    }
}
