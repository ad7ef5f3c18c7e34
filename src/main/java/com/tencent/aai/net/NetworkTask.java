/*
 * Sends one HTTP POST built from a RequestMessage through OkHttp, parses the response into a
 * result with a ResponseParser, and reports each stage to an optional NetworkStateListener.
 * start() submits the task to the executor and keeps the Future, so cancel() can stop both the
 * OkHttp Call in flight and the queued or running Future. call() proceeds only from WAITING or
 * RETRY. Timeouts, connection and other I/O errors, null responses and non-2xx codes of an
 * uncancelled task go through handleOnRetry, which re-enters call() until the retry budget is
 * spent. A parse error fails at once with no retry.
 */
package com.tencent.aai.net;

import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AAIResult;
import com.tencent.aai.net.exception.NetworkException;
import com.tencent.aai.net.exception.NetworkExceptionType;
import com.tencent.aai.net.parser.ResponseParser;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络任务
 */
public class NetworkTask<T extends AAIResult> implements Callable<T> {

    private final Logger logger = LoggerFactory.getLogger(NetworkTask.class);

    private final ExecutorService executorService;
    private final OkHttpClient okHttpClient;
    private final RequestMessage requestMessage;
    private final ResponseParser<T> responseParser;      // 结果解析器
    /**
     * currentRetryTimes starts at 0, so a request is sent at most three times: the first attempt
     * plus two retries.
     */
    private final int maxRetryTimes = 2;
    private NetworkStateListener networkStateListener;
    /**
     * This flag is written by cancel() and read by call() on the executor thread. It is volatile,
     * so call() sees a cancel made on another thread.
     */
    private volatile boolean cancelled = false;
    /**
     * Never reset, so the retry budget covers the whole life of the task.
     */
    private int currentRetryTimes = 0;
    /**
     * Set only by start(); if cancel() runs before start(), it sets the flag but has no Future to
     * cancel.
     */
    private Future<T> future;

    /**
     * Starts as WAITING; the guard in call() lets the task run once, apart from its own retries in
     * RETRY state.
     */
    private NetworkTaskState taskState;
    /**
     * Replaced on each attempt, so cancel() reaches the Call of the latest attempt.
     */
    private Call call;

    /**
     * Written only by handleOnFail, after the listener has been told.
     */
    private NetworkException networkException;
    /**
     * Stored only after a successful parse at the end of call(); until then it stays null.
     */
    private T result;

    /**
     * 构造函数
     * @param executorService    线程池
     * @param httpClient         客户端
     * @param requestMessage     请求消息类
     * @param responseParser     结果解析器
     */
    public NetworkTask(ExecutorService executorService,
                       OkHttpClient httpClient,
                       RequestMessage requestMessage,
                       ResponseParser<T> responseParser) {
        this.executorService = executorService;
        this.okHttpClient = httpClient;
        this.requestMessage = requestMessage;
        this.responseParser = responseParser;
        this.taskState = NetworkTaskState.WAITING;
    }

    /**
     * 请求任务被取消
     * @param result 取消结果
     */
    private void handleOnCancel(boolean result) {
        // The state becomes CANCEL even when result is false, for example when the task was never
        // started.
        this.taskState = NetworkTaskState.CANCEL;
        if (networkStateListener != null) {
            networkStateListener.onCancel(requestMessage, result);
        }
    }

    /**
     * 任务失败
     * @param e 失败原因
     */
    private void handleOnFail(NetworkException e) {
        this.taskState = NetworkTaskState.FAILED;
        if (networkStateListener != null) {
            networkStateListener.onFail(requestMessage, e);
        }
        networkException = e;
    }

    /**
     * http 请求失败
     * @param netCode     网络回包码
     * @param netMsg      网络回包信息
     */
    private void handleOnHttpFail(int netCode, String netMsg) {
        // Only marks FAILED and notifies; call() then returns if cancelled, or retries, which
        // moves the state to RETRY.
        this.taskState = NetworkTaskState.FAILED;
        if (networkStateListener != null) {
            networkStateListener.onHttpFail(requestMessage, netCode, netMsg);
        }
    }

