/*
 * Runs HTTP requests on one background thread and turns the SDK's response envelope into success
 * or failure callbacks. The public GET and POST methods choose a JSON flag and delegate to one of
 * two request overloads, one for a JSON string and one for a parameter map. Each overload wraps
 * the caller's handler, queues the HttpUtils call on the pool and returns at once. The pool has
 * one thread, so requests run one at a time in submission order, and a slow request delays every
 * later one, including binary downloads and uploads.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.utils.BinaryHandler;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IHttpHelper {
    private static final String TAG = "HttpHelper";
    private ExecutorService fixedThreadPool;
    private Number timeout;

    public IHttpHelper(GameSDKConfig config){
        // Default used only when config is null.
        this.timeout = 10000;
        this.fixedThreadPool = Executors.newFixedThreadPool(1);
        if (config != null) {
            this.timeout = config.RequestTimeout;

        }
    }

    public void getBinary(final String baseUrl, final  String param, final BinaryHandler handler) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The caller's handler is passed straight through, so binary results skip the
                // meta/data unwrapping that request performs.
                HttpUtils.getBineary(baseUrl, param, handler);
            }
        };
        this.fixedThreadPool.execute(runnable);
    }

    /**
     * getJSON and getRequest differ only in the isJSON flag they pass on; both send GET.
     */
    public void getJSON(String baseUrl, Map<String, Object> params, HttpHandler handler) {
        request(false, true, baseUrl, params, handler);
    }

    public void getRequest(String baseUrl, Map<String, Object> params, HttpHandler handler){
        request(false, false, baseUrl, params, handler);
    }

    /**
     * This overload sends an already serialised JSON body; the Map overload below hands the map to
     * HttpUtils instead.
     */
    public void postJSON(String baseUrl, String json, HttpHandler handler) {
        request(true,true, baseUrl, json, handler);
    }
    
    public void postJSON(String baseUrl, Map<String, Object> params, HttpHandler handler) {
        request(true,true, baseUrl, params, handler);
    }
    
    public void postRequest(String baseUrl, Map<String, Object> params, HttpHandler handler){
        request(true,false, baseUrl, params, handler);
    }

    private void request(final Boolean isPOST, final Boolean isJSON, final String baseUrl, final String strData, final HttpHandler handler) {
        HttpHandler nHandler = new HttpHandler() {
            @Override
            public void fail(Map<String, Object> error) {
                // Rebuilds the error from errMsg and errCode only, so any other keys HttpUtils put
                // in the map are dropped. A missing errMsg becomes "something is error".
                Number errCode = SafeMap.transformTo(error,"errCode",null, Number.class);
                error = HttpUtils.newError(SafeMap.transformTo(error, "errMsg", "something is error", String.class), errCode);
                handler.fail(error);
            }

            @Override
            public void success(Map<String, Object> res) {
                // A null response goes to fail. success can still receive null data when the
                // response carries no data map.
                if(res == null){
                    handler.fail(HttpUtils.newError("response is null", null));
                    return;
                }

                // Responses are expected as {meta, data}. Example:
                // {"meta":{"errCode":10004},"data":{}} fails with errCode 10004 and the message
                // "something error". {"meta":{"errCode":0},"data":{"a":1}} calls success with
                // {"a":1}. A response without meta, or without errCode in meta, counts as success.
                Map<String, Object> meta = SafeMap.transformTo(res, "meta", null, Map.class);
                Map<String, Object> data = SafeMap.transformTo(res, "data", null, Map.class);
                Log.d(TAG, "success " + meta + " data: " + data);

                if (meta != null) {
                    Number errCode = SafeMap.transformTo(meta,"errCode", null, Number.class);
                    String errMsg = SafeMap.transformTo(meta, "errMsg", null);
                    if(errCode != null && errCode.intValue() != 0){
                        if (errMsg == null) {
                            errMsg = "something error";
                        }

                        handler.fail(HttpUtils.newError(errMsg, errCode));
                        return;
                    }
                }
                handler.success(data);
            }
        };

        final Number defTimeout = this.timeout;

        // 请求回来后执行回调，指定线程内执行
        Runnable runnable = new Runnable() {
            public void run() {
                // isPOST and isJSON are boxed Booleans unboxed here; every public caller passes a
                // literal true or false, so neither is null.
                if(isPOST){
                    HttpUtils.postRequest(baseUrl, strData, isJSON, defTimeout, nHandler);
                }else{
                    HttpUtils.getRequest(baseUrl, strData, isJSON, defTimeout, nHandler);
                }
            }
        };
        this.fixedThreadPool.execute(runnable);
    }

    private void request(final Boolean isPOST, final Boolean isJSON, final String baseUrl, final Map<String, Object> paramsMap, final HttpHandler handler) {
        HttpHandler nHandler = new HttpHandler() {
            // Same normalisation as the String overload; the two differ only in passing paramsMap
            // to HttpUtils.
            @Override
            public void fail(Map<String, Object> error) {
                Number errCode = SafeMap.transformTo(error,"errCode",null, Number.class);
                error = HttpUtils.newError(SafeMap.transformTo(error, "errMsg", "something is error", String.class), errCode);
                handler.fail(error);
            }

            @Override
            public void success(Map<String, Object> res) {
                if(res == null){
                    handler.fail(HttpUtils.newError("response is null", null));
                    return;
                }

                Map<String, Object> meta = SafeMap.transformTo(res, "meta", null, Map.class);
                Map<String, Object> data = SafeMap.transformTo(res, "data", null, Map.class);
                Log.d(TAG, "success " + meta + " data: " + data);

                if (meta != null) {
                    Number errCode = SafeMap.transformTo(meta,"errCode", null, Number.class);
                    String errMsg = SafeMap.transformTo(meta, "errMsg", null);
                    if(errCode != null && errCode.intValue() != 0){
                        if (errMsg == null) {
                            errMsg = "something error";
                        }

                        handler.fail(HttpUtils.newError(errMsg, errCode));
                        return;
                    }
                }
                handler.success(data);
            }
        };

        final Number defTimeout = this.timeout;

        // 请求回来后执行回调，指定线程内执行
        Runnable runnable = new Runnable() {
            public void run() {
                if(isPOST){
                    HttpUtils.postRequest(baseUrl, paramsMap, isJSON, defTimeout, nHandler);
                }else{
                    HttpUtils.getRequest(baseUrl, paramsMap, isJSON, defTimeout, nHandler);
                }
            }
        };
        this.fixedThreadPool.execute(runnable);
    }

    public void uploadPost(final String url, final String type, final byte[] data, final HttpHandler handler, final int timeout) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // As in getBinary, the caller's handler gets HttpUtils' raw result, and the
                // timeout argument is used instead of the configured one.
                HttpUtils.postRequest(url,type, data, handler, timeout);
            }
        };
        fixedThreadPool.execute(runnable);
    }
}
