package com.pelritix.testlogic.dualvideo;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that each drive one camera of a dual video test.
 */
public class BaseFragment extends Fragment {
}
