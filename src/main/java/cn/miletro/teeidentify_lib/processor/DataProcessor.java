/*
 * Defines the two processing steps, image packet and PIN, that a data processor provides.
 */
package cn.miletro.teeidentify_lib.processor;

import com.galtatix.crypto.PacketData;
import com.miletro.teeidentify_lib.beans.FactorsEnc;
import com.miletro.teeidentify_lib.beans.ImageData;
import com.miletro.teeidentify_lib.beans.PINSec;

public interface DataProcessor<T> {

    ImageData processImage(FactorsEnc factors, PacketData imageData);

    PINSec processPin(EncryptedInput inputData);

}
