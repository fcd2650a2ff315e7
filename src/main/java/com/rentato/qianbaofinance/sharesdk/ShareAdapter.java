/*
 * Feeds the share grid six fixed labels: count, item and id all come from NAMES and the position,
 * so a tapped position is also the index of the platform to share to.
 */
package com.rentato.qianbaofinance.sharesdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;

/**
 * The share grid. The order matches ActivityXin's platforms: 0 Wechat, 1 WechatMoments, 2 QQ,
 * 3 SinaWeibo, 4 QZone, 5 ShortMessage.
 */
public class ShareAdapter extends BaseAdapter {

    /**
     * Reordering or adding labels changes which platform each position means, so this array must
     * change together with the platform order used on click.
     */
    private static final String[] NAMES = {"微信好友", "朋友圈", "QQ", "新浪微博", "QQ空间", "短信"};

    private Context context;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The label is rewritten on every call, so a recycled row never keeps its old text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_share_name)).setText(NAMES[position]);
        return convertView;
    }
}
