/*
 * Base of the events the session uploads. It keeps the name from a self-typed builder and
 * serializes name, type and code before the subclass's own fields. Summary fields default to the
 * full ones; EventTracker logs the summary form and EventUploader sends the full form.
 */
package com.apptimize;

import org.json.JSONObject;

/** An event that the session uploads: its name and kind, then the fields of its own class. */
abstract class BaseEvent {
    private final String name;

    protected BaseEvent(Builder<?> builder) {
        name = builder.name;
    }

    JSONObject toJson(boolean summary) {
        JSONObject data = new JSONObject();
        data.put("name", name);
        data.put("type", getEventType());
        data.put("code", getTypeCode());
        if (summary) {
            addSummaryFields(data);
        } else {
            addFields(data);
        }
        return data;
    }

    protected abstract void addFields(JSONObject data);

    protected void addSummaryFields(JSONObject data) {
        addFields(data);
    }

    protected abstract String getEventType();

    protected abstract int getTypeCode();

    /**
     * T is the concrete builder class, so setName returns it and chained calls keep the subclass's
     * setters. The unchecked cast in self holds only when T is the class's own type.
     */
    abstract static class Builder<T extends Builder<T>> {
        private String name;

        T setName(String name) {
            this.name = name;
            return self();
        }

        @SuppressWarnings("unchecked")
        T self() {
            return (T) this;
        }
    }
}
