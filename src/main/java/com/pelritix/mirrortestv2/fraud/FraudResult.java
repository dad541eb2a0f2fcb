/*
 * Holds one screen check's outcome: the expected template tags, the per-position IDs read back in
 * tagsFound, the detected AprilTag records and a map of remaining IDs. It turns them into an
 * obstruction verdict, debug strings and a JSON report. Within this class missingList is filled by
 * isObstructionDetected, which getMissingAsString and toJSONObject then read, so those two report
 * an empty list until it has run. The methods expect the lists, the array and the map to be
 * non-null.
 */
package com.pelritix.mirrortestv2.fraud;

import android.content.Context;
import android.os.Build;

import apriltag.AprilTagData;

import com.pelritix.util.AppUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FraudResult {
    private static final String TAG = "FraudResult";
    //Contains a list of all the surfaces found on a screen
    public List<ScreenTemplateTag> screenTemplateTagList;
    //Contains an array of tagID the surfaces it refers to
    public int[] tagsFound;

    /**
     * Detected tags; getMissingTagCount and the JSON apriltagArray are built from it.
     */
    public List<AprilTagData> aprilTagDataList;
    /**
     * Only its size and key set are read here: an empty map lets a few missing tags pass, and the
     * keys go into the JSON "map" entry.
     */
    public Map<Integer, Integer> remainingIDsMap;

    //cols and rows of the screen layout
    public int rowCount;
    public int colCount;
    public boolean notch;
    public boolean isTablet = false;

    public int version = 0;

    /**
     * Expected template tag IDs for positions where tagsFound holds -1, in template order.
     */
    List<Integer> missingList = new LinkedList<Integer>();

    public List<ScreenTemplateTag> getScreenTemplateTagList() {
        return screenTemplateTagList;
    }

    public void setScreenTemplateTagList(List<ScreenTemplateTag> screenTemplateTagList) {
        this.screenTemplateTagList = screenTemplateTagList;
    }

    public int[] getTagsFound() {
        return tagsFound;
    }

    public void setTagsFound(int[] tagsFound) {
        this.tagsFound = tagsFound;
    }

    public boolean isNotch() {
        return notch;
    }

    public void setNotch(boolean notch) {
        this.notch = notch;
    }

    public List<AprilTagData> getAprilTagDataList() {
        return aprilTagDataList;
    }

    public void setAprilTagDataList(List<AprilTagData> aprilTagDataList) {
        this.aprilTagDataList = aprilTagDataList;
    }

    public boolean isObstructionDetected() {
        // tagsFound is matched to the template by position, so a length mismatch returns false
        // before anything is recorded.
        if(tagsFound.length != screenTemplateTagList.size())
            return false;

        boolean flag = false;
        for(int x = 0; x < tagsFound.length; x++) {
            if(tagsFound[x] == -1) {
               // Records the expected template ID, not the -1 that was read back.
               missingList.add(screenTemplateTagList.get(x).getAprilTagID());
                flag = true;
            }
        }

        //Up to three missing tags with no remaining IDs are not treated as an obstruction
        if(missingList.size() <= 3 && remainingIDsMap.size() == 0)
            return false;

        // Example for a fresh result: one -1 in tagsFound with an empty map returns false; the
        // same with a non-empty map, or four -1 entries, returns true.
        return flag;
    }


    public int getMissingTagCount() {
        // Example: 12 template tags and 9 detections give 3; more detections than template tags
        // give a negative count.
        return screenTemplateTagList.size() - aprilTagDataList.size();
    }

    public String finalResultAsString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for(int x = 0; x < tagsFound.length; x++) {
            // Each entry is followed by a space, so {3, -1, 7} becomes "[3 -1 7 ]".
            sb.append(tagsFound[x] + " ");
        }

        sb.append("]");

        return sb.toString();
    }

    public String screenLayoutAsString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for(ScreenTemplateTag tag: screenTemplateTagList) {
            sb.append(tag.getAprilTagID() + " ");
        }

        sb.append("]");

        return sb.toString();
    }

    public String getMissingAsString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for(Integer i: missingList) {
            sb.append(i + " ");
        }

        sb.append("]");

        return sb.toString();
    }

    public JSONObject toJSONObject(Context context) {
        JSONObject json = new JSONObject();

        try {
            json.put("version",version);
            json.put("isTablet",isTablet);
            json.put("notch",notch);
            json.put("screenTemplateSize",screenTemplateTagList.size());
            // Stored as one string such as "[3, -1, 7]", not as a JSON array.
            json.put("tagFound",Arrays.toString(tagsFound));
            json.put("rows",rowCount);
            json.put("cols", colCount);
            json.put("missingCount",missingList.size());
            json.put("missingList", Arrays.toString(missingList.toArray()));
            json.put("map", Arrays.toString(remainingIDsMap.keySet().toArray()));

            // The Context is used here only to read the device make, model and market name.
            AppUtils appUtils = new AppUtils(context);

            JSONObject device = new JSONObject();
            device.put("make",appUtils.getMake());
            device.put("model", appUtils.getModel());
            device.put("marketname", appUtils.getMarketName());
            device.put("os", Build.VERSION.RELEASE);

            json.put("device", device);


            JSONArray array = new JSONArray();

            for(AprilTagData d: aprilTagDataList) {
                array.put(d.toJSONObject());
            }

            json.put("apriltagArray",array);

            JSONArray a2 = new JSONArray();

            for(ScreenTemplateTag t: screenTemplateTagList) {
                a2.put(t.toJSON());
            }

            json.put("screenTemplateArray", a2);

        } catch (Exception e) {

        }

        // Any exception is swallowed, so the returned object holds only the keys put before the
        // failure; a null remainingIDsMap, for example, stops it before the device block and both
        // arrays.
        return json;
    }
}
