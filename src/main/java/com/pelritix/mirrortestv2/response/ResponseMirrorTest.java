package com.pelritix.mirrortestv2.response;

import org.json.JSONObject;

/**
 * The screen-check server's answer to an uploaded mirror test picture. The answer is a JSON object:
 * <pre>
 * {
 *   "status": 200,                          // optional, see below
 *   "results": {"display-crack": 0, ...},   // per child test: 0 no defect, other values a defect
 *   "images": {"result": url, "heatmap": url, "enhanced": url},
 *   "session_id": "...",
 *   "error": "text", "error_code": 3        // on failure
 * }
 * </pre>
 * Status 200 means the picture was analysed; 100 (poor image quality), 101 (screen obstructed),
 * 102 (screen cropped) and 400 (screen missing) mean it could not be. Without "status" the answer
 * counts as 200 when it has "results", else as a server error (500).
 */
public class ResponseMirrorTest {

    public static final int STATUS_OK = 200;
    public static final int STATUS_POOR_IMAGE_QUALITY = 100;
    public static final int STATUS_OBSTRUCTION = 101;
    public static final int STATUS_CROPPING = 102;
    public static final int STATUS_MISSING = 400;
    public static final int STATUS_SERVER_ERROR = 500;

    /**
     * The test the picture belongs to; 2011 (main screen of a foldable) uses its own reason codes.
     */
    public int testId;
    public int serverStatus = 0;
    public JSONObject jsonResults;
    public String imageURL;
    public String heatmapURL;
    public String imageEnhanceURL;
    public String sessionID;
    public String errorReason;
    public int errorCode = -1;

    public ResponseMirrorTest(int testId) {
        this.testId = testId;
    }

    /**
     * Reads the server's answer into the fields; fields the answer lacks are left null (or -1 for
     * errorCode).
     */
    public void setAndParseJSON(JSONObject response) {
        jsonResults = response.optJSONObject("results");
        serverStatus = response.optInt("status", jsonResults != null ? STATUS_OK : STATUS_SERVER_ERROR);
        JSONObject images = response.optJSONObject("images");
        if (images != null) {
            imageURL = optText(images, "result");
            heatmapURL = optText(images, "heatmap");
            imageEnhanceURL = optText(images, "enhanced");
        }
        sessionID = optText(response, "session_id");
        errorReason = optText(response, "error");
        errorCode = response.optInt("error_code", -1);
    }

    private static String optText(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * The reason code for an answer that is not 200: screen not found (2207), obstructed (2208),
     * cropped (2209), image rejected (2201) or server error (2202). Test 2011 adds 19000, e.g.
     * 21209.
     */
    public int getReasonCode() {
        int reasonCode;
        switch (serverStatus) {
            case STATUS_POOR_IMAGE_QUALITY:
                reasonCode = 2201;
                break;
            case STATUS_OBSTRUCTION:
                reasonCode = 2208;
                break;
            case STATUS_CROPPING:
                reasonCode = 2209;
                break;
            case STATUS_MISSING:
                reasonCode = 2207;
                break;
            default:
                reasonCode = 2202;
                break;
        }
        return testId == 2011 ? reasonCode + 19000 : reasonCode;
    }
}
