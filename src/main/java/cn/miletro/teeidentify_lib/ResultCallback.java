/*
 * Receives the RData outcome NfcReader.readCard builds after reading a card.
 */
package cn.miletro.teeidentify_lib;

import com.miletro.teeidentify_lib.beans.base.RData;

public interface ResultCallback {
    void onResult(RData resultData);
}
