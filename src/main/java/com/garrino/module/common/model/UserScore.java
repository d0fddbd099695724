/*
 * Holds a score total with itemized entries; Item is a non-static inner class, so each needs an
 * enclosing UserScore.
 */
package com.garrino.module.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserScore implements Serializable {

    public long total;
    public ArrayList<Item> items = new ArrayList<>();

    public class Item implements Serializable {

        public String title;
        public Long score;
        public Integer num;

    }

}
