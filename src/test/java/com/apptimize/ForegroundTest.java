/*
 * Checks the session's foreground and background notifications through Robolectric activity
 * lifecycles. setUp adds a listener that throws on every call and then one that records its calls,
 * so each test also shows that a throwing listener doesn't keep the other from being told. The
 * tests expect background to be reported only some time after the last activity pauses, and a
 * prompt resume or another resumed activity to keep the foreground.
 */
package com.apptimize;

import static com.apptimize.TestSupport.await;
import static com.apptimize.TestSupport.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {
    private final List<Object> calls = new ArrayList<Object>();
    private SessionState session;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer("key");
        session = TestSupport.session(server.url(), "key");
        // Throws from both callbacks; the recording listener below must still receive every call.
        session.getForegroundNotifier().addListener(new ForegroundListener() {
            public void onEnterForeground(Activity activity) {
                throw new IllegalStateException("a listener that throws");
            }

            public void onEnterBackground() {
                throw new IllegalStateException("a listener that throws");
            }
        });
        session.getForegroundNotifier().addListener(new ForegroundListener() {
            public void onEnterForeground(Activity activity) {
                calls.add(activity);
            }

            public void onEnterBackground() {
                calls.add("background");
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backgroundFollowsTheLastPauseAfterTheGrace() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of(activity.get()), calls);
        assertTrue(session.isInForeground());
        activity.pause();
        // Right after the pause no background call has happened yet; it is expected later, within
        // await's five seconds.
        assertEquals(1, calls.size());
        await(() -> calls.size() == 2);
        assertEquals("background", calls.get(1));
        assertFalse(session.isInForeground());
        await(() -> event(server, "foreground") != null);
        // The change is also posted to the server as a foreground event.
        assertEquals(3, event(server, "foreground").getInt("code"));
    }

    @Test
    public void resumingWithinTheGraceOrAnotherActivityKeepsTheForeground() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        // Pausing and resuming at once is not expected to count as leaving the foreground.
        first.resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause();
        // After a second with the first activity paused, the resumed second activity still keeps
        // the foreground, with only the one foreground call recorded.
        Thread.sleep(1000);
        assertEquals(List.of(first.get()), calls);
        assertTrue(session.isInForeground());
        second.pause();
        await(() -> calls.size() == 2);
    }
}
