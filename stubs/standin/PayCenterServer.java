/*
 * Stand-in routes of the game's pay center (part of GameServer): orders of the user center's
 * users and their WeChat Pay / Alipay pay requests, kept in memory. An order stays unpaid until
 * markPaid (the payment platform's notice, played by a test) says otherwise.
 */
package standin;

import com.lanbero.gamesdk.common.utils.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayCenterServer {
    public static final int CODE_NO_GOODS = 30001;
    public static final int CODE_NO_ORDER = 30002;
    public static final int CODE_BAD_PAY_TYPE = 30003;
    /** The pay center's merchant accounts with WeChat Pay and Alipay. */
    static final String WX_APP_ID = "wx5e1ab1e5a11d0001", WX_PARTNER_ID = "1600000001", ALI_APP_ID = "2021000100000001";
    static final String SIGN_KEY = "standin-merchant-key";
    private static final String BASE = "/pay-app-server/api/v1/order/";
    private static final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    static void install() {
        GameServer.route(BASE + "basic", false, request -> basic(request.params()));
        GameServer.route(BASE + "pay", false, request -> pay(request.params()));
        GameServer.route(BASE + "status", false, request -> status(request.params()));
    }

    /** The payment platform's notice that the order was paid. */
    public static void markPaid(String orderId) {
        if (orders.containsKey(orderId)) {
            paid.add(orderId);
        }
    }

    private static Object basic(Map<String, Object> p) throws GameServer.Refused {
        String goodsId = UserCenterServer.str(p, "goodsId");
        if (goodsId == null || goodsId.isEmpty()) {
            throw new GameServer.Refused(CODE_NO_GOODS, "goodsId is required");
        }
        if (!UserCenterServer.users.containsKey(String.valueOf(p.get("uniqueId")))) {
            throw new GameServer.Refused(UserCenterServer.CODE_USER_NOT_EXIST, "user does not exist");
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderId", UUID.randomUUID().toString().replace("-", ""));
        order.put("goodsId", goodsId);
        order.put("ext", p.get("ext"));
        order.put("payType", p.get("payType"));
        order.put("uniqueId", p.get("uniqueId"));
        order.put("gameId", p.get("gameId"));
        orders.put((String) order.get("orderId"), order);
        return order;
    }

    /** The platform's pay request for the order, for the pay type (platType) asked. */
    private static Object pay(Map<String, Object> p) throws GameServer.Refused {
        Map<String, Object> order = order(p);
        String platType = UserCenterServer.str(p, "platType");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("orderId", order.get("orderId"));
        answer.put("payType", platType);
        answer.put("uniqueId", order.get("uniqueId"));
        if ("wxPay".equals(platType)) {
            Map<String, String> info = new TreeMap<>();
            info.put("app_id", WX_APP_ID);
            info.put("partnerId", WX_PARTNER_ID);
            info.put("prepayId", "wx" + order.get("orderId"));
            info.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.put("package", "Sign=WXPay");
            info.put("sign", sign(info.toString()));
            answer.put("wxPayInfo", info);
        } else if ("aliPay".equals(platType)) {
            String info = "app_id=" + ALI_APP_ID + "&method=alipay.trade.app.pay&out_trade_no=" + order.get("orderId")
                    + "&subject=" + order.get("goodsId");
            answer.put("aliPayInfo", info + "&sign=" + sign(info));
        } else {
            throw new GameServer.Refused(CODE_BAD_PAY_TYPE, "unknown platType " + platType);
        }
        order.put("payType", platType);
        return answer;
    }

    /** Paid or not, asked of the platform the order was to be paid with. */
    private static Object status(Map<String, Object> p) throws GameServer.Refused {
        Map<String, Object> order = order(p);
        if (!String.valueOf(order.get("payType")).equals(p.get("platType"))) {
            throw new GameServer.Refused(CODE_BAD_PAY_TYPE, "order is not paid by " + p.get("platType"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("orderId", order.get("orderId"));
        answer.put("payType", order.get("payType"));
        answer.put("success", paid.contains(order.get("orderId")));
        return answer;
    }

    private static Map<String, Object> order(Map<String, Object> p) throws GameServer.Refused {
        Map<String, Object> order = orders.get(String.valueOf(p.get("orderId")));
        if (order == null) {
            throw new GameServer.Refused(CODE_NO_ORDER, "no such order");
        }
        return order;
    }

    private static String sign(String content) {
        return CommonUtil.stringToMD5(content + "&key=" + SIGN_KEY).toUpperCase();
    }
}
