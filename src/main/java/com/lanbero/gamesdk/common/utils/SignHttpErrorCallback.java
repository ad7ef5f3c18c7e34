/*
 * Callback that receives an HTTP error described as a map.
 */
package com.lanbero.gamesdk.common.utils;

import java.util.Map;

public interface SignHttpErrorCallback {
    void fail(Map<String, Object> error);
}
