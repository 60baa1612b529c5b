package com.lannenex.inter;

import android.nfc.Tag;

import com.lannenex.entity.ResultModel;

/**
 * @Description:证件识别
 **/
public interface ID {
	/**
	 * Takes the card's NFC Tag plus slen, scrand and iDCardType as the caller passes them.
	 */
	ResultModel ID_YanZheng(Tag tag, short slen, byte[] scrand, int iDCardType);
}
