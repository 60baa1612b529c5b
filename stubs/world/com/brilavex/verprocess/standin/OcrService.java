package com.brilavex.verprocess.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the OCR service of the app's server (front_checkAuth.action): it reads the ID card
 * picture it is sent (Base64 JPEG or PNG in file, type "1" front, "2" back). The stand-in cards
 * (stubs/world/idcard) carry their printed fields as JSON in a QR code, so reading the code is the
 * recognition: the front's name, gender, nation, birthday, address and idnum, the back's agency,
 * validDateBegin and validDateEnd.
 */
public class OcrService {
    private static final String[] FRONT = {"name", "gender", "nation", "birthday", "address", "idnum"};
    private static final String[] BACK = {"agency", "validDateBegin", "validDateEnd"};

    public static JsonObject read(JsonObject request) {
        JsonElement type = request.get("type");
        boolean front = type != null && "1".equals(type.getAsString());
        if (!front && (type == null || !"2".equals(type.getAsString()))) {
            throw new IllegalArgumentException("识别类型错误");
        }
        JsonElement file = request.get("file");
        if (file == null || file.isJsonNull() || file.getAsString().isEmpty()) {
            throw new IllegalArgumentException("缺少身份证图片");
        }
        JsonObject card = fields(code(picture(file.getAsString())));
        String[] wanted = front ? FRONT : BACK;
        if (!card.has(wanted[wanted.length - 1])) {
            throw new IllegalArgumentException(front ? "请拍摄身份证人像面" : "请拍摄身份证国徽面");
        }
        JsonObject result = new JsonObject();
        for (String field : wanted) {
            result.addProperty(field, card.has(field) ? card.get(field).getAsString() : "");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        reply.addProperty("message", "识别成功");
        reply.add("result", result);
        return reply;
    }

    private static BufferedImage picture(String base64) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
            if (image == null) {
                throw new IllegalArgumentException("图片格式错误");
            }
            return image;
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalArgumentException("图片格式错误");
        }
    }

    /** The text of the QR code in the picture. */
    private static String code(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (NotFoundException e) {
            throw new IllegalArgumentException("未识别到身份证信息");
        }
    }

    private static JsonObject fields(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("未识别到身份证信息");
        }
    }
}
