/*
 * Tests the API helpers without a server: normalizeJson's rewrites, how ResultSubscriber reports a
 * response, a null response and an error through onModelResult, and ApiConfig's URL joining and
 * token parameters.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.model.ApiResponse;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest {

    @Test
    public void normalizeJsonRewritesWhatGsonCannotBind() {
        // Both an empty-string data and an empty-array data are removed from the object.
        assertEquals("{\"code\":1}", RetrofitFactory.normalizeJson("{\"code\":1,\"data\":\"\"}"));
        assertEquals("{\"code\":1}", RetrofitFactory.normalizeJson("{\"code\":1,\"data\":[]}"));
        // An array msg becomes one string of its elements, with the quotes kept and the brackets
        // dropped: ["a","b"] gives "a","b".
        assertEquals("{\"msg\":\"\\\"a\\\",\\\"b\\\"\"}", RetrofitFactory.normalizeJson("{\"msg\":[\"a\",\"b\"]}"));
        // Kept as they are: real data, non-objects and broken JSON.
        assertEquals("{\"data\":\"x\"}", RetrofitFactory.normalizeJson("{\"data\":\"x\"}"));
        assertEquals("[1]", RetrofitFactory.normalizeJson("[1]"));
        assertEquals("{bad", RetrofitFactory.normalizeJson("{bad"));
    }

    static class Recorder extends ResultSubscriber<String> {
        String data, message;
        Boolean success;

        @Override
        public void onModelResult(String data, String message, boolean success) {
            this.data = data;
            this.message = message;
            this.success = success;
        }
    }

    static ApiResponse<String> response(int code, String msg, String data) {
        ApiResponse<String> model = new ApiResponse<>();
        model.code = code;
        model.msg = msg;
        model.data = data;
        return model;
    }

    @Test
    public void resultSubscriberReportsModelNullModelAndErrors() {
        Recorder r = new Recorder();
        // Code 1 counts as success; the code 0 case below gives false, with the server's msg and
        // null data.
        r.onNext(response(1, "ok", "d"));
        assertEquals("d", r.data);
        assertEquals("ok", r.message);
        assertTrue(r.success);

        r = new Recorder();
        r.onNext(response(0, "密码错误", null));
        assertNull(r.data);
        assertEquals("密码错误", r.message);
        assertFalse(r.success);

        r = new Recorder();
        r.onNext(null);
        // A null response is reported with the fixed message "Null model".
        assertEquals("Null model", r.message);
        assertFalse(r.success);

        r = new Recorder();
        r.onError(new IOException("timeout"));
        // An error is reported as a failure, with its exception's message.
        assertEquals("timeout", r.message);
        assertFalse(r.success);
    }

    @Test
    public void joinUrlAndTokenParam() {
        // Repeated slashes and a backslash at the join collapse to one slash; two nulls give "/".
        assertEquals("a/b", ApiConfig.joinUrl("a//", "\\b"));
        assertEquals("/", ApiConfig.joinUrl(null, null));
        // The three parameters follow a ? or, when a query exists, an &; a null token is written
        // as "null", and an empty URL stays empty.
        assertEquals("http://h/p?newWechat=0&newDeviceType=android&newtoken=t", ApiConfig.appendTokenParam("http://h/p", "t"));
        assertEquals("http://h/p?x=1&newWechat=0&newDeviceType=android&newtoken=null", ApiConfig.appendTokenParam("http://h/p?x=1", null));
        assertEquals("", ApiConfig.appendTokenParam("", "t"));
    }
}
