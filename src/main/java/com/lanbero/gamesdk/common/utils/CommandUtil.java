package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.Command;

import java.util.Map;

public class CommandUtil {
    public static Command build(String action, Map extra) {
        Command command = new Command(action);
        command.extra = extra;
        command.meta = new Command.CommandMeta(0, "ok");
        return command;
    }

    public static Command buildSuccess(String action) {
        return build(action, null);
    }

    public static Command buildError(String action, int code, String msg) {
        Command command = new Command(action);
        command.meta = new Command.CommandMeta(code, msg);
        return command;
    }
}
