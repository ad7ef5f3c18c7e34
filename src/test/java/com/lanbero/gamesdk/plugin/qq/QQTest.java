package com.lanbero.gamesdk.plugin.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.plugin.appsdk.UserProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

public class QQTest extends SdkTestBase {
    /** The game starts the SDK with its QQ app id, as its JS does. */
    private void startWithQQ() {
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g-qq\",\"env\":\"dev\",\"qqAppId\":\"1101823\"}}");
        jsReply("game-init");
    }

    @Test
    public void qqLoginEndsInTheUserOfTheQQAccount() throws Exception {
        // A UserProcessor of an earlier test (same sandbox) left its "listening" flag set.
        Field registered = UserProcessor.class.getDeclaredField("isEventRegister");
        registered.setAccessible(true);
        registered.set(null, false);
        startWithQQ();
        Result<UserInfo> login = new Result<>();
        AppSDK.qqLogin(login);
        assertEquals(0, waitFor(login).meta.errCode);
        assertEquals("app-qq", login.data.loginPlatform);
        assertNotNull(login.data.uniqueId);
    }

    @Test
    public void qqIsInstalledSeesQQOnTheDevice() {
        startWithQQ();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        fromJs("{\"action\":\"qq-isinstalled\",\"extra\":{}}");
        assertEquals(true, extra(jsReply("qq-isinstalled")).get("isInstalled"));
    }

    @Test
    public void qqShareImageSharesAFileThatExists() throws Exception {
        startWithQQ();
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        Result<Map> shared = new Result<>();
        AppSDK.qqShareImage(shot.getPath(), "My score", "Beat it", "menu", shared);
        assertEquals(0, waitFor(shared).meta.errCode);

        Result<Map> missing = new Result<>();
        AppSDK.qqShareImage(new File(activity.getCacheDir(), "gone.png").getPath(), "My score", "Beat it", "menu", missing);
        assertEquals(10001, waitFor(missing).meta.errCode);
    }
}
