/*
 * Callback with one method through which a byte array is delivered to its listener.
 */
package cn.miletro.callback;

public interface DataCallback {


    void onData(byte[] data);

}
