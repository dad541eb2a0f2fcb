/*
 * Builds a device information screen with swipeable gauge pages and status cards. The pages cover
 * battery, disk, RAM and, below Android O, CPU; the cards cover the SIM, the SD card, root state
 * and up to two IMEIs, each IMEI shown with a Code 128 barcode. onCreateView inflates the layout
 * and calls setupPagers, which wires the tabs and next button and fills the pagers list.
 * selected() later hands that list to a fresh InfoPagerAdapter and refreshes the cards through
 * updateAllStatus, so it depends on onCreateView having run first. Barcodes come from
 * generateBarcode, both inline and in a tap-to-enlarge dialog.
 */
package com.fenvilix.deviceinfo.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.deviceinfo.pagers.BatteryInformation;
import com.fenvilix.deviceinfo.pagers.CPUInformation;
import com.fenvilix.deviceinfo.pagers.DiskInformation;
import com.fenvilix.deviceinfo.pagers.PagerData;
import com.fenvilix.deviceinfo.pagers.RamInformation;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class shows Device Information
 */
public class DeviceInfoFragment extends PlayerBaseFragment implements IPlayFragment {

    // Properties
    public ViewPager viewPager;
    /**
     * Root view inflated in onCreateView; setupPagers finds all its widgets through it, so it must
     * be set before that call.
     */
    public View fragmentView;
    /**
     * Page models built by setupPagers; the adapter reads this same list, so its order is the tab
     * order: battery, optional CPU, disk, RAM.
     */
    public List<PagerData> pagers;
    /**
     * Container of the IMEI section; only updateImei1Status changes its visibility,
     * updateImei2Status never touches it.
     */
    public LinearLayout imeiLayout;


    /*
     * onCreateView
     * ------------
     * Interface is loaded, should be ready for use
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_device_info, container, false);
        viewPager = fragmentView.findViewById(R.id.pager);

        // Must follow the viewPager lookup, since the tabs are bound to that pager inside
        // setupPagers.
        setupPagers();

        return fragmentView;
    }

    /*
     * selected
     * -------
     * Places the pages in the ViewPager and updates the status cards
     */
    @Override
    public void selected() {
        super.selected();

        // ViewPager raises any limit below 1 to 1, so the page next to the current one is still
        // built in advance.
        viewPager.setOffscreenPageLimit(0);
        // A new adapter on every selection makes each page run doLayout again, so the gauges show
        // fresh readings rather than those from the first visit.
        viewPager.setAdapter(new InfoPagerAdapter(getContext(), pagers));

        // Cards are refreshed on every selection, after the pages are set, so their state reflects
        // the device at that moment.
        updateAllStatus();
    }

    /*
     * setupPagers
     * -----------
     * Wires the tabs and the next button and creates the information pages
     */
    public final void setupPagers() {
        TabLayout tabLayout = fragmentView.findViewById(R.id.tablayout);
        // The adapter only arrives later in selected(); TabLayout listens for it and fills the
        // tabs then, each with the empty label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        imeiLayout = fragmentView.findViewById(R.id.imei_layout);

        Button next = fragmentView.findViewById(R.id.nextButton);
        // Moves on through the player's navigation when the button is tapped.
        next.setOnClickListener(view -> getPlayer().nav().goNext());

        TextView statusTV = fragmentView.findViewById(R.id.statusTextView);
        // The resource's placeholders are filled with the marketing name from settings first and
        // the OS text second.
        statusTV.setText(String.format(getString(R.string.common__battery_running),
                Hub.getSettings(context).getMarketingName(),
                DeviceUtils.getOs()));

        // create a list to hold the page data. This will be given to the viewpager
        pagers = new LinkedList<>();
        // Each page gets its header text, its page layout and the id of the ArcProgressBar inside
        // that layout.
        pagers.add(new BatteryInformation(context, getString(R.string.common__battery_temperature), R.layout.device_info_battery_layout, R.id.progressbar));
        // The CPU page is added only below API 26; on newer releases the list holds three pages
        // instead of four.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            pagers.add(new CPUInformation(getContext(), getString(R.string.common__cpu), R.layout.device_info_pager_layout, R.id.progressbar));
        }
        pagers.add(new DiskInformation(getContext(), getString(R.string.common__disk), R.layout.device_info_pager_layout, R.id.progressbar));

