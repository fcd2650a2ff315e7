/*
 * Lists transaction records grouped by title and supplies the data for the pinned section header
 * of the XListView. A row shows its own section header when its title differs from the previous
 * row's title. getPinnedHeaderState and configurePinnedHeader treat list positions 0 and 1 as
 * offset from the data, reading item position minus 2. onScroll forwards the first visible
 * position to the list, which then queries those two methods.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.model.DealRecordModel2;
import com.rentato.qianbaofinance.widget.indicator.XListView;

import java.util.List;

public class DealQueryItemAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, XListView.PinnedHeaderAdapter {

    /**
     * The adapter holds the caller's list directly, so changes to it appear on the next refresh.
     */
    private List<DealRecordModel2> list;

    private Context context;

    public DealQueryItemAdapter(List<DealRecordModel2> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_deal_record, null);
            holder.optionName = (TextView) convertView.findViewById(R.id.tv_option_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tradeDate = (TextView) convertView.findViewById(R.id.tv_trade_date);
            holder.tradeStatus = (TextView) convertView.findViewById(R.id.tv_trade_status);
            holder.layout_header = (RelativeLayout) convertView.findViewById(R.id.layout_header);
            holder.areaTitle = (TextView) convertView.findViewById(R.id.text_area_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.optionName.setText(list.get(position).getOptionName());
        holder.amount.setText(list.get(position).getAmount());
        holder.tradeDate.setText(list.get(position).getTradeDate());
        holder.tradeStatus.setText(list.get(position).getTradeStatus());
        // The inline header is shown or hidden on every bind, because a recycled row may still
        // carry the visibility from an earlier position.
        if (needAreaName(position)) {
            holder.layout_header.setVisibility(View.VISIBLE);
            holder.areaTitle.setText(list.get(position).getTitle());
        } else {
            holder.layout_header.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Position 0 always starts a section. A later row starts one only when both it and the
     * previous row have non-null titles that differ. For titles A, A, B this gives true, false,
     * true. A null title never starts a new section.
     */
    public boolean needAreaName(int position) {
        if (position == 0) {
            return true;
        }
        if (position < 0) {
            return false;
        }
        DealRecordModel2 currentModel = (DealRecordModel2) getItem(position);
        DealRecordModel2 previousModel = (DealRecordModel2) getItem(position - 1);
        if (currentModel == null || previousModel == null) {
            return false;
        }
        String currentAreaTitle = currentModel.getTitle();
        String previousAreaTitle = previousModel.getTitle();
        if (currentAreaTitle == null || previousAreaTitle == null) {
            return false;
        }
        if (currentAreaTitle.equals(previousAreaTitle)) {
            return false;
        }

        return true;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // 0: hidden, 1: visible, 2: pushed up by the next section
        if (getCount() == 0) {
            return 0;
        }

        if (position < 0) {
            return 0;
        }
        // Positions 0 and 1 always hide the header and position 2 always shows it. From position 3
        // on, the state depends on isMove for the data item two places earlier.
        if (position < 2) {
            return 0;
        }
        if (position == 2) {
            return 1;
        }

        // For example, position 5 checks item 3. If item 4 has a different title, the header is in
        // state 2, pushed up.
        if (isMove(position - 2)) {
            return 2;
        }
        return 1;
    }

    /**
     * 判断position位置的项是否该移动
     */
    public boolean isMove(int position) {
        DealRecordModel2 currentModel = (DealRecordModel2) getItem(position);
        // The last item has no next item.
        DealRecordModel2 nextModel = position + 1 < getCount() ? (DealRecordModel2) getItem(position + 1) : null;
        if (currentModel != null && nextModel != null) {
            String currentAreaTitle = currentModel.getTitle();
            String nextAreaTitle = nextModel.getTitle();
            if (currentAreaTitle != null && nextAreaTitle != null && !currentAreaTitle.equals(nextAreaTitle)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only an XListView can place the pinned header, so other list types are ignored.
        if (view instanceof XListView) {
            ((XListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {

        // Position 0 reads item 0 and expects a LinearLayout header. Positions above 1 read item
        // position minus 2 and expect a RelativeLayout. Position 1 leaves the header unchanged. An
        // empty title also leaves the previous text in place.
        if (position == 0) {
            DealRecordModel2 model = (DealRecordModel2) getItem(position);
            String areaName = model.getTitle();
            if (!TextUtils.isEmpty(areaName)) {
                LinearLayout llHeader = (LinearLayout) headerView;
                TextView tv = (TextView) llHeader.findViewById(R.id.text_area_title);
                tv.setText(areaName);

            }

        } else if (position > 1) {
            DealRecordModel2 model = (DealRecordModel2) getItem(position - 2);
            String areaName = model.getTitle();
            if (!TextUtils.isEmpty(areaName)) {
                RelativeLayout llHeader = (RelativeLayout) headerView;
                TextView tv = (TextView) llHeader.findViewById(R.id.text_area_title);
                tv.setText(areaName);

            }
        }
    }

    class ViewHolder {
        TextView optionName, amount, tradeDate, tradeStatus, areaTitle;
        RelativeLayout layout_header;
    }
}
