/*
 * Stand-in for the chips library's Chip (com.tylersuehr.chips), which no registry here serves: a tag
 * typed into a ChipsInputLayout.
 */
package com.tylersuehr.chips;

public class Chip {
    private final String title;

    public Chip(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
