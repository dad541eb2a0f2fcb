package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.content.Context;
import android.media.AudioManager;

import com.fenvilix.healthchecker.R;

/**
 * Class that report true or false if the criteria to perform the audio test was
 * met. It also returns a message about why it returned false
 */
public class AudioEligibilityCheck
{
    private Context context;
    private boolean areHeadphonesRequired;

    public AudioEligibilityCheck(Context context, boolean areHeadphonesRequired)
    {
        this.context = context;
        this.areHeadphonesRequired = areHeadphonesRequired;
    }

    /**
     * Bluetooth is checked first, so a Bluetooth output blocks every test type with the disconnect
     * message. If AudioManager is unavailable, every check is skipped and the result is eligible.
     */
    public AudioEligibilityResult getEligibilityResult()
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if(audioManager!=null)
        {
            // Check bluetooth(if connected - the tests should not run regardless of test type)
            if(audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn())
                return new AudioEligibilityResult(false, context.getString(R.string.health_checker__disconnect_headphones));

            // Headphone tests need a wired headset connected. Earpiece and speaker tests need it
            // unplugged.
            if(this.areHeadphonesRequired)
            {
                // Hardwired headphones
                if(!audioManager.isWiredHeadsetOn())
                    return new AudioEligibilityResult(false, context.getString(R.string.health_checker__connect_headphones));
            }
            else
            {
                if(audioManager.isWiredHeadsetOn())
                    return new AudioEligibilityResult(false, context.getString(R.string.health_checker__disconnect_headphones));
            }
        }

        // An eligible result always carries an empty message.
        return  new AudioEligibilityResult(true, "");
    }

    /**
     * Immutable pair of the eligibility flag and the text to show when the test is not eligible.
     */
    public class AudioEligibilityResult
    {
        private boolean result;
        private String errorMessage;

        public AudioEligibilityResult(boolean result, String errorMessage)
        {
            this.result = result;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public boolean isEligible()
        {
            return this.result;
        }
    }
}
