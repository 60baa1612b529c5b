/*
 * A BaseResult subclass that declares no members of its own.
 */
package com.huawei.wallet.idcard.service;

public class DownloadResult extends BaseResult {
}
