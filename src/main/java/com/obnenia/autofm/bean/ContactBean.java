package com.obnenia.autofm.bean;

/**
 * One contact row (title and the text to copy) for ContactUsAdapter.
 */
public class ContactBean {

    /**
     * There are no setters or constructor. Both fields stay null unless filled reflectively.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
