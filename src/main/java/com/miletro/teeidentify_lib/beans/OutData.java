package com.miletro.teeidentify_lib.beans;

import com.miletro.teeidentify_lib.AuthInfo;
import com.miletro.teeidentify_lib.beans.base.RData;

/**
 * Each transform fills only the AuthInfo fields it owns; the rest stay at defaults.
 */
public class OutData extends RData {
    public AuthInfo info;
}
