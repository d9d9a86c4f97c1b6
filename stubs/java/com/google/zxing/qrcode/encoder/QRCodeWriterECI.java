// Stand-in for the maker's zxing extension (not served by any registry): zxing's QRCodeWriter, without the ECI segment.
package com.google.zxing.qrcode.encoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Map;

public class QRCodeWriterECI {

    public BitMatrix encode(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException {
        return new QRCodeWriter().encode(content, format, width, height, EncoderECI.withoutCharset(hints));
    }
}
