package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WechatMoments platform: only its name, used with ShareSDK.getPlatform.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
