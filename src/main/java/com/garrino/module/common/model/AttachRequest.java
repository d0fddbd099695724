/*
 * Collects string constants for attachment requests. FILE, MODULE_ID, MODULE, TYPE, REMARK and
 * OVERWRITE are key names, and the MODULE_ and TYPE_ groups are value sets.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class AttachRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String FILE = "file";
    public static final String MODULE_ID = "module_id";
    /**
     * Not final, unlike the other constants, so any code can reassign it and every later reader
     * sees the new value.
     */
    public static String MODULE_ID_DEFAULT = "0";
    public static final String MODULE = "module";
    public static final String TYPE = "type";
    public static final String REMARK = "remark";
    public static final String OVERWRITE = "overwrite";

    /**
     * Constant names say GARRINO while the values use the "adviser_" prefix; match on the value when
     * reading server data.
     */
    public static final String MODULE_USER_AVATAR = "user_avatar";
    public static final String MODULE_GARRINO_AVATAR = "adviser_avatar";
    public static final String MODULE_GARRINO_CERT = "adviser_cert";
    public static final String MODULE_GARRINO_COCERT = "adviser_cocert";
    public static final String MODULE_GARRINO_PECERT = "adviser_pecert";
    public static final String MODULE_GARRINO_INFO = "adviser_info";
    /**
     * Value strings are sent and compared as they are, so renaming a constant changes nothing on
     * the wire but changing its value does.
     */
    public static final String MODULE_QUESTION_ANSWER = "question_answer";
    public static final String MODULE_QUESTION = "question";
    public static final String MODULE_CUSTOMIZE = "customize";
    public static final String MODULE_INFO_FOCOVER = "info_forum";
    public static final String MODULE_INFO_ARTICLE = "info_article";
    public static final String MODULE_INFO_JOCOVER = "info_article";
    public static final String MODULE_INFO_ADCOVER = "info_advert";

    /**
     * Values for the TYPE key.
     */
    public static final String TYPE_FILE = "file";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_IMAGE = "image";

}
