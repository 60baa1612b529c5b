package cn.miletro.net.response;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<R> {

    public String a;
    public String b;
    /**
     * Only the result field is bound to a fixed JSON name; a and b keep their field names as they
     * stand.
     */
    @SerializedName("result")
    public R result;
}
