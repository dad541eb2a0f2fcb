/*
 * Retrofit converter factory that decodes response bodies declared as Bitmap into images with
 * BitmapFactory. It offers no request body conversion, so Retrofit tries other registered
 * factories for every other type.
 */
package com.fenvilix.framework.webservices.retrofit.converters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ImageConverterFactory extends Converter.Factory {

    public static ImageConverterFactory create() {
        return new ImageConverterFactory();
    }

    @Override
    public Converter<ResponseBody, Bitmap> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Bitmap.class)
            return value -> {
                try {
                    // decodeStream returns null when the bytes are not a decodable image, so
                    // callers can receive a null Bitmap.
                    return BitmapFactory.decodeStream(value.byteStream());
                } finally {
                    // Closing in finally releases the response body even when decoding throws.
                    value.close();
                }
            };
        //Return null to SKIP this adapter if is not taking care about this type
        return null;
    }

    //This factory only deals with response body
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return null;
    }
}
