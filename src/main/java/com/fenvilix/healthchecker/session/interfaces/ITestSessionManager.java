package com.fenvilix.healthchecker.session.interfaces;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface to expose non-local session data under e.g. singleton pattern
 *
 */
public interface ITestSessionManager {

    // --------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------

    /**
     * Returns the test session id from the db record.  This is used for
     * continuing test flow, when the app leaves the session.
     *
     */
    long getTestSessionId();

    /**
     * Sets the test session id to the db record.  This is used for
     * continuing test flow, when the app leaves the session.
     *
     */
    void setTestSessionId(long testSessionId);

    /**
     * Accessor for boolean indicating whether USDK is required and available for the device.
     *
     * @return Whether USDK is required and available.
     */
    boolean isUSDKEnabled();

    /**
     * Accessor for results (Passed/Failed) item collection.  Collection has one instance
     * of EvaluationItem type for each non-security/encoder evaluation item.
     *
     * @return List of non-security/encoder evaluation items.
     */
    ArrayList<EvaluationItem> getResultSummaryItems();

    /**
     * Accessor for config used by fault check workflow.
     *
     * @return List of type extending TestConfigDTO
     */
    List<? extends TestConfigDTO> getStoredTestConfig();

    /**
     * Accessor for the config feature currently in use.
     *
     * @return The feature in use.
     */
    ConfigFeature getFeatureInUse();

    /**
     * Returns instance of object that handles storing, retrieving, and deleting battery level values
     * used in dynamic validation of the charger and the battery health based configuration settings
     *
     * @return IBatteryConfigValueStorage
     */
    IBatteryConfigValueStorage getBatteryConfigValueStorage();
}
