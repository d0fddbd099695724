/*
 * Declares the three-level lookup that wheel pickers use, where each lower level is keyed by its
 * selected parent's code.
 */
package com.garrino.module.more.core;

import com.garrino.module.common.model.WheelItem;

import java.util.List;

public class WheelDataSources {
    public interface WheelDataSource {

        List<WheelItem> queryFirst();

        List<WheelItem> querySecond(int parentKey);

        List<WheelItem> queryThird(int parentKey);

    }
}
