/*
 * Shows the styles of the product chosen on the previous screen as a selectable grid and passes
 * the chosen style on. Each time the screen is selected, selected() reads "selectedProduct" from
 * the player's scratch pad, fills the grid through setGridItems and enables Continue only when a
 * position is kept. A tap records the position and style. Continue stores the style as
 * "selectedProductStyle", writes its ID into the shared "selectedProductDTO" and moves to the next
 * screen. goBack clears the choice.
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
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.validation.R;
import com.fenvilix.validation.utils.ProductStyleGridAdapter;
import com.fenvilix.validation.utils.VerticalSpaceItemDecoration;
import com.fenvilix.validation.webservices.dto.Product;
import com.fenvilix.validation.webservices.dto.SelectedProductDTO;
import com.fenvilix.validation.webservices.dto.Style;

import java.util.List;

public class ProductStyleFragment extends PlayerBaseFragment implements ProductStyleGridAdapter.ItemClickListener {
    public RecyclerView recyclerGridView;
    public ProductStyleGridAdapter productStyleGridAdapter;
    /**
     * Static, so the chosen position is shared by every instance and outlives the fragment; -1
     * means nothing is chosen.
     */
    public static int selectedItemPosition = -1;
    public Style selectedProductStyle;
    public List<Style> stylesList;
    public Button continueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_style, container, false);

        recyclerGridView = view.findViewById(R.id.product_style_grid);
        continueButton = view.findViewById(R.id.product_style_continue_button);
        // Stays disabled until a style is tapped or selected() finds a kept position.
        continueButton.setEnabled(false);

        continueButton.setOnClickListener(v -> {
            getPlayer().getScratchPad().putItem("selectedProductStyle", selectedProductStyle);
            // Expects an earlier screen to have put "selectedProductDTO" in the scratch pad. The
            // object is written back with its style ID set, so the next screen reads it with both
            // type and style filled.
            SelectedProductDTO selectedProductDTO = (SelectedProductDTO)getPlayer().getScratchPad().get("selectedProductDTO");
            selectedProductDTO.setStyleID(selectedProductStyle.getStyleID());
            getPlayer().getScratchPad().put("selectedProductDTO",selectedProductDTO);
            getPlayer().nav().goNext();
        });

        return view;
    }

    /**
     * The adapter and its 60-unit spacing decoration are set up only once, so repeated calls do
     * not stack the spacing. Later calls give the grid a new adapter for the current list.
     */
    public final void setGridItems(List<Style> styleList) {
        if (productStyleGridAdapter == null) {
            productStyleGridAdapter = new ProductStyleGridAdapter(context, styleList);
            productStyleGridAdapter.setClickListener(this);
            recyclerGridView.addItemDecoration(new VerticalSpaceItemDecoration(60));
            recyclerGridView.setAdapter(productStyleGridAdapter);
        } else {
            productStyleGridAdapter = new ProductStyleGridAdapter(context, styleList);
            productStyleGridAdapter.setClickListener(this);
            recyclerGridView.setAdapter(productStyleGridAdapter);
        }

        // Restores the style for a position kept from an earlier visit; a position beyond the
        // list is cleared.
        if (selectedItemPosition != -1 && stylesList != null) {
            if (selectedItemPosition < stylesList.size()) {
                selectedProductStyle = stylesList.get(selectedItemPosition);
            } else {
                selectedItemPosition = -1;
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // notifyDataSetChanged rebinds every item after the choice changes; the list itself is
        // unchanged.
        selectedItemPosition = position;
        // The position indexes stylesList, the same list that selected() passed to setGridItems.
        selectedProductStyle = stylesList.get(position);
        productStyleGridAdapter.notifyDataSetChanged();

        continueButton.setEnabled(true);
    }

    @Override
    public void selected() {
        super.selected();

        // With no product in the scratch pad the grid is left as it was, and only the button state
        // below is refreshed.
        Product selectedProduct = (Product)getPlayer().getScratchPad().get("selectedProduct");
        if(selectedProduct != null) {
            stylesList = selectedProduct.getStyles();
            if (stylesList != null && !stylesList.isEmpty()) {
                setGridItems(stylesList);
            } else {
                // A missing or empty style list shows an error whose only button cancels the flow.
                alertDialog(context.getString(R.string.validation__no_products_error));
            }
        }

        // For example, if position 2 is still kept when the screen is selected again, Continue is
        // enabled at once. After goBack the position is -1 and Continue stays disabled.
        continueButton.setEnabled(selectedItemPosition != -1);
    }

    public final void alertDialog(String message) {
        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__ok), (dialog, which) -> {
                    // setCancelable(false) blocks Back and outside taps, so cancelling the flow is
                    // the only way out of this dialog.
                    getPlayer().nav().cancel();
                })
                .create();

        alert.show();
        FirebaseColor.applyColorToAlertButtons(alert);
    }

    @Override
    public boolean goBack() {
        // Clearing the static position before leaving means the next visit starts with no style
        // chosen and Continue disabled.
        selectedItemPosition = -1;
        continueButton.setEnabled(false);
        if(productStyleGridAdapter != null) {
            productStyleGridAdapter.notifyDataSetChanged();
        }
        return super.goBack();
    }
}
