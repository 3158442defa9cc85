/*
 * Keeps regex rules for activity fields; validate() checks each field's whole text, sets or clears
 * its error, and returns false if any fails.
 */
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the AwesomeValidation library (not served by any registry). Each rule names a
 * field of an activity and a pattern its whole text must match; the field is looked up when
 * validate() runs, and a field that does not match shows the rule's error text.
 */
public class AwesomeValidation {

    private final List<Rule> rules = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(Activity activity, int viewId, String regex, int errorMessage) {
        rules.add(new Rule(activity, viewId, Pattern.compile(regex), errorMessage));
    }

    public boolean validate() {
        boolean valid = true;
        for (Rule rule : rules) {
            TextView field = rule.activity.findViewById(rule.viewId);
            if (rule.pattern.matcher(field.getText()).matches()) {
                field.setError(null);
            } else {
                field.setError(rule.activity.getString(rule.errorMessage));
                valid = false;
            }
        }
        return valid;
    }

    private static class Rule {
        final Activity activity;
        final int viewId;
        final Pattern pattern;
        final int errorMessage;

        Rule(Activity activity, int viewId, Pattern pattern, int errorMessage) {
            this.activity = activity;
            this.viewId = viewId;
            this.pattern = pattern;
            this.errorMessage = errorMessage;
        }
    }
}
