/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

class ReservedP {
}
