package com.fenvilix.framework.imeigathering;

/**
 * Callbacks from the OCR engines; frameProcessed fires after every successfully recognised frame.
 */
public interface OCRData {
    void dataFound_IMEI(String imei_value);
    void dataFound_MEID(String MEID_value);
    void dataFound_SERIAL(String Serial_value);
    void dataProcessingError(String error);
    void frameProcessed();

}
