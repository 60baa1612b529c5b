package cn.miletro.teeidentify_lib.nfc2;

// A Class without content
class EmptyHolder {
    /**
     * Takes no arguments and sets no state.
     */
    EmptyHolder() {}
}
