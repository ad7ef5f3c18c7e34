package com.lanbero.gamesdk.common.utils;

import java.io.InputStream;
import java.util.Map;

public interface BinaryHandler {
    void success(InputStream stream);

    void fail(Map<String, Object> error);
}
