package com.galtatix.teeregctid.bean;

/**
 * Adds a JSON payload string to the base result fields.
 */
public class RetDataManage extends RetData {

    public String jsonData;
}
