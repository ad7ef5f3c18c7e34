package com.lanbero.gamesdk.common;

import java.util.Map;

/**
 * 命令：action 加参数，回复时带 meta
 */
public class Command {
    public static class CommandMeta {
        public int errCode;
        public String errMsg;

        public CommandMeta() {
        }

        public CommandMeta(int errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }

    public String action;
    public Map<String, Object> extra;
    public CommandMeta meta;

    public Command() {
    }

    public Command(String action) {
        this.action = action;
    }
}
