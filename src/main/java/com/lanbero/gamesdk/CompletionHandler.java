package com.lanbero.gamesdk;

import com.lanbero.gamesdk.common.Command;

/**
 * 异步调用的结果回调
 */
public interface CompletionHandler<T> {
    void completed(T data, Command.CommandMeta meta);
}
