/*
 * Pages for a five-tab transaction record view. Titles supplied by the caller set both the tab
 * labels and the page count, and getItem maps each position to one fixed fragment type.
 */
package com.rentato.qianbaofinance.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rentato.qianbaofinance.base.BaseFragment;
import com.rentato.qianbaofinance.fragment.AllFragment;
import com.rentato.qianbaofinance.fragment.BackFragment;
import com.rentato.qianbaofinance.fragment.BidFragment;
import com.rentato.qianbaofinance.fragment.CashFragment;
import com.rentato.qianbaofinance.fragment.RechargeFragment;

public class DealQueryAdapter extends FragmentPagerAdapter {

    /**
     * The length of this array is the page count, so it should hold at most five titles to match
     * the cases in getItem.
     */
    private String[] titles;
    private AllFragment allFragment;
    private RechargeFragment rechargeFragment;
    private CashFragment cashFragment;
    private BidFragment bidFragment;
    private BackFragment backFragment;
    public DealQueryAdapter(FragmentManager fm,String[] titles) {
        super(fm);
        this.titles=titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment is created on first request and then cached in its field, so repeated
        // calls for a position return the same instance. A position outside 0 to 4 matches no case
        // and returns null.
        BaseFragment fragment=null;
        switch (position){
            case 0://全部
                if (allFragment==null){
                    allFragment=new AllFragment();
                }
                fragment=allFragment;
                break;
            case 1://充值
                if (rechargeFragment==null){
                    rechargeFragment=new RechargeFragment();
                }
                fragment=rechargeFragment;
                break;
            case 2://提现
                if (cashFragment==null){
                    cashFragment=new CashFragment();
                }
                fragment=cashFragment;
                break;
            case 3://投资
                if (bidFragment==null){
                    bidFragment=new BidFragment();
                }
                fragment=bidFragment;
                break;
            case 4://回款
                if (backFragment==null){
                    backFragment=new BackFragment();
                }
                fragment=backFragment;
                break;

        }

        return fragment;
    }
}
