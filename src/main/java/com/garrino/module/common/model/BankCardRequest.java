/*
 * Carries a type code, a name and a card number for a bank card request.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class BankCardRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public String name;
    public String no;
}
