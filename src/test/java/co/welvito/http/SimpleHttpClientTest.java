/*
 * Tests SimpleHttpClient.executeAsync against the local AdServer. run() blocks on a latch until
 * either callback fires, then the test checks the response code and text, or a transport error,
 * and what the server recorded for the request.
 */
package co.welvito.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import co.welvito.stubs.AdServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleHttpClientTest {

    private final AdServer server = AdServer.get();
    /**
     * Field initializers run in order. So AdServer.get() above has already started the server and
     * set welvito.host when this URL is built.
     */
    private final String base = "http://" + System.getProperty("welvito.host") + "/sdk/v4/";

    /**
     * Each callback stores its result and releases the latch. The fields are volatile because the
     * client thread writes them and the test thread reads them.
     */
    static final class Result implements Callback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Response response;
        volatile Error error;

        @Override
        public void onSuccess(@NonNull Response response) {
            this.response = response;
            done.countDown();
        }

        @Override
        public void onError(@NonNull Error error) {
            this.error = error;
            done.countDown();
        }
    }

    private Result run(Request request) throws InterruptedException {
        Result result = new Result();
        new SimpleHttpClient().executeAsync(request, result);
        // Fails the test if neither callback fires within 10 s.
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void putCarriesHeadersAndBodyAndHandsBackCodeAndText() throws Exception {
        server.clearCalls();
        Result result = run(new Request.Builder(base + "stat?a=1").method(Request.Method.PUT)
                .header("Authorization", "Basic eA==").body("{\"n\":1}").build());

        assertEquals(200, result.response.getHttpCode());
        assertEquals("ok", new JSONObject(result.response.getText()).getString("status"));
        AdServer.Call call = server.calls("stat").get(0);
        assertEquals("PUT", call.method);
        assertEquals("1", call.param("a"));
        assertEquals("Basic eA==", call.authorization);
        assertEquals("{\"n\":1}", call.body);
    }

    @Test
    public void anErrorStatusIsStillAReply() throws Exception {
        Result result = run(new Request.Builder(base + "nothing").build());

        // A 404 from an unknown /sdk/ path still arrives through onSuccess with its code and body.
        assertEquals(404, result.response.getHttpCode());
        assertEquals("not found", new JSONObject(result.response.getText()).getString("status"));
    }

    @Test
    public void noReplyIsATransportError() throws Exception {
        server.putApp("dropped", new JSONObject());
        // While "dropped" is marked broken, the server closes the connection without replying, so
        // the callback must be onError carrying an exception. The finally block unmarks it for
        // later tests.
        server.setBroken("dropped", true);
        try {
            Result result = run(new Request.Builder(base + "credentials").header("Authorization", "Basic ZHJvcHBlZA==")
                    .build());
            assertNotNull(result.error.getException());
        } finally {
            server.setBroken("dropped", false);
        }
        // A URL without a scheme must also end in onError rather than hang.
        assertNotNull(run(new Request.Builder("no-scheme").build()).error);
    }

    @Test
    public void aRequestWithoutCallbackIsSent() throws Exception {
        server.clearCalls();
        new SimpleHttpClient().executeAsync(new Request.Builder(base + "stat").method(Request.Method.PUT).build());
        // No callback signals completion, so this polls the server for up to 100 times 50 ms, five
        // seconds.
        for (int i = 0; i < 100 && server.calls("stat").isEmpty(); i++) Thread.sleep(50);
        assertEquals("PUT", server.calls("stat").get(0).method);
    }
}
