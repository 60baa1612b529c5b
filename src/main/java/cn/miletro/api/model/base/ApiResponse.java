/*
 * Gson fills this model from result_code and result_desc. Because resultCode starts at "-1", an
 * unfilled instance fails isSuccess, which accepts only "0".
 */
package cn.miletro.api.model.base;

import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("result_code")
    public String resultCode = "-1";

    @SerializedName("result_desc")
    public String resultDesc;

    public boolean isSuccess() {

        if ("0".equals(resultCode))
            return true;

        return false;

    }

}
