package cn.miletro.teeidentify_lib.ui.flow.model;

import com.miletro.teeidentify_lib.beans.base.RData;

/**
 * RData subtype whose code stays at -1 until something assigns it.
 */
public class StatusData extends RData {
    public int code = -1;
}
