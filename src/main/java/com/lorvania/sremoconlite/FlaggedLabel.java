/*
 * Holds a label string with an enabled flag; the flag can be changed after construction, but the
 * label cannot.
 */
package com.lorvania.sremoconlite;

/**
 * 레이블 표시 상태 클래스
 */

public class FlaggedLabel {

    private boolean enabled;
    private String label;

    public boolean getEnabled() {
        return enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FlaggedLabel(boolean enabled, String label) {
        this.enabled = enabled;
        this.label = label;
    }
}
