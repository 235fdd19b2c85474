package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.crashlytics.android.answers.CustomEvent (the analytics kit is not served): a
 * named event with its attributes, which Answers writes to the log.
 */
public class CustomEvent {

    final String name;
    final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