    /**
     * 请求成功
     * @param result 解析后的结果
     */
    private void handleOnResponse(T result) {
        AAILogger.info(logger, "handle on response in network task.");
        this.taskState = NetworkTaskState.SUCCEED;
        if (networkStateListener != null) {
            networkStateListener.onResponse(requestMessage, result);
        }
    }

    /**
     * 进行重试，超过重试次数后按失败处理
     */
    private void handleOnRetry(NetworkException exception) {
        AAILogger.debug(logger, "handle on retry. times = " + currentRetryTimes);
        if (taskState != NetworkTaskState.RETRY) {
            this.taskState = NetworkTaskState.RETRY;
        }
        // Trace: first failure, 0 < 2, so the count becomes 1 and call() runs again; second
        // failure makes it 2; third failure finds 2 < 2 false and reports through handleOnFail.
        if (currentRetryTimes < maxRetryTimes && result == null) {      // 重试的时候，未返回结果
            currentRetryTimes++;
            if (networkStateListener != null) {
                networkStateListener.onRetry(requestMessage, currentRetryTimes);
            }
            // The retry runs on the same thread by recursion and passes the RETRY guard without
            // calling handleOnSend; its return value is dropped, so the outer call() still returns
            // null.
            call();
        } else {
            handleOnFail(exception);
        }
    }

    /**
     * 开始发送
     */
    private void handleOnSend() {
        this.taskState = NetworkTaskState.SENDING;
        if (networkStateListener != null) {
            networkStateListener.onSend(requestMessage);
        }
    }

    /**
     * 任务执行
     * 1. 构造请求Request
     * 2. 发送请求，拿到请求结果Response
     * 3. 解析请求Response，解析出对应的AAIResult
     * @return          返回解析成功后的结果
     */
    @Override
    public T call() {
        // Blocks a second run after success, failure or cancel, and a re-entry while SENDING.
        if (taskState != NetworkTaskState.WAITING && taskState != NetworkTaskState.RETRY) {
            AAILogger.info(logger, "the network task has been executed or is not retrying..");
            return null;
        }
        // onSend fires only on the first attempt; retries report onRetry instead.
        if (taskState == NetworkTaskState.WAITING) {
            handleOnSend();
        }
        // 构造服务地址
        String server = requestMessage.buildServerUrl();
        AAILogger.info(logger, server);
        // 构造请求头
        Headers headers = Headers.of(requestMessage.getHeaders());
        AAILogger.info(logger, headers.toString());
        // 构造请求体
        RequestBody requestBody = requestMessage.getRequestBody();
        Request request = new Request.Builder()
                .url(server)
                .headers(headers)
                .post(requestBody)
                .build();
        AAILogger.debug(logger, "prepare send a http request.");
        Response response = null;
        T result = null;
        try {
            // The Call is stored before execute(), so cancel() on another thread can abort the
            // blocking request; the abort comes back as the IOException handled below.
            call = okHttpClient.newCall(request);
            response = call.execute();
            if (response == null) {
                AAILogger.warn(logger, "the server response is null.");
                handleOnRetry(new NetworkException(NetworkExceptionType.SERVER_RESPONSE_IS_NULL));
                return null;
            }
            if (!response.isSuccessful()) {
                AAILogger.error(logger, "HTTP code is error, code=" + response.code() + ", message=" + response.message());
                handleOnHttpFail(response.code(), response.message());
                // A cancelled task stops here without retry or failure callback, though onHttpFail
                // has already been sent.
                if (cancelled) {
                    this.result = null;
                    return null;
                }
                handleOnRetry(new NetworkException(response.code(), response.message()));
                return null;
            } else {
                AAILogger.info(logger, "http response is success..");
            }
            // 解析
            try {
                // A parse error goes straight to handleOnFail, so it never uses the retry budget.
                result = responseParser.parse(response);
            } catch (NetworkException e) {
                AAILogger.warn(logger, "transfer http response to aai result failed..");
                handleOnFail(e);
                return null;
            }
            handleOnResponse(result);
        } catch (IOException e) {
            // When cancel() aborts the Call, execute() throws here; the flag turns this into a
            // quiet null return.
            if (cancelled) {
                this.result = null;
                return null;
            }
            e.printStackTrace();
            AAILogger.warn(logger, "task execute with exception, the network task is retry.." + e.toString());
            NetworkException networkException;
            // The exception class picks the error type: timeout first, then refused or failed
            // connection, and any other IOException last.
            if (e instanceof SocketTimeoutException) {           // 连接超时
                // The message is written onto the enum constant itself, a single object shared by
                // every task.
                NetworkExceptionType.SERVER_CONNECT_TIME_OUT.setMessage(e.getMessage());
                networkException = new NetworkException(NetworkExceptionType.SERVER_CONNECT_TIME_OUT);
            } else if (e instanceof ConnectException) {          // 连接异常
                NetworkExceptionType.SERVER_CONNECT_ERROR.setMessage(e.getMessage());
                networkException = new NetworkException(NetworkExceptionType.SERVER_CONNECT_ERROR);
            } else {                                             // 网络请求其他异常
                NetworkExceptionType.SERVER_CONNECT_FAILED.setMessage(e.getMessage());
                networkException = new NetworkException(NetworkExceptionType.SERVER_CONNECT_FAILED);
            }
            handleOnRetry(networkException);
            return null;
        } finally {
            // Retries run inside the try, so a failed response stays open until the nested
            // attempts return, and is then closed here.
            if (response != null) {
                if (response.body() != null) {
                    response.body().close();
                }
                response.close();
            }
        }
        // Reached only after handleOnResponse, so a non-null result means the task succeeded.
        this.result = result;
        return result;
    }