        pagers.add(new RamInformation(getContext(), getString(R.string.common__ram), R.layout.device_info_pager_layout, R.id.progressbar));
    }

    /*
     * InfoPagerAdapter
     * ------------------
     * Here the data is collected which will be passed through to the ViewPager
     */
    public static class InfoPagerAdapter extends PagerAdapter {
        // Properties
        public final Context context;
        /**
         * The fragment's own list is kept by reference; position i shows pagerData.get(i).
         */
        public final List<PagerData> pagerData;

        /*
         * InfoPagerAdapter
         * ----------------
         * Constructor
         */
        public InfoPagerAdapter(Context context, List<PagerData> pagerData) {
            this.context = context;
            this.pagerData = pagerData;
        }


        @Override
        public int getCount() {
            return pagerData.size();
        }

        @Override
        @NotNull
        public Object instantiateItem(@NotNull ViewGroup collection, int position) {

            PagerData data = pagerData.get(position);

            // Inflated without attaching so doLayout can fill it first; it is added to the pager a
            // few lines below.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(data.getPagelayoutID(), collection, false);

            // let the page fill in its views
            try {
                data.doLayout(layout);
            } catch (ParseException e) {
                // instantiateItem cannot declare the checked ParseException, so it is wrapped and
                // leaves this method unchecked.
                throw new RuntimeException(e);
            }

            collection.addView(layout);

            // The page view itself is the key object, which isViewFromObject and destroyItem rely
            // on.
            return layout;
        }

        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
            // An identity check is enough because instantiateItem returns the page view as its
            // key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An empty string for every position leaves the linked tabs without text.
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NotNull Object object) {
            // Removes the view added in instantiateItem; the PagerData stays in the list, so the
            // page can be built again later.
            container.removeView((View) object);
        }
    }

    /*
     * updateAllStatus
     * -----------------
     * view update of status
     */
    public final void updateAllStatus() {
        // Each update finds its views through requireView(), which throws if the fragment has no
        // view, so this may only run after onCreateView.
        updateSimStatus();
        updateSdCardStatus();
        updateRootedStatus();
        updateImei1Status();
        updateImei2Status();
    }

    /*
     * updateSimStatus
     * ------------------
     * Updates the status of the SIM card
     */
    public final void updateSimStatus(){
        // Get the layout ViewGroup for the card and status/image views
        LinearLayout simCardLayout = requireView().findViewById(R.id.simCardLayout);
        TextView simCardStatus = requireView().findViewById(R.id.simCardStatus);
        ImageView simCardImage = requireView().findViewById(R.id.simCardImage);

        // Present: SIM text, icon shown and the border drawable set; absent: other text, icon
        // removed and background cleared.
        if (hasSimCard()) {
            // If simCard Presence then Change status and add  image icon to status
            simCardStatus.setText(getString(R.string.common__sim_present));
            simCardImage.setVisibility(View.VISIBLE);
            // And highlight the card
            simCardLayout.setBackgroundResource(R.drawable.simborder);
        } else {
            // If simCard not Present then change status text and remove  image icon to status
            simCardStatus.setText(getString((R.string.common__sim_not_present)));
            // The resource id 0 passed just below removes the card background entirely.
            simCardImage.setVisibility(View.GONE);
            // Remove the background
            simCardLayout.setBackgroundResource(0);
        }
    }

    /*
     * hasSimCard
     * ----------
     * Returns SIM present = true
     */
    public final boolean hasSimCard() {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service counts as no SIM.
        if (tm == null)
            return false;

        // Reports whether a card is in the slot, as the TelephonyManager sees it.
        return tm.hasIccCard();
    }

    /*
     * updateSdCardStatus
     * ------------------
     * Updates the status of the SD card
     */
    public final void updateSdCardStatus(){
        TextView sdCardStatus = requireView().findViewById(R.id.sdCardStatus);
        ImageView sdCardImage = requireView().findViewById(R.id.sd_card_image);
        LinearLayout sdCardLayout = requireView().findViewById(R.id.sdCardLayout);

        // Checks the primary external storage only; a removable card is detected through the
        // volume count below.
        boolean isSDCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        int volumeCount = 0;
        // getExternalFilesDirs returns one entry per shared storage volume, with null for a volume
        // that is not available, so only usable volumes are counted.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir != null) volumeCount++;
        }
        // A second usable volume is taken as the SD card: internal storage plus one mounted card
        // gives 2 and the present branch.
        boolean isMultiStorage = volumeCount >= 2;

        // Three outcomes: primary mounted with a second volume shows present, primary mounted
        // alone shows not inserted, primary not mounted shows not available.
        if (isSDCardMounted && isMultiStorage) {
            // SDCard is present: Change status and add image icon to status
            sdCardStatus.setText(getString(R.string.common__sdcard_present));

            // Show image to status
            sdCardImage.setVisibility(View.VISIBLE);
            // Only this branch sets the card visible; the other two leave its visibility as it
            // was.
            sdCardLayout.setVisibility(View.VISIBLE);
            // Highlight the card
            sdCardLayout.setBackgroundResource(R.drawable.simborder);
        } else if (isSDCardMounted){
            // SDCard not Present? :To change status and remove image icon to status
            sdCardStatus.setText(getString(R.string.common__sd_card_not_inserted));
            sdCardImage.setVisibility(View.GONE);
            // Reset background to the screen colour
            sdCardLayout.setBackgroundColor(context.getResources().getColor(R.color.screen_background));
        }
        else
        {
            sdCardStatus.setText(getString(R.string.common__not_available));
            // Not mounted
            // No image shown in status
            sdCardImage.setVisibility(View.GONE);
            // Reset background to the screen colour
            sdCardLayout.setBackgroundColor(context.getResources().getColor(R.color.screen_background));
        }
    }

    /*
     * updateRootedStatus
     * ------------------
     * Updates the status of the device rooted state
     */
    public final void updateRootedStatus() {
        assert getArguments()!= null;
        // Reads the flag from the fragment arguments, which must be set; an empty bundle or a
        // missing key counts as not rooted.
        boolean ISDeviceRooted = !getArguments().isEmpty() && getArguments().containsKey("IS_DEVICE_ROOTED")
                && getArguments().getBoolean("IS_DEVICE_ROOTED");
        TextView rootedCardStatus = requireView().findViewById(R.id.rootedCardStatus);
        ImageView rootedCardImage = requireView().findViewById(R.id.rootedCardImage);

        LinearLayout rootedCardLayout = requireView().findViewById(R.id.rootedCardLayout);

        // Same pattern as the other cards: highlighted with the icon when rooted, plain background
        // without the icon otherwise.
        if (ISDeviceRooted) {
            // Yes, the device is rooted: change the status
            rootedCardStatus.setText(context.getResources().getString(R.string.common__yes));

            rootedCardImage.setVisibility(View.VISIBLE);
            // Highlight the card
            rootedCardLayout.setBackgroundResource(R.drawable.simborder);
        } else {
            // Update Status to: Not rooted
            rootedCardStatus.setText(context.getResources().getString(R.string.common__no));

            // Hide Image as you are not rooted
            rootedCardImage.setVisibility(View.GONE);
            // Reset background to the screen colour
            rootedCardLayout.setBackgroundColor(context.getResources().getColor(R.color.screen_background));
        }
    }

    /**
     * Updates the status of the IMEI 1
     */
    public final void updateImei1Status() {
        TextView imei1CardStatus = requireView().findViewById(R.id.imei1CardStatus);
        TextView imei1TextView = requireView().findViewById(R.id.imei1TextView);
        // A null, empty or literal "null" result (in any case) is treated as unavailable below.
        String imei1 = DeviceUtils.getDeviceIMEI(context);

        ImageView imei1image = requireView().findViewById(R.id.imei1image);

        // Shown first so that an earlier hide is undone once an IMEI becomes readable; the branch
        // below hides it again if it is still missing.
        imeiLayout.setVisibility(View.VISIBLE);

        if (imei1 == null || TextUtils.isEmpty(imei1) || imei1.equalsIgnoreCase("null")) {
            imeiLayout.setVisibility(View.GONE);
            imei1CardStatus.setText(getString(R.string.common__not_available));
            imei1TextView.setVisibility(View.GONE);
            imei1image.setVisibility(View.GONE);
        } else {
            imei1CardStatus.setText(imei1);

            imei1TextView.setVisibility(View.VISIBLE);
            imei1image.setVisibility(View.VISIBLE);

            // The IMEI is kept in the hint so the click listener reads it back from the tapped
            // view.
            imei1TextView.setHint(imei1);
            imei1TextView.setOnClickListener(v -> showBarcodeDialog(getString(R.string.common__ime1_title), ((TextView)v).getHint().toString()));

            // Small barcode sized from integer resources; on a null result the image keeps
            // whatever it showed before.
            Bitmap bitmap = generateBarcode(imei1, getResources().getInteger(R.integer.qrcode_width), getResources().getInteger(R.integer.qrcode_height));

            if (bitmap != null) {
                imei1image.setImageBitmap(bitmap);
            }
        }

    }


    /**
     * Updates the status of the IMEI 2
     */
    public final void updateImei2Status() {
        TextView imei2CardStatus = requireView().findViewById(R.id.imei2CardStatus);
        TextView imei2TextView = requireView().findViewById(R.id.imei2TextView);
        String imei2 = DeviceUtils.getDeviceIMEI2(context);

        ImageView imei2image = requireView().findViewById(R.id.imei2image);

        // Same missing-value rule as IMEI 1, but the section container is left alone here.
        if (imei2 == null || TextUtils.isEmpty(imei2) || imei2.equalsIgnoreCase("null")) {
            imei2CardStatus.setText(getString(R.string.common__not_available));
            imei2TextView.setVisibility(View.GONE);
            imei2image.setVisibility(View.GONE);
        } else {
            imei2CardStatus.setText(imei2);

            imei2TextView.setVisibility(View.VISIBLE);
            imei2image.setVisibility(View.VISIBLE);

            imei2TextView.setHint(imei2);
            // Tapping opens the same enlarged dialog as IMEI 1, with the IMEI 2 title.
            imei2TextView.setOnClickListener(v -> showBarcodeDialog(getString(R.string.common__ime2_title), ((TextView)v).getHint().toString()));

            Bitmap bitmap = generateBarcode(imei2, getResources().getInteger(R.integer.qrcode_width), getResources().getInteger(R.integer.qrcode_height));

            if (bitmap != null) {
                imei2image.setImageBitmap(bitmap);
            }
        }
    }

    /*
     * showBarcodeDialog
     * ----------------
     * Shows a dialog with a larger barcode of the given IMEI
     */
    public final void showBarcodeDialog(String title, String imei) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(title);

        // Inflated with no parent because the dialog supplies the container through setView.
        View convertView = getLayoutInflater().inflate(R.layout.device_info_barcode_dialog, null);
        ImageView barcodeImage = convertView.findViewById(R.id.barcode_image);

        // Uses the larger dialog dimensions; if encoding fails, the null bitmap leaves the image
        // empty.
        Bitmap bitmap = generateBarcode(imei, getResources().getInteger(R.integer.qrcode_width_dialog), getResources().getInteger(R.integer.qrcode_height_dialog));
        barcodeImage.setImageBitmap(bitmap);

        TextView imeiTextView = convertView.findViewById(R.id.imei_text);
        imeiTextView.setText(imei);

        builder.setView(convertView);

        // The only button just closes the dialog; nothing is returned to the fragment.
        builder.setPositiveButton(getString(R.string.common__ok), (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();

        // Runs on the dialog after show(), once its buttons exist.
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    /*
     * generateBarcode
     * ---------------
     * Generate the code
     */
    @SuppressLint("LogNotTimber")
    public final Bitmap generateBarcode(String convert, int width, int height){
        Map < EncodeHintType, Object > hintMap = new HashMap<>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        // A margin of 0 drops the blank quiet zone, so the bars fill the requested width.
        hintMap.put(EncodeHintType.MARGIN, 0);

        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            // Encodes the text as a one-dimensional Code 128 barcode scaled to the requested width
            // and height; text that Code 128 cannot encode makes it throw.
            BitMatrix bitMatrix = writer.encode(convert, BarcodeFormat.CODE_128, width, height, hintMap);
            BarcodeEncoder bcd = new BarcodeEncoder();

            return bcd.createBitmap(bitMatrix);
        }
        catch(Exception e){
            // Any encoding failure is logged and turned into a null return, which callers treat as
            // no barcode.
            Log.e("generateQRCOde", e.toString());
        }

        return null;
    }
}
