package com.rentato.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server (see StubServer): the data it keeps in memory, read
 * by Gson from stubs/server/seed.json. Amounts are decimal strings in yuan.
 */
class State {
    static class Config {
        String cashFeeRate, cashFeeMin, recommendReward;
        int tokenHours, loginWrongMax, payPwdWrongMax, payPwdLockHours;
    }

    static class Member {
        String memberId, mobilePhone, password, token, tokenTime, registerDate, recommenderId;
        String balance, tradePwd;
        RealName realName;
        Card quickCard;
        int loginWrong, tradePwdWrong;
        long tradePwdLockUntil;
        String tradePwdResetCode;
    }

    static class RealName {
        String realName, idCardNo, bankName, bankCode, bankCardNo, mobilePhone;
    }

    static class Card {
        String bankName, bankCode, bankCardNo, subBankName;
    }

    static class Product {
        String id, areaName, title, fpProductType, productSource, productSourceId, interestRate;
        String borrowExpired, borrowExpiredUnit, borrowAmount, canBuyAmount, productStatus, repayType;
        String lowestInvestAmount, incrementInvestAmount, maxSingleInvestAmount, beginSellDate, raiseExpired;
        int buyPresonNum;
    }

    static class Investment {
        String memberId, productId, amount, createDate;
    }

    static class Trade {
        String memberId, tradeType, optionName, amount, tradeDate, tradeStatus;
    }

    static class Income {
        String memberId, date, amount;
    }

    static class Coupon {
        String resourceCode, memberId, typeName, desc, amount, amountLimit, startTime, endTime, status;
    }

    static class Message {
        String id, memberId, topic, content, pubDate, status;
    }

    static class Notice {
        String id, topic, content, operateDate;
    }

    static class Banner {
        String position, imgType, fpProductType, imgUrl, detailUrl;
    }

    static class Tile {
        String imgType, topic, url, imgUrl;
    }

    static class Activity {
        String topic, imgUrl, detailUrl, startTime, endTime;
    }

    static class Splash {
        String imgType, imgUrl;
    }

    static class Version {
        String version, versionInstruction, forceUpdate, appPackageUrl, remind;
    }

    static class Province {
        String provinceCode, provinceName;
        List<City> cities;
    }

    static class City {
        String cityCode, cityName;
    }

    static class Bank {
        String bankCode, bankName, cardType, amountSingle, amountDay;
        boolean realAuth, quickSign, processing;
    }

    static class Branch {
        String subbankName, subBankNo, bankCode, cityCode;
    }

    /** An SMS-checked step in progress (real-name or quick-pay signing), keyed by outTradeNo. */
    static class Order {
        String memberId, kind;
        Map<String, String> fields = new HashMap<>();
    }

    Config config;
    List<Member> members = new ArrayList<>();
    List<Product> products = new ArrayList<>();
    List<Investment> investments = new ArrayList<>();
    List<Trade> trades = new ArrayList<>();
    List<Income> incomes = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Notice> notices = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<Tile> homeTiles = new ArrayList<>();
    List<Activity> activities = new ArrayList<>();
    List<Splash> splash = new ArrayList<>();
    Version version;
    List<Province> provinces = new ArrayList<>();
    List<Bank> banks = new ArrayList<>();
    List<Branch> branches = new ArrayList<>();

    // Kept at run time only.
    Map<String, String> smsCodes = new HashMap<>();
    Map<String, String> lastSms = new HashMap<>();
    Map<String, Order> orders = new HashMap<>();
    List<String> suggestions = new ArrayList<>();
    byte[] appPackage = "PK\u0003\u0004qianbaofinance stand-in package".getBytes(StandardCharsets.ISO_8859_1);
    int sequence = 1000;

    Member memberById(String memberId) {
        for (Member m : members) if (m.memberId.equals(memberId)) return m;
        return null;
    }

    Member memberByPhone(String phone) {
        for (Member m : members) if (m.mobilePhone.equals(phone)) return m;
        return null;
    }

    Member memberByToken(String token) {
        for (Member m : members) if (token.equals(m.token)) return m;
        return null;
    }

    Product product(String id) {
        for (Product p : products) if (p.id.equals(id)) return p;
        return null;
    }

    Bank bank(String code) {
        for (Bank b : banks) if (b.bankCode.equals(code)) return b;
        return null;
    }
}
