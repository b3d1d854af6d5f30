/*
 * Drives the controller's event path end to end against a stub HTTP server. setUp registers a
 * checkout test with one variant and waits until the controller has fetched it; each test then
 * queues events, forces an upload with flushAfter(0) and polls the server for them. The tests
 * cover event contents, keeping events after a failed upload, and holding them while disabled.
 */
package com.apptimize;

import static com.apptimize.TestSupport.await;
import static com.apptimize.TestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private StubServer server;
    private ExperimentController controller;

    @Before
    public void setUp() throws Exception {
        server = new StubServer("key");
        server.addTest("checkout", TestSupport.variant("variantA", "red"));
        controller = TestSupport.session(server.url(), "key").createController();
        await(() -> !controller.getTestInfo().isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void assignedEventsArriveWithTheirProperties() throws Exception {
        // Running checkout first ties the events below to it, which shows up in the spent event's
        // tests list.
        controller.runTestByName(new ExperimentsTest.Checkout(), "checkout", "variantA");
        controller.assignEvent("opened");
        controller.assignEventValue("spent", 2.5);
        controller.assignGoalValue("goal", 1.0);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("screen", "cart");
        controller.trackEvent("tapped", EventType.CUSTOM, parameters);
        controller.getEventSink().flushAfter(0);
        // Four events are expected: opened, spent, goal and tapped, each found by name with its
        // payload under the empty-string key.
        await(() -> server.events().size() == 4);
        JSONObject spent = event(server, "spent");
        assertEquals(1, spent.getInt("code"));
        assertEquals(2.5, spent.getJSONObject("").getDouble("value"), 0);
        assertEquals("checkout", spent.getJSONObject("").getJSONArray("tests").getString(0));
        assertEquals(1.0, event(server, "goal").getJSONObject("").getDouble("value"), 0);
        assertEquals("cart", event(server, "tapped").getJSONObject("").getString("screen"));
        assertTrue(event(server, "opened").has(""));
    }

    @Test
    public void aFailedFlushKeepsTheEventsForTheNext() throws Exception {
        StubServer down = new StubServer("key");
        down.stop();
        // A stopped server makes the upload fail and the uploader log a warning; the event must
        // stay queued so the next flush, to the live server, still delivers it.
        controller.getOptions().setServerUrl(down.url());
        controller.assignEvent("kept");
        controller.getEventSink().flushAfter(0);
        await(() -> TestSupport.logged(EventUploader.TAG, android.util.Log.WARN));
        controller.getOptions().setServerUrl(server.url());
        controller.getEventSink().flushAfter(0);
        await(() -> event(server, "kept") != null);
    }

    @Test
    public void nothingIsSentWhileDisabled() throws Exception {
        controller.getOptions().setEnabled(false);
        controller.assignEvent("held");
        controller.getEventSink().flushAfter(0);
        // A fixed sleep rather than await, since the check is that nothing arrives at all within
        // 300 ms.
        Thread.sleep(300);
        assertTrue(server.events().isEmpty());
        controller.getOptions().setEnabled(true);
        controller.getEventSink().flushAfter(0);
        await(() -> event(server, "held") != null);
    }
}
