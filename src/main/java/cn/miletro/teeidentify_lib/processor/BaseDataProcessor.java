/*
 * Base implementation of both DataProcessor and CtidApi, tied to an Activity. Readiness is the
 * private enabled flag, which nothing here changes, and initTa and finishTa return true.
 * getVersion parses a fixed hex packet. processImage wraps an image payload with PacketEncoder,
 * and processPin encrypts a PIN through CertAuth and Base64-encodes it. Subclasses override
 * processing where needed.
 */
package cn.miletro.teeidentify_lib.processor;

import android.app.Activity;

import cn.galtatix.auth.CertAuth;
import cn.galtatix.support.Base64Utils;
import cn.miletro.teeidentify_lib.hw_wallet.CtidApi;
import cn.miletro.teeidentify_lib.third.Result;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.galtatix.crypto.PacketData;
import com.galtatix.crypto.PacketEncoder;
import com.galtatix.nfc.HexUtils;
import com.miletro.teeidentify_lib.beans.CTIDEnc;
import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.ImageData;
import com.miletro.teeidentify_lib.beans.PINSec;

public abstract class BaseDataProcessor implements DataProcessor, CtidApi {

	private boolean enabled = true;
	protected Activity activity;
	protected FactorsEnc.Builder builder;

	BaseDataProcessor(Activity activity) {
		super();
		this.activity = ViewUtils.checkNotNull(activity);
		builder = new FactorsEnc.Builder();
	}

	@Override
	public boolean isReady() {
		return enabled;
	}

	@Override
	public String getVersion(FactorsEnc factors) {
		byte[] received = HexUtils.hexStringToBytes("00000013303132332E343536372E383930312E32333435", 46);
		// The first two bytes form the return code and the next two the version length, each high
		// byte times 256 plus the low byte. Bytes 0x00 and 0x02 would give 2.
		int returnCode = received[0] * 256 + received[1];
		int versionLength = received[2] * 256 + received[3];
		DebugLog.debug(
				"",
				"---retOfversion = " + returnCode
						+ "\n---packageData = 00000013303132332E343536372E383930312E32333435\n---byteData = "
						+ HexUtils.toLowerHexSpaced(received));
		// A zero length returns null. Otherwise that many bytes from offset 4 become the version
		// string in the default charset.
		if (versionLength > 0) {
			byte[] result = new byte[versionLength];
			System.arraycopy(received, 4, result, 0, versionLength);
			return new String(result);
		}
		return null;
	}

	@Override
	public CTIDEnc getCtidInfo(FactorsEnc factors) {
		return new CTIDEnc();
	}

	@Override
	public boolean initTa(int width,int height) {
		return true;
	}

	@Override
	public ImageData processImage(FactorsEnc factors, PacketData packet) {
		ImageData image = new ImageData();
		// With null factors or an empty payload, the ImageData keeps its default fields.
		if (factors != null) {
			if (packet.payload != null && packet.payload.length > 0) {
				try {
					image.content = new PacketEncoder(this.activity)
							.buildPacket(packet);
					image.status = 0;
					image.desc = "";
					image.length = image.content.length;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	@Override
	public ImageData getImageInfo(FactorsEnc factors, byte[] data, boolean flag) {
		return new ImageData();
	}

	@Override
	public PINSec processPin(EncryptedInput inputData) {
		PINSec pin = new PINSec();
		pin.desc = "";
		// The PIN bytes are read as text in the platform default charset.
		String password = new String(inputData.data);
		Result result = CertAuth.encryptBytes(activity, password, inputData.content);
		// If encryption fails, only desc ("") is set and content stays unset.
		if (result.code == 0) {
			pin.content = Base64Utils.encodeBase64((byte[]) result.value).getBytes();
			pin.status = 0;
			pin.desc = "";
			pin.length = pin.content.length;
		}
		return pin;
	}

	@Override
	public boolean finishTa() {
		return true;
	}

}
