/*
 * Token result from the wallet; token and serverId are filled only when the result counts as
 * successful.
 */
package cn.miletro.teeidentify_lib.hw_wallet;

import com.miletro.teeidentify_lib.beans.base.RData;

public class TokenData extends RData {
    public byte[] token;
    public String serverId;
}
