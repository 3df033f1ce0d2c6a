/*
 * Checks that GeekHttp delivers every outcome to a ResultCallBack's onSuccess as a Result: init
 * data parsed into InitData, a missing page as retCode "40400" with a message naming the path, and
 * an unreachable host as Result.FAILED with a network message. The server is started once for the
 * class.
 */
package com.eldetec.android.geek.http;

import com.alritia.TestSupport;
import com.alritia.bo.AlriTiaBo;
import com.alritia.entity.InitData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GeekHttpTest {

    /**
     * Null until the callback runs; JUnit makes a new instance for each test, so every test starts
     * at null.
     */
    private Result answer;

    /**
     * Only onSuccess is overridden, and failed answers arrive here too, with isSuccess false.
     */
    private final ResultCallBack callBack = new ResultCallBack() {
        @Override
        public void onSuccess(int what, Result result) {
            answer = result;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.startServer();
    }

    private void waitForAnswer() throws Exception {
        TestSupport.waitFor(() -> answer != null);
    }

    @Test
    public void initComesBackAsInitData() throws Exception {
        AlriTiaBo.init(callBack);
        waitForAnswer();

        assertTrue(answer.isSuccess());
        InitData init = answer.getObj(InitData.class);
        assertEquals("avatar", init.getOssPathAvatar());
        assertEquals("task", init.getOssPathTask());
    }

    @Test
    public void failedAnswerReachesCallbackWithItsMessage() throws Exception {
        // Request code 1; the path is one that the server does not serve.
        GeekHttp.getHttp().get(1, "https://api.studio-app.example/no/such/page.htm", callBack);
        waitForAnswer();

        assertFalse(answer.isSuccess());
        assertEquals("40400", answer.getRetCode());
        assertTrue(answer.getRetMsg(), answer.getRetMsg().contains("/no/such/page.htm"));
    }

    @Test
    public void unreachableServerReachesCallbackAsFailed() throws Exception {
        // No server answers at this host and port, so the request itself fails.
        GeekHttp.getHttp().post(1, "http://lc.app-server.example:9002/sub_live", new HttpParams(), callBack);
        waitForAnswer();

        assertFalse(answer.isSuccess());
        assertEquals(Result.FAILED, answer.getRetCode());
        assertEquals("网络请求失败，请检查网络", answer.getRetMsg());
    }
}
