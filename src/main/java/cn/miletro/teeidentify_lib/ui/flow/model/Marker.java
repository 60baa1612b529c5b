package cn.miletro.teeidentify_lib.ui.flow.model;

/**
 * Package-private class with only an empty constructor and no members.
 */
class Marker {
    Marker() {
    }
}
