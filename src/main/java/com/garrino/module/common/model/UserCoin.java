/*
 * Records one change of coins and score, with its time and memo.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class UserCoin implements Serializable {

    public String time;
    public Integer coin; // 寻答币变动
    public Integer score; // 积分变动
    public String memo;

}
