/*
 * Supplies the icon, title, message, two button texts and two optional actions for a status page.
 */
package cn.miletro.teeidentify_lib.ui.page;

public interface PageConfig {
   int getIconRes();

   String getTitle();

   String getMessage();

   String getBtn1Text();

   String getBtn2Text();

   Action getBtn1Action();

   Action getBtn2Action();
}
