/*
 * Groups a domain id and name with the list of AdviserProfession entries under it; the list starts
 * empty rather than null.
 */
package com.garrino.module.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdviserServiceProfession implements Serializable {

    public int domainId;
    public String domain;
    public List<AdviserProfession> professionList = new ArrayList<>();
}
