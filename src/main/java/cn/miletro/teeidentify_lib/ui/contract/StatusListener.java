/*
 * Callbacks a status prompt uses to confirm, show a message or cancel.
 */
package cn.miletro.teeidentify_lib.ui.contract;

public interface StatusListener {
   void onConfirm();

   void showMessage(CharSequence message);

   void onCancel();
}
