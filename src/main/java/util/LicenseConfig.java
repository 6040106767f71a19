package util;

public class LicenseConfig {
    /** Folder of the OCR licence, model files and recognition pictures, with a trailing slash; set at start. */
    public static String savePath;
}
