package com.lanbero.gamesdk.common.utils;

import java.util.Map;

public interface HttpHandler {
    void success(Map<String, Object> data);

    void fail(Map<String, Object> error);
}
