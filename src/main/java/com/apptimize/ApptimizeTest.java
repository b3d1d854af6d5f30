package com.apptimize;

/**
 * A test that the app runs: each variant is a public method named as the variant, without arguments.
 */
public abstract class ApptimizeTest {
    /**
     * Every subclass must supply baseline, so every test has at least that variant.
     */
    public abstract void baseline();
}
