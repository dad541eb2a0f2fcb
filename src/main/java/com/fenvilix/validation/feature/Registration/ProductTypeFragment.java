/*
 * Lets the user pick a product type from a two-column grid and starts the selection data that
 * later registration screens build on. On each selection the list comes from one of three sources:
 * the scratch pad cache, a ProductsApiResponseEvent posted on the hub after an activation code, or
 * a direct ProductsApi call. Fetched lists and the model ID are cached in the scratch pad as
 * "productsList" and "modelId". Continue fills a SelectedProductDTO with the type ID, the model ID
 * and the stored activation code, then stores it with the chosen product. Fetch errors show a
 * dialog that offers retry or cancels the flow.
 */
package com.fenvilix.validation.feature.Registration;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.validation.R;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.utils.ProductTypeGridAdapter;
import com.fenvilix.validation.utils.VerticalSpaceItemDecoration;
import com.fenvilix.validation.validation.scenes.ProductSelectionScene;
import com.fenvilix.validation.webservices.ProductsApi;
import com.fenvilix.validation.webservices.dto.Product;
import com.fenvilix.validation.webservices.dto.ProductsDTO;
import com.fenvilix.validation.webservices.dto.SelectedProductDTO;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductTypeFragment extends PlayerBaseFragment implements ProductTypeGridAdapter.ItemClickListener {
    public RecyclerView gridView;
    public ProductTypeGridAdapter productTypeGridAdapter;
    /**
     * Static, so it is shared by all instances and kept across visits; -1 means no product is
     * chosen.
     */
    public static int selectedItemPosition = -1;
    public Product selectedProduct;
    public List<Product> productList;
    public Button continueButton;
    /**
     * Model ID taken from the products response and sent along with the chosen type.
     */
    public String modelId;
    /**
     * A 15-second fallback timer runs while the screen waits for the hub event. It is kept in a
     * field so onDestroy can cancel it.
     */
    public CountDownTimer cdt;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_type, container, false);

        gridView = view.findViewById(R.id.product_type_grid);
        // Two columns. The spacing decoration is added later, in setGridItems.
        gridView.setLayoutManager(new GridLayoutManager(context, 2));
        continueButton = view.findViewById(R.id.product_type_continue_Button);
        continueButton.setEnabled(false);

        // One DTO is made per created view. Each Continue tap overwrites its type, model and
        // registration number, so repeated taps replace the values rather than adding to them.
        SelectedProductDTO selectedProductDTO = new SelectedProductDTO();

        continueButton.setOnClickListener(v -> {
            selectedProductDTO.setTypeID(selectedProduct.getProductID());
            selectedProductDTO.setModelID(modelId);
            // The activation code stored in ClientSettings is sent as the registration number.
            selectedProductDTO.setRegistrationNumber(ClientSettings.getValue(context,"activationCode"));
            getPlayer().getScratchPad().putItem("selectedProduct", selectedProduct);
            getPlayer().getScratchPad().putItem("selectedProductDTO", selectedProductDTO);
            getPlayer().nav().goNext();
        });

        return view;
    }

    private void getProducts() {

        // This progress indicator is removed in both onResponse and onFailure before any dialog is
        // shown.
        ProgressBar.add(requireActivity());

        String tag = Hub.getSettings(context).getTagCode();
        ProductsApi productsApi = new ProductsApi(context);
        Call<ProductsDTO> call = productsApi.getProducts(tag);
        call.enqueue(new Callback<ProductsDTO>() {
            @Override
            public void onResponse(@NotNull Call<ProductsDTO> call, @NotNull Response<ProductsDTO> response) {

                ProgressBar.remove();

                // Any status other than 200, even another 2xx, is shown as a failure message built
                // from the response.
                if (response.code() != 200) {
                    alertDialog(ErrorUtils.getFailureMessage(context, response));
                } else if (response.isSuccessful()) {
                    ProductsDTO productsDTO = response.body();
                    if(response.body() == null){
                        alertDialog(ErrorUtils.getFailureMessage(context, response));
                    }else {
                        // A 200 response with no products shows the no-products message. Retry in
                        // that dialog calls getProducts again.
                        if (productsDTO.getProducts() == null || productsDTO.getProducts().isEmpty()) {
                            alertDialog(context.getString(R.string.validation__no_products_error));
                        } else {
                            modelId = productsDTO.getModelID();
                            productList = productsDTO.getProducts();
                            // The list and model ID are cached so a later visit, such as returning
                            // from the style screen, shows the list without a new request.
                            getPlayer().getScratchPad().putItem("productsList", productList);
                            getPlayer().getScratchPad().putItem("modelId", modelId);
                            // Retrofit on Android delivers enqueue callbacks on the main thread,
                            // so the grid can be updated directly here.
                            setGridItems();
                        }
                    }
                } else if ((response.body().getProducts() == null) || (response.body().getProducts() != null && response.body().getProducts().isEmpty())) {
                    alertDialog(context.getString(R.string.validation__no_products_error));
                } else {
                    alertDialog(ErrorUtils.getFailureMessage(context, response));
                }
            }

            @Override
            public void onFailure(@NotNull Call<ProductsDTO> call, @NotNull Throwable t) {
                ProgressBar.remove();
                // Network or conversion errors arrive here and show the same retry/cancel dialog.
                alertDialog(ErrorUtils.getErrorMessage(context, t));
            }
        });
    }

    public void setGridItems() {
        // The first call builds the adapter over productList, adds the 60-unit spacing once and
        // attaches the adapter. Later calls only ask the existing adapter to redraw, so the
        // spacing is never added twice.
        if (productTypeGridAdapter == null) {
            productTypeGridAdapter = new ProductTypeGridAdapter(context, productList);
            productTypeGridAdapter.setClickListener(this);
            gridView.addItemDecoration(new VerticalSpaceItemDecoration(60));
            gridView.setAdapter(productTypeGridAdapter);
        } else {
            productTypeGridAdapter.notifyDataSetChanged();
        }

        // Restores the product for a position kept from an earlier visit; a position beyond the
        // list is cleared.
        if (selectedItemPosition != -1 && productList != null) {
            // Example: a kept position of 3 with a 3-item list gives 3 < 3 as false, so the
            // position resets to -1 and Continue stays disabled.
            if (selectedItemPosition < productList.size()) {
                selectedProduct = productList.get(selectedItemPosition);
            } else {
                selectedItemPosition = -1;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedItemPosition = position;
        // The chosen product is read from productList at the tapped position, and the tap alone
        // enables Continue.
        selectedProduct = productList.get(position);
        productTypeGridAdapter.notifyDataSetChanged();
        continueButton.setEnabled(true);
    }

    private void alertDialog(String message) {
        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> {
                    dialog.dismiss();
                    getProducts();
                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> {
                    dialog.dismiss();
                    getPlayer().nav().cancel();
                })
                .create();

        alert.show();
        FirebaseColor.applyColorToAlertButtons(alert);
    }

    @Override
    public void selected() {
        super.selected();

        // There are three entry paths. A cached list is shown directly. If the activation-code
        // flag is set, the choice is reset and products are expected through
        // ProductsApiResponseEvent within 15 s. Otherwise the choice is reset and products are
        // fetched.
        List<Product> productsList = (List<Product>) getPlayer().getScratchPad().get("productsList");
        if(productsList != null){
            // The activation-code flag is cleared because the list is already cached, so the event
            // path is not needed.
            ClientSettings.setKeyValue(context, "isFromActivationCode",false);
            productList = (List<Product>) getPlayer().getScratchPad().get("productsList");
            modelId = (String) getPlayer().getScratchPad().get("modelId");
            setGridItems();
    } else if(ClientSettings.getKeyValue(context,"isFromActivationCode")){
            selectedItemPosition = -1;
            // The timer starts before the subscription. If no event arrives within 15 s, its
            // onFinish fetches the products directly.
            startProductsResponseTimer();
            Hub.getInstance(context).events().subscribe(new ProductsApiResponseEvent());
            // The indicator stays up until either the event handler or the timer's onFinish
            // removes it.
            ProgressBar.add(requireActivity());
        } else{
            selectedItemPosition = -1;
            getProducts();
            ProgressBar.remove();
        }
        // The event and fetch paths reset the position, so Continue starts disabled there; only
        // the cached path can keep an earlier choice.
        continueButton.setEnabled(selectedItemPosition != -1);
    }

    public final void startProductsResponseTimer(){
        // 15000 ms in total. onTick is empty, so the 10000 ms interval has no effect and only
        // onFinish matters.
        cdt = new CountDownTimer(15000, 10000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // The fallback runs only while the flag is still set. Once the event handler has
                // cleared it, onFinish does nothing.
                if(ClientSettings.getKeyValue(context,"isFromActivationCode")) {
                    ClientSettings.setKeyValue(context, "isFromActivationCode",false);
                    Hub.getInstance(context).events().unSubscribe(new ProductsApiResponseEvent());
                    selectedItemPosition = -1;
                    ProgressBar.remove();
                    getProducts();
                }
            }
        };
        cdt.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A screen left before the 15 s are up no longer fetches the products when they end.
        if (cdt != null) {
            cdt.cancel();
        }
    }

    /**
     * Hub handler for the products response that follows an activation code. It clears the flag
     * and caches a successful, non-empty list and model ID in the scratch pad. It then replaces
     * the scene with the product selection scene, so a ProductTypeFragment selected afterwards
     * takes the cached path. If nothing was cached, that fragment finds the flag cleared and
     * fetches the products itself.
     */
    public class ProductsApiResponseEvent implements ITypeEvent<ProductsDTO>, Events.IBackgroundEvent {
        @Override
        public void onEvent(Context context, ProductsDTO productsDTO) {
            ClientSettings.setKeyValue(context, "isFromActivationCode",false);
            if (productsDTO.isApiSuccess() && productsDTO.getProducts() != null && !productsDTO.getProducts().isEmpty()) {
                Log.d("Event", "" + productsDTO.getProducts().size());
                ProductTypeFragment.this.getPlayer().getScratchPad().putItem("productsList", productsDTO.getProducts());
                ProductTypeFragment.this.getPlayer().getScratchPad().putItem("modelId", productsDTO.getModelID());
                }
            ProgressBar.remove();
            ProductTypeFragment.this.getPlayer().nav().replace(ProductSelectionScene.get().getPlay(context));
            Hub.getInstance(context).events().unSubscribe(new ProductsApiResponseEvent());

            }
    }
}
