package com.torlelor.bbwa.search;

/**
 * One letter of the A-Z side index: the run of company-list rows from start to end (inclusive).
 */
public class LetterIndex {

    public final String letter;
    public final int start;
    /**
     * Inclusive, so a letter with one row has start equal to end.
     */
    public final int end;

    public LetterIndex(String letter, int start, int end) {
        this.letter = letter;
        this.start = start;
        this.end = end;
    }
}
