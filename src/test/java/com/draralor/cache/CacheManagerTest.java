/*
 * Exercises CacheManager's static string queue and image loader against the stub server, whose
 * count routes answer with a name and a count that, as the assertions show, only rises when a
 * request reaches the server. setUp initialises CacheManager before each test. get queues a text
 * request whose listener and error listener both append to results, and next runs the host loop
 * until the n-th entry has arrived. Each test covers one concern: cache hits, the cache turned
 * off, the image memory cache and how failures map to error types.
 */
package com.draralor.cache;

import android.content.Context;
import android.widget.ImageView;

import com.draralor.volley.NetworkError;
import com.draralor.volley.NetworkResponse;
import com.draralor.volley.ParseError;
import com.draralor.volley.Request;
import com.draralor.volley.Response;
import com.draralor.volley.ServerError;
import com.draralor.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheManagerTest {
    private StubServer server;
    private Context context;
    /**
     * Filled in arrival order by both listeners. JUnit makes a new instance for each test, so
     * every test counts its requests from 1.
     */
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        context = RuntimeEnvironment.getApplication();
        // Tests reach CacheManager only through static members, so it is set up before any test
        // touches them.
        CacheManager.init("test", "1", context, "cache", "images", 1024 * 1024, 4 * 1024 * 1024);
    }

    /** A request for the body as text; the result or error lands in results. */
    private void get(String url) {
        CacheManager.stringQueue.add(new Request<String>(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                results.add(body);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                results.add(error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data));
            }
        });
    }

    private Object next(final int n) throws Exception {
        // The count is 1-based: next(2) waits until two entries exist and returns results.get(1),
        // which may be a body or a VolleyError.
        Host.idleUntil(() -> results.size() >= n, 10000);
        return results.get(n - 1);
    }

    @Test
    public void secondRequestComesFromCache() throws Exception {
        String url = server.baseUrl() + "/library/count/cached";
        get(url);
        assertEquals("{\"name\":\"cached\",\"count\":1}", next(1));
        get(url);
        // The count is still 1, so the second request was answered from the cache, not the server.
        assertEquals("{\"name\":\"cached\",\"count\":1}", next(2));
        assertTrue(CacheManager.stringQueue.getCache().contains(url));
        CacheManager.clearAllCaches();
        get(url);
        // After clearAllCaches the request reaches the server again, which moves the count to 2.
        assertEquals("{\"name\":\"cached\",\"count\":2}", next(3));
    }

    @Test
    public void withTheCacheOffEachRequestReachesTheServer() throws Exception {
        // A name of its own keeps this count apart from the one the cache test raises.
        String url = server.baseUrl() + "/library/count/uncached";
        CacheManager.setCacheEnabled(false);
        try {
            get(url);
            assertEquals("{\"name\":\"uncached\",\"count\":1}", next(1));
            get(url);
            assertEquals("{\"name\":\"uncached\",\"count\":2}", next(2));
        } finally {
            // The flag is set through a static call, so it is put back even when an assertion
            // fails.
            CacheManager.setCacheEnabled(true);
        }
    }

    @Test
    public void imageFillsViewAndStaysInMemory() throws Exception {
        final ImageView first = new ImageView(context);
        CacheManager.getImageLoader().get(server.img("blue.png"), first, null);
        Host.idleUntil(() -> first.getDrawable() != null, 10000);
        ImageView second = new ImageView(context);
        CacheManager.getImageLoader().get(server.img("blue.png"), second, null);
        // This is checked without idling: the drawable can only be set already if get found the
        // bitmap in memory.
        assertNotNull(second.getDrawable());
    }

    @Test
    public void errorsReachTheErrorListenerWithTheirType() throws Exception {
        get(server.baseUrl() + "/library/none");
        assertTrue(next(1) instanceof ServerError);
        get("http://127.0.0.1:1/ott");
        // The request goes to port 1 of the loopback address, where no server answers, so it is
        // expected to fail as a network error rather than a server one.
        assertTrue(next(2) instanceof NetworkError);
        CacheManager.getImageLoader().get(server.baseUrl() + "/library/count/notimage", new ImageView(context),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        results.add(error);
                    }
                });
        // A count route answers with JSON text, so decoding it as an image fails with a parse
        // error.
        assertTrue(next(3) instanceof ParseError);
        // a cached body that another request's parser throws on
        String url = server.baseUrl() + "/library/count/reparsed";
        get(url);
        // Waits for the text request so its body is cached before the Integer request asks for the
        // same URL; the result itself is not checked.
        next(4);
        CacheManager.stringQueue.add(new Request<Integer>(url, results::add, results::add) {
            @Override
            protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                // Integer.valueOf throws NumberFormatException on the cached JSON text, and the
                // test expects that failure to reach the error listener as a VolleyError.
                return Response.success(Integer.valueOf(new String(response.data)));
            }
        });
        assertTrue(next(5) instanceof VolleyError);
    }
}
