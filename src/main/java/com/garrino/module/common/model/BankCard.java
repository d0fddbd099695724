/*
 * Holds a bank card's id, its number as a string and a numeric type code.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class BankCard implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String no;
    public int type;
}
