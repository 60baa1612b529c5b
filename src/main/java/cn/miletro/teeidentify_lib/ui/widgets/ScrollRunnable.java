/*
 * Posted by KeyboardPopup.show; computes the scroll that keeps the anchor above the keypad, stores
 * it as scrollOffset and scrolls the content by it.
 */
package cn.miletro.teeidentify_lib.ui.widgets;

class ScrollRunnable implements Runnable {
    final KeyboardPopup keyboard;

    ScrollRunnable(KeyboardPopup keyboardPopup) {
        keyboard = keyboardPopup;
    }

    @Override
    public void run() {
        keyboard.scrollOffset = keyboard.computeScrollDistance();
        keyboard.scrollContent(keyboard.scrollOffset);
    }
}
