// Stand-in for the maker's zxing extension (not served by any registry): zxing's Encoder, without the ECI segment when eci is false.
package com.google.zxing.qrcode.encoder;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class EncoderECI {

    private EncoderECI() {
    }

    public static QRCode encode(String content, ErrorCorrectionLevel level, Map<EncodeHintType, ?> hints, boolean eci)
            throws WriterException {
        return Encoder.encode(content, level, eci ? hints : withoutCharset(hints));
    }

    static Map<EncodeHintType, Object> withoutCharset(Map<EncodeHintType, ?> hints) {
        Map<EncodeHintType, Object> copy = new EnumMap<>(EncodeHintType.class);
        copy.putAll(hints);
        copy.remove(EncodeHintType.CHARACTER_SET);
        return copy;
    }
}
