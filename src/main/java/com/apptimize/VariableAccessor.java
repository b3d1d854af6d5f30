/*
 * Static readers for a variable's fields; the key is the bare name because formatKey drops the
 * null parts, and the type is the simple class name.
 */
package com.apptimize;

class VariableAccessor {

    static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    static String getKey(ApptimizeVar<?> var) {
        return Strings.formatKey(null, null, var.name);
    }

    static String getType(ApptimizeVar<?> var) {
        return var.type.getSimpleName();
    }

    static String getDefaultIdentifier(ApptimizeVar<?> var) {
        return var.defaultIdentifier;
    }
}
