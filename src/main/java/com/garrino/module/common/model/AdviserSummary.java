/*
 * Holds a summary text with its attached images; images starts as an empty list.
 */
package com.garrino.module.common.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdviserSummary implements Serializable {

    public String summary;
    public ArrayList<Attach> images = new ArrayList<>();

    public AdviserSummary() {

    }
}
