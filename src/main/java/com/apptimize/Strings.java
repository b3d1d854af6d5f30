package com.apptimize;

class Strings {

    // Joins the non-empty parts, so that distinct names give distinct keys
    static String formatKey(String format, String namespace, String name) {
        StringBuilder key = new StringBuilder();
        for (String part : new String[]{format, namespace, name}) {
            if (part != null && !part.isEmpty()) {
                // A dot goes only between kept parts: ("a", "", "c") gives "a.c", and all empty or
                // null gives "".
                key.append(key.length() > 0 ? "." : "").append(part);
            }
        }
        return key.toString();
    }

    static String quote(String s) {
        return "\"" + s + "\"";
    }
}
