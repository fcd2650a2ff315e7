package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for ShareSDK's Platform: share() records the share in SHARES and reports onComplete
 * to the listener on the main thread.
 */
public class Platform {
    public static final int ACTION_SHARE = 9;

    /** Every share made, in order (for tests). */
    public static final List<Share> SHARES = Collections.synchronizedList(new ArrayList<Share>());

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        SHARES.add(new Share(name, params));
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            });
        }
    }

    /** One recorded share: the platform name and its parameters. */
    public static class Share {
        public final String platform;
        public final ShareParams params;

        Share(String platform, ShareParams params) {
            this.platform = platform;
            this.params = params;
        }
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String url;
        private String imageUrl;

        public void setShareType(int shareType) { }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public String getImageUrl() { return imageUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setTitleUrl(String titleUrl) { }
        public void setComment(String comment) { }
        public void setSite(String site) { }
        public void setSiteUrl(String siteUrl) { }
    }
}
