package com.miletro.teeidentify;

/**
 * Empty class with no members or behaviour.
 */
public class MyClass {
}
