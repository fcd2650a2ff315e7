package com.rentato.qianbaofinance.model;

/**
 * Reply of LoginRequest.present (recommendInfo): how many friends the member has invited and the
 * reward earned from them, in yuan.
 */
public class RecommendInfoModel {
    private String recommendNum;
    private String recommendAmount;

    public String getRecommendNum() {
        return recommendNum;
    }

    public String getRecommendAmount() {
        return recommendAmount;
    }
}
