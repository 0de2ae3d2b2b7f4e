/*
 * Builds a barcode format bitmask from the raw resource barcode_config. Each line is matched to a
 * format name without regard to case, and the format codes are ORed together: "qr_code" and
 * "ean_13" give 256 | 32 = 288. A line of ALL_FORMATS or an unknown line returns 0 at once, and an
 * empty file or an IOException also gives 0.
 */
package co.taltevio.weltalia.helpers;

import android.content.Context;

import co.taltevio.weltalia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import timber.log.Timber;

public class BarcodeHelper {

    private BarcodeHelper() {

    }

    public static int getBarcodeScannerFormats(final Context context) {

        int formats = 0;
        try {
            final InputStream inputStream = context.getResources().openRawResource(R.raw.barcode_config);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = reader.readLine()) != null) {
                final BarcodeFormat barcodeFormat = BarcodeFormat.fromKey(line);
                // An unknown key also arrives here, because fromKey falls back to ALL_FORMATS.
                if (BarcodeFormat.ALL_FORMATS.equals(barcodeFormat)) {
                    return barcodeFormat.formatCode();
                }
                formats |= barcodeFormat.formatCode();
            }
        } catch (IOException ioException) {
            Timber.e(ioException);
            return 0;
        }

        return formats;
    }

    private enum BarcodeFormat {

        /**
         * Each of the other codes is a distinct power of two, so the ORed flags never collide.
         */
        ALL_FORMATS(0),
        CODE_128(1),
        CODE_39(2),
        CODE_93(4),
        CODABAR(8),
        DATA_MATRIX(16),
        EAN_13(32),
        EAN_8(64),
        ITF(128),
        QR_CODE(256),
        UPC_A(512),
        UPC_E(1024),
        PDF417(2048),
        AZTEC(4096);

        private final int formatCode;

        public static BarcodeFormat fromKey(final String key) {
            for (BarcodeFormat barcodeFormat : BarcodeFormat.values()) {
                if (barcodeFormat.name().equalsIgnoreCase(key)) {
                    return barcodeFormat;
                }
            }
            Timber.e("Invalid key used for barcode config {%s}, using all available formats.", key);
            return BarcodeFormat.ALL_FORMATS;
        }

        BarcodeFormat(final int formatCode) {
            this.formatCode = formatCode;
        }

        public int formatCode() {
            return formatCode;
        }
    }
}
