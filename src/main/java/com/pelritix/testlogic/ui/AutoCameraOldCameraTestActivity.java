package com.pelritix.testlogic.ui;

/**
 * Auto back camera test (8003) on the old camera API, for the devices listed for it. The capture
 * activity of AutoFrontCameraOldCameraTestActivity already takes the back camera for every test
 * id but 8004, so this is that activity under the name the back camera test is started by.
 */
public class AutoCameraOldCameraTestActivity extends AutoFrontCameraOldCameraTestActivity {
}
