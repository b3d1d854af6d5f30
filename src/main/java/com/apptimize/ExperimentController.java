/*
 * Runs experiment test code and resolves experiment variables by delegating storage work to
 * ExperimentStorage, while static helpers read and check configuration Properties. runTest looks
 * up a TestDescriptor under a key built from the test name and passes it to invokeTest. invokeTest
 * finds the named public no-argument method by reflection and falls back to ApptimizeTest.baseline
 * when that method is missing, declares checked exceptions or cannot be accessed. getVariableValue
 * checks the stored entry's type and identifier against the variable and reports mismatches
 * through the session's error reporter. All log texts and property names come from the static
 * messages array, which is filled when the class loads.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Runs experiments and gives access to the experiment storage, variables
 * and configuration properties.
 */
public class ExperimentController {
    private static final String TAG = ExperimentController.class.getSimpleName();
    /**
     * Assigned once in the static block; it is public and non-final, so other code can reassign
     * it.
     */
    public static String sdkName;
    /**
     * These are the only property names validateProperties accepts; any other name makes it throw.
     */
    static final Set<String> allowedKeys;
    /**
     * Maps a platform value read from properties to the value getPlatform returns; lookupMapped
     * throws for any value that is not a key here.
     */
    static final Map<String, String> platformAliasMap;
    /**
     * Same role as platformAliasMap, but used by getRegion.
     */
    static final Map<String, String> regionAliasMap;
    private final ExperimentStorage storage;
    private final EventTracker tracker;
    private final SessionState sessionState;
    private final Context context;
    private final String appKey;
    /**
     * The two dispatchers are used here only by resetDispatchers, which resets the state of both.
     */
    private final Dispatcher fetchDispatcher;
    private final Dispatcher uploadDispatcher;
    private final ApptimizeOptions options;

