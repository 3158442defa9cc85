/*
 * Checks that JSONfunctions.getJSONfromURL POSTs to the URL and parses the reply into a
 * JSONObject, and that it gives null for a reply that is not JSON or for a refused connection.
 */
package com.selmevia.aljazeera.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class JSONfunctionsTest {

    @Test
    public void postsAndParsesTheReplyOrGivesNull() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"statusCode\":\"200\",\"rates\":{\"INR\":22.85}}"));
            // MockWebServer answers in the order the replies were queued, so the first call gets
            // the JSON and the second gets the HTML.
            server.enqueue(new MockResponse().setBody("<html>down</html>"));
            server.start();

            JSONObject reply = JSONfunctions.getJSONfromURL(server.url("/api/rates").toString());
            assertEquals("200", reply.getString("statusCode"));
            assertEquals(22.85, reply.getJSONObject("rates").getDouble("INR"), 0);
            assertEquals("POST", server.takeRequest().getMethod());

            assertNull(JSONfunctions.getJSONfromURL(server.url("/api/rates").toString()));
        }
        int closedPort;
        // Port 0 binds any free port, and once the socket closes nothing listens there, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(JSONfunctions.getJSONfromURL("http://127.0.0.1:" + closedPort + "/"));
    }
}
