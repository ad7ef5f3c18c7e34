/*
 * Receives app-pay and order-status commands and drives OrderManager: pay chains a basic-order
 * request into a pay-order request and returns the pay-order response, while the status lookup
 * hands off to the polling check and returns its final answer. Replies are sent through mProxy,
 * which each digest call overwrites, so a reply goes to the proxy of the most recent command.
 * register must have run first, since it creates the OrderManager.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import android.content.Context;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.Map;

public class OrderProcessor extends BaseCommandProcessor {
    private static final String TAG = "Order";
    private boolean mIsInited;
    private ICommandProxy mProxy;

    private OrderManager orderManager;

    public OrderProcessor(Context context) {
        super(context);
        Log.d(TAG,"OrderProcessor");
    }

    /**
     * Guarded by mIsInited so repeated registrations keep the first OrderManager and its thread.
     */
    @Override
    public void register(GameSDKConfig config) {
        Log.d(TAG,"register");
        if (mIsInited) {
            return;
        }
        mIsInited = true;
        this.orderManager = new OrderManager(mContext,config);
    }

    @Override
    public boolean digest(Command command, ICommandProxy mProxy) {
        Log.d(TAG,"digest Command:" + command.action);
        this.mProxy = mProxy;
        switch (command.action) {
            case Consts.REQ_ACTION_APP_PAY: {
                return handlePay(command.extra);
            }
            case Consts.REQ_ACTION_ORDER_STATUS: {
                return handleCheckOrder(command.extra);
            }
        }
        return false;
    }

    /**
     * The base-order response map is passed as the input of createPayOrder, so it must contain
     * orderId; e.g. a response {orderId: "A1"} becomes the pay request with platType, gameId and
     * uniqueId added.
     */
    private boolean handlePay(Map data) {
        Log.d(TAG,"handlePay");
        final String payType = SafeMap.transformTo(data, "payType", null);
        String curPayType = payType;
        // payType defaults to wxPay when absent; the same value is sent as platType.
        if (curPayType == null) {
            curPayType = "wxPay";
        }
        final String finalPayType = curPayType;
        //create order => create pay order
        HttpHandler onCreatePayOrder = new HttpHandler() {
            @Override
            public void success(Map data) {
                Log.d(TAG, "JS " + "create pay order " + data);
                //return order info
                sendSuccess(Consts.REQ_ACTION_APP_PAY, data);
            }
            @Override
            public void fail(Map map) {
                // Both HTTP failures use code -30020 and the error map's toString as message, so
                // base-order and pay-order failures look alike to the caller.
                sendError(Consts.REQ_ACTION_APP_PAY, -30020, map.toString());
            }
        };
        HttpHandler onCreateBaseOrder = new HttpHandler() {
            @Override
            public void success(Map data) {
                Log.d(TAG, "JS " + "create base order " + data);
                orderManager.createPayOrder(data, finalPayType, onCreatePayOrder);
            }

            @Override
            public void fail(Map map) {
                sendError(Consts.REQ_ACTION_APP_PAY, -30020, map.toString());
            }
        };
        orderManager.createBaseOrder(data, onCreateBaseOrder);
        return true;
    }

    /**
     * orderId is not checked here; a null id is passed on and stays null in each status request.
     */
    private boolean handleCheckOrder(Map data) {
        Log.d(TAG,"handleCheckOrder");

        final String payType = SafeMap.transformTo(data, "payType", null);
        final String orderId = SafeMap.transformTo(data, "orderId", null);
        String curPayType = payType;
        if (curPayType == null) {
            curPayType = "wxPay";
        }
        final String finalPayType = curPayType;

        OrderCallback callback = new OrderCallback() {
            @Override
            public void success(Map map) {
                // The orderId is added to the server response before it is sent, overwriting any
                // orderId the response had.
                map.put("orderId", orderId);
                sendSuccess(Consts.REQ_ACTION_ORDER_STATUS, map);
            }

            @Override
            public void fail(Map map) {
                // Also reached when all polling attempts are used up, with the -30003 error map
                // from OrderManager as the message.
                sendError(Consts.REQ_ACTION_ORDER_STATUS, -30003, map.toString());
            }
        };

        orderManager.checkOrderStatus(orderId, finalPayType, callback);
        return true;
    }

    private void sendError(String action, int code, String error) {
        Log.d(TAG, "sendError Action:" + action + " |code : " + code + " |msg:" + error);
        Command cmd = CommandUtil.buildError(action, code, error);
        mProxy.sendCommand(cmd);
    }

    private void sendSuccess(String action, Map map) {
        Log.d(TAG,"sendSuccess action:" + action);
        Command cmd = CommandUtil.build(action, map);
        mProxy.sendCommand(cmd);
    }
}
