/*
 * Turns raw network certificate bytes into a CtidNum holding a masked number and a validity
 * string. Null or short input gets the invalid-parameter error, and any decoding exception is
 * returned in msg.
 */
package cn.galtatix.ctid;

import cn.galtatix.support.Validator;
import cn.miletro.teeidentify_lib.third.CtidNum;
import cn.miletro.teeidentify_lib.third.Result;
import cn.miletro.teeidentify_lib.util.DebugLog;

public class CtidParser {

    /**
     * 从网证数据中取出脱敏后的网证编号(第1~32字节)与有效期(第49~56字节)
     */
    public static Result<CtidNum> parseCtid(byte[] ctidBytes) {
        Result<CtidNum> result = new Result<CtidNum>();
        // At least 57 bytes are needed because the date copy reads up to index 56, which is 49 + 8
        // - 1.
        if (ctidBytes == null || ctidBytes.length < 57) {
            Validator.setInvalidParamError(result);
            return result;
        }

        try {
            CtidNum ctidNum = new CtidNum();
            byte[] ctidNumBytes = new byte[32];
            System.arraycopy(ctidBytes, 1, ctidNumBytes, 0, ctidNumBytes.length);
            // charAt below indexes the decoded string; if default-charset decoding gives fewer
            // than 32 characters, the index overflows and the catch reports it.
            String ctidVal = new String(ctidNumBytes).toUpperCase();

            StringBuilder ctidStr = new StringBuilder();
            // Masking keeps the first three and last three characters around three asterisks, so
            // 32 characters become 9: ABC...XYZ gives ABC***XYZ.
            for (int i = 0; i < 3; i++) {
                ctidStr.append(ctidVal.charAt(i));
            }
            for (int i = 0; i < 3; i++) {
                ctidStr.append("*");
            }
            for (int i = ctidNumBytes.length - 3; i < ctidNumBytes.length; i++) {
                ctidStr.append(ctidVal.charAt(i));
            }
            ctidNum.ctidNum = ctidStr.toString();
            DebugLog.info("ctcdev", "getCtidNum: " + ctidNum.ctidNum);

            byte[] dateBytes = new byte[8];
            System.arraycopy(ctidBytes, 49, dateBytes, 0, dateBytes.length);
            ctidNum.validDate = new String(dateBytes);
            result.value = ctidNum;
            result.code = 0;
        } catch (Exception e) {
            result.msg = e.toString();
        }
        return result;
    }
}