    /**
     * 取消当前请求，包括正在执行和准备执行的任务
     * @return          true/false
     */
    public boolean cancel() {
        // A second cancel() returns false and does not notify the listener again.
        if (cancelled) {
            AAILogger.warn(logger, "the network task has been cancelled before..");
            return false;
        }
        cancelled = true;
        boolean result = false;
        // 优先取消正在执行的请求
        if (call != null) {
            // The running request is aborted first, so a blocked execute() ends promptly.
            call.cancel();
        }
        // 再取消待执行的请求
        if (future != null) {
            // Passing true interrupts the executor thread; this returns false if the task already
            // finished.
            result = future.cancel(true);
        }
        handleOnCancel(result);
        AAILogger.info(logger, (future != null && future.isCancelled()) ? "the network cancelled success.." :
                "the network cancelled failed..");
        return result;
    }

    public RequestMessage getRequestMessage() {
        return requestMessage;
    }

    public NetworkTaskState getTaskState() {
        return taskState;
    }

    public void setNetworkStateListener(NetworkStateListener networkStateListener) {
        this.networkStateListener = networkStateListener;
    }

    /**
     * 开启请求
     * @return 当前已有的结果
     */
    public T start() {
        // The task runs asynchronously, so the returned result is whatever is stored at this
        // moment, normally null on a fresh task.
        future = executorService.submit(this);
        return result;
    }

    /**
     * 网络请求任务当前状态
     */
    enum  NetworkTaskState {
        /**
         * Each code equals the constant's position in declaration order.
         */
        WAITING(0, "waiting"),    // 0, 等待
        SENDING(1, "sending"),    // 1, 发送中
        SUCCEED(2, "succeed"),    // 2, 发送成功
        CANCEL(3, "cancel"),      // 3, 取消
        RETRY(4, "retry"),        // 4, 重试
        FAILED(5, "failed");      // 5, 失败

        private final int code;
        private final String desc;

        NetworkTaskState(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
