/*
 * Carries the fields for adding an article: a type code, a category, a title, a summary, an
 * optional external link and its attachments.
 */
package com.garrino.module.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleAddRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_ORIGINAL = 1;    // 原创
    public static final int TYPE_SHARE = 2;       // 分享

    /**
     * Holds TYPE_ORIGINAL or TYPE_SHARE.
     */
    public int type;
    public int category;
    public String title;
    public String summary;
    public String link;  // 文章外链
    public List<Attach> attachs = new ArrayList<>();
}
