/*
 * Bridges command actions to the Tencent QQ SDK. register creates the SDK instance once from the
 * configured app id, and digest routes login, image-share and is-installed commands to their
 * handlers. Login and share start SDK flows whose outcomes arrive later through the two listener
 * fields, either directly or through onActivityResult, so an activity must be bound first and the
 * host must forward activity results. Replies go through the proxy saved by the latest digest
 * call, except a successful login, which is published on the EventBus as an access-token event.
 */
package com.lanbero.gamesdk.plugin.qq;

import static com.lanbero.gamesdk.common.Consts.META_CODE_ERROR;
import static com.lanbero.gamesdk.common.Consts.META_CODE_QQ_INIT_FAIL;
import static com.lanbero.gamesdk.common.Consts.META_CODE_QQ_LOGIN_CANCEL;
import static com.lanbero.gamesdk.common.Consts.META_CODE_QQ_NOT_INITED;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQProcessor extends BaseCommandProcessor {

  private static final String TAG = "QQProcessor";
  /**
   * Proxy from the most recent digest call; the asynchronous listeners reply through it, so
   * replies are dropped until a command has been digested.
   */
  private ICommandProxy mProxy;
  /**
   * Set before the SDK instance is created, so a createInstance that returns null is not retried
   * by later register calls and mTencent stays null.
   */
  private boolean mIsInited;
  private Tencent mTencent;

  public QQProcessor(Context context) {
    super(context);
  }

  @Override
  public void register(GameSDKConfig config) {
    Log.d(TAG, "register QQ inited=" + mIsInited + " qqAppId=" + config.QQAppId);
    // Only the first register call with a non-empty QQ app id creates the SDK instance; an empty
    // id leaves it uninitialised, so a later call can still initialise it.
    if (!mIsInited) {
      if (!TextUtils.isEmpty(config.QQAppId)) {
        mIsInited = true;
        mTencent = Tencent.createInstance(config.QQAppId, mContext);
        if (mTencent == null) {
          Log.d(TAG, "mTencent is null");
        }
      }
    }
  }

  @Override
  public void bindActivity(Activity activity) {
    mContainerAct = activity;
  }

  @Override
  public void unbindActivity() {
    mContainerAct = null;
  }

  @Override
  public boolean digest(Command command, ICommandProxy proxy) {
    Log.d(TAG, "command:" + command.action);
    mProxy = proxy;
    switch (command.action) {
      case Consts.REQ_ACTION_QQ_LOGIN:
        return handleQQLogin(command.extra, proxy);
      case Consts.REQ_ACTION_QQ_SHARE_BY_PATH:
        return handleQQImageShare(command.extra, proxy);
      case Consts.REQ_ACTION_QQ_ISINSTALLED:
        return handleIsInstalledQQApp(command.extra, proxy);
    }
    // Unknown actions return false to signal they were not handled here; handled actions return
    // true even when an error reply was sent.
    return false;
  }

  @Override
  public boolean digestRespCmd(Command command, ICommandProxy proxy) {
    Log.d(TAG, "digestRespCmd command:" + command.action);
    return false;
  }

  private boolean handleQQImageShare(Map extra, ICommandProxy proxy) {
    if (mTencent == null) {
      sendCommand(
          CommandUtil.buildError(
              Consts.REQ_ACTION_QQ_SHARE_BY_PATH, META_CODE_QQ_NOT_INITED, "QQ没有初始化,请先初始化再调用"));
      return true;
    }
    final String imagePath = (String) extra.get("imagePath");
    final String title = (String) extra.get("title");
    final String desc = (String) extra.get("desc");
    final String extraImageUrl = (String) extra.get(" ");
    File file = new File(imagePath);
    // Only an existing local file is shared; otherwise error 10001 is sent at once. When sharing
    // starts, the outcome is reported later by iUiShareListener, not by this return value.
    if (file.exists()) {
      final Bundle bundle = new Bundle();
      bundle.putInt("req_type", 5);
      bundle.putString("imageLocalUrl", imagePath);
      bundle.putString("title", title);
      bundle.putString("summary", desc);
      mTencent.shareToQQ(mContainerAct, bundle, iUiShareListener);
    } else {
      sendCommand(
          CommandUtil.buildError(Consts.REQ_ACTION_QQ_SHARE_BY_PATH, 10001, "文件不存在"));
    }
    return true;
  }

  private boolean handleQQLogin(Map extra, ICommandProxy proxy) {
    Log.d(TAG, Consts.REQ_ACTION_QQ_LOGIN);
    if (mTencent == null) {
      sendCommand(
          CommandUtil.buildError(Consts.REQ_ACTION_QQ_LOGIN, META_CODE_QQ_NOT_INITED, ("please init first")));
      return true;
    }
    // Login options: restore landscape orientation afterwards, request all scopes and disable
    // QR-code login; the token or error comes back through iUiLoginListener.
    HashMap<String, Object> loginExtraMap = new HashMap<>();
    loginExtraMap.put(Constants.KEY_RESTORE_LANDSCAPE, true);
    loginExtraMap.put(Constants.KEY_SCOPE, "all");
    loginExtraMap.put(Constants.KEY_QRCODE, false);
    mTencent.login(mContainerAct, iUiLoginListener, loginExtraMap);
    return true;
  }

  public boolean handleIsInstalledQQApp(Map extra, ICommandProxy proxy) {
    Command command;
    // Unlike the other handlers this one replies synchronously, and it reports a missing SDK
    // instance with META_CODE_QQ_INIT_FAIL rather than META_CODE_QQ_NOT_INITED.
    if (mTencent == null) {
      command =
          CommandUtil.buildError(Consts.REQ_ACTION_QQ_ISINSTALLED, META_CODE_QQ_INIT_FAIL, "请初始QQ的AppID以后再调用");
    } else {
      boolean isQQInstalled = mTencent.isQQInstalled(mContainerAct);
      Map<String, Object> respMap = new HashMap<>();
      respMap.put("isInstalled", isQQInstalled);
      command = CommandUtil.build(Consts.REQ_ACTION_QQ_ISINSTALLED, respMap);
    }
    sendCommand(command);
    return true;
  }

  private void sendCommand(Command command) {
    // A null proxy means no command has been digested yet; the reply is then silently dropped.
    if (mProxy != null) {
      mProxy.sendCommand(command);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult requestCode:" + requestCode + " | resultCode:" + resultCode);
    // Results are ignored when the SDK instance was never created; other request codes fall
    // through the switch untouched.
    if (null != mTencent) {
      // 11101: login request, 10103: share request
      switch (requestCode) {
        case 11101:
          Tencent.onActivityResultData(requestCode, resultCode, data, iUiLoginListener);
          break;
        case 10103:
          Tencent.onActivityResultData(requestCode, resultCode, data, iUiShareListener);
          break;
      }
    }
  }

  private void qqLoginComplete(Object o) {
    Log.d(TAG, "qqLoginComplete");
    String openId, token;
    // A response that is not a JSONObject, a missing key (JSONObject.get throws JSONException) or
    // a non-string value all end in a META_CODE_ERROR reply carrying the exception message.
    try {
      JSONObject response = (JSONObject) o;
      openId = (String) response.get("openid");
      token = (String) response.get("access_token");
    } catch (Exception e) {
      sendCommand(
          CommandUtil.buildError(
              Consts.REQ_ACTION_QQ_LOGIN, META_CODE_ERROR, e.getMessage()));
      return;
    }
    // Success sends nothing through the proxy; the open id and token are published with tp set to
    // app-qq for EventBus subscribers instead.
    Map data = new HashMap();
    data.put("qqOpenId", openId);
    data.put("qqAccessToken", token);
    data.put("tp", "app-qq");
    EventBus.getInstance().notify("EVENT_QQ_GET_ACCESS_TOKEN", data);
  }

  private void qqLoginCancel() {
    Log.d(TAG, "qqLoginCancel");
    sendCommand(
        CommandUtil.buildError(Consts.REQ_ACTION_QQ_LOGIN, META_CODE_QQ_LOGIN_CANCEL, "user canceled"));
  }

  private void qqLoginError(UiError e) {
    Log.d(
        TAG,
        "qqLoginError: errorCode " + e.errorCode + " | errMsg :" + e.errorMessage);
    // The SDK's own error code and message are forwarded unchanged as the reply's error.
    sendCommand(
        CommandUtil.buildError(Consts.REQ_ACTION_QQ_LOGIN, e.errorCode, e.errorMessage));
  }

  /**
   * Used both by login and by onActivityResult for request 11101, so the same handlers run whether
   * the SDK reports directly or through the activity result.
   */
  private IUiListener iUiLoginListener =
      new IUiListener() {
        @Override
        public void onComplete(Object o) {
          Log.d(TAG, "onComplete");
          qqLoginComplete(o);
          Log.d(TAG, "onComplete handled");
        }

        @Override
        public void onError(UiError uiError) {
          qqLoginError(uiError);
          Log.d(TAG, "onError o=" + uiError);
        }

        @Override
        public void onCancel() {
          qqLoginCancel();
        }

        // Warnings are ignored.
        @Override
        public void onWarning(int i) {}
      };

  private IUiListener iUiShareListener =
      new IUiListener() {
        @Override
        public void onCancel() {
          // Cancelling is reported exactly like a successful share, errCode 0 with an empty
          // errMsg, so the receiver cannot tell the two apart.
          HashMap<String, Object> respMap = new HashMap<>();
          respMap.put("errCode", 0);
          respMap.put("errMsg", "");
          Command command = CommandUtil.build(Consts.REQ_ACTION_QQ_SHARE_BY_PATH, respMap);
          sendCommand(command);
          Log.d(TAG, "onCancel 用户返回app");
        }

        @Override
        public void onComplete(Object response) {
          try {
            int ret = ((JSONObject) response).getInt("ret");
            // Only ret 0 produces a reply; any other ret value sends nothing.
            if (ret == 0) {
              HashMap<String, Object> respMap = new HashMap<>();
              respMap.put("errCode", 0);
              respMap.put("errMsg", "");
              Command command = CommandUtil.build(Consts.REQ_ACTION_QQ_SHARE_BY_PATH, respMap);
              sendCommand(command);
            }
          } catch (Exception e) {
            // A response that is not a JSONObject, or one without a ret key, lands here and is
            // reported with error code 50001.
            Command command =
                CommandUtil.buildError(
                    Consts.REQ_ACTION_QQ_SHARE_BY_PATH,
                    50001,
                    e.getMessage());
            sendCommand(command);
            return;
          }
          Log.d(TAG, "onComplete");
        }

        @Override
        public void onError(UiError e) {
          Command command =
              CommandUtil.buildError(
                  Consts.REQ_ACTION_QQ_SHARE_BY_PATH, e.errorCode, e.errorMessage);
          sendCommand(command);
          Log.d(TAG, "onError");
        }

        @Override
        public void onWarning(int i) {
          Log.d(TAG, "onWarning");
        }
      };
}
