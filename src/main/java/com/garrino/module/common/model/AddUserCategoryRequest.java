/*
 * Request body with a list of Integer categories and a type. The list starts empty rather than
 * null, so callers can add to it directly.
 */
package com.garrino.module.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * com.garrino.module.common.model
 */
public class AddUserCategoryRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    public List<Integer> categorys = new ArrayList<>();
    public int type;
}
