/*
 * Holds the action string that AliProcessor matches to start an Alipay payment.
 */
package com.lanbero.gamesdk.plugin.ali;

public class Consts {
    public static final String REQ_ACTION_ALI_PAY = "ali-pay";
}
