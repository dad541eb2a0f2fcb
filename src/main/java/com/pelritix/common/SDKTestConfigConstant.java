/*
 * Builds JSONPath query strings that locate values in a test-suite configuration document; it only
 * returns text and never reads the document. Per-test lookups put an integer id into a filter of
 * the form tests[?(@.testID==N)]. Nested lookups add a second filter under the parent's
 * config.tests, so a child test is matched only inside its parent. Suite-wide settings such as
 * colors, text and flags use fixed paths under $.TestSuite. The class has no fields, so its
 * methods share no state and can be called in any order; the caller evaluates the returned string
 * with a JSONPath engine.
 */
package com.pelritix.common;

/**
 * JSON paths into the SDK test configuration.
 */
public class SDKTestConfigConstant {

    /**
     * Static, unlike the other methods, and its result has no leading $.TestSuite and ends in a
     * dot, so it is a fragment that the caller extends. For loadingId 7 it returns
     * tests[?(@.testID==7)].config.loading. and appending BHRH to that gives
     * tests[?(@.testID==7)].config.loading.BHRH.
     */
    public static String getStressTestLoadingPath(int loadingId){
        return "tests[?(@.testID==" + loadingId + ")].config.loading.";
    }


    /**
     * Takes no arguments and sets nothing, since the class has no fields; every instance builds
     * identical strings for identical arguments.
     */
    public SDKTestConfigConstant() {

    }

