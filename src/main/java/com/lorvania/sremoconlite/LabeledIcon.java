/*
 * Pairs a label string with a Drawable and orders instances by label, so sorting a list of them
 * sorts by text.
 */
package com.lorvania.sremoconlite;

import android.graphics.drawable.Drawable;

public class LabeledIcon implements Comparable {
    private String label;
    private Drawable icon;
    private boolean enabled = true;

    /**
     * Uses String.compareTo, so ordering is case-sensitive; throws IllegalArgumentException if
     * this label is null.
     */
    public int compareByLabel(LabeledIcon i1) {
        if (label == null) {
            throw new IllegalArgumentException();
        } else {
            return label.compareTo(i1.getLabel());
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public LabeledIcon(String label, Drawable drawable) {
        this.icon = drawable;
        this.label = label;
    }

    @Override
    public int compareTo(Object o) {
        return compareByLabel((LabeledIcon) o);
    }
}
