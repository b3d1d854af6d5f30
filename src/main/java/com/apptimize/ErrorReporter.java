/*
 * Records each reported error through the session's event sink as an ERROR event named after the
 * enum constant, with no properties.
 */
package com.apptimize;

import java.util.HashMap;

class ErrorReporter {
    private final SessionState env;

    ErrorReporter(SessionState env) {
        this.env = env;
    }

    void report(ErrorType type) {
        env.getEventSink().record(type.name(), EventCategory.ERROR, new HashMap<String, Object>());
    }
}
