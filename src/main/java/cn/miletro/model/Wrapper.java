/*
 * Serializable base holding one final reference to a value, set once in the constructor.
 */
package cn.miletro.model;

import java.io.Serializable;

public abstract class Wrapper<T> implements Serializable {

    public final T data;

    public Wrapper(T data) {
        this.data = data;
    }
}
