/*
 * Sends game-init from JS as the game would, then checks that the JS reply has errCode 0 and a
 * deviceID, and that GameSDK kept the game id.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.junit.Test;

public class StartTest extends SdkTestBase {
    @Test
    public void gameInitFromJsComesBackToJs() {
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g1\",\"env\":\"dev\"}}");
        Map<String, Object> reply = jsReply("game-init");
        assertEquals(0, errCode(reply));
        assertNotNull(extra(reply).get("deviceID"));
        assertEquals("g1", GameSDK.getInstance().gameConfig().GameID);
        // The test expects "dev" from JS to be kept as env 2.
        assertEquals(2, GameSDK.getInstance().gameConfig().env);
    }
}
