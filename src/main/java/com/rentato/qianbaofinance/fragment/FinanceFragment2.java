package com.rentato.qianbaofinance.fragment;

/**
 * Middle finance tab ("yinqianbao"): the same product list and banner as FinanceFragment1, for
 * product type "2", the debt-transfer products.
 */
public class FinanceFragment2 extends FinanceFragment1 {

    public FinanceFragment2() {
        fpProductType = "2";
    }
}
