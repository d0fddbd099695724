/*
 * Wraps a single list of Journal entries, starting empty rather than null.
 */
package com.garrino.module.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeJournalData implements Serializable {

    public List<Journal> journal = new ArrayList<>();

}
