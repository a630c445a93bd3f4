// Part of the backend stand-in: orders and payment by coins or WeChat (unpaid unless a test's own call says otherwise), coin packages and bills.
package com.rallevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PayMethods {

    /** targetType of a coin package (a recharge). */
    static final int COIN_PACKAGE = 40;

    private final BackendStub stub;

    private PayMethods(BackendStub stub) {
        this.stub = stub;
    }

    static void register(BackendStub stub) {
        PayMethods m = new PayMethods(stub);
        m.seed();
        stub.register("coinConfig", true, m::coinConfig);
        stub.register("userTransRecord", true, m::bills);
        stub.register("initAppOrder", true, m::initOrder);
        stub.register("appUnifiedOrder", true, m::unifiedOrder);
        stub.register("wxOrderQuery", true, m::wxOrderQuery);
    }

    /** For tests: the WeChat payment of this order went through (as WeChat's notice would tell the backend). */
    public static void markPaid(BackendStub stub, String outTradeNo) {
        synchronized (stub) {
            JsonObject order = stub.find("orders", "outTradeNo", outTradeNo);
            if (order == null) throw new IllegalArgumentException("no order " + outTradeNo);
            if (order.get("state").getAsInt() != 1) new PayMethods(stub).paid(order, "1");
        }
    }

    /** For tests: the user's coin balance. */
    public static void setCoins(BackendStub stub, long userId, int coins) {
        synchronized (stub) {
            JsonObject user = stub.find("users", "id", String.valueOf(userId));
            if (user == null) throw new IllegalArgumentException("no user " + userId);
            user.addProperty("coin", coins);
        }
    }

    /** For tests: the user's coin balance now. */
    public static int coins(BackendStub stub, long userId) {
        synchronized (stub) {
            JsonObject user = stub.find("users", "id", String.valueOf(userId));
            return user == null || !user.has("coin") ? 0 : user.get("coin").getAsInt();
        }
    }

    /** Seeded orders and bills carry minutes before the start; a seeded paid order is a purchase. */
    private void seed() {
        long now = System.currentTimeMillis();
        for (JsonElement e : stub.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("minutesAgo")) {
                long time = now - o.remove("minutesAgo").getAsLong() * 60000;
                o.addProperty("createdDate", time - 60000);
                if (o.get("state").getAsInt() == 1) {
                    o.addProperty("payDate", time);
                    o.addProperty("paidDate", time);
                }
            }
            if (o.get("state").getAsInt() == 1 && o.get("targetType").getAsInt() != COIN_PACKAGE && !bought(o)) {
                addPurchase(o.get("userId").getAsLong(), o.get("targetId").getAsLong(), o.get("targetType").getAsInt(),
                        o.get("payDate").getAsLong());
            }
        }
        for (JsonElement e : stub.table("bills")) {
            JsonObject b = e.getAsJsonObject();
            if (b.has("minutesAgo")) b.addProperty("time", now - b.remove("minutesAgo").getAsLong() * 60000);
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private Object coinConfig(BackendStub.Call call) {
        List<JsonObject> packages = new ArrayList<>();
        for (JsonElement e : stub.table("coinConfig")) packages.add(e.getAsJsonObject());
        packages.sort((a, b) -> a.get("seq").getAsInt() - b.get("seq").getAsInt());
        JsonArray list = new JsonArray();
        for (JsonObject p : packages) {
            JsonObject bean = new JsonObject();
            for (String key : new String[] {"id", "code", "coin", "price", "seq", "createdDate"}) bean.add(key, p.get(key));
            bean.addProperty("isSelected", false);
            list.add(bean);
        }
        return list;
    }

    /** BillResponse items of the caller, the latest first. */
    private Object bills(BackendStub.Call call) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : stub.table("bills")) {
            if (e.getAsJsonObject().get("userId").getAsLong() == call.user.get("id").getAsLong()) found.add(e.getAsJsonObject());
        }
        found.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject b : found) {
            JsonObject bean = new JsonObject();
            for (String key : new String[] {"id", "amount", "outTradeNo", "payWayType", "state", "targetName", "transactionId",
                    "transactionType", "type"}) {
                bean.add(key, b.get(key));
            }
            bean.addProperty("payDate", format(b.get("time").getAsLong()));
            list.add(bean);
        }
        return stub.page(list, call);
    }

    // ---- orders ----

    private static String text(JsonObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && !o.get(key).isJsonNull() && !o.get(key).getAsString().isEmpty()) return o.get(key).getAsString();
        }
        return null;
    }

    private static double amount(JsonObject o, String... keys) {
        for (String key : keys) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsDouble() > 0) return o.get(key).getAsDouble();
        }
        return 0;
    }

    /**
     * What the order sells, as {name, title, cover, amount, price, browseCount}: a course (1), a live (20, 21; 22 a live
     * series), a case video (13) or a coin package (40). Amounts in fen; price is what the buyer pays.
     */
    private JsonObject goods(long targetId, int targetType) {
        String id = String.valueOf(targetId);
        JsonObject target;
        switch (targetType) {
            case 1:
                target = stub.find("courses", "id", id);
                break;
            case 13:
                target = stub.find("caseTopics", "id", id);
                break;
            case 20:
            case 21:
                target = stub.find("lives", "id", id);
                break;
            case 22:
                target = stub.find("liveNotices", "id", id);
                if (target == null) target = stub.find("lives", "id", id);
                break;
            case COIN_PACKAGE:
                target = stub.find("coinConfig", "id", id);
                break;
            default:
                throw new BackendStub.ApiError("参数错误 targetType");
        }
        if (target == null) throw new BackendStub.ApiError("商品不存在");
        JsonObject g = new JsonObject();
        if (targetType == COIN_PACKAGE) {
            g.addProperty("name", target.get("coin").getAsInt() + "云币");
            g.addProperty("title", "云币充值");
            g.addProperty("amount", target.get("price").getAsDouble());
            g.addProperty("price", target.get("price").getAsDouble());
            g.addProperty("browseCount", 0);
            return g;
        }
        boolean free = target.has("payType") && !target.get("payType").isJsonNull() && target.get("payType").getAsInt() == 0;
        double amount = free ? 0 : amount(target, "amount", "onlinePrice", "purchaseAmount");
        double price = free ? 0 : amount(target, "purchaseAmount", "amount", "onlinePrice");
        g.addProperty("name", text(target, "name", "title"));
        // a live's description is HTML: its order shows the live's name
        g.addProperty("title", targetType == 13 ? text(target, "summary")
                : stub.table("lives").contains(target) ? text(target, "name") : text(target, "title", "description", "summary"));
        g.addProperty("cover", text(target, "coverUrl", "cover", "logoFileUrl", "logo"));
        g.addProperty("amount", amount);
        g.addProperty("price", price);
        g.addProperty("browseCount", target.has("browseCount") ? target.get("browseCount").getAsLong() : 0);
        return g;
    }

    private boolean bought(JsonObject order) {
        for (JsonElement e : stub.table("purchases")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("userId").getAsLong() == order.get("userId").getAsLong()
                    && p.get("targetId").getAsLong() == order.get("targetId").getAsLong()
                    && kind(p.get("targetType").getAsInt()) == kind(order.get("targetType").getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private void addPurchase(long userId, long targetId, int targetType, long time) {
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        p.addProperty("targetId", targetId);
        p.addProperty("targetType", targetType);
        p.addProperty("time", time);
        stub.table("purchases").add(p);
    }

    private String url(String name) {
        return name == null || name.isEmpty() || name.startsWith("http") ? (name == null ? "" : name) : stub.fileUrl(name);
    }

    private String newTradeNo() {
        String no;
        do {
            no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", stub.random.nextInt(1000000));
        } while (stub.find("orders", "outTradeNo", no) != null);
        return no;
    }

    private JsonObject unpaidOrder(long userId, long targetId, int targetType) {
        JsonObject found = null;
        for (JsonElement e : stub.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsLong() == userId && o.get("targetId").getAsLong() == targetId
                    && o.get("targetType").getAsInt() == targetType && o.get("state").getAsInt() == 0) {
                found = o;
            }
        }
        return found;
    }

    /** 20 and 21 sell the same live (as LiveMethods reads a purchase): one live, one purchase. */
    private static int kind(int targetType) {
        return targetType == 21 ? 20 : targetType;
    }

    private JsonObject paidOrder(long userId, long targetId, int targetType) {
        for (JsonElement e : stub.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsLong() == userId && o.get("targetId").getAsLong() == targetId
                    && kind(o.get("targetType").getAsInt()) == kind(targetType) && o.get("state").getAsInt() == 1) {
                return o;
            }
        }
        return null;
    }

    private JsonObject newOrder(BackendStub.Call call, long targetId, int targetType) {
        JsonObject g = goods(targetId, targetType);
        JsonObject order = new JsonObject();
        order.addProperty("id", stub.nextId("orders"));
        order.add("userId", call.user.get("id"));
        order.addProperty("outTradeNo", newTradeNo());
        order.addProperty("targetId", targetId);
        order.addProperty("targetType", targetType);
        order.add("title", g.get("name"));
        order.add("remark", g.get("title"));
        order.addProperty("thumb", text(g, "cover"));
        order.addProperty("originalAmount", g.get("amount").getAsDouble());
        order.addProperty("amount", g.get("price").getAsDouble());
        order.addProperty("purchaseAmount", g.get("price").getAsDouble());
        JsonObject body = new JsonObject();
        body.add("amount", g.get("amount"));
        body.add("purchaseAmount", g.get("price"));
        body.add("browseCount", g.get("browseCount"));
        body.addProperty("coverUrl", url(text(g, "cover")));
        body.add("title", g.get("title"));
        body.add("name", g.get("name"));
        order.addProperty("body", body.toString());
        order.add("mobile", call.user.get("mobile"));
        order.addProperty("state", 0);
        order.addProperty("createdDate", System.currentTimeMillis());
        stub.table("orders").add(order);
        return order;
    }

    private static int targetType(BackendStub.Call call) {
        return (int) call.num("targetType", -1);
    }

    /** AddOrderResponse: the order to confirm, unpaid. A content the caller already bought is refused. */
    private Object initOrder(BackendStub.Call call) {
        long targetId = Long.parseLong(call.required("targetId").split("\\.")[0]);
        int targetType = targetType(call);
        goods(targetId, targetType);
        long userId = call.user.get("id").getAsLong();
        if (targetType != COIN_PACKAGE && paidOrder(userId, targetId, targetType) != null) {
            throw new BackendStub.ApiError("您已购买过该内容");
        }
        JsonObject order = unpaidOrder(userId, targetId, targetType);
        if (order == null) order = newOrder(call, targetId, targetType);
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "amount", "body", "createdDate", "mobile", "outTradeNo", "remark", "state",
                "targetId", "targetType", "title"}) {
            d.add(key, order.get(key));
        }
        d.addProperty("thumb", url(text(order, "thumb")));
        d.add("createdBy", order.get("userId"));
        d.add("ownerId", order.get("userId"));
        d.add("lastModifiedBy", order.get("userId"));
        d.add("lastModifiedDate", order.get("createdDate"));
        d.addProperty("paidDate", 0);
        d.addProperty("payDate", 0);
        d.add("onSiteAddr", null);
        d.add("transactionId", null);
        return d;
    }

    /**
     * SubmitOrderResponse. paymentType 1: coins, one coin a 10 fen, only when the balance covers the price; paid at once.
     * paymentType 2: a WeChat order, unpaid, with the parameters the app hands to the WeChat SDK. A free order is paid
     * at once.
     */
    private Object unifiedOrder(BackendStub.Call call) {
        long targetId = Long.parseLong(call.required("targetId").split("\\.")[0]);
        int targetType = targetType(call);
        int paymentType = (int) call.num("paymentType", -1);
        if (paymentType != 1 && paymentType != 2) throw new BackendStub.ApiError("参数错误 paymentType");
        goods(targetId, targetType);
        long userId = call.user.get("id").getAsLong();
        JsonObject answer = new JsonObject();
        JsonObject order = unpaidOrder(userId, targetId, targetType);
        if (order == null && targetType != COIN_PACKAGE) {
            JsonObject paid = paidOrder(userId, targetId, targetType);
            if (paid != null) {
                answer.addProperty("isPaid", true);
                answer.add("outTradeNo", paid.get("outTradeNo"));
                answer.add("wxPayOrderResult", null);
                return answer;
            }
        }
        if (order == null) order = newOrder(call, targetId, targetType);
        double amount = order.get("amount").getAsDouble();
        answer.add("outTradeNo", order.get("outTradeNo"));
        if (amount <= 0 && targetType != COIN_PACKAGE) {
            paid(order, "0");
            answer.addProperty("isPaid", true);
            answer.add("wxPayOrderResult", null);
        } else if (paymentType == 1) {
            if (targetType == COIN_PACKAGE) throw new BackendStub.ApiError("云币充值请使用微信支付");
            int coins = (int) Math.ceil(amount / 10);
            int balance = call.user.has("coin") ? call.user.get("coin").getAsInt() : 0;
            if (balance < coins) throw new BackendStub.ApiError("余额不足");
            call.user.addProperty("coin", balance - coins);
            paid(order, "30");
            answer.addProperty("isPaid", true);
            answer.add("wxPayOrderResult", null);
        } else {
            answer.addProperty("isPaid", false);
            answer.add("wxPayOrderResult", wxPayParams(order));
        }
        return answer;
    }

    /** The WeChat prepay order: PayReq's fields, signed with the stand-in's merchant key. */
    private JsonObject wxPayParams(JsonObject order) {
        JsonObject config = stub.db.getAsJsonObject("wxPayConfig");
        // The prepay id is built here from the day, time and a random number and is never sent to
        // WeChat Pay, whereas a real prepay id is issued by WeChat Pay's unified order API, so
        // WeChat cannot complete an actual payment with these parameters.
        String prepayId = "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + String.format("%010d", stub.random.nextInt(Integer.MAX_VALUE));
        order.addProperty("prepayId", prepayId);
        order.addProperty("paymentType", 2);
        JsonObject p = new JsonObject();
        p.add("appId", config.get("appId"));
        p.add("partnerId", config.get("partnerId"));
        p.addProperty("prepayId", prepayId);
        p.addProperty("packageValue", "Sign=WXPay");
        p.addProperty("nonceStr", Long.toHexString(stub.random.nextLong()).toUpperCase());
        p.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        String plain = "appid=" + p.get("appId").getAsString() + "&noncestr=" + p.get("nonceStr").getAsString()
                + "&package=Sign=WXPay&partnerid=" + p.get("partnerId").getAsString() + "&prepayid=" + prepayId
                + "&timestamp=" + p.get("timeStamp").getAsString() + "&key=" + config.get("key").getAsString();
        p.addProperty("sign", md5(plain).toUpperCase());
        return p;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the order paid: the purchase (or the coins of a package) and, unless free, the bill. payWayType 1 WeChat, 30 coins, 0 free. */
    private void paid(JsonObject order, String payWayType) {
        long now = System.currentTimeMillis();
        order.addProperty("state", 1);
        order.addProperty("payDate", now);
        order.addProperty("paidDate", now);
        order.addProperty("payWayType", payWayType);
        if (payWayType.equals("1")) order.addProperty("transactionId", "42000" + String.format("%013d", Math.abs(stub.random.nextLong()) % 10000000000000L));
        long userId = order.get("userId").getAsLong();
        int targetType = order.get("targetType").getAsInt();
        if (targetType == COIN_PACKAGE) {
            JsonObject user = stub.find("users", "id", String.valueOf(userId));
            JsonObject pack = stub.find("coinConfig", "id", order.get("targetId").getAsString());
            user.addProperty("coin", (user.has("coin") ? user.get("coin").getAsInt() : 0) + pack.get("coin").getAsInt());
        } else if (!bought(order)) {
            addPurchase(userId, order.get("targetId").getAsLong(), targetType, now);
        }
        if (payWayType.equals("0")) return;
        JsonObject bill = new JsonObject();
        bill.addProperty("id", stub.nextId("bills"));
        bill.addProperty("userId", userId);
        bill.add("amount", order.get("amount"));
        bill.add("outTradeNo", order.get("outTradeNo"));
        bill.addProperty("payWayType", payWayType);
        bill.addProperty("state", 1);
        bill.add("targetName", order.get("title"));
        bill.add("transactionId", order.has("transactionId") ? order.get("transactionId") : null);
        bill.addProperty("transactionType", targetType == COIN_PACKAGE ? "20" : "10");
        bill.addProperty("type", targetType);
        bill.addProperty("time", now);
        stub.table("bills").add(bill);
    }

    /** Paid orders answer their state; an unpaid one is refused, as the pay screens take any answer for success. */
    private Object wxOrderQuery(BackendStub.Call call) {
        JsonObject order = stub.find("orders", "outTradeNo", call.required("outTradeNo"));
        if (order == null || order.get("userId").getAsLong() != call.user.get("id").getAsLong()) {
            throw new BackendStub.ApiError("订单不存在");
        }
        String tradeType = call.str("tradeType");
        if (tradeType != null && !tradeType.isEmpty() && !tradeType.equals("APP")) throw new BackendStub.ApiError("参数错误 tradeType");
        if (order.get("state").getAsInt() != 1) throw new BackendStub.ApiError("订单未支付");
        JsonObject d = new JsonObject();
        d.add("outTradeNo", order.get("outTradeNo"));
        d.add("transactionId", order.has("transactionId") ? order.get("transactionId") : null);
        d.addProperty("tradeState", "SUCCESS");
        d.addProperty("isPaid", true);
        return d;
    }
}
