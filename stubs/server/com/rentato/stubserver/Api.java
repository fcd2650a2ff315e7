/*
 * Answers the app's HTTP API calls from the shared in-memory State: the constructor fills a table
 * from path to handler, and call looks up the handler and runs it with a Req built from the JSON
 * parameters. For /api/auth/ paths, call first resolves the member from the token, rejects a
 * mismatched memberId or an expired token, and settles that member's pending card payments before
 * the handler runs. Handlers read and change State directly (members, orders, trades, coupons,
 * investments) and answer with a Reply whose status is "00000000" on success. Some flows need a
 * set order of calls: an SMS-code endpoint stores an Order under a returned outTradeNo, and a
 * later endpoint consumes that order together with the one-time SMS code.
 */
package com.rentato.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentato.stubserver.State.Bank;
import com.rentato.stubserver.State.Branch;
import com.rentato.stubserver.State.Card;
import com.rentato.stubserver.State.Coupon;
import com.rentato.stubserver.State.Income;
import com.rentato.stubserver.State.Investment;
import com.rentato.stubserver.State.Member;
import com.rentato.stubserver.State.Message;
import com.rentato.stubserver.State.Notice;
import com.rentato.stubserver.State.Order;
import com.rentato.stubserver.State.Product;
import com.rentato.stubserver.State.Province;
import com.rentato.stubserver.State.RealName;
import com.rentato.stubserver.State.Trade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Part of the stand-in for the app's server (see StubServer): one handler per endpoint that the
 * app's LoginRequest, RealAuthRequest, FinanceRequest and MessageRequest call, each computing its
 * answer from State and the request. /api/auth/ paths need the member's token.
 */
class Api {
    /**
     * One endpoint; r.m is set only on /api/auth/ paths and is null on the public ones.
     */
    interface Handler {
        Reply run(Req r) throws Exception;
    }

    /**
     * p holds the raw request parameters; m is filled in by call from the token before the handler
     * sees the request.
     */
    static class Req {
        final JsonObject p;
        Member m;

        Req(JsonObject p) {
            this.p = p;
        }

        /**
         * A missing key or JSON null reads as "", and other values are trimmed, so handlers treat
         * absent and blank parameters alike.
         */
        String s(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }
    }

    /**
     * status "00000000" means success and any other value is an error code shown with info; result
     * stays null when there is no data to return.
     */
    static class Reply {
        final String status, info;
        final Object result;

        Reply(String status, String info, Object result) {
            this.status = status;
            this.info = info;
            this.result = result;
        }
    }

    /**
     * Fixed-width timestamps, so string comparison orders them by time, and startsWith with a day
     * or month prefix selects that period.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Display names for productStatus codes, read by productRow; a code not in the table gives a
     * null productStatusName.
     */
    private static final Map<String, String> STATUS_NAMES = new HashMap<>();

    static {
        // Read as code, name pairs.
        String[] names = {"16", "筹款中", "17", "流标", "18", "已满标", "19", "还款中", "29", "已还清", "35", "已提前还款"};
        for (int i = 0; i < names.length; i += 2) STATUS_NAMES.put(names[i], names[i + 1]);
    }

    private final State st;
    private final String base;
    private final Random random = new Random();
    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final Map<String, Handler> routes = new HashMap<>();

