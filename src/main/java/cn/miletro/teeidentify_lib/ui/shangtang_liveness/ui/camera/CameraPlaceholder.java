/*
 * Declares an empty package-private class with no members.
 */
package cn.miletro.teeidentify_lib.ui.shangtang_liveness.ui.camera;

class CameraPlaceholder {}
