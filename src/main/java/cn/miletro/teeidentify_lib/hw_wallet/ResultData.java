package cn.miletro.teeidentify_lib.hw_wallet;

import com.miletro.teeidentify_lib.beans.base.RData;

/**
 * 通用的结果
 */
public class ResultData extends RData {

}
