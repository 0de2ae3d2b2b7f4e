/*
 * Stand-in for Play services vision's BarcodeDetector, written for this project (Play services
 * vision is served only as a device module, not here), so the app builds and runs here. Decoding
 * is done for real by ZXing core (com.google.zxing:core): the Frame's Bitmap pixels go into an
 * RGBLuminanceSource and a MultiFormatReader (through GenericMultipleBarcodeReader, so several
 * codes in one image are found) limited to the formats of the bit mask (0 = all formats).
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector {
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(Barcode.CODE_128, BarcodeFormat.CODE_128);
        FORMATS.put(Barcode.CODE_39, BarcodeFormat.CODE_39);
        FORMATS.put(Barcode.CODE_93, BarcodeFormat.CODE_93);
        FORMATS.put(Barcode.CODABAR, BarcodeFormat.CODABAR);
        FORMATS.put(Barcode.DATA_MATRIX, BarcodeFormat.DATA_MATRIX);
        FORMATS.put(Barcode.EAN_13, BarcodeFormat.EAN_13);
        FORMATS.put(Barcode.EAN_8, BarcodeFormat.EAN_8);
        FORMATS.put(Barcode.ITF, BarcodeFormat.ITF);
        FORMATS.put(Barcode.QR_CODE, BarcodeFormat.QR_CODE);
        FORMATS.put(Barcode.UPC_A, BarcodeFormat.UPC_A);
        FORMATS.put(Barcode.UPC_E, BarcodeFormat.UPC_E);
        FORMATS.put(Barcode.PDF417, BarcodeFormat.PDF_417);
        FORMATS.put(Barcode.AZTEC, BarcodeFormat.AZTEC);
    }

    private final int formats;

    private BarcodeDetector(int formats) {
        this.formats = formats;
    }

    /** The barcodes found in the frame's bitmap, keyed 0, 1, ...; empty when none is found. */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        Bitmap bitmap = frame != null ? frame.getBitmap() : null;
        if (bitmap == null) {
            return found;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));

        List<BarcodeFormat> possible = new ArrayList<>();
        for (Map.Entry<Integer, BarcodeFormat> entry : FORMATS.entrySet()) {
            if (formats == Barcode.ALL_FORMATS || (formats & entry.getKey()) != 0) {
                possible.add(entry.getValue());
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints);
            for (int i = 0; i < results.length; i++) {
                found.put(i, new Barcode(results[i].getText()));
            }
        } catch (NotFoundException e) {
            // no barcode in the image
        }
        return found;
    }

    public static class Builder {
        private int formats = Barcode.ALL_FORMATS;

        /**
         * Unlike Play services' builder, this one ignores the context.
         */
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
