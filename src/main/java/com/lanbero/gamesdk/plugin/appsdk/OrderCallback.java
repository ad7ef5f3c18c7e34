/*
 * Result of an order query, passed to success or fail as a raw map.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import java.util.Map;

/**
 * 订单状态查询的结果
 */
public interface OrderCallback {
    void success(Map map);

    void fail(Map map);
}
