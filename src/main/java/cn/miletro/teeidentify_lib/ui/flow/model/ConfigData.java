package cn.miletro.teeidentify_lib.ui.flow.model;

/**
 * Plain holder with a checked flag, a name that starts empty, and enabled defaulting to true.
 */
public class ConfigData {
    public boolean checked;
    public String name = "";
    public boolean enabled = true;
}
