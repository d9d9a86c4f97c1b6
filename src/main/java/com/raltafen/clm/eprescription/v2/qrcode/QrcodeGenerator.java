package com.raltafen.clm.eprescription.v2.qrcode;

import com.raltafen.clm.eprescription.v2.EPrescriptionException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.EncoderECI;
import com.google.zxing.qrcode.encoder.QRCode;
import com.google.zxing.qrcode.encoder.QRCodeWriterECI;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import lombok.extern.log4j.Log4j2;

import org.apache.logging.log4j.Level;

/**
 * Qr-code generator.
 */
@Log4j2
public class QrcodeGenerator {
    public static final String IMAGE_FORMAT = "png";

    public static final String E_PRESCRIPTION_LABEL = "e-prescription:";

    public static final double INCH_2_CM = 2.54;

    /**
     * Upper bound on the identifier length, checked before any encoding or size handling.
     */
    public static final int EPU_MAX_SIZE = 331;

    /**
     * Generation of Eprescription qr-code from a prescription id
     *
     * @param eprescriptionIdentifier the content encoded in the qr-code
     * @param prescriptionId the prescription id
     * @param width          the final width in mm
     * @param height         the final height in mm
     * @return generated qr-code
     * @throws EPrescriptionException EPrescription exception
     */
    public byte[] generateQRCode(String eprescriptionIdentifier, String prescriptionId, Integer width, Integer height) throws EPrescriptionException {
        // Counts UTF-16 chars, not UTF-8 bytes, and runs before the size defaults; a null
        // identifier fails here with a NullPointerException.
        if (eprescriptionIdentifier.length() > EPU_MAX_SIZE) {
            log.warn("qrcode content : {}", eprescriptionIdentifier);
            throw new EPrescriptionException("PR_C_MAX");
        }

        // Missing sizes default to 300 mm, which calculateSize turns into 401 px.
        if (width == null) {
            width = 300;
        }
        if (height == null) {
            height = 300;
        }

        Integer[] sizeArray = calculateSize(width, height);
        BitMatrix matrix = generateMatrix(eprescriptionIdentifier, sizeArray[0], sizeArray[1]);

        // outQRCode holds the bare code as PNG; bao receives the final labelled image.
        try (ByteArrayOutputStream bao = new ByteArrayOutputStream(); ByteArrayOutputStream outQRCode = new ByteArrayOutputStream()) {
            // choose between disk cache and memory cache for ImageIO
            checkTemporaryDirectory();

            MatrixToImageWriter.writeToStream(matrix, IMAGE_FORMAT, outQRCode);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(outQRCode.toByteArray()));
            // Font size and margin are given in mm, then converted: width 300 gives 25 mm, then 33
            // px added to the width and to the height.
            BufferedImage imageWithLabel = addLabelAndMargin(image, E_PRESCRIPTION_LABEL, width / 12);   // 1/12 largeur
            // Runs on the already-labelled image, so margins add up: with default sizes 401 + 33 +
            // 33 = 467 px per side.
            BufferedImage imageWithMatricule = addLabelAndMargin(imageWithLabel, "N°" + prescriptionId, height / 12);    // 1/12 Hauteur
            // If no PNG writer accepts the metadata, nothing is written and an empty array is
            // returned.
            setMetadata(imageWithMatricule, bao, width, height);

            return bao.toByteArray();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            throw new EPrescriptionException("PR_C_AUT", e.getMessage());
        }
    }

    /**
     * Falls back to a system font named Calibri when the bundled resource cannot be read or
     * parsed; AWT uses its default family if that name is not installed.
     */
    private Font getCalibriFont(int fontSize) {
        try (InputStream fontStream = getClass().getClassLoader().getResourceAsStream("Calibri.ttf")) {

            assert fontStream != null;
            return Font.createFont(Font.TRUETYPE_FONT, fontStream).deriveFont((float) fontSize);
        } catch (IOException e) {
            log.error("Failed to load Calibri font", e);
        } catch (FontFormatException e) {
            log.error("bad font format", e);
        }
        log.info("Failed to load embedded font, using system one");

        return new Font("Calibri", Font.PLAIN, fontSize);
    }

    /**
     * One converted size serves as both font size and margin; the margin is added once per
     * dimension, split evenly left and right, all of it at the bottom.
     */
    private BufferedImage addLabelAndMargin(BufferedImage image, String label, int fontSize) {
        int desiredFontSize = calculateValue(fontSize);
        int marginHeight = desiredFontSize;
        // On ajoute une marge autour du QrCode pour pouvoir y insérer les textes
        int marginWidth = desiredFontSize;

        int newWidth = image.getWidth() + marginWidth;
        int newHeight = image.getHeight() + marginHeight;

        // Keeps the source image type; the constructor rejects TYPE_CUSTOM, so the source must
        // have a predefined type.
        BufferedImage newImage = new BufferedImage(newWidth, newHeight, image.getType());
        Graphics2D g2d = newImage.createGraphics();

        // Set white background
        g2d.setBackground(Color.WHITE);
        g2d.clearRect(0, 0, newWidth, newHeight);

        // Draw original QR code
        g2d.setPaint(Color.BLACK);
        // On centre le QrCode horizontalement
        g2d.drawImage(image, Math.round((float) marginWidth / 2), 0, null);

        // Draw text
        Font calibriFont = getCalibriFont(marginWidth);
        g2d.setFont(calibriFont);
        // On calcule les distances par rapport à la largeur et la hauteur de l'image
        if (E_PRESCRIPTION_LABEL.equals(label)) {
            // Positions are fractions of the enlarged image: at 434 px, x is about 114 and the
            // baseline about 402.
            g2d.drawString(label, (float) (newWidth / 3.8), (float) (newHeight / 1.08));
        } else {
            // On place le matricule proportionnellement à la largeur de l'image
            g2d.drawString(label, (float) (newWidth / 8.3), (float) (newHeight / 1.08));
        }

        g2d.dispose();

        return newImage;
    }

    /**
     * Millimetres to pixels at 34 px per 25.4 mm, truncated: 25 gives 33, 300 gives 401. Must stay
     * in step with calculateSize.
     */
    private Integer calculateValue(Integer value) {
        return (int) (34 * value / 25.4);
    }

    /**
     * Ensures that the temporary directory used by the image io library is created. If it is usable, a disk cache is
     * used for image writing. Otherwise, the memory cache is used.
     */
    private void checkTemporaryDirectory() {
        // ImageIO cache settings are JVM-wide, so this changes them for every ImageIO user in the
        // process.
        log.log(Level.INFO, "temporary dir : {}", System.getProperty("java.io.tmpdir"));
        File temporaryDirectory = new File(System.getProperty("java.io.tmpdir"));

        // mkdirs returns false when the directory already exists, so only an actual creation is
        // logged.
        if (temporaryDirectory.mkdirs()) {
            log.debug("temporary dir created : {}", temporaryDirectory.getAbsolutePath());
        }

        if (temporaryDirectory.exists() && temporaryDirectory.isDirectory() && temporaryDirectory.canRead() && temporaryDirectory.canWrite()) {
            ImageIO.setUseCache(true);
            ImageIO.setCacheDirectory(temporaryDirectory);
            log.debug("using temporary file cache : {}", ImageIO.getCacheDirectory().getAbsoluteFile());
        } else {
            log.debug("using memory cache");
            ImageIO.setUseCache(false);
        }
    }

    /**
     * Calculate a size value from a millimetre value to a zxing internal value
     *
     * @param widthMillimetre  width in millimetre
     * @param heightMillimetre height in millimetre
     * @return zxing internal valus in pixel
     */
    private Integer[] calculateSize(Integer widthMillimetre, Integer heightMillimetre) {

        // Index 0 is the width, index 1 the height, both in pixels with the same conversion as
        // calculateValue.
        Integer[] sizeResult = new Integer[2];

        sizeResult[0] = (int) (34 * widthMillimetre / 25.4);
        sizeResult[1] = (int) (34 * heightMillimetre / 25.4);

        return sizeResult;
    }


    /**
     * @param eprescriptionIdentifier the eprescription identifier
     * @param width                   width in pixel
     * @param height                  height in pixel
     * @return bit matrix
     */
    private static BitMatrix generateMatrix(String eprescriptionIdentifier, int width, int height) throws EPrescriptionException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.toString());
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

        try {
            // This first encoding is only inspected for size limits before rendering.
            QRCode qrcode = EncoderECI.encode(eprescriptionIdentifier, ErrorCorrectionLevel.M, hints, false);
            // A version v code has 4v + 17 modules per side, so version 13 allows at most 69.
            if (qrcode.getVersion().getVersionNumber() > 13) {
                throw new EPrescriptionException("PR_C_AUT", "QR code version not supported");
            }
            if (qrcode.getMatrix().getHeight() > 125) {
                throw new EPrescriptionException("PR_C_AUT", "La largeur et la hauteur minimale d’un module est 0,4 mm.");
            }

            // Encodes again, this time scaled to the requested pixel size.
            return new QRCodeWriterECI().encode(eprescriptionIdentifier, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            log.error(e.getMessage(), e);
            throw new EPrescriptionException("PR_C_AUT", e.getMessage());
        }
    }

    /**
     * Uses the first PNG writer whose default metadata is writable and supports the standard
     * format; the break keeps a second writer from appending another image to bao.
     */
    private void setMetadata(BufferedImage image, ByteArrayOutputStream bao, Integer width, Integer height) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(IMAGE_FORMAT);

        while (writers.hasNext()) {
            ImageWriter writer = writers.next();
            ImageWriteParam writeParam = writer.getDefaultWriteParam();
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_INT_RGB), writeParam);

            if (metadata.isReadOnly() || !metadata.isStandardMetadataFormatSupported()) {
                continue;
            }

            setDPI(metadata, width, height);

            // Closing the stream flushes the written bytes into bao before the caller reads it.
            try (ImageOutputStream stream = ImageIO.createImageOutputStream(bao)) {
                writer.setOutput(stream);
                writer.write(metadata, new IIOImage(image, null, metadata), writeParam);
            } finally {
                writer.dispose();
            }
            break;
        }
    }

    /**
     * The ratio inherits calculateValue's truncation: width 300 gives 401 / 300 ≈ 1.3367, width 25
     * gives 33 / 25 = 1.32. Sizes are never null here because generateQRCode applies defaults.
     */
    private void setDPI(IIOMetadata metadata, Integer width, Integer height) throws IIOInvalidTreeException {

        // compute pixel sizes (the PNG writer stores these values as pixels per millimetre)
        double dotsPerMillimetreWidth = 1.0 * calculateValue(width) / width;
        double dotsPerMillimetreHeight = 1.0 * calculateValue(height) / height;

        IIOMetadataNode horizontal = new IIOMetadataNode("HorizontalPixelSize");
        horizontal.setAttribute("value", Double.toString(dotsPerMillimetreWidth));

        IIOMetadataNode vertical = new IIOMetadataNode("VerticalPixelSize");
        vertical.setAttribute("value", Double.toString(dotsPerMillimetreHeight));

        IIOMetadataNode dim = new IIOMetadataNode("Dimension");
        dim.appendChild(horizontal);
        dim.appendChild(vertical);

        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
        root.appendChild(dim);

        // mergeTree adds these nodes to the writer's default standard tree rather than replacing
        // it.
        metadata.mergeTree("javax_imageio_1.0", root);
    }
}
