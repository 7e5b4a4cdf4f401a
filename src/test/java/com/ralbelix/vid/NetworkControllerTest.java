/*
 * Checks how request packets become GET queries and POST bodies. It also checks which response
 * type listeners get when the server refuses a request, returns an empty body, or returns JSON
 * that does not fit the response class. listen stores each listener call in packets for the tests
 * to read, after they wait or idle for the callback.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralbelix.vid.controllers.network.NetworkController;
import com.ralbelix.vid.controllers.network.packets.GetCategories;
import com.ralbelix.vid.controllers.network.packets.GetCategoryVideos;
import com.ralbelix.vid.controllers.network.packets.Track;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NetworkControllerTest extends AppTestBase {
    private final List<Object[]> packets = new ArrayList<>();

    private void listen() {
        // Each callback is stored as {type, response, data}, in the order the calls arrive.
        App.getNetwork().addListener((type, response, data) -> packets.add(new Object[]{type, response, data}));
    }

    @Test
    public void getQueryUsesSerializedNamesAndLeavesOutNullFields() {
        new GetCategoryVideos().setCategoryId(3).setLimit(5).send();
        // The query uses the serialized names limit and cat_id, with string values. Fields that
        // were never set have no key.
        waitFor("the request", () -> received("GET /api/video {\"limit\":\"5\",\"cat_id\":\"3\"}"));
    }

    @Test
    public void refusedPostReportsNetworkErrorWithoutData() {
        listen();
        new Track(Track.Action.report).send();
        waitFor("the answer", () -> !packets.isEmpty());
        assertTrue(received("POST /api/track {\"action\":\"report\"}"));
        assertEquals(NetworkController.PacketType.track, packets.get(0)[0]);
        // A refused POST still reaches the listener with the packet type track, as networkError,
        // with null data.
        assertEquals(NetworkController.ResponseType.networkError, packets.get(0)[1]);
        assertNull(packets.get(0)[2]);
    }

    @Test
    public void emptyBodyReportsParsingError() throws Exception {
        listen();
        // receive is private, so reflection calls it with a wrapper marked successful but holding
        // an empty body. idle(10) then lets the listener call run before the checks.
        Method receive = NetworkController.class.getDeclaredMethod("receive", NetworkController.PacketType.class, NetworkController.ResponseWrapper.class);
        receive.setAccessible(true);
        receive.invoke(App.getNetwork(), NetworkController.PacketType.getVideos, new NetworkController.ResponseWrapper(true, ""));
        idle(10);
        assertEquals(NetworkController.ResponseType.parsingError, packets.get(0)[1]);
        assertTrue(packets.size() == 1);
    }

    @Test
    public void bodyThatDoesNotFitTheResponseClassReportsParsingError() {
        // Adding a plain string to the category list keeps the body valid JSON, but it is no
        // longer a list of category objects.
        server.categories.add("not a category");
        listen();
        new GetCategories().send();
        waitFor("the answer", () -> !packets.isEmpty());
        assertEquals(NetworkController.PacketType.getCategories, packets.get(0)[0]);
        assertEquals(NetworkController.ResponseType.parsingError, packets.get(0)[1]);
    }
}
