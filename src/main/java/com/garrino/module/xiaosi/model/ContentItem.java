/*
 * Plain serializable holder for one item's id, title, count text and icon references.
 */
package com.garrino.module.xiaosi.model;

import java.io.Serializable;

public class ContentItem implements Serializable {
    public int id;
    public String title;
    public String count;
    public int iconRes;
    public String actionIcon;
    public String iconUri;
}
