/*
 * Bundles a pin, a date-taken long and an image File into one request body; the constructor sets
 * all three and no setters exist.
 */
package com.fenvilix.healthchecker.webservices.dto;

import java.io.File;
import java.io.Serializable;

public class RearImageRequestBodyDto implements Serializable {

    protected String pin;
    protected long dateTaken;
    public File image;

    public RearImageRequestBodyDto(String pin, long dateTaken,File image){
        this.pin=pin;
        this.dateTaken=dateTaken;
        this.image = image;
    }

    public long getDateTaken(){return dateTaken;}

    public File getImage(){return image;}

    public String getPin(){return pin;}


}
