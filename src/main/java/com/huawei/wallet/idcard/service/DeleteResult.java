/*
 * Adds no members to BaseResult; only its distinct type differs.
 */
package com.huawei.wallet.idcard.service;

public class DeleteResult extends BaseResult {
}
