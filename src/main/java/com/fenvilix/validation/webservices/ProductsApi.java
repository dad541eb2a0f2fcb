package com.fenvilix.validation.webservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.validation.webservices.dto.PostSelectedProductDTO;
import com.fenvilix.validation.webservices.dto.ProductsDTO;
import com.fenvilix.validation.webservices.dto.SelectedProductDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * This class is making a network request for retrieving the products mapped
 * to the tagCode the device is registered to.
 */
public class ProductsApi {

    /**
     * Only the config is kept. Each request method builds a fresh service from it instead of
     * reusing one.
     */
    public final ServiceConfig CONFIG;

    public ProductsApi(@NonNull Context context) {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String serverUrl = settingsAdapter.getServerUrl();

        // The timeout of 50 is much larger than the 8 used by the other v5 calls, and it applies
        // to both product requests.
        CONFIG = ServiceConfig.Create(context)
                .hmac(new DeviceKeys(context))
                .timeout(50)
                .endPoint(serverUrl);

    }

    public interface GetProductsInterface {
        @GET(value = "/api/v5/cellairis/device/{tag_code}/products")
        Call<ProductsDTO> getResponse(@Path("tag_code") String tagCode);
    }

    public interface PostSelectedProductsInterface {

        @POST(value = "/api/v5/cellairis/device/{tag_code}/register/product")
        Call<PostSelectedProductDTO> getResponse(@Path("tag_code") String tagCode, @Body SelectedProductDTO selectedProductDTO);

    }

    /**
     * Retrieves the products mapped to the given tag code.
     *
     * @param tagCode a string containing a unique identifier for tracking devices.
     */
    public Call<ProductsDTO> getProducts(@NonNull String tagCode) {

        // A new service proxy is built per call, but the server URL still comes from construction
        // time.
        GetProductsInterface getProductsInterface = ServiceGenerator.createService(GetProductsInterface.class, CONFIG);

        return getProductsInterface.getResponse(tagCode);
    }

    /**
     * Posts the selected products for the given tag code.
     *
     * @param tagCode            a string containing the tag code.
     * @param selectedProductDTO contains information of the Selected product.
     */
    public Call<PostSelectedProductDTO> postSelectedProducts(@NonNull String tagCode, @NonNull SelectedProductDTO selectedProductDTO) {
        PostSelectedProductsInterface postSelectedProductsInterface = ServiceGenerator.createService(PostSelectedProductsInterface.class, CONFIG);

        // The selected product is sent as the request body, and the tag code is encoded into the
        // path.
        return postSelectedProductsInterface.getResponse(tagCode, selectedProductDTO);
    }
}
