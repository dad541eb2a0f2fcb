package com.pelritix.fragment;

/**
 * Instruction screen of the SD card test (4013). The screen and its check are those of
 * {@link FragmentFirstSetInstruction}: Next goes on only when a card is mounted, otherwise the
 * user is asked to insert one (in execution mode 6 with a fail or skip choice).
 */
public class FragmentSDCardInstruction extends FragmentFirstSetInstruction {

    public FragmentSDCardInstruction() {
        // Required empty public constructor
    }
}
