/*
 * Fixed endpoint paths, request and result field names, and HTTP status codes shared by the cloud
 * communication code.
 */
package com.pelritix.util.cloudcommunication

class CloudCommunicationConstant {
    companion object {
        /**
         * Path suffixes that begin with a slash; URL_START_NODE supplies the scheme.
         */
        const val REGISTRATION_URL_END = "/api/asset/register-asset"
        const val CONSUME_FEATURE_URL_END = "/api/consume-feature-license"
        const val RESULT_UPLOAD_URL_END = "/api/report-upload"
        /**
         * Unlike the entries around it, this one is a host name rather than a path.
         */
        const val RESULT_UPLOAD_URL_END_CHECK = "reportcloud.example"
        /**
         * Query string for the result upload, beginning with its own question mark.
         */
        const val RESULT_UPLOAD_QUERY_PARAMETER ="?cumulative=true"
        const val BMP_LOGGING_END = "/api/logs"

        const val URL_START_NODE = "https://"

        const val REGISTER_ASSET = "register_asset"
        const val CONSUME_FEATURE = "consume_feature"

        const val RESULT_UPLOAD_URL_MAINSTREAM = "mainstream"
        const val RESULT_UPLOAD_URL_REST_MAINSTREAM = "rest-mainstream"
        /**
         * Standard HTTP status codes: 403 forbidden, 500 internal server error and 400 bad
         * request.
         */
        const val SERVER_STATUS_FORBIDDEN = 403

        const val INTERNAL_SERVER_ERROR = 500
        const val BAD_REQUEST = 400

        const val KEY_FEATURE_ID = "feature_id"
        const val KEY_JOURNEY_ID = "journey_id"
        const val KEY_TRANSACTION_ID = "transaction_id"
        const val KEY_BLANCCO_ASSET_ID = "blancco_asset_id"
        /**
         * These two are upper case, unlike the other snake case keys.
         */
        const val KEY_TEST_LICENSE_KEY = "LICENSE_KEY"
        const val KEY_INTERNAL_LICENSE_KEY = "INTERNAL_LICENSE_KEY"
        const val KEY_USDK = "usdk"

        const val KEY_BASE_URL = "base_url"
        const val KEY_MAX_AGE = "max_age"

        /****************************************
         * CONTROLLER KEYS
         ***************************************/
        const val KEY_TEST_NAME = "name"
        /**
         * Several constants here share the values "result" and "name", so changing one does not
         * change the others.
         */
        const val KEY_TEST_RESULT = "result"
        const val KEY_TEST_REASON_CODE = "reason_code"
        const val KEY_REPORT="report"

        /****************************************
         * MIRROR KEYS
         ***************************************/
        const val KEY_MIRROR_TEST_SESSION_ID = "session_id"
        const val KEY_MIRROR_TEST_TIMESTAMP = "timestamp"
        const val KEY_MIRROR_TEST = "mirror-test"
        const val KEY_MIRROR_TEST_IMAGES_LABEL = "label"
        const val KEY_MIRROR_TEST_IMAGES_URL = "url"
        const val KEY_MIRROR_TEST_IMAGES = "images"
        const val KEY_MIRROR_TEST_OUTPUT_IMAGE_RESULT = "result"
        const val KEY_MIRROR_TEST_CHILD_TEST_RESULT = "result"
        const val KEY_MIRROR_TEST_CHILD_TEST_NAME = "name"
        const val KEY_MIRROR_TEST_ENHANCED_IMAGE = "enhanced"
        const val KEY_MIRROR_TEST_HEATMAP_IMAGE = "heatmap"
        /**
         * "sessionID" is a key distinct from "session_id" above.
         */
        const val KEY_MIRROR_TEST_USDK_RESULT_SESSION_ID = "sessionID"
        /****************************************
         * REPORT DETAILS KEYS
         ***************************************/
        const val KEY_REPORT_DETAILS="report_details"
        const val KEY_REPORT_DETAILS_RESULT="results"
    }
}
