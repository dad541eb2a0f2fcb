/*
 * Shows the variants of the style chosen earlier and posts the complete product selection.
 * selected() reads "selectedProductStyle" from the scratch pad and fills the grid; a tap records
 * the variant and enables Continue. Continue stores the variant, sets its ID as the colour ID in
 * the shared "selectedProductDTO" and posts that DTO through ProductsApi. Success sets the
 * "isProductRegistrationComplete" flag and moves the flow to its Start checkpoint; failure offers
 * retry or cancel.
 */
package com.fenvilix.validation.feature.Registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.utils.ProductVariantGridAdapter;
import com.fenvilix.validation.utils.VerticalSpaceItemDecoration;
import com.fenvilix.validation.webservices.ProductsApi;
import com.fenvilix.validation.webservices.dto.PostSelectedProductDTO;
import com.fenvilix.validation.webservices.dto.SelectedProductDTO;
import com.fenvilix.validation.webservices.dto.Style;
import com.fenvilix.validation.webservices.dto.Variant;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductVariantFragment extends PlayerBaseFragment implements ProductVariantGridAdapter.ItemClickListener {
    public RecyclerView recyclerGridView;
    public ProductVariantGridAdapter productVariantGridAdapter;

    /**
     * Static, so the position is kept across instances; -1 means no variant is chosen.
     */
    public static int selectedItemPosition = -1;
    public Button continueButton;
    public Variant selectedProductVariant;
    public List<Variant> productVariantsList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_variant, container, false);

        recyclerGridView = view.findViewById(R.id.product_variant_grid);
        continueButton = view.findViewById(R.id.product_variant_continue_button);
        continueButton.setEnabled(false);

        continueButton.setOnClickListener(v -> {
            // The variant is stored in the scratch pad before the request is sent, whatever the
            // outcome.
            getPlayer().getScratchPad().putItem("selectedProductVariant", selectedProductVariant);
            postSelectedProduct();
        });

        return view;
    }

    /**
     * The adapter and spacing decoration are set up once so repeated visits do not stack the
     * spacing. Later calls give the grid a new adapter for the current list.
     */
    private void setGridItems(List<Variant> productsVariantsList) {
        if (productVariantGridAdapter == null) {
            productVariantGridAdapter = new ProductVariantGridAdapter(context, productsVariantsList);
            productVariantGridAdapter.setClickListener(this);
            // The 60-unit spacing is added only on this first branch, so it never stacks.
            recyclerGridView.addItemDecoration(new VerticalSpaceItemDecoration(60));
            recyclerGridView.setAdapter(productVariantGridAdapter);
        } else {
            productVariantGridAdapter = new ProductVariantGridAdapter(context, productsVariantsList);
            productVariantGridAdapter.setClickListener(this);
            recyclerGridView.setAdapter(productVariantGridAdapter);
        }

        // Restores the variant for a kept position; a position beyond the list is cleared.
        if (selectedItemPosition != -1 && productsVariantsList != null) {
            if (selectedItemPosition < productsVariantsList.size()) {
                selectedProductVariant = productsVariantsList.get(selectedItemPosition);
            } else {
                selectedItemPosition = -1;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        selectedItemPosition = position;
        // The position indexes productVariantsList, which selected() set to the same list it
        // passed to setGridItems.
        selectedProductVariant = productVariantsList.get(position);
        productVariantGridAdapter.notifyDataSetChanged();

        continueButton.setEnabled(true);
    }

    public final void postSelectedProduct(){

        // Removed in both callbacks before any dialog or navigation.
        ProgressBar.add(requireActivity());

        String tag = Hub.getSettings(context).getTagCode();
        // Expects the DTO built by the earlier screens with type, model, registration number and
        // style already set. Only the colour ID is added here, and a retry sets the same value
        // again.
        SelectedProductDTO selectedProductDTO = (SelectedProductDTO)getPlayer().getScratchPad().get("selectedProductDTO");
        selectedProductDTO.setColourID(selectedProductVariant.getVariantID());
        ProductsApi productsApi = new ProductsApi(context);
        Call<PostSelectedProductDTO> call = productsApi.postSelectedProducts(tag, selectedProductDTO);
        call.enqueue(new Callback<PostSelectedProductDTO>() {
            @Override
            public void onResponse(@NotNull Call<PostSelectedProductDTO> call, @NotNull Response<PostSelectedProductDTO> response) {

                ProgressBar.remove();
                // Any status other than 200 counts as a failure, even another 2xx.
                if(!response.isSuccessful() || response.code() != 200){
                    alertDialog(ErrorUtils.getFailureMessage(context, response));
                } else {
                        ClientSettings.setKeyValue(context, "isProductRegistrationComplete",true);
                        // Clears the kept choice so the next registration starts with no variant
                        // chosen.
                        selectedItemPosition = -1;
                        // Uses replace instead of goNext, so the flow continues at the scene
                        // ValidationFlow gives for its Start checkpoint.
                        getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Start));
                }
            }
            @Override
            public void onFailure(@NotNull Call<PostSelectedProductDTO> call, @NotNull Throwable t) {
                ProgressBar.remove();
                // Network or conversion errors show the same retry/cancel dialog.
                alertDialog(ErrorUtils.getErrorMessage(context, t));
            }
        });
    }

    @Override
    public void selected() {
        super.selected();

        Style selectedStyle = (Style)getPlayer().getScratchPad().get("selectedProductStyle");
        if(selectedStyle != null){
            productVariantsList = selectedStyle.getVariants();
            if (productVariantsList != null && !productVariantsList.isEmpty()) {
                setGridItems(productVariantsList);
            } else {
                // A style with no variants leads to a dialog that can only cancel the flow.
                noProductsAlertDialog(context.getString(R.string.validation__no_products_error));
            }
        }

        // Enabled only when a position is kept. For example, after tapping the first variant,
        // position 0 enables Continue if the screen is selected again. goBack, the success path
        // and both cancel buttons all reset the position to -1.
        continueButton.setEnabled(selectedItemPosition != -1);
    }

    @Override
    public boolean goBack() {
        // Clearing the position before leaving means a later visit shows no variant chosen and
        // Continue disabled.
        selectedItemPosition = -1;
        continueButton.setEnabled(false);
        if(productVariantGridAdapter != null) {
            productVariantGridAdapter.notifyDataSetChanged();
        }
        return super.goBack();
    }

    private void alertDialog(String message) {
        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> {
                    dialog.dismiss();
                    // Retry posts the same DTO again with the variant that is currently selected.
                    postSelectedProduct();
                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> {
                    dialog.dismiss();
                    // Cancel also clears the kept choice before leaving the flow.
                    selectedItemPosition = -1;
                    getPlayer().nav().cancel();
                })
                .create();

        alert.show();
        FirebaseColor.applyColorToAlertButtons(alert);
    }
    /**
     * Used when the chosen style has no variants. Unlike alertDialog it offers no retry, only
     * leaving the flow with the choice cleared.
     */
    public final void noProductsAlertDialog(String message) {
        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                    dialog.dismiss();
                    selectedItemPosition = -1;
                    getPlayer().nav().cancel();
                })
                .create();

        alert.show();
        FirebaseColor.applyColorToAlertButtons(alert);
    }
}
