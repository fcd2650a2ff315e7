/*
 * Records each share in SHARES and, when a listener is set, posts onComplete with an empty result
 * map to the main thread; unlike ShareSDK's Platform, nothing is sent to a social platform, and
 * onError and onCancel are never called.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** The values the app sets, each kept by its name ("title", "titleUrl", "shareType", ...). */
    public static class ShareParams {
        public final Map<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int shareType) { values.put("shareType", shareType); }
        public String getTitle() { return (String) values.get("title"); }
        public void setTitle(String title) { values.put("title", title); }
        public String getText() { return (String) values.get("text"); }
        public void setText(String text) { values.put("text", text); }
        public String getUrl() { return (String) values.get("url"); }
        public void setUrl(String url) { values.put("url", url); }
        public String getImageUrl() { return (String) values.get("imageUrl"); }
        public void setImageUrl(String imageUrl) { values.put("imageUrl", imageUrl); }
        public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }
        public void setComment(String comment) { values.put("comment", comment); }
        public void setSite(String site) { values.put("site", site); }
        public void setSiteUrl(String siteUrl) { values.put("siteUrl", siteUrl); }
    }
}
