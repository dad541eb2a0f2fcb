/*
 * Holds the values for one sales receipt upload: the PIN, the receipt date as a long, the receipt
 * number, the store name and the image file. They are set once in the constructor and read back
 * through getters when the multipart receipt call builds its request parts.
 */
package com.fenvilix.insurance.warranty.webservices;

import java.io.File;
import java.io.Serializable;

public class ReceiptRequestBody implements Serializable {
    protected String pin;
    protected long salesReceiptDate;
    protected String salesReceiptNumber;
    /**
     * Only the File reference is kept here. Its contents are read when the upload request body is
     * written, so the file must still exist at that point.
     */
    protected File salesReceiptImage;
    protected String salesReceiptStore;

    /**
     * The parameters put the store before the image, unlike the field order, so callers pass the
     * store name fourth and the File last.
     */
    public ReceiptRequestBody(String pin, long salesReceiptDate, String salesReceiptNumber,
                              String salesReceiptStore, File salesReceiptImage) {
        this.pin = pin;
        this.salesReceiptDate = salesReceiptDate;
        this.salesReceiptNumber = salesReceiptNumber;
        this.salesReceiptImage = salesReceiptImage;
        this.salesReceiptStore = salesReceiptStore;
    }

    public String getPin() {
        return pin;
    }

    public long getSalesReceiptDate() {
        return salesReceiptDate;
    }

    public String getSalesReceiptNumber() {
        return salesReceiptNumber;
    }

    public File getSalesReceiptImage() {
        return salesReceiptImage;
    }

    public String getSalesReceiptStore() {
        return salesReceiptStore;
    }
}
