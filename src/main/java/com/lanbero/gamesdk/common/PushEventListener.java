package com.lanbero.gamesdk.common;

/**
 * 接收个推推送详细消息的Listener
 */
public interface PushEventListener {
    /**
     * 第三方透传消息的payload数据
     */
    void onReceiveMessageData(final String msgData);

    /**
     * 收到ClientId
     */
    void onReceiveClientId(final String cid);

    /**
     * 收到个推服务进程pid
     */
    void onReceiveServicePid(final String pid);

    /**
     * cid 在线状态发生变化。 true 表示当前cid在线，false 表示当前cid离线
     */
    void onReceiveOnlineState(boolean isOnline);

    /**
     * 点击系统通知栏
     */
    void onNotificationMessageClicked(final String msgInfo);

    /**
     * 未点击系统通知栏，展示系统通知栏
     */
    void onNotificationMessageArrived(final String msgInfo);

    /**
     * 收到sendMessage消息返回
     */
    void onReceiveCommandResult(final String msgInfo);
}
