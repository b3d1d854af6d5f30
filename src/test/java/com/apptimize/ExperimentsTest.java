/*
 * Checks variant assignment, variant method dispatch and variables against a stub server holding
 * one checkout test with variantA (color red) and variantB (color blue). setUp waits for the
 * controller's first fetch and asks the stub which variant this user gets, since the stub derives
 * it from the user id, and the tests compare against that. Checkout records each variant method it
 * runs, so the asserts can check which ran and in what order.
 */
package com.apptimize;

import static com.apptimize.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {
    private StubServer server;
    private ExperimentController controller;
    private String assigned;

    /**
     * Each method records its name; throwing and checked show how dispatch treats a method that
     * fails and one that declares a checked exception.
     */
    public static class Checkout extends ApptimizeTest {
        final List<String> ran = new ArrayList<String>();

        public void baseline() {
            ran.add("baseline");
        }

        public void variantA() {
            ran.add("variantA");
        }

        public void variantB() {
            ran.add("variantB");
        }

        public void throwing() {
            throw new IllegalStateException("variant failed");
        }

        public void checked() throws Exception {
            ran.add("checked");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new StubServer("key");
        server.addTest("checkout", TestSupport.variant("variantA", "red"), TestSupport.variant("variantB", "blue"));
        controller = TestSupport.session(server.url(), "key").createController();
        await(() -> !controller.getTestInfo().isEmpty());
        // The stub hashes user id plus test name to pick the variant, so the expected name is read
        // from it rather than fixed.
        assigned = server.variantFor(controller.getUserId(), "checkout").getString("variant");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void runTestRunsTheAssignedVariantAndTellsTheListener() {
        final List<String> told = new ArrayList<String>();
        controller.setOnExperimentRunListener((test, variant) -> told.add(test + "/" + variant));
        Checkout test = new Checkout();
        // runTest gives null when the variant method ran without throwing.
        assertNull(controller.runTest("checkout", test));
        assertEquals(List.of(assigned), test.ran);
        assertEquals(List.of("checkout/" + assigned), told);
        assertEquals(assigned, controller.getTestInfo().get("checkout").getVariantName());
        // The stub numbers its tests from 1 in insertion order, so checkout is found under version
        // key 1L.
        assertEquals("checkout", controller.getTestVersions().get(1L).get("name"));
        assertEquals(controller.getUserId(), server.lastResultsRequest().get("userId"));
    }

    @Test
    public void baselineRunsUnlessAVariantMethodCanRun() {
        Checkout test = new Checkout();
        assertNull(controller.runTest("unknown", test));
        // An unknown test, a missing method and checked all fall back to baseline; the recorded
        // list shows that checked, which declares throws Exception, is not run as a variant.
        assertNull(controller.runTestByName(test, "checkout", "missing"));
        assertNull(controller.runTestByName(test, "checkout", "checked"));
        assertNull(controller.runTestByName(test, "checkout", "variantB"));
        assertEquals(List.of("baseline", "baseline", "baseline", "variantB"), test.ran);
        // An exception from the variant method is returned, not thrown.
        RuntimeException thrown = controller.runTestByName(test, "checkout", "throwing");
        assertEquals("variant failed", thrown.getMessage());
    }

    @Test
    public void variablesGiveTheServersValueOrTheDefault() throws Exception {
        String color = assigned.equals("variantA") ? "red" : "blue";
        // Without an identifier the server's value is used and a matching identifier gives it too,
        // while an unknown name (size) or another identifier (green) gives the default none.
        assertEquals(color, controller.getVariableValue(new ApptimizeVar<String>("color", String.class, "none", null)));
        assertEquals(color, controller.getVariableValue(new ApptimizeVar<String>("color", String.class, "none", color)));
        assertEquals("none", controller.getVariableValue(new ApptimizeVar<String>("size", String.class, "none", null)));
        assertEquals("none", controller.getVariableValue(new ApptimizeVar<String>("color", String.class, "none", "green")));
        assertEquals(7L, (long) controller.getVariableValue(new ApptimizeVar<Long>("color", Long.class, 7L, null)));
        // By this flush the lookups have produced two events, the second named VARIABLE_MISMATCH.
        controller.getEventSink().flushAfter(0);
        await(() -> server.events().size() == 2);
        assertEquals("VARIABLE_MISMATCH", server.events().get(1).getString("name"));
    }

    @Test
    public void refusedOrFailedFetchKeepsWhatTheStorageHad() throws Exception {
        // This controller uses app key other, which the stub refuses with 403, so its test info is
        // expected to stay empty.
        ExperimentController refused = TestSupport.session(server.url(), "other").createController();
        StubServer down = new StubServer("key");
        down.stop();
        controller.getOptions().setServerUrl(down.url());
        // Starting an activity brings on a fetch from the stopped server; after both a warning and
        // an error from ServerRequest, the earlier assignment must still be there.
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> TestSupport.logged("ServerRequest", android.util.Log.WARN));
        await(() -> TestSupport.logged("ServerRequest", android.util.Log.ERROR));
        assertTrue(refused.getTestInfo().isEmpty());
        assertEquals(assigned, controller.getTestInfo().get("checkout").getVariantName());
    }
}
