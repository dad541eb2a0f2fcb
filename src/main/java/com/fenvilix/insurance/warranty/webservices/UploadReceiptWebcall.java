/*
 * Builds the multipart POST that uploads a sales receipt image with its PIN, date, number and
 * store for a device tag. The constructor generates the service once from the stored server URL
 * with device-key HMAC. It passes a timeout of 30 where the plain JSON calls in this package pass
 * 8. uploadReceipt turns a ReceiptRequestBody into the individual parts and returns an unexecuted
 * Call.
 */
package com.fenvilix.insurance.warranty.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public class UploadReceiptWebcall {

    public interface UploadReceiptInterface {
        /**
         * Retrofit inserts each part name into the Content-Disposition header. The quote embedded
         * in the image part's name closes the name and adds a filename attribute, so the server
         * sees the image as a file named SalesReceiptImage.jpg.
         */
        @Multipart
        @POST("/api/v5/insurance/device/{tagCode}/salesreceipt")
        Call<Void> getResponse(@Path("tagCode") String tagCode, @Part("Pin") RequestBody pin,
                               @Part("SalesReceiptDate") long salesReceiptDate,
                               @Part("SalesReceiptNumber") RequestBody salesReceiptNumber,
                               @Part("SalesReceiptStore") RequestBody salesReceiptStore,
                               @Part("SalesReceiptImage\"; filename=\"SalesReceiptImage.jpg\" ") RequestBody file);
    }

    public UploadReceiptInterface sendToInsuranceProviderInterface;

    public UploadReceiptWebcall(Context context) {
        String baseURL = new SettingsAdapter(context).getServerUrl();

        sendToInsuranceProviderInterface = ServiceGenerator.createService(
                UploadReceiptInterface.class,
                ServiceConfig.Create(context).hmac(new DeviceKeys(context)).timeout(30).endPoint(baseURL));

    }

    public Call<Void> uploadReceipt(Context context, String tagCode, ReceiptRequestBody receiptRequestBody) {
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/*"),
                        receiptRequestBody.getSalesReceiptImage());


        return this.sendToInsuranceProviderInterface.getResponse(tagCode,
                RequestBody.create(
                        MediaType.parse("text"),
                        receiptRequestBody.getPin()),
                receiptRequestBody.getSalesReceiptDate(),
                RequestBody.create(
                        MediaType.parse("text"),
                        receiptRequestBody.getSalesReceiptNumber()),
                RequestBody.create(
                        MediaType.parse("text"),
                        receiptRequestBody.getSalesReceiptStore()),
                requestFile);

    }
}
