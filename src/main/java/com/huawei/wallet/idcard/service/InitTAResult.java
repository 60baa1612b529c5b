package com.huawei.wallet.idcard.service;

/**
 * Adds no fields; only the BaseResult fields describe this outcome.
 */
public class InitTAResult extends BaseResult {
}
