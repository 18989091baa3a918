/*
 * Immutable pair of a template id and title, both fixed by the constructor and kept as text.
 */
package com.lorvirel.wu.chongyin.bean;

/**
 * 相册模板：编号和标题
 */
public class TemplateBean {
    private String id;
    private String title;

    public TemplateBean(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
