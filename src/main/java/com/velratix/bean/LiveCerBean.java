/*
 * Holds a liveness certification result: a result string, a time string and an image, with getters
 * and setters.
 */
package com.velratix.bean;

import android.graphics.drawable.Drawable;

public class LiveCerBean {
    private String cerResult="";
    private String cerTime="";
    private Drawable cerImg=null;
    public Drawable getCerImg() {
        return cerImg;
    }
    public void setCerImg(Drawable cerImg) {
        this.cerImg = cerImg;
    }

    public String getCerResult() {
        return cerResult;
    }
    public void setCerResult(String cerResult) {
        this.cerResult = cerResult;
    }


    public String getCerTime() {
        return cerTime;
    }


    public void setCerTime(String cerTime) {
        this.cerTime = cerTime;
    }
    /**
     * Resets only the two strings to "". The image set by setCerImg is kept.
     */
    public void init(){
        cerResult="";
        cerTime="";
    }
}
