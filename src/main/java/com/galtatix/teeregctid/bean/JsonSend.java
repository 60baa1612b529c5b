package com.galtatix.teeregctid.bean;

import java.io.Serializable;

/**
 * Request body; Gson writes session_id and enc_info as key names.
 */
public  class JsonSend implements Serializable {

    public String session_id;
    public String enc_info;
}
