package com.velratix.tools;

import com.brilavex.verprocess.Settings;

/**
 * The app's values of com.velratix.bean.Values, with the JSON server's address (from the settings;
 * paths start with "/") and the process definition that is running.
 */
public class Values extends com.velratix.bean.Values {
    /**
     * Read once, when the class loads.
     */
    public static String IP = Settings.get("server.ip", "https://203.0.113.1:6443");
    public static String processPage = "";
}
