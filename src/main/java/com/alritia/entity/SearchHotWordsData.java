/*
 * Pairs an int id with the word text as a plain bean; both accessors read or write the field
 * directly.
 */
package com.alritia.entity;

/**
 * Hot search word.
 */
public class SearchHotWordsData {

    private int id;
    private String word;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
