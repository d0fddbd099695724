/*
 * Holds the server addresses and local storage paths as static constants, split into ApiConfig for
 * URLs and StorageConfig for files and directories. Every value is computed once, when its nested
 * class is first initialized, so each one keeps whatever host or directory was current at that
 * moment.
 */
package com.garrino.app.global;

import com.garrino.app.application.APP;
import com.garrino.app.application.UserSession;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口地址与本地存储目录
 */
public class AppConfig {

    public static class ApiConfig {
        /**
         * Static fields initialize in textual order, so REGISTER_AGREEMENT below calls getBaseUrl
         * once at class load and keeps the debug host the session returned then; later host
         * changes never reach it.
         */
        public static final String DEFAULT_HOST = "http://localhost:8360";
        //注册协议
        public static final String REGISTER_AGREEMENT = getBaseUrl() + "/public/page/agreement";
        //开发模式可选的服务器
        public static final Map<String, String> hosts = new LinkedHashMap<String, String>();

        static {
            // Key and value are both the host string, and the LinkedHashMap keeps insertion order
            // when the hosts are listed.
            hosts.put(DEFAULT_HOST, DEFAULT_HOST);
        }

        public static String getBaseUrl() {
            return UserSession.getDebugHost();
        }

        /**
         * HELP_CENTER is built when WebPages is first used, which can be later than ApiConfig's
         * own fields, so the two may capture different hosts.
         */
        public static class WebPages {
            //帮助中心
            public static final String HELP_CENTER = getBaseUrl() + "/public/page/help";
        }
    }

    /**
     * Every field here calls APP.getInstance() during class initialization, so this class must not
     * be touched before the application instance exists.
     */
    public static class StorageConfig {
        public static final String USER_FILE_PATH = new File(APP.getInstance().getFilesDir(), "user.json").getPath();
        public static final String CONFIG_FILE_PATH = new File(APP.getInstance().getFilesDir(), "config.json").getPath();
        public static final String cacheDir = mkdirs(APP.getInstance().getCacheDir());
        public static final String imageDir = mkdirs(new File(APP.getInstance().getExternalFilesDir(null), "image"));

        /**
         * Creates the directory and any parents, then returns its path whether or not creation
         * succeeded; an existing directory is left as it is.
         */
        private static String mkdirs(File dir) {
            dir.mkdirs();
            return dir.getPath();
        }
    }
}
