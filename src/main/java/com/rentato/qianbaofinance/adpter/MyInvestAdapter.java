/*
 * Binds a user's investment records to a pinned-header list: each row shows title, amount, date,
 * term and a status icon, plus a contract button that opens H5Activity for statuses other than 16,
 * 17 and 18. Rows are grouped by area title, and getView shows an inline header on the first row
 * of each group through needAreaName. As the list scrolls, onScroll passes the first visible list
 * position to XListView.controlPinnedHeader. getPinnedHeaderState and configurePinnedHeader treat
 * list positions as two ahead of data indexes, so list position 2 is data item 0.
 */
package com.rentato.qianbaofinance.adpter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.H5Activity;
import com.rentato.qianbaofinance.activity.MyInvestRecordActivity;
import com.rentato.qianbaofinance.model.MyInvestModel2;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.FormatUtil;
import com.rentato.qianbaofinance.widget.indicator.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInvestAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        XListView.PinnedHeaderAdapter {
    private List<MyInvestModel2> list;
    private MyInvestRecordActivity activity;

    /**
     * Maps status codes to display labels for the same six product statuses that getView gives
     * icons; it is filled once in the constructor.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * Keeps the caller's list itself, so later changes to it are seen by the next getCount and
     * getView; the activity supplies the inflater context and is the starting point for
     * navigation.
     */
    public MyInvestAdapter(List<MyInvestModel2> list, MyInvestRecordActivity activity) {
        this.list = list;
        this.activity = activity;
        map.put("16", "筹款中");
        map.put("17", "流标");
        map.put("18", "已满标");
        map.put("19", "还款中");
        map.put("29", "已还清");
        map.put("35", "已提前还款");
    }

    @Override
    public int getCount() {
        // Needs a non-null list; there is one row per record and no extra rows for group headers,
        // because each header lives inside a row.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared across calls and reassigned on each getView, so it points at the row currently being
     * bound; the click listener reads the list and position, not this field.
     */
    ViewHolder holder;

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        // New rows inflate the layout and look up their child views once, then recycled rows take
        // them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_my_invest_record, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.investAmount = (TextView) convertView
                    .findViewById(R.id.tv_amount);
            holder.createDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.productStatus = (ImageView) convertView
                    .findViewById(R.id.tv_status);
            holder.borrowTime = (TextView) convertView
                    .findViewById(R.id.tv_borrow_time);
            holder.contract = (Button) convertView.findViewById(R.id.btn_contract);
            holder.areaTitle = (TextView) convertView
                    .findViewById(R.id.text_area_title);
            holder.layout_header = (RelativeLayout) convertView
                    .findViewById(R.id.layout_header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Expects a non-null status code; statuses 16, 17 and 18 hide the contract button, and any
        // other code shows it and sets a fresh listener.
        String statusCode = list.get(position).getProductStatus();
        if (statusCode.equals("16") || statusCode.equals("17")
                || statusCode.equals("18")) {
            holder.contract.setVisibility(View.GONE);
        } else {
            holder.contract.setVisibility(View.VISIBLE);
            // The listener captures the final position, so a recycled row opens the contract of
            // the record it is bound to now.
            holder.contract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hdbProductId", list.get(position)
                            .getHdbProductId());
                    bundle.putString("from", "我的投资合同");
                    ActivityUtil.next(activity, H5Activity.class, bundle, -1);
                }
            });
        }
        holder.title.setText(list.get(position).getTitle());
        holder.investAmount.setText("￥"
                + FormatUtil.getMoneyFormat1(list.get(position).getInvestAmount()));
        holder.createDate.setText(list.get(position).getCreateDate());
        // Expects a non-null unit; unit "1" means the term is in days and any other value means
        // months, e.g. 3 with unit "2" shows "3个月".
        if (list.get(position).getBorrowExpiredUnit().equals("1")) {
            holder.borrowTime.setText(list.get(position).getBorrowExpired() + "天");
        } else {
            holder.borrowTime.setText(list.get(position).getBorrowExpired()
                    + "个月");
        }
        String status = list.get(position).getProductStatus();
        if (status.equals("16")) {
            holder.productStatus
                    .setBackgroundResource(R.drawable.icon_invest_choukuan);
        } else if (status.equals("17")) {
            holder.productStatus
                    .setBackgroundResource(R.drawable.icon_invest_liubiao);
        } else if (status.equals("18")) {
            holder.productStatus
                    .setBackgroundResource(R.drawable.icon_invest_manbiao);
        } else if (status.equals("19")) {
            holder.productStatus
                    .setBackgroundResource(R.drawable.icon_invest_huankuan);
        } else if (status.equals("29")) {
            holder.productStatus
                    .setBackgroundResource(R.drawable.icon_invest_jieqing);
        } else if (status.equals("35")) {
            holder.productStatus
                    .setBackgroundResource(R.drawable.icon_invest_tiqian);
        }
        // Shows the inline header only on the first row of a group, e.g. titles A, A, B show it on
        // rows 0 and 2.
        if (needAreaName(position)) {
            holder.layout_header.setVisibility(View.VISIBLE);
            holder.areaTitle.setText(list.get(position).getAreaTitle());
        } else {
            holder.layout_header.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Compares the record's title with the previous record's: position 0 always starts a group,
     * negative positions never do, and a null record or null title on either side gives false; the
     * position must be below getCount, since getItem reads the list directly.
     */
    public boolean needAreaName(int position) {
        if (position == 0) {
            return true;
        } else if (position < 0) {
            return false;
        } else {
            MyInvestModel2 currentModel = (MyInvestModel2) getItem(position);
            MyInvestModel2 previousModel = (MyInvestModel2) getItem(position - 1);
            if ((currentModel != null) && (previousModel != null)) {
                String currentAreaTitle = currentModel.getAreaTitle();
                String previousAreaTitle = previousModel.getAreaTitle();
                if ((currentAreaTitle != null) && (previousAreaTitle != null)) {
                    // 相邻的两个条目的分区标题相同时不显示分区标题
                    if (currentAreaTitle.equals(previousAreaTitle)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Holds one row's child views and is stored as the row's tag; contract is typed as TextView,
     * which Button extends.
     */
    class ViewHolder {
        TextView title;
        TextView investAmount;
        TextView createDate;
        ImageView productStatus;
        TextView borrowTime;
        TextView contract;
        TextView areaTitle;
        RelativeLayout layout_header;
    }



    // 判断悬停View的状态：0 隐藏，1 显示，2 被推上去；position为第一个可见条目在listview中的位置
    public int getPinnedHeaderState(int position) {

        /* 没有条目或者position < 0 什么都不显示 */
        if (getCount() == 0 || position < 0) {
            // State 0 hides the header when there is no data or the first visible list position is
            // 0 or 1, both of which come before data index 0.
            return 0;
        }
        /* position小于2时不显示悬停View */
        if (position < 2) {
            return 0;
        }
        /* position等于2时显示悬停View */
        if (position == 2) {
            return 1;
        }
        /* position-2 为对应的数据位置 */
        if (isMove(position - 2)) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns true only when the record and the next one both exist, both titles are non-null and
     * they differ; the last record has no next one, so it gives false.
     */
    public boolean isMove(int position) {
        MyInvestModel2 currentModel = (MyInvestModel2) getItem(position);
        // The last item has no next item.
        MyInvestModel2 nextModel = position + 1 < getCount() ? (MyInvestModel2) getItem(position + 1) : null;
        if ((currentModel != null) && (nextModel != null)) {
            String currentAreaTitle = currentModel.getAreaTitle();
            String nextAreaTitle = nextModel.getAreaTitle();
            if ((currentAreaTitle != null) && (nextAreaTitle != null)) {
                // 相邻的两个条目的分区标题不同时悬停View需要被推上去
                if (currentAreaTitle.equals(nextAreaTitle)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes the area title into the pinned header: position 0 reads data item 0 and treats the
     * header as a LinearLayout, positions above 1 read data index position minus 2 and treat it as
     * a RelativeLayout, and position 1 or an empty title leaves the text unchanged.
     */
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        if (position == 0) {
            MyInvestModel2 model = (MyInvestModel2) getItem(position);
            String areaTitle = model.getAreaTitle();
            if (!TextUtils.isEmpty(areaTitle)) {
                LinearLayout header = (LinearLayout) headerView;
                final TextView tv = (TextView) header
                        .findViewById(R.id.text_area_title);
                tv.setText(areaTitle);
            }
        } else if (position > 1) {
            /* position-2 为对应的数据位置 */
            MyInvestModel2 model = (MyInvestModel2) getItem(position - 2);
            String areaTitle = model.getAreaTitle();
            if (!TextUtils.isEmpty(areaTitle)) {
                RelativeLayout header = (RelativeLayout) headerView;
                final TextView tv = (TextView) header
                        .findViewById(R.id.text_area_title);
                tv.setText(areaTitle);
            }
        }
    }

    /**
     * Nothing happens on a scroll state change; the header follows positions only.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Passes the first visible list position on every scroll so the pinned header tracks it; other
     * list types are ignored.
     */
    public void onScroll(AbsListView listView, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (listView instanceof XListView) {
            ((XListView) listView).controlPinnedHeader(firstVisibleItem);
        }
    }
}
