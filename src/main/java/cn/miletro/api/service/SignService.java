/*
 * Runs a SignRequest and returns a SignResponse instead of throwing an IOException. It returns the
 * server reply when the holder carries one. Otherwise it returns a fresh instance whose resultCode
 * stays "-1", with resultDesc set to the exception text after an IOException.
 */
package cn.miletro.api.service;

import cn.miletro.api.model.SignResponse;
import cn.miletro.api.model.SignResult;
import cn.miletro.api.request.holder.SignResultHolder;
import cn.miletro.api.request.impl.SignRequest;

import java.io.IOException;

public class SignService {
    public SignResponse sign(SignResult signResult) {
        SignResponse res = new SignResponse();
        try {
            SignResultHolder holder = new SignRequest(signResult).execute();
            if (holder != null && holder.data != null) {
                res = holder.data;
            }
        } catch (IOException e) {
            res.resultDesc = e.toString();
            e.printStackTrace();
        }
        return res;
    }
}
