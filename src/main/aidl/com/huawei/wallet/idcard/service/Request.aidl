package com.huawei.wallet.idcard.service;

parcelable Request;
