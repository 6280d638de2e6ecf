/*
 * Builds and reads QR codes whose text is a "nhva#" prefix followed by a small JSON object with a
 * type t and a value v. The Create...QRCode methods format that text, and the Create...Bitmap
 * methods pass it to CreateQRCode to render through EncodingHandler. getVnumByQRCode reverses the
 * volunteer form. scanningImage decodes a Bitmap with ZXing's QRCodeReader and returns the raw
 * text, which can then be given to getVnumByQRCode. Encoding, parsing and decoding exceptions are
 * printed and turned into null or an empty string rather than thrown.
 */
package com.message.ui.utils;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.util.LogUtils;
import com.zxing.encoding.EncodingHandler;
import com.zxing.encoding.RGBLuminanceSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeUtil {

    // 志愿者二维码
    public static String CreateVolunteerQRCode(String vnum) {
        // Example: vnum "A12" gives nhva#{"t":1,"v":"A12"}.
        String qrcode = "nhva#{\"t\":1,\"v\":\"" + vnum + "\"}";
        return qrcode;
    }

    // 活动二维码
    public static String CreateActivityQRCode(String act_id)
    {
        // Same layout with t set to 2, so getVnumByQRCode returns null for these codes.
        String qrcode = "nhva#{\"t\":2,\"v\":\"" + act_id + "\"}";
        return qrcode;
    }

    // 志愿者二维码
    public static Bitmap CreateVolunteerBitmap(String vnum)
    {
        String qrcode = CreateVolunteerQRCode(vnum);
        return CreateQRCode(qrcode);
    }

    // 活动二维码
    public static Bitmap CreateActivityBitmap(String act_id)
    {
        String qrcode = CreateActivityQRCode(act_id);
        return CreateQRCode(qrcode);
    }

    // 活动二维码
    public static Bitmap CreateActivityBitmap(String act_id, int widthAndHeight)
    {
        String qrcode = CreateActivityQRCode(act_id);
        return CreateQRCode(qrcode, widthAndHeight);
    }

    // 通过二维码获取vnum
    public static String getVnumByQRCode(String qrcode)
    {
        if (!qrcode.startsWith("nhva#"))
            return null;
        // 5 is the length of "nhva#", leaving only the JSON text. Tracing the example,
        // nhva#{"t":1,"v":"A12"} returns "A12". A t of 2 falls through to null, and a missing t or
        // v throws JSONException, which also ends in null.
        String j_str = qrcode.substring(5);
        try {
            JSONObject j = new JSONObject(j_str);
            int t = j.getInt("t");
            if (t == 1) {//志愿者
                return j.getString("v");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Renders with the fixed value 350 passed to EncodingHandler.createQRCode. An empty string
     * skips encoding and returns null, as does a WriterException.
     */
    public static Bitmap CreateQRCode(String qrcode)
    {
        try {
            if (!qrcode.equals("")) {

                return EncodingHandler.createQRCode(qrcode, 350);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same checks, but passes the caller's widthAndHeight to EncodingHandler's borderless variant.
     */
    public static Bitmap CreateQRCode(String qrcode, int widthAndHeight)
    {
        try {
            if (!qrcode.equals("")) {

                return EncodingHandler.createQRCodeWithoutBorder(qrcode, widthAndHeight);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 识别二维码图片
     */
    public static String scanningImage(Bitmap bitmap) {
        Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
        // Tells the reader to interpret the content bytes as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码

        RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
        // HybridBinarizer turns the luminance source into the black-and-white BinaryBitmap that
        // QRCodeReader decodes.
        BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            Result result = reader.decode(bitmap1, hints);
            LogUtils.i(result.getText());
            return result.getText();
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }

        // Any of the three decode failures ends here, so callers get "" rather than null when no
        // code is read.
        return "";
    }
}