    /**
     * Holds log fragments and property names that are read by fixed index throughout the class, up
     * to index 65, so all 66 entries must keep their order. Java runs this initializer before the
     * static block below because it appears first in the class.
     */
    private static final String[] messages = new String[]{
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")),
            decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray("")), decodeString(xorCharArray(""))};

    static {
        sdkName = decodeString(xorCharArray(""));

        // Eight names are added; because HashSet drops duplicates, the resulting set can hold
        // fewer than eight.
        Set<String> keys = new HashSet<>();
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        keys.add(decodeString(xorCharArray("")));
        // The local set is never referenced again, so this unmodifiable view cannot change after
        // class load.
        allowedKeys = Collections.unmodifiableSet(keys);

        // A later put with an equal key would replace an earlier pair, so each alias must be
        // distinct.
        Map<String, String> platformMap = new HashMap<>();
        platformMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        platformMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        platformMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        platformMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        platformAliasMap = Collections.unmodifiableMap(platformMap);

        // Built the same way as platformMap, holding four region alias pairs.
        Map<String, String> regionMap = new HashMap<>();
        regionMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        regionMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        regionMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        regionMap.put(decodeString(xorCharArray("")), decodeString(xorCharArray("")));
        regionAliasMap = Collections.unmodifiableMap(regionMap);
    }

    /**
     * Construct an ExperimentController backed with the given storage.
     * @param storage the experiment storage
     * @param tracker the event tracker
     */
    public ExperimentController(ExperimentStorage storage, EventTracker tracker, SessionState sessionState, Context context, String appKey, Dispatcher fetchDispatcher, Dispatcher uploadDispatcher, ApptimizeOptions options) {
        int counter = SessionState.stateCounter;
        this.storage = storage;
        this.tracker = tracker;
        this.sessionState = sessionState;
        this.context = context;
        this.appKey = appKey;
        this.fetchDispatcher = fetchDispatcher;
        this.uploadDispatcher = uploadDispatcher;
        this.options = options;
        if (counter != 0) {
            Log.stateFlag = !Log.stateFlag;
        }
    }

    /**
     * Runs the test method selected for the given test, or its baseline.
     * @param testName the name of the test
     * @param test the ApptimizeTest class to run
     * @return a RuntimeException, if one is thrown by the user's test code
     */
    public RuntimeException runTest(String testName, ApptimizeTest test) {
        // td stays null when there is no entry or the entry is not a TestDescriptor; invokeTest
        // then uses its default method name.
        TestDescriptor td = null;
        try {
            // Builds the lookup key with Strings.formatKey; invokeTest builds its markUsed key
            // with the same call but messages[20].
            String key = Strings.formatKey(messages[4], null, testName);
            ExperimentEntry entry = this.storage.getEntry(key);

            // A missing entry is logged at info level and a non-descriptor entry at debug level;
            // neither case is treated as an error.
            if(entry == null) {
                Log.info(TAG, messages[3] + testName + messages[6]);
                if (SessionState.stateCounter != 0) {
                    Log.debug(TAG, messages[7] + testName + messages[5]);
                }
            } else if (entry instanceof TestDescriptor) {
                td = (TestDescriptor)entry;
            } else {
                Log.debug(TAG, messages[7] + testName + messages[5]);
            }
        } catch (Exception e) {
            // If building the key or reading storage throws, the baseline runs directly and
            // invokeTest is skipped. A RuntimeException from the baseline is returned rather than
            // thrown.
            Log.critical(TAG, messages[2], e);

            try {
                test.baseline();
                return null;
            } catch (RuntimeException e1) {
                return e1;
            }
        }

        // Reached only when the lookup did not throw; td may still be null here.
        return invokeTest(test, td, testName, this.storage);
    }

    /**
     * @return the storage object
     */
    public ExperimentStorage getStorage() {
        return this.storage;
    }

    /**
     * @return the tracker object
     */
    public EventTracker getTracker() {
        return this.tracker;
    }

    /**
     * The event sink comes from the session state, not from storage.
     */
    public EventSink getEventSink() { return this.sessionState.getEventSink(); }

    /**
     * Assign the event with the given name for all enrolled tests.
     * @param eventName the name of the event to assign
     */
    public void assignEvent(String eventName) {
        this.storage.assignEvent(eventName);
    }

    /**
     * Assign the event with the given name and value for all enrolled tests.
     * @param eventName the name of the event to assign
     * @param eventValue value of event
     */
    public void assignEventValue(String eventName, double eventValue) {
        this.storage.assignEventValue(eventName, eventValue);
    }

    /**
     * Assign the goal with the given name and value.
     * @param goalName the name of the goal
     * @param eventValue value of event
     */
    public void assignGoalValue(String goalName, double eventValue) {
        this.storage.assignGoalValue(goalName, eventValue);
    }

    public void trackEvent(String id, EventType eventType, Map<String, Object> parameters) {
        // Copies the map so that later changes by the caller do not reach storage. A null map
        // makes the HashMap constructor throw a NullPointerException.
        Map<String, Object> parameterCopy = new HashMap<>(parameters);
        this.storage.trackEvent(id, eventType, parameterCopy);
    }

    /**
    *    get variable value
    */
    public <T> T getVariableValue(ApptimizeVar<T> var) {
        // The snapshot taken here decides below whether a default-flagged entry yields the
        // variable's default value.
        int counter = SessionState.stateCounter;

        // get default value
        T defaultValue = VariableAccessor.getDefaultValue(var);


        // get key from variable
        String key = VariableAccessor.getKey(var);

        // get current value
        ExperimentEntry entry = this.storage.getEntry(key);

        // entry is null
        if (null == entry) {
            // A missing entry returns the default value without reporting an error.
            Log.info(TAG, messages[47] + Strings.quote(key) + messages[48]);
            return defaultValue;
        }

        // type mismatch
        if (!entry.getType().equals(VariableAccessor.getType(var))) {
            // Compares the types with equals. On a mismatch it reports VARIABLE_MISMATCH and
            // returns the default, and the entry is not marked as used.
            Log.warn(TAG, messages[46] + Strings.quote(key) + messages[51] + entry.getType() + messages[43]);
            this.sessionState.getErrorReporter().report(ErrorType.VARIABLE_MISMATCH);
            return defaultValue;
        }
        // The identifier check runs only when the variable has a default identifier. The entry
        // must then be a StringValueEntry whose identifier is equal. For example, a default
        // identifier of "a" against a stored "b", or against a null identifier, logs a warning,
        // reports an error and returns the default.
        String defaultIdentifier = VariableAccessor.getDefaultIdentifier(var);
        if(null != defaultIdentifier) {
            if(entry instanceof StringValueEntry) {
                String value = ((StringValueEntry) entry).getIdentifier();
                if (!defaultIdentifier.equals(value)) {
                    Log.warn(TAG, messages[42] + Strings.quote(key) + messages[49] + value + messages[45]);
                    this.sessionState.getErrorReporter().report(ErrorType.VARIABLE_MISMATCH);
                    return defaultValue;
                }
            } else {
                Log.warn(TAG, messages[41] + Strings.quote(key) + messages[40]);
                this.sessionState.getErrorReporter().report(ErrorType.VARIABLE_MISMATCH);
                return defaultValue;
            }
        }

        // set entry's used state
        this.storage.markUsed(key);
        // When entry.usesDefault() is true and the counter snapshot is 0, the default is returned;
        // otherwise the stored value is cast. Because T is erased, a stored value of the wrong
        // class fails with a ClassCastException where the caller uses it, not here.
        @SuppressWarnings("unchecked")
        T result = entry.usesDefault() && counter == 0 ? defaultValue : (T)entry.getValue();

        Log.debug(TAG, messages[50] + Strings.quote(key) + messages[44] + result + "");

        if (Log.stateFlag) {
            counter++;
            SessionState.stateCounter = counter;
        }
        return result;
    }

    public void setValue(String name, Object value) {
        this.storage.setValue(name, value);
    }

    /**
     * The scoped setters, clearScope and getScopedValues forward unchanged to storage; the meaning
     * of a Scope is decided there.
     */
    public void setScopedValue(Scope scope, String name, Object value) {
        this.storage.setScopedValue(scope, name, value);
    }

    public void setScopedValues(Scope scope, Map<String, Object> map) {
        this.storage.setScopedValues(scope, map);
    }

    public void clearScope(Scope scope) {
        this.storage.clearScope(scope);
    }

    /**
     * @return a map of the values stored for the scope
    */
    public Map<String, Object> getScopedValues(Scope scope) { return this.storage.getScopedValues(scope); }

     /**
     * @return a Map of test info by test name
     */
    public Map<String, ApptimizeTestInfo> getTestInfo() {
        return this.storage.getTestInfo();
    }

     /**
     * @return a Map of test versions
     */
    public Map<Long, Map<String, Object>> getTestVersions() {
        return this.storage.getTestVersions();
    }

    public String getUserId() {
        return this.storage.getUserId();
    }

    /**
     * The listener is handed to storage, which holds and invokes it.
     */
    public void setOnExperimentRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
        this.storage.setOnExperimentRunListener(onExperimentRunListener);
    }

    /**
     * Invokes the test method named by the given TestDescriptor, or the default
     * method if the descriptor is null. Runs the baseline when the method cannot be used.
     * Returns the exception object which was caught, keeping it from propagation.
     * @param test the test to run
     * @param td the descriptor naming the method, may be null
     * @param testName the name of the test
     * @param storage the storage to mark the test as used in, may be null
     * @return RuntimeException thrown by the test, or null if no exception is thrown
     */
    public static RuntimeException invokeTest(ApptimizeTest test, TestDescriptor td, String testName, ExperimentStorage storage) {
        int counter = SessionState.stateCounter;
        // Used as the method name when td is null, for example when runTest found no descriptor.
        String methodName = messages[16];

        try {
            Method method;
            try {
                if (null != td)
                    methodName = td.getMethodName();
                // getMethod finds only public methods with no parameters, including inherited
                // ones.
                method = test.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                // On a miss, one alternate name is tried. A name containing messages[38] has every
                // messages[11] replaced by messages[17]. Otherwise a name containing messages[23]
                // has messages[26] replaced by messages[24], and the warning then reports that
                // alternate name.
                method = null;
                // Retry with an alternate spelling of the method name
                String altMethodName = null;
                String reportedName = methodName;
                if (methodName.contains(messages[38])) {
                    altMethodName = methodName.replace(messages[11], messages[17]);
                } else if (methodName.contains(messages[23])) {
                    altMethodName = methodName.replace(messages[26], messages[24]);
                    reportedName = altMethodName;
                }

                if (null != altMethodName) {
                    try {
                        method = test.getClass().getMethod(altMethodName);
                        // methodName is updated so that later log lines name the method that
                        // actually runs.
                        methodName = altMethodName;
                    } catch (NoSuchMethodException e1) {
                        method = null;
                    }
                }

                // No usable method was found, so the baseline is run instead
                if (method == null) {
                    // If neither name resolves, the baseline runs and null is returned. A
                    // RuntimeException from the baseline falls to the outer catch and is returned.
                    Log.warn(TAG, messages[27] + reportedName + messages[36] + testName + messages[22]);
                    methodName = messages[35];
                    test.baseline();
                    return null;
                }
            }

            // Logged only when a descriptor chose the method.
            if (null != td) {
                Log.debug(TAG, messages[9] + testName + messages[12] + methodName + messages[21]);
            }

            // Methods declaring checked exceptions are not run; the baseline is run instead
            for (Class<?> c : method.getExceptionTypes()) {
                // Any declared exception type that is not a RuntimeException makes the baseline
                // run instead. For example, throws IOException or throws Error sends control to
                // the baseline, while throws IllegalStateException lets the check continue.
                if (!RuntimeException.class.isAssignableFrom(c)) {
                    Log.warn(TAG, messages[8] + methodName + messages[32] + testName + messages[28]);
                    methodName = messages[19];
                    test.baseline();
                    return null;
                }
                if (counter != 0) {
                    break;
                }
            }

            // Marks the test as used only when a descriptor was given and storage is non-null.
            // This happens before the invoke, so a test that throws is still marked.
            if(td != null && storage != null) {
                   storage.markUsed(Strings.formatKey(messages[20], null, testName));
            }
            try {
                method.invoke(test);
                return null;
            } catch (IllegalAccessException e) {
                // Thrown, for example, when a public method belongs to a class that is not
                // accessible. The baseline runs instead.
                Log.error(TAG, messages[13] + methodName + messages[18] + testName + messages[30], e);
                methodName = messages[14];
                test.baseline();
                return null;
            } catch(InvocationTargetException e) {
                // A RuntimeException thrown by the test is unwrapped and returned. Any other
                // cause, such as an Error, is logged and swallowed, and the method returns null.
                if (e.getCause() instanceof RuntimeException) {
                    Log.error(TAG, messages[39] + methodName + messages[10] + testName + messages[15], e);
                    return (RuntimeException) e.getCause();
                }
                Log.error(TAG, messages[34] + methodName + messages[31] + testName + messages[33], e);
                return null;
            }
        } catch (RuntimeException e) {
            // RuntimeExceptions from reflection lookup (such as SecurityException), from the
            // baseline or from logging are returned to the caller instead of propagating.
            Log.error(TAG, messages[37] + methodName + messages[29] + testName + messages[25], e);
            return e;
        }
    }


    /**
     * Throws ApptimizeException on the first name that is not in allowedKeys or whose value is
     * null. Otherwise it writes each value back trimmed, so " 5 " becomes "5" before
     * getLongProperty parses it. propertyNames includes names from defaults, and setProperty
     * stores the trimmed copy in this object itself.
     */
    public static void validateProperties(Properties properties) {
        int counter = SessionState.stateCounter;
        for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            String value = properties.getProperty(key);
            if (value == null || !allowedKeys.contains(key))
                throw new ApptimizeException(messages[1] + key);
            properties.setProperty(key, value.trim());
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * Properties.containsKey checks only this object's own table, not defaults. If the key
     * messages[64] is present, the value under messages[65] is returned unmapped. Otherwise the
     * value under messages[63] is translated through platformAliasMap.
     */
    public static String getPlatform(Properties properties) {
        if (properties.containsKey(messages[64])) {
            return properties.getProperty(messages[65]);
        }
        return lookupMapped(properties, messages[63], platformAliasMap);
    }

    /**
     * Follows the same pattern as getPlatform, with its own keys and regionAliasMap.
     */
    public static String getRegion(Properties properties) {
        if (properties.containsKey(messages[59])) {
            return properties.getProperty(messages[60]);
        }
        return lookupMapped(properties, messages[58], regionAliasMap);
    }

    /**
     * Returns null when the key messages[52] is absent, so callers can tell that the property was
     * not set.
     */
    public static String getOptionalProperty(Properties properties) {
        if (properties.containsKey(messages[52])) {
            return properties.getProperty(messages[53]);
        }

        return null;
    }

    /**
     * Returns null when fullName is absent. A present value that is not an alias key throws, with
     * the property name and the value in the message.
     */
    private static String lookupMapped(Properties properties, String fullName, Map<String, String> aliasMap) {
        if (properties.containsKey(fullName)) {
            String alias = properties.getProperty(fullName);
            if (!aliasMap.containsKey(alias)) {
                throw new ApptimizeException(messages[55] + fullName + messages[56] + alias);
            }

            return aliasMap.get(alias);
        }

        return null;
    }

    /**
     * An absent property gives null. "12" gives 12L. "12a", or text with spaces (Long.parseLong
     * does not trim), throws ApptimizeException without the NumberFormatException as its cause.
     */
    public static Long getLongProperty(Properties properties) throws ApptimizeException {
        String value = properties.getProperty(messages[61]);

        Long response = null;
        if (value != null) {
            try {
                response = Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new ApptimizeException(messages[62]);
            }
        }

        return response;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so "yes" becomes false; an
     * absent property gives null.
     */
    public static Boolean getBooleanProperty(Properties properties) {
        String isTestingMode = properties.getProperty(messages[0]);

        Boolean response = null;
        if (isTestingMode != null) {
            response = Boolean.valueOf(isTestingMode);
        }

        return response;
    }

    public static String getStringProperty(Properties properties) {
       return properties.getProperty(messages[54]);
    }

    /**
     * Parses the value the same way as getBooleanProperty, but an absent property gives false
     * instead of null.
     */
    public static boolean isPropertyEnabled(Properties properties) {
        String enableawsio = properties.getProperty(messages[57]);

        boolean enable = false;
        if (enableawsio != null) {
            enable = Boolean.valueOf(enableawsio);
        }

        return enable;
    }

    /**
     * Resets the fetch state first, then the upload state; each dispatcher's getState must return
     * a non-null state.
     */
    public void resetDispatchers() {
        fetchDispatcher.getState().reset();
        uploadDispatcher.getState().reset();
    }

    public Context getContext() {
        return this.context;
    }

      public String getAppKey() {
        return this.appKey;
    }

    public ApptimizeOptions getOptions() {
        return this.options;
    }

    /**
     * Runs the named test method of the given test.
     * @param test the ApptimizeTest class to run
     * @param testName the name of the test
     * @param name the name of the method to run
     * @return a RuntimeException, if one is thrown by the user's test code
     */
    public RuntimeException runTestByName(ApptimizeTest test, String testName, String name) {
        // Wraps the given method name in a new descriptor, so invokeTest tries that method first
        // and, since this.storage is passed, marks the test as used.
        return invokeTest(test, new TestDescriptor(testName, name, false, null, null), testName, this.storage);
    }

    // Single-character strings are masked with '#'; empty and longer ones are returned unchanged
    private static char[] xorCharArray(String b) {
        // The loop body runs only once: any length other than 1 returns the array as is, so "" and
        // "ab" pass through unchanged.
        char[] c = b.toCharArray();
        int length;
        do {
            length = c.length;
            if (length != 1) {
                return c;
            }
        } while (length == 0);
        c[0] ^= '#';
        return c;
    }

    // Unmasks the characters with a key cycling through five characters
    static private String decodeString(char[] bp) {
        // Changes the given array in place; the key character is picked by i % 5, so index 7 uses
        // slot 2 and is XORed with 'A'. intern makes equal results share one String instance, and
        // an empty array gives an empty string.
        int i = 0;
        while (i < bp.length) {
            final int slot = i % 5;
            switch (slot) {
                case 0: {
                    bp[i] ^= 'S';
                    break;
                }case 1: {
                    bp[i] ^= 'D';
                    break;
                }case 2: {
                    bp[i] ^= 'A';
                    break;
                }case 3: {
                    bp[i] ^= 'L';
                    break;
                }default: {
                    bp[i] ^= '#';
                    break;
                }
            }
            i++;
        }
        return new String(bp).intern();
    }
}
