/*
 * Holds a snapshot of an update's state, read once from a JSON object: its id, its log text and
 * five status flags, exposed through plain getters.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.shaded.org.json.simple.JSONObject;

public class UpdateInfoImpl {

    private final Long id;
    private final String log;
    private final boolean paused;
    private final boolean canceled;
    private final boolean finished;
    private final boolean warnings;
    private final boolean errors;

    public UpdateInfoImpl(JSONObject obj) {
        // The cast to Long fits json-simple, which parses whole numbers as Long; a missing id
        // stays null.
        this.id = (Long) obj.get("id");
        this.log = (String) obj.get("log");
        // Boolean.TRUE.equals turns a missing, null or non-boolean value into false instead of
        // failing on unboxing.
        this.paused = Boolean.TRUE.equals(obj.get("paused"));
        this.canceled = Boolean.TRUE.equals(obj.get("canceled"));
        this.finished = Boolean.TRUE.equals(obj.get("finished"));
        this.warnings = Boolean.TRUE.equals(obj.get("warnings"));
        this.errors = Boolean.TRUE.equals(obj.get("errors"));
    }

    public Long getId() {
        return id;
    }

    public String getLog() {
        return log;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isWarnings() {
        return warnings;
    }

    public boolean isErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "Update [" + id + "]";
    }

}
