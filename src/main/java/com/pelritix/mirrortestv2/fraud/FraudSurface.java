/*
 * Sets up the screen side of the check: reads the grid size from integer resources, decides
 * whether the display has a notch to pick the matching layout, and maps AprilTag family and ID
 * pairs to drawable resources. The constructor runs notch detection and fills the static lookup
 * tables, which getLayoutID and getRandomImageResourceID then depend on. getRandomImageResourceID
 * picks one of a template tag's candidate IDs at random while avoiding a given index, writes the
 * choice back into that tag, and returns the drawable with the picked index, or a template image
 * with -1 when any input is missing.
 */
package com.pelritix.mirrortestv2.fraud;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;

import com.pelritix.R;
import com.pelritix.mirrortestv2.layers.TemplateAprilTag;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FraudSurface {
    private static final String TAG = "FraudSurface";


    public static final String TAG_FAMILY_41h12 = "41h12";
    public static final String TAG_FAMILY_49h12 = "49h12";

    /**
     * Static, so filled once per process and shared by every instance; keys are the lower-case
     * family, an underscore and the tag ID.
     */
    private static Map<String, Integer> tagMap41 = null;
    private static Map<String, Integer> tagMap49 = null;

    /**
     * Keeps the application context rather than the activity, so the activity is used only during
     * construction.
     */
    private Context context;

    private int rowCount;
    private int colCount;

    private boolean hasNotch = false;

    public FraudSurface(AppCompatActivity context) {
        this.context = context.getApplicationContext();
        rowCount = this.context.getResources().getInteger(R.integer.fraud_rows);
        colCount = this.context.getResources().getInteger(R.integer.fraud_cols);
        // Needs the activity itself, because the window decor view is reachable only through it.
        setHasNotch(context);
        setupTagMap();
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    private void setHasNotch(Activity activity) {
        try {
            final View rootView = activity.getWindow().getDecorView();
            int apilevel = Build.VERSION.SDK_INT;
            DisplayCutout displayCutout = null;
            // Display cutouts exist only from API 28; below that displayCutout stays null and the
            // status-bar check decides.
            if (apilevel >= Build.VERSION_CODES.P) {
                WindowInsets rootWindowInsets = rootView.getRootWindowInsets();
                // getRootWindowInsets returns null while the view is not attached, which throws
                // here; the catch turns that into "no cutout found" so the fallback still runs.
                displayCutout = rootWindowInsets.getDisplayCutout();
            }

            if (displayCutout != null) {
                hasNotch = true;
            }
        } catch (Exception ex) {}

        //A status bar taller than 24dp is taken as a sign of a notch
        if(!hasNotch) {
            int statusBarHeight = 0;
            // Looks up the platform status_bar_height dimension by name; a result of 0 means it
            // was not found, the height stays 0, and that never counts as a notch.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }

            if(statusBarHeight > convertDpToPixel(24)) {
                hasNotch = true;
            }
        }

       Log.d("hasNotch", "HasNotch=" + hasNotch);
    }

    private static int convertDpToPixel(float dp){
        // Scales by densityDpi over the 160 dpi baseline using the system metrics, e.g. 24 dp at
        // 480 dpi is 24 * 3 = 72 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public boolean hasNotch() {
        return  hasNotch;
    }

    public int getLayoutID() {
        // hasNotch is fixed in the constructor, so the layout choice stays the same for the life
        // of this object.
        if(hasNotch) return R.id.fraudlayout_rounded_notch;

        return R.id.fraudlayout_rounded;
    }

    private void setupTagMap() {
        // The null checks make the fill happen once; later constructors reuse the tables.
        if(tagMap41 == null) {
            tagMap41 = new HashMap<String, Integer>();
            // 41h12 covers IDs 0 to 31.
            tagMap41.put("41h12_0", R.drawable.tag41_12_00000);
            tagMap41.put("41h12_1", R.drawable.tag41_12_00001);
            tagMap41.put("41h12_2", R.drawable.tag41_12_00002);
            tagMap41.put("41h12_3", R.drawable.tag41_12_00003);
            tagMap41.put("41h12_4", R.drawable.tag41_12_00004);
            tagMap41.put("41h12_5", R.drawable.tag41_12_00005);
            tagMap41.put("41h12_6", R.drawable.tag41_12_00006);
            tagMap41.put("41h12_7", R.drawable.tag41_12_00007);
            tagMap41.put("41h12_8", R.drawable.tag41_12_00008);
            tagMap41.put("41h12_9", R.drawable.tag41_12_00009);

            tagMap41.put("41h12_10", R.drawable.tag41_12_00010);
            tagMap41.put("41h12_11", R.drawable.tag41_12_00011);
            tagMap41.put("41h12_12", R.drawable.tag41_12_00012);
            tagMap41.put("41h12_13", R.drawable.tag41_12_00013);
            tagMap41.put("41h12_14", R.drawable.tag41_12_00014);
            tagMap41.put("41h12_15", R.drawable.tag41_12_00015);
            tagMap41.put("41h12_16", R.drawable.tag41_12_00016);
            tagMap41.put("41h12_17", R.drawable.tag41_12_00017);
            tagMap41.put("41h12_18", R.drawable.tag41_12_00018);
            tagMap41.put("41h12_19", R.drawable.tag41_12_00019);

            tagMap41.put("41h12_20", R.drawable.tag41_12_00020);
            tagMap41.put("41h12_21", R.drawable.tag41_12_00021);
            tagMap41.put("41h12_22", R.drawable.tag41_12_00022);
            tagMap41.put("41h12_23", R.drawable.tag41_12_00023);
            tagMap41.put("41h12_24", R.drawable.tag41_12_00024);
            tagMap41.put("41h12_25", R.drawable.tag41_12_00025);
            tagMap41.put("41h12_26", R.drawable.tag41_12_00026);
            tagMap41.put("41h12_27", R.drawable.tag41_12_00027);
            tagMap41.put("41h12_28", R.drawable.tag41_12_00028);
            tagMap41.put("41h12_29", R.drawable.tag41_12_00029);

            tagMap41.put("41h12_30", R.drawable.tag41_12_00030);
            tagMap41.put("41h12_31", R.drawable.tag41_12_00031);
        }

        if(tagMap49 == null) {
            tagMap49 = new HashMap<String, Integer>();
            // 49h12 covers IDs 0 to 15, so a candidate ID above 15 falls back to the template
            // image.
            tagMap49.put("49h12_0", R.drawable.tag49_12_00000);
            tagMap49.put("49h12_1", R.drawable.tag49_12_00001);
            tagMap49.put("49h12_2", R.drawable.tag49_12_00002);
            tagMap49.put("49h12_3", R.drawable.tag49_12_00003);
            tagMap49.put("49h12_4", R.drawable.tag49_12_00004);
            tagMap49.put("49h12_5", R.drawable.tag49_12_00005);
            tagMap49.put("49h12_6", R.drawable.tag49_12_00006);
            tagMap49.put("49h12_7", R.drawable.tag49_12_00007);
            tagMap49.put("49h12_8", R.drawable.tag49_12_00008);
            tagMap49.put("49h12_9", R.drawable.tag49_12_00009);

            tagMap49.put("49h12_10", R.drawable.tag49_12_00010);
            tagMap49.put("49h12_11", R.drawable.tag49_12_00011);
            tagMap49.put("49h12_12", R.drawable.tag49_12_00012);
            tagMap49.put("49h12_13", R.drawable.tag49_12_00013);
            tagMap49.put("49h12_14", R.drawable.tag49_12_00014);
            tagMap49.put("49h12_15", R.drawable.tag49_12_00015);
        }
    }



    /****************************Start of Random Tag generation******************************************/

    /**
     * Picks a random tag image for the given template tag, avoiding the index already used.
     * @param percentImageView template tag whose family and random IDs are used
     * @param usedIndex index into the random IDs that should not be picked again
     * @return the drawable resource ID and the index picked, or a template image and -1
     */
    public ImageIDReturn getRandomImageResourceID(TemplateAprilTag percentImageView, int usedIndex) {
        if(percentImageView == null) {
            Log.d(TAG, "percentImageView is null");
            // Every fallback returns -1 as the index, so callers can tell that no random tag was
            // chosen.
            return new ImageIDReturn(R.drawable.tag41_12_template, -1);
        }

        if(percentImageView.getFamily() == null) {
            Log.d(TAG, "percentImageView has no family");
            return new ImageIDReturn(R.drawable.tag41_12_template, -1);
        }

        // Family matching ignores case, as does the later map lookup through toLowerCase.
        if(!percentImageView.getFamily().equalsIgnoreCase(TAG_FAMILY_41h12) && !percentImageView.getFamily().equalsIgnoreCase(TAG_FAMILY_49h12)) {
            return new ImageIDReturn(R.drawable.tag41_12_template, -1);
        }

        int[] array = percentImageView.getRandomIDs();
        if(array == null || array.length == 0)
        {
            return new ImageIDReturn(R.drawable.tag41_12_template, -1);
        }


        Random random = new Random();
        int randomNumberGenerated = 0;

        do {
            // Redraws while it hits usedIndex; with a single candidate the loop stops after one
            // draw even if that equals usedIndex, and an out-of-range usedIndex such as -1 accepts
            // the first draw.
            randomNumberGenerated = random.nextInt(array.length); //min=0, max=last index

            // Writes every draw into the template tag; the last write is the one kept, and it
            // matches the index returned.
            percentImageView.setAprilTagID(array[randomNumberGenerated]);//do not delete this

        } while(randomNumberGenerated == usedIndex && array.length > 1);

        if(percentImageView.getFamily().equalsIgnoreCase(TAG_FAMILY_41h12)) {
            // Example: randomIDs {5, 12, 40} and usedIndex 1 draw index 0 or 2; index 2 builds
            // "41h12_40", which is not in the table, so the template image and -1 come back while
            // the tag's ID is still set to 40.
            String key = percentImageView.getFamily() + "_" + array[randomNumberGenerated];

            if (tagMap41.containsKey(key.toLowerCase())) {
                return new ImageIDReturn(tagMap41.get(key.toLowerCase()).intValue(), randomNumberGenerated);
            }
            else {
                Log.d(TAG, "tagMap41 key '" + key + "' not found");
                return new ImageIDReturn(R.drawable.tag41_12_template, -1);
            }
        }
        else if(percentImageView.getFamily().equalsIgnoreCase(TAG_FAMILY_49h12)) {
            String key = percentImageView.getFamily() + "_" + array[randomNumberGenerated];

            if (tagMap49.containsKey(key.toLowerCase())) {
                return new ImageIDReturn(tagMap49.get(key.toLowerCase()).intValue(), randomNumberGenerated);
            }
            else {
                Log.d(TAG, "tagMap49 key '" + key + "' not found");
                // Unlike the other fallbacks, a missing 49h12 key returns the 49h12 template
                // image.
                return new ImageIDReturn(R.drawable.tag49_12_template, -1);
            }
        }


        Log.d(TAG, "tagMap not found");
        return new ImageIDReturn(R.drawable.tag41_12_template, -1);
    }

   /**
    * Non-static inner class, so each instance needs an enclosing FraudSurface.
    */
   public class ImageIDReturn {
        public int imageResourceID;
        /**
         * Index into the tag's random IDs that was chosen, or -1 when a template image was
         * returned.
         */
        public int randomNumberGenerated;

        public ImageIDReturn(int imageResourceID, int randomNumberGenerated) {
            this.imageResourceID = imageResourceID;
            this.randomNumberGenerated = randomNumberGenerated;
        }
    }

}