    Api(State st, String base) {
        this.st = st;
        this.base = base;
        // call parses tokenTime on every authenticated request, so members loaded without one get
        // the current time here.
        for (Member m : st.members) if (m.tokenTime == null) m.tokenTime = now();

        // LoginRequest
        routes.put("/api/p/v1/sms/send", r -> {
            // A new code replaces any earlier code for the phone.
            sms(r.s("mobilePhone"));
            return ok();
        });
        routes.put("/api/p/v1/member/checkMemberRegister", r -> ok(o("isExists", st.memberByPhone(r.s("mobilePhone")) != null)));
        routes.put("/api/p/v1/member/login", this::login);
        routes.put("/api/p/v1/member/register", this::register);
        // Resetting loginWrong means the next login no longer has to carry an SMS code.
        routes.put("/api/p/v1/member/getBackPwd", r -> {
            Member m = st.memberByPhone(r.s("mobilePhone"));
            if (m == null) return err("10000002", "该手机号未注册");
            if (!checkSms(m.mobilePhone, r.s("identifyCode"))) return err("10000020", "短信验证码错误");
            m.password = r.s("pwd");
            m.loginWrong = 0;
            return ok();
        });
        // The old password arrives as pwd and must match before newPwd is accepted.
        routes.put("/api/auth/v1/member/modifyPwd", r -> {
            if (!r.m.password.equals(r.s("pwd"))) return err("10000021", "原登录密码错误");
            if (r.s("pwd").equals(r.s("newPwd"))) return err("10000022", "新密码与旧密码不可相同");
            r.m.password = r.s("newPwd");
            return ok();
        });
        routes.put("/api/auth/v1/fp/submitSuggestion", r -> {
            if (r.s("content").isEmpty()) return err("10000023", "请填写反馈内容");
            // Stored as "memberId: content" in State and also written to the server log.
            st.suggestions.add(r.m.memberId + ": " + r.s("content"));
            StubServer.log("suggestion from " + r.m.mobilePhone + ": " + r.s("content"));
            return ok();
        });
        routes.put("/api/auth/v1/fp/account/queryReDetails", this::queryReDetails);
        routes.put("/api/auth/v1/member/isLogin", r -> ok());
        // Counts members whose recommenderId is this member; the reward is recommendReward times
        // that count, e.g. a reward of 20 and 3 referrals gives "60.00".
        routes.put("/api/auth/v1/member/recommendInfo", r -> {
            int n = 0;
            for (Member x : st.members) if (r.m.memberId.equals(x.recommenderId)) n++;
            return ok(o("recommendNum", String.valueOf(n),
                    "recommendAmount", money(dec(st.config.recommendReward).multiply(BigDecimal.valueOf(n)))));
        });
        // url adds the server base to relative paths, so the package link can be fetched from this
        // server.
        routes.put("/api/p/v2/fp/getProductVersionByAppType", r -> ok(o("version", st.version.version,
                "versionInstruction", st.version.versionInstruction, "forceUpdate", st.version.forceUpdate,
                "appPackageUrl", url(st.version.appPackageUrl), "remind", st.version.remind)));
        routes.put("/api/p/v2/fp/getFlickerScreen", r -> {
            // The first splash entry whose imgType matches wins; with no match the reply carries
            // no result.
            for (State.Splash s : st.splash) if (s.imgType.equals(r.s("imgType"))) return ok(o("imgUrl", url(s.imgUrl)));
            return ok();
        });
        routes.put("/api/p/v2/fp/getListActivity", r -> ok(map(st.activities, a -> true,
                a -> o("topic", a.topic, "imgUrl", url(a.imgUrl), "detailUrl", url(a.detailUrl),
                        "startTime", a.startTime, "endTime", a.endTime))));

        // RealAuthRequest
        routes.put("/api/auth/v1/fp/getBankListOfRealAuth", r -> ok(map(st.banks, b -> b.realAuth,
                b -> o("bankName", b.bankName, "bankCode", b.bankCode, "cardType", b.cardType))));
        // Real-name status is simply whether a RealName record has been stored by realAuth.
        routes.put("/api/auth/v1/member/checkMemberRealAuth", r -> ok(o("isRealAuth", r.m.realName != null)));
        // Every coupon of the member, each marked as not best.
        routes.put("/api/auth/v1/fp/getCouponsByMemberId", r -> ok(map(st.coupons,
                c -> c.memberId.equals(r.m.memberId), c -> couponRow(c, "0"))));
        // The submitted identity and card fields are saved in an Order, and realAuth later takes
        // them from that order rather than from its own request.
        routes.put("/api/auth/v1/member/getMsgForRealAuth", r -> {
            if (r.m.realName != null) return err("10000030", "您已完成实名认证");
            Bank b = st.bank(r.s("bankCode"));
            if (b == null || !b.realAuth) return err("10000031", "暂不支持该银行");
            sms(r.s("mobilePhone"));
            return ok(o("outTradeNo", order(r, "realAuth", "mobilePhone", "certNum", "cardNum", "bankCode", "realName")));
        });
        // The order must exist, be a realAuth order and belong to this member. It is removed only
        // after the SMS code passes, so a wrong code can be retried with the same outTradeNo.
        routes.put("/api/auth/v1/member/realAuth", r -> {
            Order order = st.orders.get(r.s("outTradeNo"));
            if (order == null || !order.kind.equals("realAuth") || !order.memberId.equals(r.m.memberId)) return err("10000033", "请先获取验证码");
            if (!checkSms(order.fields.get("mobilePhone"), r.s("identifyCode"))) return err("10000020", "短信验证码错误");
            st.orders.remove(r.s("outTradeNo"));
            RealName rn = new RealName();
            rn.realName = order.fields.get("realName");
            rn.idCardNo = order.fields.get("certNum");
            rn.bankCode = order.fields.get("bankCode");
            rn.bankName = st.bank(rn.bankCode).bankName;
            rn.bankCardNo = order.fields.get("cardNum");
            rn.mobilePhone = order.fields.get("mobilePhone");
            // Real-name authentication and the first pay password are set together, and the
            // pay-password error count starts again.
            r.m.realName = rn;
            r.m.tradePwd = r.s("tradePwd");
            r.m.tradePwdWrong = 0;
            return ok();
        });
        routes.put("/api/auth/v1/member/getRealNameAuthInfo", r -> {
            RealName rn = r.m.realName;
            if (rn == null) return err("10000035", "请先完成实名认证");
            return ok(o("realName", rn.realName, "idCardNo", rn.idCardNo, "bankName", rn.bankName,
                    "bankCode", rn.bankCode, "bankCardNo", rn.bankCardNo, "mobilePhone", rn.mobilePhone));
        });
        // A member counts as quick-signed once recharge has stored a quickCard.
        routes.put("/api/auth/v1/member/checkMemberQuickSign", r -> ok(o("isQuickSign", r.m.quickCard != null)));
        routes.put("/api/auth/v1/fp/isSupportedQuickSign", r -> {
            Bank b = st.bank(r.s("bankCode"));
            return ok(o("isSupporded", b != null && b.quickSign));
        });
        // The card's own fields come from the member, and the single and daily limits come from
        // its bank; nz turns missing values into "".
        routes.put("/api/auth/v1/member/getQuickCardInfo", r -> {
            Card c = r.m.quickCard;
            if (c == null) return err("30000002", "未绑定快捷支付卡");
            Bank b = st.bank(c.bankCode);
            return ok(o("bankName", c.bankName, "bankCode", c.bankCode, "bankCardNo", c.bankCardNo,
                    "subBankName", nz(c.subBankName), "amountSingle", nz(b.amountSingle), "amountDay", nz(b.amountDay)));
        });
        routes.put("/api/auth/v1/fp/getBankListOfQuickSign", r -> ok(map(st.banks, b -> b.quickSign,
                b -> o("bankName", b.bankName, "bankCode", b.bankCode))));
        // The cardholder name must equal the real-name record. The resulting quickSign order is
        // consumed by recharge when called with outTradeNo and identifyCode.
        routes.put("/api/auth/v1/member/getMsgForQuickSign", r -> {
            if (r.m.realName == null) return err("10000035", "请先完成实名认证");
            if (!r.m.realName.realName.equals(r.s("realName"))) return err("10000032", "持卡人姓名与实名信息不符");
            Bank b = st.bank(r.s("bankCode"));
            if (b == null || !b.quickSign) return err("10000031", "该银行暂不支持快捷支付");
            sms(r.s("mobilePhone"));
            return ok(o("outTradeNo", order(r, "quickSign", "mobilePhone", "cardNum", "bankCode", "tradeMoney")));
        });
        routes.put("/api/auth/v1/fp/account/recharge", this::recharge);
        routes.put("/api/auth/v1/member/userAccountInfo", this::userAccountInfo);

        // FinanceRequest
        routes.put("/api/p/v2/fp/getIndexProduct", r -> {
            Member m = st.memberById(r.s("memberId"));
            boolean newHand = true;
            for (Investment i : st.investments) if (m != null && i.memberId.equals(m.memberId)) newHand = false;
            Map<String, List<Object>> areas = new LinkedHashMap<>();
            for (Product p : st.products) areas.computeIfAbsent(p.areaName, k -> new ArrayList<>()).add(productRow(p));
            List<Object> product = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : areas.entrySet()) product.add(o("areaName", e.getKey(), "datas", e.getValue()));
            return ok(o("isNewHand", newHand, "product", product));
        });
        // position must match; imgType and fpProductType filter only when they are given.
        routes.put("/api/p/v2/fp/getBanner", r -> ok(map(st.banners,
                b -> b.position.equals(r.s("position")) && (r.s("imgType").isEmpty() || b.imgType.equals(r.s("imgType")))
                        && (r.s("fpProductType").isEmpty() || b.fpProductType.equals(r.s("fpProductType"))),
                b -> o("imgUrl", url(b.imgUrl), "detailUrl", url(b.detailUrl)))));
        routes.put("/api/p/v2/fp/getListHome", r -> ok(map(st.homeTiles,
                t -> r.s("imgType").isEmpty() || t.imgType.equals(r.s("imgType")),
                t -> o("topic", t.topic, "url", url(t.url), "imgUrl", url(t.imgUrl)))));
        // Only the newest notice by operateDate; with no notices the reply has no result.
        routes.put("/api/p/v2/fp/getSystemMessage", r -> {
            List<Notice> list = sorted(st.notices, n -> true, n -> n.operateDate);
            if (list.isEmpty()) return ok();
            Notice n = list.get(0);
            return ok(o("id", n.id, "topic", n.topic, "operateDate", n.operateDate));
        });
        // Products of the given type, or all when no type is given, then cut to the requested
        // page.
        routes.put("/api/p/v2/fp/getListProduct", r -> ok(page(map(st.products,
                p -> r.s("fpProductType").isEmpty() || p.fpProductType.equals(r.s("fpProductType")), this::productRow), r)));
        // schedule is the sold share to four places, rounded down: borrowAmount 100000 and
        // canBuyAmount 25000 give "0.7500". anticipatedIncome is the interest on 10000 yuan.
        // stripTrailingZeros turns "25000.00" into "25000".
        routes.put("/api/p/v2/fp/getProductDetail", r -> {
            Product p = st.product(r.s("productId"));
            if (p == null) return err("10000060", "产品不存在");
            BigDecimal invested = dec(p.borrowAmount).subtract(dec(p.canBuyAmount));
            // canBuyAmount in whole yuan: NewBidActivity and ExpectedEarnActivity read it with Integer.parseInt.
            return ok(o("canBuyAmount", dec(p.canBuyAmount).stripTrailingZeros().toPlainString(), "productSource", p.productSource, "borrowAmount", p.borrowAmount,
                    "productStatus", p.productStatus, "productSourceId", p.productSourceId, "title", p.title,
                    "interestRate", p.interestRate, "borrowExpired", p.borrowExpired,
                    "borrowExpiredUnit", "1".equals(p.borrowExpiredUnit) ? "天" : "月", "raiseExpired", p.raiseExpired,
                    "lowestInvestAmount", p.lowestInvestAmount, "repayType", p.repayType,
                    "incrementInvestAmount", p.incrementInvestAmount, "maxSingleInvestAmount", p.maxSingleInvestAmount,
                    "defaultInvestAmount", p.lowestInvestAmount, "beginSellDate", p.beginSellDate,
                    "fpProductType", p.fpProductType, "updateDate", today(), "buyPresonNum", String.valueOf(p.buyPresonNum),
                    "anticipatedIncome", money(interest(p, new BigDecimal("10000"))[0]),
                    "schedule", invested.divide(dec(p.borrowAmount), 4, RoundingMode.DOWN).toPlainString()));
        });
        // Newest first, phones masked. Unlike the other list endpoints, an empty first page is
        // also answered with 50000008.
        routes.put("/api/p/v2/fp/getProductInvestRecord", r -> {
            List<Object> rows = page(map(sorted(st.investments, i -> i.productId.equals(r.s("productId")), i -> i.createDate),
                    i -> true, i -> o("mobilePhone", mask(st.memberById(i.memberId).mobilePhone),
                            "investAmount", i.amount, "createDate", i.createDate)), r);
            return rows.isEmpty() ? err("50000008", "无更多记录") : ok(rows);
        });
        // Uses the terms sent in the request rather than a stored product; capitalInterest adds
        // the principal back.
        routes.put("/api/p/v2/fp/getCalculationIncome", r -> {
            BigDecimal amount = dec(r.s("amount"));
            BigDecimal[] x = interest(r.s("repayType"), r.s("borrowExpiredUnit"), r.s("borrowExpired"), r.s("interestRate"), amount);
            return ok(o("interest", money(x[0]), "capitalInterest", money(amount.add(x[0])), "recoverInterest", money(x[1])));
        });
        // The fee is amount times cashFeeRate, raised to at least cashFeeMin; e.g. 1000 at a rate
        // of 0.001 is 1, so a minimum of 2 gives "2.00".
        routes.put("/api/p/v2/fp/getMiddleFee", r -> {
            BigDecimal fee = dec(r.s("amount")).multiply(dec(st.config.cashFeeRate)).max(dec(st.config.cashFeeMin));
            return ok(o("middleFee", money(fee)));
        });
        routes.put("/api/auth/v1/fp/nowGrab", r -> {
            Product p = st.product(r.s("productId"));
            if (p == null) return err("10000060", "产品不存在");
            return ok(o("balance", r.m.balance, "canBuyAmount", p.canBuyAmount, "interestRate", p.interestRate,
                    "borrowExpired", p.borrowExpired, "borrowExpiredUnit", p.borrowExpiredUnit, "fpProductType", p.fpProductType,
                    "maxSingleInvestAmount", p.maxSingleInvestAmount, "repayType", p.repayType, "time", now()));
        });
        routes.put("/api/auth/v1/fp/nowInvest", this::nowInvest);
        // Usable coupons are the member's unused, unexpired ones whose amountLimit is at most the
        // amount. best is the largest amount, and the strict > keeps the first one found on a tie.
        // For an amount of 5000, coupons limited to 1000 and 10000 leave only the first.
        routes.put("/api/auth/v1/fp/getMemberCouponListByInvestAmount", r -> {
            BigDecimal amount = dec(r.s("amount"));
            List<Coupon> usable = new ArrayList<>();
            Coupon best = null;
            for (Coupon c : st.coupons) {
                if (c.memberId.equals(r.m.memberId) && "0".equals(couponStatus(c)) && dec(c.amountLimit).compareTo(amount) <= 0) {
                    usable.add(c);
                    if (best == null || dec(c.amount).compareTo(dec(best.amount)) > 0) best = c;
                }
            }
            List<Object> rows = new ArrayList<>();
            for (Coupon c : usable) rows.add(couponRow(c, c == best ? "1" : "0"));
            return ok(rows);
        });
        // Filtering by the derived status makes expired, unused coupons appear under "2" instead
        // of "0".
        routes.put("/api/auth/v1/fp/getMemberCouponListByStatus", r -> ok(map(st.coupons,
                c -> c.memberId.equals(r.m.memberId) && couponStatus(c).equals(r.s("status")), c -> couponRow(c, "0"))));
        // A wrong password here counts toward the lock just as in payment calls.
        routes.put("/api/auth/v1/member/checkTradePwd", r -> {
            Reply wrong = checkTradePwd(r.m, r.s("tradePwd"));
            return wrong != null ? wrong : ok();
        });
        // The password is checked first, so a withdrawal that later fails still counts a wrong
        // password. The amount must be strictly above 1, so "1.00" is refused. A given subBankName
        // is stored on the card for later getQuickCardInfo calls.
        routes.put("/api/auth/v1/fp/account/cash", r -> {
            Reply wrong = checkTradePwd(r.m, r.s("tradePwd"));
            if (wrong != null) return wrong;
            if (r.m.quickCard == null) return err("30000002", "未绑定快捷支付卡");
            BigDecimal amount = dec(r.s("amount"));
            if (amount.compareTo(BigDecimal.ONE) <= 0) return err("10000037", "单笔金额需大于1元");
            if (amount.compareTo(dec(r.m.balance)) > 0) return err("10000056", "账户余额不足");
            if (!r.s("subBankName").isEmpty()) r.m.quickCard.subBankName = r.s("subBankName");
            r.m.balance = money(dec(r.m.balance).subtract(amount));
            trade(r.m, "3", "提现", amount, "成功");
            return ok();
        });
        routes.put("/api/auth/v1/fp/provinceList", r -> ok(map(st.provinces, p -> true,
                p -> o("provinceCode", p.provinceCode, "provinceName", p.provinceName))));
        // The last province with a matching code supplies the cities; with no match the list stays
        // empty.
        routes.put("/api/auth/v1/fp/cityList", r -> {
            List<Object> rows = new ArrayList<>();
            for (Province p : st.provinces) {
                if (p.provinceCode.equals(r.s("provinceCode"))) rows = map(p.cities, c -> true, c -> o("cityCode", c.cityCode, "cityName", c.cityName));
            }
            return ok(rows);
        });
        // An empty keyWord matches every branch, since contains("") is true; with no rows the
        // reply carries no result.
        routes.put("/api/auth/v1/fp/getSubBankList", r -> {
            List<Object> rows = map(st.branches, b -> b.bankCode.equals(r.s("bankCode")) && b.cityCode.equals(r.s("cityCode"))
                    && b.subbankName.contains(r.s("keyWord")), b -> o("subbankName", b.subbankName, "bankCode", b.bankCode, "subBankNo", b.subBankNo));
            return rows.isEmpty() ? ok() : ok(rows);
        });
        // tradeType "1" selects all types. tradeDate is cut to "yyyy-MM-dd HH:mm" before group
        // splits it into months. An empty first page answers an empty list, and an empty later
        // page answers 50000008.
        routes.put("/api/auth/v1/fp/account/queryTradeDetails", r -> {
            List<Map<String, Object>> rows = page(map(trades(r.m, r.s("tradeType")), t -> true, t -> o("optionName", t.optionName,
                    "amount", signed(t), "tradeDate", t.tradeDate.substring(0, 16), "tradeStatus", t.tradeStatus)), r);
            return rows.isEmpty() && pageNo(r) > 1 ? err("50000008", "无更多记录") : ok(group(rows, "tradeDate"));
        });
        // createDate is cut to the day. Rows come newest first, so the month groups do too.
        routes.put("/api/auth/v1/fp/investRecord", r -> {
            List<Map<String, Object>> rows = page(map(sorted(st.investments, i -> i.memberId.equals(r.m.memberId), i -> i.createDate),
                    i -> true, i -> {
                        Product p = st.product(i.productId);
                        return o("title", p.title, "productStatus", p.productStatus, "borrowExpiredUnit", p.borrowExpiredUnit,
                                "investAmount", i.amount, "borrowExpired", p.borrowExpired, "createDate", i.createDate.substring(0, 10),
                                "hdbProductId", p.productSourceId, "memberId", i.memberId);
                    }), r);
            return rows.isEmpty() && pageNo(r) > 1 ? err("50000008", "无更多记录") : ok(group(rows, "createDate"));
        });
        routes.put("/api/auth/v1/member/getAuthInfo", r -> {
            RealName rn = r.m.realName;
            if (rn == null) return err("10000035", "请先完成实名认证");
            return ok(o("realName", rn.realName, "idCardNo", rn.idCardNo, "bankName", rn.bankName, "bankCardNo", rn.bankCardNo));
        });
        // First of three steps to reset the pay password: the card and phone must match the
        // real-name record before a code is sent.
        routes.put("/api/auth/v1/member/getMsgForTradePwd", r -> {
            Reply wrong = checkCard(r);
            if (wrong != null) return wrong;
            sms(r.s("mobilePhone"));
            return ok();
        });
        // Consumes the SMS code and keeps it as tradePwdResetCode, which resetTradePwd must
        // receive again.
        routes.put("/api/auth/v1/member/forgetTradePwd", r -> {
            Reply wrong = checkCard(r);
            if (wrong != null) return wrong;
            if (!checkSms(r.s("mobilePhone"), r.s("identifyCode"))) return err("10000020", "短信验证码错误");
            r.m.tradePwdResetCode = r.s("identifyCode");
            return ok();
        });
        // Only the code accepted by forgetTradePwd works here. Clearing it stops reuse, and the
        // error count and lock are cleared with the new password.
        routes.put("/api/auth/v1/member/resetTradePwd", r -> {
            Reply wrong = checkCard(r);
            if (wrong != null) return wrong;
            if (r.m.tradePwdResetCode == null || !r.m.tradePwdResetCode.equals(r.s("identifyCode"))) return err("10000020", "短信验证码错误");
            r.m.tradePwd = r.s("tradePwd");
            r.m.tradePwdResetCode = null;
            r.m.tradePwdWrong = 0;
            r.m.tradePwdLockUntil = 0;
            return ok();
        });
        // The old password goes through checkTradePwd, so wrong tries here also lead toward the
        // lock.
        routes.put("/api/auth/v1/member/modifyTradePwd", r -> {
            Reply wrong = checkTradePwd(r.m, r.s("tradePwd"));
            if (wrong != null) return wrong;
            if (r.s("tradePwd").equals(r.s("newTradePwd"))) return err("10000039", "新支付密码不能与原支付密码相同");
            r.m.tradePwd = r.s("newTradePwd");
            return ok();
        });

