/*
 * Wraps an int type given at construction; IMAGE is a shared static.
 */
package com.rendavan.bean;

public class Event {
    public static int IMAGE;
    public int type ;
    public Event(int type){
        this.type = type ;
    }
}
