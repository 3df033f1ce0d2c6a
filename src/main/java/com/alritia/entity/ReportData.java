/*
 * Pairs one reason text with a selection flag; selected is false until set, as for any boolean
 * field.
 */
package com.alritia.entity;

/**
 * One report reason, built locally by ReportDialog.
 */
public class ReportData {

    private String content;
    private boolean selected;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
