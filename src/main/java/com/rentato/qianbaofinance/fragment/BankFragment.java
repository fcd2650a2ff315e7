/*
 * Lets the user pick a bank from a list passed in a Bundle under "list", shown on a single spinner
 * wheel whose rows come from the inner BankAdapter. Completing passes the selected
 * RealAuthBankModel to the listener set by addListener. Cancel, complete and a tap on the mark
 * layout each ask the host activity to close the fragment tagged "bank_list".
 */
package com.rentato.qianbaofinance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.RealNameActivity;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.base.BaseFragment;
import com.rentato.qianbaofinance.base.BaseFragmentListener;
import com.rentato.qianbaofinance.model.RealAuthBankModel;
import com.rentato.qianbaofinance.third.spinnerwheel.AbstractWheel;
import com.rentato.qianbaofinance.third.spinnerwheel.AbstractWheelTextAdapter;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class BankFragment extends BaseFragment {
	// 布局
	private View view;
	private Context context;

	private BaseFragmentListener listener;
	private ArrayList<RealAuthBankModel> list;

	/**
	 * Leaves list null, so the adapter's getItemsCount would fail unless setlist is called before
	 * the view is built.
	 */
	public BankFragment() {

	}

	public BankFragment(Context context, Bundle b) {
		this.context = context;
		// The Bundle must hold the bank list as a Serializable under "list"; a missing key leaves
		// list null.
		list = (ArrayList<RealAuthBankModel>) b.getSerializable("list");
	}

	public void addListener(BaseFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a root, so the layout's own root layout parameters are not applied.
		view = inflater.inflate(R.layout.fragment_bank_layout, null);
		initView();
		return view;
	}

	private void initView() {
		((AbstractWheel) view.findViewById(R.id.key)).setVisibility(View.GONE);
		final AbstractWheel value = ((AbstractWheel) view.findViewById(R.id.value));
		BankAdapter adapter = new BankAdapter(getActivity());
		value.setViewAdapter(adapter);
		value.setCurrentItem(0);

		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof BaseActivity) {
					((RealNameActivity) getActivity()).closeFragment("bank_list");
				}
			}
		});
		view.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment is closed before the listener runs, and the selection is taken from
				// the wheel's current position.
				if (getActivity() instanceof BaseActivity) {
					((RealNameActivity) getActivity()).closeFragment("bank_list");
				}
				if (listener != null) {
					listener.onCallBack(BankFragment.this.list.get(value.getCurrentItem()));
				}
			}
		});
		view.findViewById(R.id.mark_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof BaseActivity) {
					((RealNameActivity) getActivity()).closeFragment("bank_list");
				}
			}
		});
	}

	private class BankAdapter extends AbstractWheelTextAdapter {
		/**
		 * Clamps an index into the list; with 5 banks, -1 becomes 0 and 7 becomes 4.
		 */
		public int checkIndex(int index) {
			if (index <= 0) {
				index = 0;
			} else if (index >= list.size()) {
				index = list.size() - 1;
			}
			return index;
		}

		protected BankAdapter(Context context) {
			super(context, R.layout.fragment_select_content, 0);
			setItemTextResource(R.id.chose_value);
		}

		@Override
		public int getItemsCount() {
			// Reads the outer field on each call, so a list set through setlist is used on the
			// next query.
			return list.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			int checkIndex = checkIndex(index);
			String bankName = list.get(checkIndex).getBankName();
			// The base class builds the row from the raw index; only the bank name text and the
			// tag use the clamped one.
			View view = super.getItem(index, cachedView, parent);
			TextView t = (TextView) view.findViewById(R.id.chose_value);
			t.setText(bankName);
			view.setTag(bankName);
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			int checkIndex = checkIndex(index);
			return list.get(checkIndex).getBankName();
		}
	}

	public ArrayList<RealAuthBankModel> getList() {
		return list;
	}

	public void setlist(ArrayList<RealAuthBankModel> list) {
		this.list = list;
	}
}
