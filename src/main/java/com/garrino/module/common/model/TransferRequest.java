/*
 * Carries a transfer: target account, a sign value, a float amount and a memo.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

/**
 * 转账申请
 */
public class TransferRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public String account;
    public String sign;
    public float money;
    public String memo;

}
