/*
 * Drives the SDK end to end inside Robolectric against a local StubServer that serves one test
 * with two variants. It starts a session pointed at that server and polls until results are
 * applied. It then runs the test object, reads a variable, sets a user attribute, and records an
 * event and a goal. After forcing an upload, it waits until the server holds at least two events.
 * Finally it registers a foreground listener, resumes and pauses an activity, and sleeps so the
 * work the pause starts on other threads can run before the server stops.
 */
package example;

import android.app.Activity;

import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.ExperimentController;
import com.apptimize.ForegroundListener;
import com.apptimize.Scope;
import com.apptimize.SessionState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The app's part: run it with `mvn -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Each method is named after a variant given to addTest, because ApptimizeTest expects one
     * public no-argument method per variant.
     */
    public static class ButtonColorTest extends ApptimizeTest {
        public void baseline() {
            System.out.println("ran baseline");
        }

        public void greenButton() {
            System.out.println("ran greenButton");
        }

        public void redButton() {
            System.out.println("ran redButton");
        }
    }

    /**
     * Builds one variant in the shape the stub server takes. For example, variant("redButton",
     * "Get it") gives
     * {"variant":"redButton","variables":{"buttonLabel":{"type":"String","value":"Get it"}}}.
     */
    static JSONObject variant(String name, String label) {
        JSONObject var = new JSONObject().put("type", "String").put("value", label);
        return new JSONObject().put("variant", name).put("variables", new JSONObject().put("buttonLabel", var));
    }

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer("example-key");
        server.addTest("buttonColor", variant("greenButton", "Buy now"), variant("redButton", "Get it"));

        ApptimizeOptions options = new ApptimizeOptions();
        options.setServerUrl(server.url());
        SessionState session = new SessionState(RuntimeEnvironment.getApplication(), "example-key", options);
        ExperimentController controller = session.createController();
        // The results fetch runs on the session's scheduler thread, and getTestInfo stays empty
        // until the parsed response has been applied, so the test polls.
        while (controller.getTestInfo().isEmpty()) {
            Thread.sleep(20);
        }
        System.out.println("user " + controller.getUserId() + " is in "
                + controller.getTestInfo().get("buttonColor").getVariantName());

        controller.runTest("buttonColor", new ButtonColorTest());
        System.out.println("buttonLabel = "
                + controller.getVariableValue(new ApptimizeVar<String>("buttonLabel", String.class, "Buy", null)));

        controller.setValue("plan", "premium");
        System.out.println("user attributes " + controller.getScopedValues(Scope.USER));
        controller.assignEvent("addedToCart");
        controller.assignGoalValue("purchase", 19.99);
        // A zero delay schedules the uploader's retry task at once instead of waiting.
        controller.getEventSink().flushAfter(0);
        // The event and the goal recorded above are the two that must arrive.
        while (server.events().size() < 2) {
            Thread.sleep(20);
        }
        for (JSONObject event : server.events()) {
            System.out.println("server received " + event);
        }

        session.getForegroundNotifier().addListener(new ForegroundListener() {
            public void onEnterForeground(Activity activity) {
                System.out.println("foreground: " + activity.getClass().getSimpleName());
            }

            public void onEnterBackground() {
                System.out.println("background");
            }
        });
        // setup() drives the activity to resumed, which the lifecycle listener reports to the
        // foreground tracker; pause() then removes it.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause();
        // Leaves time for the work started by the pause, which runs on other threads, before the
        // server stops.
        Thread.sleep(1000);
        server.stop();
    }
}
