// Stand-in for Zebra's EMDK (a device library that can't be had here): a scanner's settings, as
// the nested public fields the app sets. The simulated scanner keeps them; it decodes nothing
// itself, so they do not change what it delivers.
package com.symbol.emdk.barcode;

public class ScannerConfig {

    public enum PickList {
        ENABLED
    }

    public static class ImagerSpecific {
        /** null: the device's own setting. */
        public PickList pickList;
    }

    public static class ReaderSpecific {
        public final ImagerSpecific imagerSpecific = new ImagerSpecific();
    }

    public static class ReaderParams {
        public final ReaderSpecific readerSpecific = new ReaderSpecific();
    }

    public static class Code128 {
        public boolean enabled;
    }

    public static class DecoderParams {
        public final Code128 code128 = new Code128();
    }

    public final ReaderParams readerParams = new ReaderParams();
    public final DecoderParams decoderParams = new DecoderParams();

    ScannerConfig() {
    }
}