    /**
     * The int id is concatenated as decimal text, so testId 5 gives
     * $.TestSuite.tests[?(@.testID==5)].config.timeout. There is no range check: -1 gives
     * testID==-1 and zero gives testID==0. A filter selects every element whose testID equals the
     * number, so repeated ids in the configuration select several values.
     */
    public String getTestTimeOutConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.timeout";
    }

    /**
     * Uses the same single filter as the timeout path and reads the count key under the matched
     * test's config.
     */
    public String getTestAutoFocusCountConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.count";
    }

    /**
     * Applies two filters in turn: the outer one picks the parent in the top-level tests array,
     * and the inner one searches only that parent's config.tests. For testId 3 and quickCheckId 8
     * the result is $.TestSuite.tests[?(@.testID==3)].config.tests[?(@.testID==8)].config.count,
     * so a test with id 8 under another parent is not matched.
     */
    public String getTestAutoFocusCountConfigurationPathForQuickCheck(int testId, int quickCheckId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.tests[?(@.testID==" + quickCheckId + ")].config.count";
    }

    /**
     * The first argument filters the parent and the second the child, in the same order as the
     * nested count path; swapping them addresses a different test or none.
     */
    public String getTestTimeOutConfigurationPathForAutoFocus(int testId, int quickCheckId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.tests[?(@.testID==" + quickCheckId + ")].config.timeout";
    }

    // colors configurable property
    public String getColorConfigurableValueConfigurationPath() {
        // A single key directly under TestSuite rather than under a test, so one value serves the
        // whole suite; the color paths that follow sit one level deeper, under TestSuite.color.
        return "$.TestSuite.isColorConfigurable";
    }

    // Primary Color Configurable Property
    public String getPrimaryColorConfigurationPath() {
        // Each color path is a dotted key under $.TestSuite.color with no arguments. The key text
        // must match the configuration exactly, including case and underscores, because the string
        // is used verbatim.
        return "$.TestSuite.color.primary_color";
    }

    // Secondary Color Configurable Property
    public String getSecondaryColorConfigurationPath() {
        return "$.TestSuite.color.secondary_color";
    }

    // Tertiary Color Configurable Property
    public String getTertiaryColorConfigurationPath() {
        return "$.TestSuite.color.tertiary_color";
    }

    // Touch grid color configurable property
    public String getTouchGridColorConfigurationPath() {
        return "$.TestSuite.color.sdk_touch_grid_color";
    }

    // Multitouch color configurable property
    public String getMultiTouchColorConfigurationPath() {
        return "$.TestSuite.color.sdk_multitouch_color";
    }

    // S Pen color configurable property
    public String getTouchPenColorConfigurationPath() {
        return "$.TestSuite.color.sdk_touch_pen_color";
    }

    // Speaker Microphone color configurable property
    public String getTouchSpeakerMicrophonePenColorConfigurationPath() {
        return "$.TestSuite.color.sdk_touch_speaker_microphone_pen_color";
    }

    // Touch grid corner color configurable property
    public String getTouchGridCornerColorConfigurationPath() {
        return "$.TestSuite.color.sdk_touch_grid_corner_color";
    }

    // Recording Waveform color configurable property
    public String getRecordingWaveformColorConfigurationPath() {
        return "$.TestSuite.color.sdk__recording_waveform_color";
    }

    public String getHeadsetMicRecordingWaveformColorConfigurationPath() {
        return "$.TestSuite.color.sdk__headset_mic_recording_waveform_color";
    }

    // Disabled button text color configurable property
    public String getDisabledButtonTextColorConfigurationPath() {
        return "$.TestSuite.color.sdk_disabled_button_text_color";
    }

    // Generic Text color configurable property
    public String getGenericTextColorConfigurationPath() {
        return "$.TestSuite.color.sdk_generic_text_color";
    }

    // Filled button text color configurable property
    public String getFilledButtonTextColorConfigurationPath() {
        return "$.TestSuite.color.sdk_filled_button_text_color";
    }

    // Test title color configurable property
    public String getTestTitleColorConfigurationPath() {
        return "$.TestSuite.color.sdk_test_title_color";
    }

    // Text button color configurable property
    public String getTextButtonColorConfigurationPath() {
        return "$.TestSuite.color.sdk_text_button_color";
    }

    // SDK Action Bar text color configurable property
    public String getActionBarTextColorConfigurationPath() {
        return "$.TestSuite.color.sdk_action_bar_text_color";
    }

    // SDK Timer background color configurable property
    public String getVideoTimerBackgroundColorConfigurationPath() {
        return "$.TestSuite.color.sdk_video_timer_background_color";
    }

    public String getScreenDamageThankYouTextColorConfigurationPath() {
        return "$.TestSuite.color.sdk_screen_damage_thank_you_text_color";
    }

    public String getScreenDamageScanInstructionTextColorConfigurationPath(){
        return "$.TestSuite.color.sdk_screen_damage_scan_instruction_text_color";
    }

    public String getScreenDamageHoldSteadyBackgroundColorConfigurationPath() {
        return "$.TestSuite.color.sdk_screen_damage_hold_steady_background_color";
    }

    public String getScreenDamageScanInstructionBackgroundColorConfigurationPath(){
        return "$.TestSuite.color.sdk_screen_damage_scan_instruction_background_color";
    }

    public String getMirrorProgressBackgroundColorConfigurationPath(){
        return "$.TestSuite.color.sdk_mirror_progress_background_color";
    }

    /**
     * Returns sdk_screen_damage_instruction_color, which lacks the scan_ segment of the
     * neighbouring scan-instruction keys, so the two instruction color keys differ by more than a
     * suffix.
     */
    public String getScreenDamageScanInstructionColorConfigurationPath(){
        return "$.TestSuite.color.sdk_screen_damage_instruction_color";
    }

    public String getPerformanceFailColorConfigurationPath(){
        return "$.TestSuite.color.sdk_performance_fail_color";
    }

    public String getScreenDamageScanBoxCornerColorConfigurationPath(){
        return "$.TestSuite.color.sdk_screen_damage_scan_box_corner_color";
    }

    public String getScreenDamageScanBoxCornerPassColorConfigurationPath(){
        return "$.TestSuite.color.sdk_screen_damage_scan_box_corner_pass_color";
    }

    public String getBackButtonColorConfigurationPath(){
        return "$.TestSuite.color.sdk_back_button_color";
    }

    public String getBrandTitleTextConfigurationPath(){
        // Reads from TestSuite.text rather than TestSuite.color, so display text and colors live
        // in separate objects of the configuration.
        return "$.TestSuite.text.brandTitleTextKey";
    }
    //Loop
    public String getLoopValueConfigurationPath(int testId) {
        // Per-test flags such as loop and multipleSounds use the same single filter as the timeout
        // path. Keys are case-sensitive, so multipleSounds and multiplesounds are different keys.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loop";
    }

    //multisounds
    public String getMultipleSoundsValueConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.multipleSounds";
    }

    //Brightness progress
    public String getTestBrightnessProgressConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.brightnessprogress";
    }

    //Touch Grid Size
    public String getTouchGridSizeConfigurationPath(int testId) {
        // This method and the S Pen grid size method build the identical string for the same id,
        // so both read one gridSize key; the pair-test grid path further down does as well.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.gridSize";
    }

    //Touch Coverage
    public String getTouchCoverageConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.coverage";
    }

    //SPen TouchGrid Size
    public String getSPenGridSizeConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.gridSize";
    }

    // Telephony test phone number
    public String getPhoneNumberConfigurationPath(int testId) {
        // Builds only the path; the phone number's type and format are whatever the configuration
        // stores at config.phonenumber.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.phonenumber";
    }

    public String getChildTestIndex(int parentTestId, int childTestId) {
        // Ends in index rather than a config key, so it reads a property of the child test element
        // itself, a sibling of its config object. For parent 2 and child 9 the result is
        // $.TestSuite.tests[?(@.testID==2)].config.tests[?(@.testID==9)].index.
        return "$.TestSuite.tests[?(@.testID==" + parentTestId + ")].config.tests[?(@.testID==" + childTestId + ")].index";
    }

    public String getExecutionModePath(){
        // Execution mode, market name, button shape and the auto-next timer take no id because
        // they sit directly under TestSuite. Their keys mix camelCase (marketName) and snake_case
        // (auto_next_timer), each spelled as the configuration stores it.
        return "$.TestSuite.executionMode";
    }

    public String getMarketNamePath(){
        return "$.TestSuite.marketName";
    }

    public String getButtonShapeTypeConfigurationPath() {
        return "$.TestSuite.buttonShapeType";
    }

    public String getAutoNextTimerPath(){
        return "$.TestSuite.auto_next_timer";
    }

    //Volume
    public String getTestVolumeConfigurationPath(int testId) {
        // Reads volume from a top-level test; the quick-check variant below reads the same key
        // from a child nested under a parent.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.volume";
    }

    public String getTestVolumeConfigurationPathForQuickCheck(int parentTestId, int childTestId) {
        return "$.TestSuite.tests[?(@.testID==" + parentTestId + ")].config.tests[?(@.testID==" + childTestId + ")].config.volume";
    }

    public String getTestBatteryTempThresholdPathAsChildTest(int parentId, int childTestId) {
        // The child form of the battery temperature threshold: it filters the parent first and the
        // child second, then reads the same batterytempthreshold key as the single-test method
        // below.
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + childTestId + ")].config.batterytempthreshold";
    }

    public String getBatteryTemperatureTestThreshold(int testId) {
        // Returns the path string, not the threshold; evaluating it against the configuration
        // yields the value.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.batterytempthreshold";
    }

    //sound frequency
    public String getSpeakerMicrophoneTestFrequencyConfigurationPath(int testId) {
        // Reads the frequencies key. The auto receiver and pair-test frequency methods build the
        // identical string for the same id.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.frequencies";
    }

    public String getSpeakerMicrophoneTestFrequencyConfigurationPathForQuickCheck(int parentTestId, int childTestId) {
        return "$.TestSuite.tests[?(@.testID==" + parentTestId + ")].config.tests[?(@.testID==" + childTestId + ")].config.frequencies";
    }

    //sound frequency
    public String getAutoReceiverTestFrequencyConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.frequencies";
    }

    //SPen Threshold
    public String getSPenTestThresholdConfigurationPath(int testId) {
        // A generic threshold key under config; the stress test keeps its thresholds in a separate
        // config.thresholds object.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.threshold";
    }

    //Mirror Casting
    public String getMirrorCastingConfigurationPath(int testId) {
        // The key is ignoreCasting, read from the matched test's config; the unfold variant reads
        // the same key from a nested child.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.ignoreCasting";
    }

    //Stress Battery Properties
    public String getStressMinBatteryLevelConfigurationPath(int testId) {
        // Stress settings mix keys directly under config, such as minbatterylevel, with keys under
        // config.thresholds. The stress battery temperature threshold is under thresholds, one
        // level deeper than the per-test batterytempthreshold path above.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.minbatterylevel";
    }

    public String getStressBatteryThresholdValueConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.thresholds.batterytempthreshold";
    }

    public String getStressCpuThresholdValueConfigurationPath(int testId) {
        // Uses the same key names as the performance test thresholds but under config.thresholds;
        // a single configuration can therefore hold both sets for different tests.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.thresholds.cputhreshold";
    }

    public String getStressRamThresholdValueConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.thresholds.ramthreshold";
    }

    public String getStressDiskThresholdValueConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.thresholds.diskthreshold";
    }

    public String getStressBatteryTempRecordCheckValueConfigurationPath(int testId) {
        // The record-check key contains spaces, so it is written in bracket notation with double
        // quotes, escaped in the Java literal as \". For testId 4 the string ends
        // config.recordcheckcount.["Stress Battery Heating"].
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.recordcheckcount.[\"Stress Battery Heating\"]";
    }

    public String getStressPerformanceRecordCheckValueConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.recordcheckcount.[\"Stress Performance\"]";
    }

    public String getStressFrequencyVolumeConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.frequencyvolume";
    }

    public String getStressBatteryCapacityConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.batterycapacity";
    }

    public String getStressNumberOfBatteryConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.numberofbattery";
    }

    public String getStressTestBatteryDrainTestPath(int testId) {
        // Selects a stress sub-test object by its quoted name under config.tests, not by a testID
        // filter as the nested child paths do, so the name must match the configuration key
        // exactly, spaces included.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.tests.[\"Stress Battery Draining\"]";
    }

    public String getStressTestBatteryHeatingTestPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.tests.[\"Stress Battery Heating\"]";
    }

    public String getStressTestPerformanceTestPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.tests.[\"Stress Performance\"]";
    }

    public String getStressTestSkipVisibilityPath(int testId) {
        // skipvisible is read per stress test from the test's own config, not from the suite
        // level.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.skipvisible";
    }

    public String getStressTestLoadingFactorPath_BHRH(int testId, String loadingFactorName) {
        // loadingFactorName is appended without quoting or escaping, so it must be a plain key.
        // For testId 12 and name cpu the result ends config.loading.BHRH.cpu; a name containing a
        // dot, such as a.b, descends a further level and reads key b inside a.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BHRH." + loadingFactorName;
    }

    public String getStressTestLoadingFactorPath_BHRM(int testId, String loadingFactorName) {
        // Identical to the BHRH variant except for the segment after loading. The nine variants
        // cover every segment of the form B?R? with each ? taken from H, M and L, and each variant
        // appends the factor name in the same way.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BHRM." + loadingFactorName;
    }

    public String getStressTestLoadingFactorPath_BHRL(int testId, String loadingFactorName) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BHRL." + loadingFactorName;
    }

    public String getStressTestLoadingFactorPath_BMRH(int testId, String loadingFactorName) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BMRH." + loadingFactorName;
    }

    public String getStressTestLoadingFactorPath_BMRM(int testId, String loadingFactorName) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BMRM." + loadingFactorName;
    }

    public String getStressTestLoadingFactorPath_BMRL(int testId, String loadingFactorName) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BMRL." + loadingFactorName;
    }

    public String getStressTestLoadingFactorPath_BLRH(int testId, String loadingFactorName) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BLRH." + loadingFactorName;
    }

    public String getStressTestLoadingFactorPath_BLRM(int testId, String loadingFactorName) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BLRM." + loadingFactorName;
    }

    public String getStressTestLoadingFactorPath_BLRL(int testId, String loadingFactorName) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.loading.BLRL." + loadingFactorName;
    }

    public String getStressTestVideoPreviewConfigurationPath(int testId) {
        // videopreview is read per test; like every per-test path here, the testID filter must
        // find a matching test for the query to select anything.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.videopreview";
    }

    public String getSatelliteThresholdCountConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.satellitethresholdcount";
    }

    public String getFatalTestConfigurationPath() {
        // fataltestids is a single suite-level key, so one path serves all tests; the shape of its
        // value is defined by the configuration.
        return "$.TestSuite.fataltestids";
    }

    public String getScreenMirrorNeuralCrackConfigPath(int testId) {
        // The neural, fraud and limits groups are objects nested under the matched test's config,
        // each reached by a second dotted key. The unfold variants further down read the same keys
        // from a child test.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.neural.crack";
    }

    public String getScreenMirrorNeuralBlackInkSpotsConfigPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.neural.black-ink-spots";
    }

    public String getScreenMirrorNeuralPurpleInkStainConfigPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.neural.purple-ink-stain";
    }

    public String getScreenMirrorNeuralGhostImagesConfigPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.neural.ghost-images";
    }

    public String getScreenMirrorNeuralColouredVerticalLinesConfigPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.neural.coloured-vertical-lines";
    }

    public String getScreenMirrorFraudEnableConfigPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.fraud.enabled";
    }

    public String getScreenMirrorFraudCanAbandonConfigPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.fraud.canAbandon";
    }

    public String getScreenMirrorLimitsFailureConfigPath(int testId) {
        // limits.failure and limits.error are sibling keys under the same limits object and are
        // read through separate methods.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.limits.failure";
    }

    public String getScreenMirrorLimitsErrorConfigPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.limits.error";
    }

    //Camera Battery Level
    public String getMinBatteryLevelPath(){
        // cameraBatteryLevel is one suite-wide key, while the stress test reads its own per-test
        // minbatterylevel.
        return "$.TestSuite.cameraBatteryLevel";
    }

    public String getDefaultConfigAudioFilePath(int testId) {
        // Returns the configuration path to the audio file location, not the location itself; the
        // value is the string stored under mp3FilePath.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.mp3FilePath";
    }

    public String getFingerprintAutoscanEnabledConfigPath(int testId) {
        // Builds the same string as getFingerprintScanModeConfigurationPath near the end; both
        // read autoscanenabled.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.autoscanenabled";
    }

    public String getPerformanceTestRamThresholdConfigurationPath(int testId) {
        // Performance thresholds sit directly under config, while the stress thresholds with the
        // same names sit under config.thresholds.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.ramthreshold";
    }

    public String getPerformanceTestCpuThresholdConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.cputhreshold";
    }

    public String getPerformanceTestDiskThresholdConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.diskthreshold";
    }

    public String getChildPerformanceTestRamThresholdConfigurationPath(int parentId, int testId) {
        // The parent id is filtered first and the child id second; the child form exists because
        // the same threshold keys can appear on a test nested under another test.
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.ramthreshold";
    }

    public String getChildPerformanceTestCpuThresholdConfigurationPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.cputhreshold";
    }

    public String getChildPerformanceTestDiskThresholdConfigurationPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.diskthreshold";
    }

    public String getPairAutoTestTimeOutPath(int testId) {
        // autotesttimeout is a separate key from the plain timeout key that
        // getPairTouchTestTimeOutConfigurationPath reads for the same id.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.autotesttimeout";
    }

    public String getSignalLevelThresholdConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.signallevelthreshold";
    }

    public String getChildSignalLevelThresholdConfigurationPath(int parentId, int testIds) {
        // The second argument is a single int used as the child filter, just like the other nested
        // paths.
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testIds + ")].config.signallevelthreshold";
    }

    public String getPairTestTouchGridSizePath(int testId) {
        // The pair-test paths build the same strings as the single-test paths for the same id
        // (gridSize, volume, coverage, frequencies, timeout); only the method names differ.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.gridSize";
    }

    public String getPairTestVolumeConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.volume";
    }

    public String getPairTestTouchCoverageConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.coverage";
    }

    public String getPairTestSpeakerMicrophoneTestFrequencyConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.frequencies";
    }

    public String getPairTouchTestTimeOutConfigurationPath(int testId) {
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.timeout";
    }

    public String getUnfoldTestTouchGridSizePath(int parentId, int testId) {
        // Every unfold path takes the parent id first and the child id second, with the same
        // two-filter shape as the quick-check paths.
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.gridSize";
    }

    public String getUnfoldTestTouchCoverageConfigurationPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.coverage";
    }

    public String getUnfoldTestTouchTestTimeoutPath(int parentId, int testId) {
        // This method and the unfold mirror and pixel timeout methods return the identical string
        // for the same arguments, so all three read one timeout key.
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.timeout";
    }

    public String getUnfoldTestMirrorCastingConfigurationPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.ignoreCasting";
    }

    public String getUnfoldTestMirrorTestTimeoutPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.timeout";
    }

    public String getUnfoldPixelTestTimeoutPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.timeout";
    }

    public String getUnfoldLCDBacklightBrightnessProgressPath(int parentId, int testId) {
        // Reads brightnessprogress from a nested child, the nested counterpart of
        // getTestBrightnessProgressConfigurationPath.
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.brightnessprogress";
    }

    public String getUnfoldTestMirrorTestNeuralCrackConfigPathPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.neural.crack";
    }

    public String getUnfoldTestMirrorTestNeuralBlackInkSpotsConfigPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.neural.black-ink-spots";
    }

    public String getUnfoldTestMirrorTestNeuralPurpleInkStainConfigPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.neural.purple-ink-stain";
    }

    public String getUnfoldTestMirrorTestNeuralGhostImagesConfigPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.neural.ghost-images";
    }

    public String getUnfoldTestMirrorTestNeuralColouredVerticalLinesConfigPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.neural.coloured-vertical-lines";
    }

    public String getUnfoldTestMirrorTestFraudEnableConfigPath(int parentId, int testId) {
        // Reads fraud.enabled from the nested child; the top-level canAbandon key has no unfold
        // counterpart in this class.
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.fraud.enabled";
    }

    public String getUnfoldTestMirrorTestLimitsFailureConfigPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.limits.failure";
    }

    public String getUnfoldTestMirrorTestLimitsErrorConfigPath(int parentId, int testId) {
        return "$.TestSuite.tests[?(@.testID==" + parentId + ")].config.tests[?(@.testID==" + testId + ")].config.limits.error";
    }

    public String getLogsApiKeyPath(){
        // Returns only the location of logs_api_key in the configuration; the key's value is never
        // held or read here.
        return "$.TestSuite.logs_api_key";
    }

    public String getRoboticIntegrationPath(){
        // robotics_integration is read at suite level, so it applies to the whole run rather than
        // to one test.
        return "$.TestSuite.robotics_integration";
    }

    public String getFingerprintScanModeConfigurationPath(int testId) {
        // Returns the same autoscanenabled path as getFingerprintAutoscanEnabledConfigPath for the
        // same id.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.autoscanenabled";
    }

    // Auto capture image property from the configuration.
    public String getAutoCapturePath(int testId){
        // The autoCapture key is camelCase and is read from the matched test's config; for testId
        // 6 the result ends tests[?(@.testID==6)].config.autoCapture.
        return "$.TestSuite.tests[?(@.testID==" + testId + ")].config.autoCapture";
    }
}
