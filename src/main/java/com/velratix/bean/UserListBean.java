/*
 * Holds one list row: a left text, a certification text and a drawable.
 */
package com.velratix.bean;

import android.graphics.drawable.Drawable;

public class UserListBean {

    private String leftText="";
    private String cerText="";
    /**
     * Despite its name, this field stores a Drawable, not a Bitmap, and it defaults to null.
     */
    private Drawable bitmap=null;

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getCerText() {
        return cerText;
    }

    public void setCerText(String cerText) {
        this.cerText = cerText;
    }


    public Drawable getBitmap() {
        return bitmap;
    }

    public void setBitmap(Drawable bitmap) {
        this.bitmap = bitmap;
    }
}
