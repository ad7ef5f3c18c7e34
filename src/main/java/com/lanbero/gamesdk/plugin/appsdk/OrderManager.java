/*
 * Talks to the pay-center server for orders: creating a basic order, turning it into a pay order,
 * and polling order status on a dedicated background thread. Order-creation requests are copies of
 * the caller's map with gameId and, when a stored user exists, uniqueId added. Status polling
 * walks a fixed list of delays, sending one request per delay until the server reports success or
 * the list runs out.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderManager {
    private static final String TAG = "OrderManager";

    private IHttpHelper httpHelper;
    private StorageHelper storager;
    private UserInfo muserInfo;

    private GameSDKConfig mConfig;

    //查询订单状态的间隔（毫秒）：500ms， 1s， 1s, 2s，全部无结果则回调失败
    private int[] checkFreq = {500, 1000, 1000, 2000};
    /**
     * All delayed status checks run on this one HandlerThread, started in the constructor, so
     * checks for different orders share one queue.
     */
    private HandlerThread mThread;
    private Handler mHandler;


    public OrderManager(Context context, GameSDKConfig config) {
        Log.d(TAG, "OrderManager");
        this.mConfig = config;

        this.httpHelper = new IHttpHelper(config);
        this.storager = new StorageHelper(this.mConfig, context);

        //订单状态查询线程
        mThread = new HandlerThread("order_thread");
        mThread.start();
        if (mHandler == null) {
            mHandler = new Handler(mThread.getLooper());
        }
    }

    /**
     * Copies data into a new HashMap before adding fields, so the caller's map is left as it was;
     * existing uniqueId or gameId keys in the copy are overwritten.
     */
    private Map resetWithDef(Map data) {
        Log.d(TAG, "resetWithDef");

        Map ret = new HashMap(data);
        UserInfo userInfo = this.getUserInfo();
        if (userInfo != null) {
            ret.put("uniqueId", userInfo.uniqueId);
        }
        ret.put("gameId", mConfig.GameID);
        Log.d(TAG, "JS resetWithDef " + ret);
        return ret;
    }

    public void createBaseOrder(Map data, HttpHandler handler) {
        Log.d(TAG, "createBaseOrder");

        String goodsId = SafeMap.transformTo(data, "goodsId", null);
        // A missing or empty goodsId fails with -30001 without any network request.
        if (TextUtils.isEmpty(goodsId)) {
            handler.fail(HttpUtils.newError("goodsId 不能为空", -30001));
            return;
        }
        String host = HostUtils.getPayCenterHost(mConfig);
        String url = host + Consts.PATH_BASE_ORDER;

        Map json = resetWithDef(data);
        httpHelper.postJSON(url, json, handler);
    }

    public void createPayOrder(Map data, String payType, HttpHandler handler) {
        Log.d(TAG, "createPayOrder");

        String orderId = SafeMap.transformTo(data, "orderId", null);
        if (TextUtils.isEmpty(orderId)) {
            handler.fail(HttpUtils.newError("orderId 不能为空", -30002));
            return;
        }
        String host = HostUtils.getPayCenterHost(mConfig);
        String url = host + Consts.PATH_PAY_ORDER;

        Map json = resetWithDef(data);
        // platType is set after the defaults, replacing any platType already present in the base
        // order data.
        json.put("platType", payType);
        httpHelper.postJSON(url, json, handler);
    }

    /**
     * Sends the map as given, without resetWithDef, so status requests carry only orderId and
     * platType.
     */
    private void checkOrder(Map data, HttpHandler handler) {
        Log.d(TAG, "checkOrder");

        String host = HostUtils.getPayCenterHost(mConfig);
        String url = host + Consts.PATH_ORDER_STATUS;

        httpHelper.postJSON(url, data, handler);
    }

    public void checkOrderStatus(String orderId, String platType, OrderCallback callback) {
        Log.d(TAG, "checkOrderStatus");

        // Each call builds its own list because loopCheck consumes it; the checkFreq array itself
        // stays untouched.
        final ArrayList<Integer> mfreqs = new ArrayList<Integer>();
        for (int item : checkFreq) {
            mfreqs.add(item);
        }
        Log.d(TAG, "JS " + "arry " + mfreqs.toString());

        Map data = new HashMap();
        data.put("orderId", orderId);
        data.put("platType", platType);

        loopCheck(mfreqs, data, callback);
    }

    /**
     * Takes the first delay, removes it, and schedules one status request after it; a failed
     * request or a response without success=true recurses with the shorter list. With the four
     * delays, requests go out at about 0.5 s, 1.5 s, 2.5 s and 4.5 s plus response times; the
     * fifth call sees an empty list and fails with -30003.
     */
    private void loopCheck(ArrayList<Integer> mfreqs, Map data, OrderCallback callback) {
        Log.d(TAG, "loopCheck");

        int cnt = mfreqs.size();
        Log.d(TAG, "JS " + "loop checkorder size " + cnt);
        if (cnt == 0) {
            callback.fail(HttpUtils.newError("查询订单状态失败！", -30003));
            return;
        }
        Log.d(TAG, "JS " + "loop checkorder " + data);

        int freq = mfreqs.get(0);
        mfreqs.remove(0);

        HttpHandler tmpHandler = new HttpHandler() {
            @Override
            public void success(Map response) {
                Log.d(TAG, "JS " + "checkorder success " + response);
                // A missing success key counts as false, so it triggers another attempt rather
                // than a result.
                Boolean isSuccess = SafeMap.transformTo(response, "success", false);
                if (isSuccess) {
                    callback.success(response);
                } else {
                    loopCheck(mfreqs, data, callback);
                }
            }

            @Override
            public void fail(Map map) {
                Log.d(TAG, "JS " + "checkorder fail " + map);
                loopCheck(mfreqs, data, callback);
            }
        };

        // The delay counts from when this attempt is scheduled, which is after the previous
        // response arrived.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                checkOrder(data, tmpHandler);
            }
        }, freq);
    }

    /**********
     * Storage *
     **********/
    private UserInfo getUserInfo() {
        Log.d(TAG, "getUserInfo");

        Map userInfo = this.storager.getStorage(Consts.STORAGE_KEY_USERINFO);
        if (userInfo != null) {
            muserInfo = UserInfo.transFormToUserInfo(userInfo);
            return muserInfo;
        }
        return null;
    }
}
