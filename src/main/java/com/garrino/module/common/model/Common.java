/*
 * Holds app-wide string constants: the money sign and the module name strings under Common.Module.
 */
package com.garrino.module.common.model;

public class Common {

    public static final String MONEY_SIGN = "￥";

    /**
     * Matched as exact strings; ADVISER_SERVICE holds "ServiceAdviser" and CUSTOMIZE holds
     * "ServiceCustomize", so these constant names do not match their values.
     */
    public static class Module {
        public static final String COMMON = "Common";
        public static final String USER_ADVISER = "UserAdviser";
        public static final String USER_ADVISER_RESERVE = "UserAdviserReserve";
        public static final String USER_FINANCE = "UserFinance";
        public static final String USER_ORDER = "UserOrder";
        public static final String QUESTION_NORMAL = "QuestionNormal";
        public static final String QUESTION_NORMAL_ANSWER = "QuestionNormalAnswer";
        public static final String QUESTION_REWARD = "QuestionReward";
        public static final String QUESTION_REWARD_ANSWER = "QuestionRewardAnswer";
        public static final String INFO_ARTICLE = "InfoArticle";
        public static final String ADVISER_SERVICE = "ServiceAdviser";
        public static final String CUSTOMIZE = "ServiceCustomize";
        public static final String CUSTOMIZE_BIDDER = "CustomizeBidder";
    }
}
