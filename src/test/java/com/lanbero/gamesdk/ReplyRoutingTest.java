/*
 * Tests how replies are routed back to callers and to the game. They cover a handler that throws,
 * a repeated call, a failing processor, a malformed message and a reply with no SDK-side handler.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbero.gamesdk.common.Command.CommandMeta;
import com.lanbero.gamesdk.common.UserInfo;

import org.junit.Test;

public class ReplyRoutingTest extends SdkTestBase {
    @Test
    public void throwingHandlerStillFreesItsSlotAndTheGameGetsTheReply() {
        // The game callback throws, yet the game still gets its reply and the next call is not
        // blocked.
        AppSDK.showInteractionAd("s1", (CompletionHandler<Object>) (data, meta) -> {
            throw new IllegalStateException("game callback fails");
        });
        assertEquals(-20002, errCode(jsReply("tt-ad-interaction")));
        Result<Object> next = new Result<>();
        AppSDK.showInteractionAd("s1", next);
        // calls == 1 shows that the second handler was answered exactly once.
        assertEquals(1, next.calls);
        assertEquals(-20002, next.meta.errCode);
    }

    @Test
    public void aRepeatedCallIsAnsweredToTheNewCaller() {
        fromJs("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g1\",\"env\":\"dev\"}}");
        jsReply("game-init");
        // The first login's Result is never checked; the second call must still be answered to its
        // own Result with 0.
        AppSDK.visitorLogin(new Result<>());
        Result<UserInfo> later = resultOf(AppSDK::visitorLogin);
        assertEquals(0, waitFor(later).meta.errCode);
    }

    @Test
    public void processorFailureIsAnsweredWithError() {
        // no game-init yet: the notice processor has no config
        Result<Object> notice = new Result<>();
        AppSDK.getNoticeInfo(1, null, null, null, (data, meta) -> notice.completed(data, meta));
        assertEquals(-20001, waitFor(notice).meta.errCode);
    }

    @Test
    public void malformedMessageFromJsIsAnsweredWithParamError() {
        // Truncated JSON is answered -1000000 with no extra, as the first reply.
        fromJs("{\"action\":\"get_deviceid\",");
        assertEquals(-1000000, errCode(jsReplies.get(0)));
        assertNull(jsReplies.get(0).get("extra"));
    }

    @Test
    public void replyWithoutSdkHandlerStillReachesTheGame() {
        // wall-get-tasks is answered -20002 to the game even though no AppSDK callback waits for
        // it.
        fromJs("{\"action\":\"wall-get-tasks\"}");
        CommandMeta meta = new CommandMeta();
        meta.errCode = errCode(jsReply("wall-get-tasks"));
        assertEquals(-20002, meta.errCode);
    }
}
