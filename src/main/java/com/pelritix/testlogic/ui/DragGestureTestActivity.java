package com.pelritix.testlogic.ui;

/**
 * Drag gesture test (2005). The drag test activity in the tree reads its test id, timeout and
 * results from the test it is started for, so it runs 2005 as it runs the main screen variant
 * (2021); this is that activity under the name 2005 is started by.
 */
public class DragGestureTestActivity extends DragGestureTestMainScreenActivity {
}