        // MessageRequest
        routes.put("/api/auth/v1/message/getMessageList", r -> {
            List<Object> rows = page(map(sorted(st.messages, x -> x.memberId.equals(r.m.memberId), x -> x.pubDate), x -> true,
                    x -> o("id", x.id, "topic", x.topic, "pubDate", x.pubDate, "status", x.status)), r);
            return rows.isEmpty() && pageNo(r) > 1 ? err("50000008", "无更多记录") : ok(rows);
        });
        // Status "0" marks a message as read, the same value changeMessageStatus sets.
        routes.put("/api/auth/v1/message/readAllMessage", r -> {
            for (Message x : st.messages) if (x.memberId.equals(r.m.memberId)) x.status = "0";
            return ok();
        });
        // message only finds messages owned by the calling member, so another member's id answers
        // 10000050.
        routes.put("/api/auth/v1/message/getOneMessage", r -> {
            Message x = message(r);
            return x == null ? err("10000050", "消息不存在")
                    : ok(o("topic", x.topic, "content", x.content, "pubDate", x.pubDate, "status", x.status));
        });
        routes.put("/api/auth/v1/message/changeMessageStatus", r -> {
            Message x = message(r);
            if (x == null) return err("10000050", "消息不存在");
            x.status = "0";
            return ok();
        });
        // Notices are public and the same for every member, newest operateDate first.
        routes.put("/api/p/v1/message/getSystemMessageList", r -> {
            List<Object> rows = page(map(sorted(st.notices, n -> true, n -> n.operateDate), n -> true,
                    n -> o("id", n.id, "topic", n.topic, "operateDate", n.operateDate)), r);
            return rows.isEmpty() && pageNo(r) > 1 ? err("50000008", "无更多记录") : ok(rows);
        });
        // The first notice with the given id wins.
        routes.put("/api/p/v1/message/getOneSystemMessage", r -> {
            for (Notice n : st.notices) {
                if (n.id.equals(r.s("messageId"))) return ok(o("topic", n.topic, "content", n.content, "operateDate", n.operateDate));
            }
            return err("10000051", "公告不存在");
        });
    }

    /**
     * An unknown path is refused before any token check.
     */
    Reply call(String path, String token, JsonObject params) throws Exception {
        Handler h = routes.get(path);
        if (h == null) return err("99999998", "接口不存在");
        Req r = new Req(params);
        if (path.startsWith("/api/auth/")) {
            // The checks run in this order: the token must be present, must belong to a member,
            // and must match memberId when one is sent. Expiry counts tokenHours from tokenTime,
            // which only login and register set, so using the token does not extend it.
            if (token.isEmpty()) return err("40000010", "请先登录");
            r.m = st.memberByToken(token);
            if (r.m == null || !(r.s("memberId").isEmpty() || r.s("memberId").equals(r.m.memberId))) {
                return err("40000013", "登录信息无效，请重新登录");
            }
            if (LocalDateTime.parse(r.m.tokenTime, TIME).plusHours(st.config.tokenHours).isBefore(LocalDateTime.now())) {
                return err("40000005", "登录已过期，请重新登录");
            }
            // Settling before the handler means balances already include payments that were left
            // processing.
            settle(r.m);
        }
        return h.run(r);
    }

    // ---- handlers too long for the table

    private Reply login(Req r) {
        // Once loginWrong has reached loginWrongMax, a valid SMS code is needed before the
        // password is compared, and that code is consumed even if the password then proves wrong.
        Member m = st.memberByPhone(r.s("mobilePhone"));
        if (m == null) return err("10000002", "该手机号未注册");
        String code = r.s("identifyCode");
        if (m.loginWrong >= st.config.loginWrongMax) {
            if (code.isEmpty()) return err("10000024", "请填写短信验证码");
            if (!checkSms(m.mobilePhone, code)) return err("10000020", "短信验证码错误");
        }
        // With loginWrongMax 3, the third wrong password without a code answers 10000019 instead
        // of 10000018.
        if (!m.password.equals(r.s("pwd"))) {
            m.loginWrong++;
            if (m.loginWrong >= st.config.loginWrongMax && code.isEmpty()) return err("10000019", "密码输错三次以上需要验证码");
            return err("10000018", "登录密码错误");
        }
        m.loginWrong = 0;
        return ok(o("token", newToken(m), "memberId", m.memberId));
    }

    /**
     * The new id is one more than the largest existing id, never below 100001, so an empty member
     * list gives "100001"; every memberId must parse as a long. The new member has no real name,
     * card or pay password yet.
     */
    private Reply register(Req r) {
        String phone = r.s("mobilePhone");
        if (st.memberByPhone(phone) != null) return err("10000003", "该手机号已注册");
        if (!checkSms(phone, r.s("identifyCode"))) return err("10000020", "短信验证码错误");
        long id = 100000;
        for (Member x : st.members) id = Math.max(id, Long.parseLong(x.memberId));
        Member m = new Member();
        m.memberId = String.valueOf(id + 1);
        m.mobilePhone = phone;
        m.password = r.s("pwd");
        m.registerDate = today();
        m.balance = "0.00";
        st.members.add(m);
        return ok(o("token", newToken(m), "memberId", m.memberId));
    }

    /**
     * date defaults to the current "yyyy-MM". Only successful trades of that month count, and the
     * totals cover all of the month's rows while list holds just the requested page.
     */
    private Reply queryReDetails(Req r) {
        String month = r.s("date").isEmpty() ? today().substring(0, 7) : r.s("date");
        List<Trade> rows = new ArrayList<>();
        BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
        for (Trade t : trades(r.m, "1")) {
            if (!"成功".equals(t.tradeStatus) || !t.tradeDate.startsWith(month)) continue;
            rows.add(t);
            if (incoming(t)) in = in.add(dec(t.amount));
            else out = out.add(dec(t.amount));
        }
        return ok(o("curDate", month, "registerDate", r.m.registerDate, "totalIn", money(in), "totalOut", money(out),
                "list", map(page(rows, r), t -> true, t -> o("optionName", t.optionName, "amount", signed(t),
                        "tradeDate", t.tradeDate.substring(0, 16)))));
    }

    /**
     * Pays by the signed card; with outTradeNo and identifyCode it pays by the card of getMsgForQuickSign, which is
     * signed once the bank accepts the payment.
     */
    private Reply recharge(Req r) {
        // The amount must be positive.
        BigDecimal amount = dec(r.s("amount"));
        if (amount.signum() <= 0) return err("10000036", "充值金额有误");
        Card card = r.m.quickCard;
        // The order is consumed as soon as its code passes, so if the limit check below fails, a
        // new code is needed.
        if (!r.s("outTradeNo").isEmpty()) {
            Order order = st.orders.get(r.s("outTradeNo"));
            if (order == null || !order.kind.equals("quickSign") || !order.memberId.equals(r.m.memberId)) return err("10000033", "请先获取验证码");
            if (!checkSms(order.fields.get("mobilePhone"), r.s("identifyCode"))) return err("10000020", "短信验证码错误");
            st.orders.remove(r.s("outTradeNo"));
            Card c = new Card();
            c.bankCode = order.fields.get("bankCode");
            c.bankName = st.bank(c.bankCode).bankName;
            c.bankCardNo = order.fields.get("cardNum");
            c.subBankName = "";
            card = c;
        }
        if (card == null) return err("30000002", "未绑定快捷支付卡");
        Bank b = st.bank(card.bankCode);
        // The daily total is this amount plus today's recharges that did not fail, so ones still
        // processing count. With a daily limit of 50000 and 30000 already paid, another 25000
        // gives 55000, which is over the limit: a failed trade is recorded and the balance is
        // unchanged.
        BigDecimal today = amount;
        for (Trade t : trades(r.m, "2")) if (t.tradeDate.startsWith(today()) && !"失败".equals(t.tradeStatus)) today = today.add(dec(t.amount));
        if (over(amount, b.amountSingle) || over(today, b.amountDay)) {
            trade(r.m, "2", "充值", amount, "失败");
            return err("10000045", "超过银行卡限额，充值失败");
        }
        // The card is stored only after passing the limits, and it stays stored even when the bank
        // leaves the payment processing.
        r.m.quickCard = card;
        // A processing payment adds nothing now; settle credits it on the member's next
        // authenticated call.
        if (b.processing) {
            trade(r.m, "2", "充值", amount, "处理中");
            return err("10000044", "银行卡支付处理中");
        }
        r.m.balance = money(dec(r.m.balance).add(amount));
        trade(r.m, "2", "充值", amount, "成功");
        return ok();
    }

    /**
     * frozen holds investments in products still raising or full (16, 18). collect holds principal
     * plus expected interest of products in repayment (19). totalAsset is balance plus both.
     * Yesterday's income is matched by its ISO date string.
     */
    private Reply userAccountInfo(Req r) {
        BigDecimal frozen = BigDecimal.ZERO, collect = BigDecimal.ZERO, income = BigDecimal.ZERO, yesterday = BigDecimal.ZERO;
        for (Investment i : st.investments) {
            if (!i.memberId.equals(r.m.memberId)) continue;
            Product p = st.product(i.productId);
            BigDecimal a = dec(i.amount);
            if (p.productStatus.equals("16") || p.productStatus.equals("18")) frozen = frozen.add(a);
            if (p.productStatus.equals("19")) collect = collect.add(a).add(interest(p, a)[0]);
        }
        String day = LocalDate.now().minusDays(1).toString();
        for (Income x : st.incomes) {
            if (!x.memberId.equals(r.m.memberId)) continue;
            income = income.add(dec(x.amount));
            if (x.date.equals(day)) yesterday = yesterday.add(dec(x.amount));
        }
        BigDecimal balance = dec(r.m.balance);
        return ok(o("totalIncome", money(income), "totalAsset", money(balance.add(frozen).add(collect)),
                "yesterdayIncome", money(yesterday), "balance", money(balance), "frozenAsset", money(frozen),
                "toCollectionMoney", money(collect)));
    }

    /** Invests from the balance; a cash-back coupon is used up and its amount paid back. */
    private Reply nowInvest(Req r) {
        // Checks run in order: status 16 only, at least lowestInvestAmount, a whole multiple of
        // incrementInvestAmount, at most what is left, at most maxSingleInvestAmount when that is
        // set, then the balance. With an increment of 100, 5050 fails the remainder check.
        Product p = st.product(r.s("productId"));
        if (p == null) return err("10000060", "产品不存在");
        if (!p.productStatus.equals("16")) return err("10000061", "该产品已停止销售");
        BigDecimal amount = dec(r.s("amount")), left = dec(p.canBuyAmount);
        if (amount.compareTo(dec(p.lowestInvestAmount)) < 0) return err("10000062", p.lowestInvestAmount + "元起投");
        if (amount.remainder(dec(p.incrementInvestAmount)).signum() != 0) return err("10000063", "投资金额须为" + p.incrementInvestAmount + "元的整数倍");
        if (amount.compareTo(left) > 0) return err("10000064", "超过剩余可投金额");
        if (!nz(p.maxSingleInvestAmount).isEmpty() && amount.compareTo(dec(p.maxSingleInvestAmount)) > 0) return err("10000065", "超过单笔投资上限");
        if (amount.compareTo(dec(r.m.balance)) > 0) return err("10000056", "账户余额不足");
        Coupon coupon = null;
        // If several coupons share the resourceCode, the last one found for the member is used. It
        // must be unused, unexpired, and have an amountLimit no higher than the amount.
        if (!r.s("resourceCode").isEmpty()) {
            for (Coupon c : st.coupons) if (c.resourceCode.equals(r.s("resourceCode")) && c.memberId.equals(r.m.memberId)) coupon = c;
            if (coupon == null || !"0".equals(couponStatus(coupon)) || dec(coupon.amountLimit).compareTo(amount) > 0) return err("10000066", "优惠券不可用");
        }
        r.m.balance = money(dec(r.m.balance).subtract(amount));
        p.canBuyAmount = money(left.subtract(amount));
        p.buyPresonNum++;
        // Buying exactly what is left marks the product full (18), which userAccountInfo counts as
        // frozen.
        if (left.compareTo(amount) == 0) p.productStatus = "18";
        Investment i = new Investment();
        i.memberId = r.m.memberId;
        i.productId = p.id;
        i.amount = money(amount);
        i.createDate = now();
        st.investments.add(i);
        trade(r.m, "4", "投资" + p.title, amount, "成功");
        // The cash-back is credited after the investment, so a balance of 10000 after investing
        // 5000 with a 50 coupon ends at "5050.00", and the coupon's trade is type "6", which
        // counts as incoming.
        if (coupon != null) {
            coupon.status = "1";
            r.m.balance = money(dec(r.m.balance).add(dec(coupon.amount)));
            trade(r.m, "6", coupon.typeName + "返现", dec(coupon.amount), "成功");
        }
        return ok();
    }

    // ---- rules shared by several endpoints

    /** null when the pay password is right; else the wrong or locked answer, counting toward the lock. */
    private Reply checkTradePwd(Member m, String pwd) {
        // The lock is checked before comparing, so even the right password fails while locked.
        if (m.tradePwd == null || m.tradePwd.isEmpty()) return err("10000038", "请先设置支付密码");
        if (m.tradePwdLockUntil > System.currentTimeMillis()) return err("20000008", "支付密码锁定");
        if (m.tradePwd.equals(pwd)) {
            m.tradePwdWrong = 0;
            return null;
        }
        // The counter goes back to 0 when the lock starts. With payPwdWrongMax 5, the fourth wrong
        // try answers "还可输入1次" and the fifth locks for payPwdLockHours.
        if (++m.tradePwdWrong >= st.config.payPwdWrongMax) {
            m.tradePwdWrong = 0;
            m.tradePwdLockUntil = System.currentTimeMillis() + st.config.payPwdLockHours * 3600_000L;
            return err("20000008", "支付密码锁定");
        }
        return err("20000008", "支付密码错误，还可输入" + (st.config.payPwdWrongMax - m.tradePwdWrong) + "次");
    }

    /** null when bankCardNo and mobilePhone are those of the member's real-name record. */
    private Reply checkCard(Req r) {
        // Both the card number and the phone must equal those stored by realAuth.
        if (r.m.realName == null) return err("10000035", "请先完成实名认证");
        if (!r.m.realName.bankCardNo.equals(r.s("bankCardNo"))) return err("10000040", "银行卡号与实名认证信息不符");
        if (!r.m.realName.mobilePhone.equals(r.s("mobilePhone"))) return err("10000041", "手机号与银行预留手机号不符");
        return null;
    }

    /** Card payments left processing complete on the member's next call. */
    private void settle(Member m) {
        // Every one of the member's type-"2" trades still processing becomes successful and is
        // credited to the balance.
        for (Trade t : st.trades) {
            if (t.memberId.equals(m.memberId) && t.tradeType.equals("2") && t.tradeStatus.equals("处理中")) {
                t.tradeStatus = "成功";
                m.balance = money(dec(m.balance).add(dec(t.amount)));
            }
        }
    }

    private void sms(String phone) {
        // Six digits with zero padding, so 42 becomes "000042". smsCodes holds one live code per
        // phone; lastSms also keeps it, and checkSms does not remove it from there.
        String code = String.format("%06d", random.nextInt(1000000));
        st.smsCodes.put(phone, code);
        st.lastSms.put(phone, code);
        StubServer.log("SMS to " + phone + ": 验证码 " + code);
    }

    /** A code is good once. */
    private boolean checkSms(String phone, String code) {
        // An empty code never passes, and a passed code is removed, so the same code cannot pass
        // twice.
        if (code.isEmpty() || !code.equals(st.smsCodes.get(phone))) return false;
        st.smsCodes.remove(phone);
        return true;
    }

    private String order(Req r, String kind, String... keys) {
        Order order = new Order();
        order.memberId = r.m.memberId;
        order.kind = kind;
        for (String k : keys) order.fields.put(k, r.s(k));
        // Order numbers are "RA" for realAuth and "QS" for any other kind, followed by the next
        // value of the shared sequence.
        String no = (kind.equals("realAuth") ? "RA" : "QS") + (++st.sequence);
        st.orders.put(no, order);
        return no;
    }

    private String newToken(Member m) {
        // A 32-character hex token replaces the member's previous token, and tokenTime restarts
        // the expiry clock.
        m.token = UUID.randomUUID().toString().replace("-", "");
        m.tokenTime = now();
        return m.token;
    }

    /**
     * The amount is stored rounded to two places with the current timestamp.
     */
    private void trade(Member m, String type, String name, BigDecimal amount, String status) {
        Trade t = new Trade();
        t.memberId = m.memberId;
        t.tradeType = type;
        t.optionName = name;
        t.amount = money(amount);
        t.tradeDate = now();
        t.tradeStatus = status;
        st.trades.add(t);
    }

    /** The member's trades of a type ("1" all), newest first. */
    private List<Trade> trades(Member m, String type) {
        // Type "1" selects all trade types, newest first.
        return sorted(st.trades, t -> t.memberId.equals(m.memberId) && (type.equals("1") || t.tradeType.equals(type)), t -> t.tradeDate);
    }

    /**
     * Types 2, 5 and 6 add to the balance; signed and queryReDetails show every other type as
     * outgoing.
     */
    private static boolean incoming(Trade t) {
        return t.tradeType.equals("2") || t.tradeType.equals("5") || t.tradeType.equals("6");
    }

    private static String signed(Trade t) {
        return (incoming(t) ? "+" : "-") + money(dec(t.amount));
    }

    private Message message(Req r) {
        for (Message x : st.messages) if (x.id.equals(r.s("messageId")) && x.memberId.equals(r.m.memberId)) return x;
        return null;
    }

    /**
     * raiseProgress is worked out as in getProductDetail's schedule; surplus is the raw
     * canBuyAmount string.
     */
    private Map<String, Object> productRow(Product p) {
        BigDecimal invested = dec(p.borrowAmount).subtract(dec(p.canBuyAmount));
        return o("id", p.id, "title", p.title, "productSource", p.productSource,
                "raiseProgress", invested.divide(dec(p.borrowAmount), 4, RoundingMode.DOWN).toPlainString(),
                "interestRate", p.interestRate, "borrowExpired", p.borrowExpired, "borrowExpiredUnit", p.borrowExpiredUnit,
                "productStatus", p.productStatus, "productStatusName", STATUS_NAMES.get(p.productStatus),
                "fpProductType", p.fpProductType, "borrowAmount", p.borrowAmount, "investedAmount", money(invested),
                "surplus", p.canBuyAmount);
    }

    /**
     * An unused coupon ("0") whose endTime sorts before today's ISO date counts as expired ("2");
     * the stored status is not changed.
     */
    private static String couponStatus(Coupon c) {
        return c.status.equals("0") && c.endTime.compareTo(today()) < 0 ? "2" : c.status;
    }

    private static Map<String, Object> couponRow(Coupon c, String best) {
        return o("isBest", best, "typeName", c.typeName, "desc", c.desc, "amount", c.amount, "amountLimit", c.amountLimit,
                "resourceCode", c.resourceCode, "startTime", c.startTime, "endTime", c.endTime, "status", couponStatus(c));
    }

    /**
     * Uses the product's own terms.
     */
    private static BigDecimal[] interest(Product p, BigDecimal amount) {
        return interest(p.repayType, p.borrowExpiredUnit, p.borrowExpired, p.interestRate, amount);
    }

    /**
     * {interest, amount recovered per period} of amount at a yearly rate (percent) for the term in
     * days (unit "1" or "天") or months: 0/1 equal monthly instalments, 2/5 daily interest with the
     * principal at the end, 3 monthly interest with the principal at the end, 4/6 all at the end.
     */
    static BigDecimal[] interest(String repayType, String unit, String expired, String rate, BigDecimal amount) {
        // Work is done in double and returned unrounded; callers round with money. A term in days
        // is read as a day count, and months are 30 days in the daily and monthly cases.
        double a = amount.doubleValue(), y = dec(rate).doubleValue() / 100, n = dec(expired).doubleValue();
        boolean days = unit.equals("1") || unit.equals("天");
        double interest, recover;
        // Equal instalments over months rounded from the term, at least 1. For 12000 at 12% over
        // 12 months, the rate is 0.01 a month, each payment is about 1066.19, and the interest is
        // about 794.28; a zero rate splits the principal evenly.
        if (repayType.equals("0") || repayType.equals("1")) {
            double i = y / 12, months = Math.max(1, Math.round(days ? n / 30 : n));
            recover = i == 0 ? a / months : a * i * Math.pow(1 + i, months) / (Math.pow(1 + i, months) - 1);
            interest = recover * months - a;
        } else if (repayType.equals("2") || repayType.equals("5")) {
            recover = a * y / 365;
            interest = recover * (days ? n : n * 30);
        } else if (repayType.equals("3")) {
            recover = a * y / 12;
            interest = days ? a * y * n / 365 : recover * n;
        } else {
            interest = days ? a * y * n / 365 : a * y * n / 12;
            recover = a + interest;
        }
        return new BigDecimal[] {BigDecimal.valueOf(interest), BigDecimal.valueOf(recover)};
    }

    // ---- small helpers

    static Reply ok() {
        return new Reply("00000000", "成功", null);
    }

    static Reply ok(Object result) {
        return new Reply("00000000", "成功", result);
    }

    static Reply err(String status, String info) {
        return new Reply(status, info, null);
    }

    /**
     * Arguments alternate key, value, so their count must be even; insertion order is kept, which
     * fixes the JSON field order.
     */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Filters and converts in one pass, keeping list order.
     */
    private static <T, R> List<R> map(List<T> list, Predicate<T> keep, Function<T, R> row) {
        List<R> out = new ArrayList<>();
        for (T t : list) if (keep.test(t)) out.add(row.apply(t));
        return out;
    }

    /** The kept items, newest first by the date key (the later added first within the same second). */
    private static <T> List<T> sorted(List<T> list, Predicate<T> keep, Function<T, String> date) {
        // List.sort is stable, so after the reversal items with equal dates stay in reverse
        // insertion order, newest added first.
        List<T> out = map(list, keep, t -> t);
        Collections.reverse(out);
        out.sort(Comparator.comparing(date).reversed());
        return out;
    }

    private static int pageNo(Req r) {
        // No pageNo means page 1; a value that is not a number throws NumberFormatException out of
        // the handler.
        return r.s("pageNo").isEmpty() ? 1 : Integer.parseInt(r.s("pageNo"));
    }

    /** Page pageNo (from 1) of pageSize items; empty past the end. */
    private static <T> List<T> page(List<T> list, Req r) {
        // pageSize defaults to 15. With 20 items and size 15, page 2 holds items 15 to 19 and page
        // 3 starts at 20, which gives an empty list. The copy keeps later changes away from the
        // source list.
        int size = r.s("pageSize").isEmpty() ? 15 : Integer.parseInt(r.s("pageSize"));
        int from = Math.min(list.size(), (pageNo(r) - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** Rows grouped under month titles ("2024年05月") taken from the date key: [{title, item: [...]}]. */
    private static List<Object> group(List<Map<String, Object>> rows, String dateKey) {
        // Titles are built from characters 0–4 and 5–7 of the date, so values must start with
        // "yyyy-MM".
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            String d = (String) row.get(dateKey);
            groups.computeIfAbsent(d.substring(0, 4) + "年" + d.substring(5, 7) + "月", k -> new ArrayList<>()).add(row);
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : groups.entrySet()) out.add(o("title", e.getKey(), "item", e.getValue()));
        return out;
    }

    /** Whether the amount passes a bank's limit; an empty limit or "无限额" has none, as RechargeActivity shows. */
    private static boolean over(BigDecimal amount, String limit) {
        // A limit that is set and not "无限额" is passed when the amount exceeds it; equal is
        // allowed.
        return !nz(limit).isEmpty() && !"无限额".equals(limit) && amount.compareTo(dec(limit)) > 0;
    }

    static BigDecimal dec(String s) {
        // Commas are removed, so "10,000.00" reads as 10000.00. null or blank reads as 0, and
        // other text that is not a number throws NumberFormatException.
        s = s == null ? "" : s.replace(",", "").trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    static String money(BigDecimal d) {
        // Two places, half up: 794.2822 gives "794.28" and 0.005 gives "0.01".
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String mask(String phone) {
        // Keeps the first three and last four characters, so an 11-digit phone shows 3 digits,
        // ****, then 4 digits.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private String url(String s) {
        // Only paths that start with "/" get the base; full URLs and null pass through unchanged.
        return s != null && s.startsWith("/") ? base + s : s;
    }

    private static String today() {
        // ISO "yyyy-MM-dd", the same prefix as now, so startsWith(today()) selects today's trades.
        return LocalDate.now().toString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
