/*
 * Generic envelope: code and message strings plus the payload under the result key.
 */
package cn.miletro.net.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<R> {

    public String code;
    public String message;
    @SerializedName("result")
    public R result;
}
