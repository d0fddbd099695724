/*
 * Carries a withdrawal: the amount and a bank value held as a long.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

/**
 * 提现申请
 */
public class WithdrawRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public float money;
    public long bank;

}
