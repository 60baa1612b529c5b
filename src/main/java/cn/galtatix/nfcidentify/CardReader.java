/*
 * Reads identity data from an NFC-B card and, in a second flow, runs a challenge exchange with it.
 * Both static methods connect the NfcB handle and send SELECT_FILE_CMD, SELECT_DF_CMD,
 * READ_SERIAL_CMD and READ_BINARY_CMD in that order. Each reply after the first must end in a 0x90
 * 0x00 status before the next command is sent. readCardBasic stops after these reads.
 * authenticateCard goes on: it derives keys from pCtid through AntiDisturb, computes a value with
 * JSecApi, sends it hidden among decoy challenges and protects the card's reply. Each method
 * returns 0 or a code for the step that failed, and closes the card in finally.
 */
package cn.galtatix.nfcidentify;

import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.util.Log;

import cn.galtatix.identify.AntiDisturb;

import com.example.javasecapi.JSecApi;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * NFC 读卡类
 */
public class CardReader {
	
	/**
	 * Fills pOutput with 44 bytes, so it must hold at least that many, and sets pInputLen[0] to
	 * 44. Both are written only after every card step has succeeded, so on a non-zero return they
	 * are left untouched. Codes: 9 no NfcB technology on the tag, 1 connect failure, 2 DF
	 * selection, 3 serial read, 4 binary read.
	 */
	public static int readCardBasic(Tag tag, short[] pInputLen, byte[] pOutput) {

		byte[] dn = new byte[16];
		byte[] mn = new byte[16];
		byte[] sn = new byte[8];
		byte[] AppData = new byte[4];

		NfcB nfcCard = NfcB.get(tag);

		if (nfcCard == null) {
			return 9;
		} else {

			try {
				nfcCard.connect();
				// get applicationData
				byte[] appData = nfcCard.getApplicationData();
				// Only the first four bytes of the application data are kept.
				System.arraycopy(appData, 0, AppData, 0, 4);
				// get info
				try {
					// Transceive
					nfcCard.transceive(SELECT_FILE_CMD);
				} catch (IOException e) {
					// A failure here is only logged, and the reply to SELECT_FILE_CMD is never
					// inspected, so the sequence continues either way.
					System.out.println("selectFile Transceive failed!");
					e.printStackTrace();

				}

				byte[] data;
				try {
					data = nfcCard.transceive(SELECT_DF_CMD);

					if (data.length < 2)
						return 2;

					// The reply must be at least two bytes long and begin with 0x90 0x00; any
					// other reply ends the read with code 2.
					if ((data[0] & 0xff) != 0x90 || (data[1] & 0xff) != 0x00) {
						return 2;
					}
				} catch (IOException e) {
					System.out.println("selectFile Transceive failed!");
					e.printStackTrace();
					return 2;
				}

				// Transceive readSN begin
				try {
					byte[] snData = nfcCard.transceive(READ_SERIAL_CMD);

					if (snData.length < 10) {
						return 3;
					}

					// The serial reply is 8 data bytes followed by a two-byte status at indexes 8
					// and 9, hence the minimum of 10 bytes.
					if ((snData[8] & 0xff) != 0x90
							|| (snData[9] & 0xff) != 0x00) {
						return 3;
					}
					System.arraycopy(snData, 0, sn, 0, 8);
				} catch (IOException e) {
					System.out.println("readSN Transceive failed!");
					e.printStackTrace();
					return 3;
				}
				// Transceive readDNMN begin
				try {
					byte[] dnmn = nfcCard.transceive(READ_BINARY_CMD);
					if (dnmn.length < 34) {
						return 4;
					}
					// Bytes 0-15 become dn and bytes 16-31 become mn, so the status must sit at
					// indexes 32 and 33.
					if ((dnmn[32] & 0xff) != 0x90
							|| (dnmn[33] & 0xff) != 0x00) {
						return 4;
					}

					System.arraycopy(dnmn, 0, dn, 0, 16);
					System.arraycopy(dnmn, 16, mn, 0, 16);

				} catch (IOException e) {
					System.out.println("readDNMN Transceive failed!");
					e.printStackTrace();
					return 4;
				}

				// Output layout: 0-3 application data, 4-11 serial, 12-27 dn, 28-43 mn, giving
				// 4+8+16+16 = 44 bytes.
				System.arraycopy(AppData, 0, pOutput, 0, 4);
				System.arraycopy(sn, 0, pOutput, 4, 8);
				System.arraycopy(dn, 0, pOutput, 4+8, 16);
				System.arraycopy(mn, 0, pOutput, 4+8+16, 16);

				pInputLen[0] = 44;

			} catch (IOException e1) {
				System.out.println("Error communicating with card: "
						+ e1.toString());
				e1.printStackTrace();
				return 1;
			} finally {
				try {
					// Runs on every exit once NfcB.get has succeeded, including the early error
					// returns and a failed connect.
					nfcCard.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;

		}

	}

	/**
	 * Reads the same card data as readCardBasic and then authenticates. pCtid must have at least
	 * 42 bytes, pVer at least 2, cRandom at least 16 and pOutput at least 50. Codes 9, 1, 2, 3 and
	 * 4 mean what they mean in readCardBasic. Code 6 means RiCalc failed, 7 means the real
	 * challenge failed and 8 means ProtectRiResp failed.
	 */
	public static int authenticateCard(Tag tag, short cRandomLen, byte[] cRandom,
			short pVerLen, byte[] pVer, short pCtidLen, byte[] pCtid,
			short[] pInputLen, byte[] pInput, short[] pOutputLen, byte[] pOutput) {

		JSecApi pJSecApi = new JSecApi();
		AntiDisturb pantiAPI = new AntiDisturb();

		byte[] dn = new byte[16];
		byte[] mn = new byte[16];
		byte[] sn = new byte[8];
		byte[] AppData = new byte[4];

		byte[] ri_buff_C = new byte[44];

		byte[] ek = new byte[32];
		byte[] ik = new byte[32];
		byte[] ver = new byte[2];

		byte[] cr = new byte[8];

		int index = 0;
		byte[] ri_buff_S = new byte[32];

		NfcB nfcCard = NfcB.get(tag);

		if (nfcCard == null) {
			return 9;
		} else {

			try {
				nfcCard.connect();
				// get applicationData
				byte[] appData = nfcCard.getApplicationData();
				System.arraycopy(appData, 0, AppData, 0, 4);
				// get info
				try {
					// Transceive
					nfcCard.transceive(SELECT_FILE_CMD);
				} catch (IOException e) {
					System.out.println("selectFile Transceive failed!");
					e.printStackTrace();

				}

				byte[] data;
				try {
					data = nfcCard.transceive(SELECT_DF_CMD);

					if (data.length < 2)
						return 2;

					if ((data[0] & 0xff) != 0x90 || (data[1] & 0xff) != 0x00) {
						return 2;
					}
				} catch (IOException e) {
					System.out.println("selectFile Transceive failed!");
					e.printStackTrace();
					return 2;
				}

				// Transceive readSN begin
				try {
					byte[] snData = nfcCard.transceive(READ_SERIAL_CMD);

					if (snData.length < 10) {
						return 3;
					}

					if ((snData[8] & 0xff) != 0x90
							|| (snData[9] & 0xff) != 0x00) {
						return 3;
					}
					System.arraycopy(snData, 0, sn, 0, 8);
				} catch (IOException e) {
					System.out.println("readSN Transceive failed!");
					e.printStackTrace();
					return 3;
				}
				// Transceive readDNMN begin
				try {
					byte[] dnmn = nfcCard.transceive(READ_BINARY_CMD);
					if (dnmn.length < 34) {
						return 4;
					}
					if ((dnmn[32] & 0xff) != 0x90
							|| (dnmn[33] & 0xff) != 0x00) {
						return 4;
					}

					System.arraycopy(dnmn, 0, dn, 0, 16);
					System.arraycopy(dnmn, 16, mn, 0, 16);

				} catch (IOException e) {
					System.out.println("readDNMN Transceive failed!");
					e.printStackTrace();
					return 4;
				}
				// copy info data
				System.arraycopy(AppData, 0, pInput, 0, 4);
				// pInput receives the same 44-byte layout that readCardBasic writes to pOutput.
				System.arraycopy(sn, 0, pInput, 4, 8);
				System.arraycopy(dn, 0, pInput, 4 + 8, 16);
				System.arraycopy(mn, 0, pInput, 4 + 8 + 16, 16);

				pInputLen[0] = 44;
				
				
				
				// The version passed to AntiDisturbance is the byte at index 41 of pCtid.
				byte version = pCtid[41];
				Log.d("CTID", "dataLen="+pCtid.length);
				// Anti-disturbance
				byte[] result_antiDisturbance = pantiAPI.AntiDisturbance(pCtid,
						version);
				// The first 64 bytes of the result are split into a 32-byte ek and a 32-byte ik.
				System.arraycopy(result_antiDisturbance, 0, ek, 0, 32);
				System.arraycopy(result_antiDisturbance, 32, ik, 0, 32);
				
				
				// RiCalc
				int result_riCalc;
				System.arraycopy(pInput, 0, ri_buff_C, 0, 44);
				System.arraycopy(pVer, 0, ver, 0, 2);
				byte[] ri_S = new byte[8];
				// RiCalc takes the 44 card bytes, both keys and the two version bytes, and writes
				// 8 bytes into ri_S. It must return 0 for the exchange to continue.
				result_riCalc = pJSecApi.RiCalc(ri_buff_C, ek, ik, ver, ri_S);
				// 返回了ri
				if (result_riCalc != 0) {

					return 6;

				}

				// 生成乱数
				Random rnd = new SecureRandom();
				byte[] bytes = new byte[33];
				for (int i = 0; i < 33; i++) {
					// nextInt(128) keeps every byte in 0..127, so bytes[0] is never negative and
					// position lands in 0..4.
					bytes[i] = (byte) rnd.nextInt(128);
				}
				int ITotals = 5;
				// Example: bytes[0] = 87 gives 87 % 5 = 2, so the third of five CHALLENGE_CMD
				// sends carries ri_S and the other four carry random bytes.
				int position = bytes[0] % ITotals; // 真正的数值在第几位

				byte[] rand = new byte[8];
				int count = 0;
				for (int i = 0; i < ITotals; i++) {
					if (i == position) { // 在此位置发送真正的 ri
						try {
							// ri_S is written into indexes 7-14 of the static CHALLENGE_CMD array
							// itself, so the array keeps whatever was sent last.
							System.arraycopy(ri_S, 0, CHALLENGE_CMD, 7, 8);
							byte[] challengeResp = nfcCard.transceive(CHALLENGE_CMD);
							// Only this real exchange is checked: the reply needs at least 10
							// bytes with 0x90 0x00 at indexes 8 and 9, and its first 8 bytes
							// become cr.
							if (challengeResp.length < 10)
								return 7;

							if ((challengeResp[8] & 0xff) != 0x90
									|| (challengeResp[9] & 0xff) != 0x00) {
								return 7;
							}
							System.arraycopy(challengeResp, 0, cr, 0, 8);

						} catch (IOException e) {
							System.out.println("challenge Transceive failed!");
							e.printStackTrace();
							return 7;
						}
					} else {
						int index2=0;
						// Decoy number count (0..3) takes bytes[1+8*count .. 8+8*count], so the
						// fourth decoy ends at index 32, the last of the 33 random bytes. Example
						// with position 2: i=0 uses 1-8, i=1 uses 9-16, i=3 uses 17-24 and i=4
						// uses 25-32.
						System.arraycopy(bytes, index + count * rand.length+1, rand,
								index2, rand.length);
						count = count+1;
						try {
							System.arraycopy(rand, 0, CHALLENGE_CMD, 7,
									rand.length);
							// Decoy replies are discarded, and a decoy failure is only logged.
							nfcCard.transceive(CHALLENGE_CMD);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// ProtectRiResp gets cRandom, ri_S and the card's cr along with ri_buff_S, whose
				// 32 bytes are then copied to the output.
				int result_protect = pJSecApi
						.ProtectRiResp(cRandom, ri_S, cr, ri_buff_S);
				if (result_protect != 0) {

					return 8;

				}

				System.arraycopy(cRandom, 0, pOutput, 0, 16);
				// Output layout: 0-15 cRandom, 16-17 version, 18-49 ri_buff_S. pOutputLen[0] is
				// increased by 16, 2 and 32, so it ends at 50 only if the caller sets it to 0
				// beforehand.
				pOutputLen[0] += 16;
				System.arraycopy(ver, 0, pOutput, 16, 2);
				pOutputLen[0] += 2;
				System.arraycopy(ri_buff_S, 0, pOutput, 18, 32);
				pOutputLen[0] += 32;

				return 0;

			} catch (IOException e1) {
				System.out.println("Error communicating with card: "
						+ e1.toString());
				e1.printStackTrace();
				return 1;
			} finally {
				try {
					nfcCard.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	// commands
	final static byte[] INIT_CMD = { 0x05, 0x00, 0x00 };
	final static byte[] SELECT_FILE_CMD = { 0x1D, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x08, 0x01, 0x08 };
	final static byte[] SELECT_DF_CMD = { 0x00, (byte) 0xA4, 0x00, 0x00, 0x02,
			0x60, 0x02 };
	final static byte[] READ_BINARY_CMD = { (byte) 0x80, (byte) 0xB0, 0x00,
			0x00, 0x20 };
	final static byte[] READ_SERIAL_CMD = { 0x00, 0x36, 0x00, 0x00, 0x08 };
	/**
	 * The commands are sent as listed. authenticateCard overwrites indexes 7-14 of CHALLENGE_CMD
	 * on each challenge; this class changes none of the other arrays.
	 */
	final static byte[] CHALLENGE_CMD = { 0x00, (byte) 0x88, 0x00, 0x52, 0x0A,
			(byte) 0xF0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

}
