/*
 * Robolectric tests of KkSdkApi's argument checks and callback threading. Each test launches a
 * host activity through TestHost and gets the API for it. One shared Result records whatever the
 * last callback reported, so each assertion reads the outcome of the call just before it.
 */
package com.rallano.kksdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rallano.kksdk.api.callback.CallbackHelper;
import com.rallano.kksdk.api.callback.CallbackStatus;
import com.rallano.kksdk.api.callback.KkApiCallback;
import com.rallano.kksdk.api.pojo.GameUser;
import com.rallano.kksdk.api.pojo.InitialConfig;
import com.zalrilin.tkjj.uc.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KkSdkApiTest {
    private KkSdkApi api;
    private final Result result = new Result();

    /** Records the error code, or 0 on success, and the thread it came on. */
    static class Result implements KkApiCallback<Object> {
        Integer code;
        Thread thread;

        @Override
        public void onSuccess(Object value) {
            code = 0;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(int errorCode, String description) {
            code = errorCode;
            thread = Thread.currentThread();
        }
    }

    @Before
    public void setUp() throws Exception {
        api = KkSdkApi.getInstance(TestHost.launch());
    }

    @After
    public void tearDown() {
        TestHost.end();
    }

    /**
     * Result is a KkApiCallback<Object>. Casting through the wildcard lets that one recorder stand
     * in for a callback of any value type.
     */
    @SuppressWarnings("unchecked")
    private <T> KkApiCallback<T> callback() {
        return (KkApiCallback<T>) (KkApiCallback<?>) result;
    }

    @Test
    public void checksRunInOrder() throws Exception {
        // Before any successful init, a null config is refused with 1013 and login is refused with
        // 1012.
        api.initKkSdk(null, callback());
        assertEquals(1013, (int) result.code);
        api.login("", null, callback());
        assertEquals(1012, (int) result.code);

        api.initKkSdk(new InitialConfig.Builder().setAppId("demo").build(), callback());
        TestHost.settle(api);
        assertEquals(0, (int) result.code);
        // After init the login checks answer in this order: an empty token gives 1023, a token
        // with a null user gives 1032, and a token with a user succeeds with 0.
        api.login("", null, callback());
        assertEquals(1023, (int) result.code);
        api.login("token", null, callback());
        assertEquals(1032, (int) result.code);
        api.login("token", new GameUser(), callback());
        assertEquals(0, (int) result.code);
    }

    @Test
    public void callbackFromAnotherThreadRunsOnTheMainThread() throws Exception {
        // doCallback runs on a worker thread but the callback does not run there. The result stays
        // null until the main looper is idled, then shows code 9999 on the main thread.
        Thread worker = new Thread(() -> CallbackHelper.doCallback(CallbackStatus.ACTION_SDK_UNKNOWN, null, result));
        worker.start();
        worker.join();
        assertNull(result.code);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9999, (int) result.code);
        assertEquals(Looper.getMainLooper().getThread(), result.thread);
    }
}
