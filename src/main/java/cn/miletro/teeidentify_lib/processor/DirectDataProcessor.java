/*
 * Processor that skips packet encoding and Base64. Images pass through as raw payload, and PINs
 * are encrypted as a string whose result is stored directly.
 */
package cn.miletro.teeidentify_lib.processor;

import android.app.Activity;

import cn.galtatix.auth.CertAuth;
import cn.miletro.teeidentify_lib.third.Result;

import com.galtatix.crypto.PacketData;
import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.ImageData;
import com.miletro.teeidentify_lib.beans.PINSec;

public class DirectDataProcessor extends BaseDataProcessor {
	public DirectDataProcessor(Activity activity) {
		super(activity);
	}

	@Override
	public ImageData processImage(FactorsEnc factors, PacketData packet) {
		// Factors are ignored; the payload is returned as is and must be non-null for its length
		// to be read.
		ImageData image = new ImageData();
		image.status = 0;
		image.content = packet.payload;
		image.length = packet.payload.length;
		return image;
	}

	@Override
	public PINSec processPin(EncryptedInput inputData) {
		PINSec pin = new PINSec();
		pin.desc = "";
		String password = new String(inputData.data);

		// Unlike the base class, inputData.content is not used and the result is not
		// Base64-encoded.
		Result result = CertAuth.encryptString(activity, password);
		if (result.code == 0) {
			pin.content = ((String) result.value).getBytes();
			pin.status = 0;
			pin.desc = "";
			pin.length = pin.content.length;
		}
		return pin;
	}
}
