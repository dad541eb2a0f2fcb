/*
 * Carries settings for device tests as one Parcelable object. Range-checked setters store each
 * value, and writeToParcel and the Parcel constructor write and read the same ten fields in one
 * fixed order. An instance from the no-argument constructor holds Java defaults of 0, false and
 * null, and the zeros and nulls fall outside every checked setter's range. The fields are also
 * public, so they can be assigned directly without passing through those checks.
 */
package com.pelritix.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelritix.util.StringUtils;

public class TestConfig implements Parcelable
{
    public String touchSize;
    public int    vibrationCount;
    public int    flashCount;
    public int    focusCount;
    public int    stressTestTimeout;
    public int    stressTestBatteryLevel;
    public long   phoneNumber;
    public int    lcdbacklightValue;
    public String cameraDirection;
    public boolean verifyCameraOperations;

    public TestConfig()
    {}

    /**
     * Android calls this creator to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator<TestConfig> CREATOR = new Parcelable.Creator<TestConfig>()
    {
        public TestConfig createFromParcel(Parcel in)
        {
            return new TestConfig(in);
        }

        public TestConfig[] newArray(int size)
        {
            return new TestConfig[size];
        }
    };

    /**
     * A Parcel carries no field names, so reads must match writeToParcel exactly in order and
     * type: a String, five ints, a long, an int, a String, then a byte. Reordering either side
     * alone shifts every later value.
     */
    public TestConfig(Parcel in)
    {
        this.touchSize = in.readString();
        this.vibrationCount = in.readInt();
        this.flashCount = in.readInt();
        this.focusCount = in.readInt();
        this.stressTestTimeout = in.readInt();
        this.stressTestBatteryLevel = in.readInt();
        this.phoneNumber = in.readLong();
        this.lcdbacklightValue = in.readInt();
        this.cameraDirection = in.readString();
        // The boolean travels as a byte, written as 1 or 0. On reading, any nonzero byte becomes
        // true.
        this.verifyCameraOperations = in.readByte() != 0;
    }

    public String getTouchSize()
    {
        return touchSize;
    }

    /**
     * Beyond the blank check, only exact, case-sensitive matches of XS, XXS, S, M or L are stored,
     * since equals is used. For example, "m" throws, and on any failure the field keeps its
     * previous value.
     */
    public void setTouchSize(String value)
    {
        if ( StringUtils.isBlank(value))
        {
            throw new IllegalArgumentException("TouchSize is null");
        }
        else
        {
            if( value.equals("XS") || value.equals("XXS") || value.equals("S") || value.equals("M")|| value.equals("L"))
            {
                this.touchSize = value;
            }
            else
                throw new IllegalArgumentException("Invalid touch size");
        }
    }

    public int getFlashCount()
    {
        return flashCount;
    }

    /**
     * Accepts 1 to 5 inclusive: 0 or 6 throws and the old value stays. setFocusCount and
     * setVibrationCount apply the same range.
     */
    public void setFlashCount(int value)
    {
        if ( value < 1 || value > 5 )
        {
            throw new IllegalArgumentException("Flash count out of range");
        }
        else
        {
            this.flashCount = value;
        }
    }

    public int getFocusCount()
    {
        return focusCount;
    }

    public void setFocusCount(int value)
    {
        if ( value < 1 || value > 5 )
        {
            throw new IllegalArgumentException("Focus count out of range");
        }
        else
        {
            this.focusCount = value;
        }
    }

    public boolean isVerifyCameraOperations()
    {
        return this.verifyCameraOperations;
    }

    public void setVerifyCameraOperations(boolean value)
    {
        this.verifyCameraOperations = value;
    }

    public String getCameraDirection()
    {
        return this.cameraDirection;
    }

    /**
     * Only the exact lower-case strings back and front are stored, so "Back" throws.
     */
    public void setCameraDirection(String value)
    {
        if ( StringUtils.isBlank(value))
        {
            throw new IllegalArgumentException("Camera Direction value is null");
        }
        else
        {
            if( value.equals("back") || value.equals("front"))
            {
                this.cameraDirection = value;
            }
            else
                throw new IllegalArgumentException("Invalid Camera Direction");
        }
    }

    public int getLcdbacklightValue()
    {
        return lcdbacklightValue;
    }

    /**
     * The range is inclusive: 5 and 10 are stored, 4 and 11 throw.
     */
    public void setLcdbacklightValue(int value)
    {
        if (value >= 5 && value <= 10)
        {
            this.lcdbacklightValue = value;
        }
        else
            throw new IllegalArgumentException("Invalid backlight value range");
    }

    public long getPhoneNumber()
    {
        return this.phoneNumber;
    }

    /**
     * Any positive long is accepted; zero and negative values throw.
     */
    public void setPhoneNumber(long value)
    {
        if (value < 1)
        {
            throw new IllegalArgumentException("Invalid number to call");
        }
        else
        {
            this.phoneNumber = value;
        }
    }

    public int getStressTestBatteryLevel()
    {
        return stressTestBatteryLevel;
    }

    /**
     * The lower bound is exclusive and the upper inclusive, so values from 16 to 100 are stored:
     * 15 throws and 16 is stored.
     */
    public void setStressTestBatteryLevel(int value) throws IllegalArgumentException
    {
        if (value <= 15 || value > 100)
        {
            throw new IllegalArgumentException(
                    "Stress test battery level value out of range");
        }
        else
        {
            this.stressTestBatteryLevel = value;
        }
    }

    public int getStressTestTimeout()
    {
        return stressTestTimeout;
    }

    /**
     * Accepts 1 to 240 inclusive; 0 or 241 throws.
     */
    public void setStressTestTimeout(int value) throws IllegalArgumentException
    {
        if (value < 1 || value > 240)
        {
            throw new IllegalArgumentException(
                    "Stress test timeout value out of range");
        }
        else
        {
            this.stressTestTimeout = value;
        }
    }

    public int getVibrationCount()
    {
        return this.vibrationCount;
    }

    public void setVibrationCount(int value)
    {
        if (value < 1 || value > 5)
        {
            throw new IllegalArgumentException("vibration count out of range");
        }
        else
        {
            this.vibrationCount = value;
        }
    }

    /**
     * Returning zero declares that the flattened form holds no special objects such as file
     * descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * The flags argument is not used. Each write here must stay in step with the matching read in
     * the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.touchSize);
        dest.writeInt(this.vibrationCount);
        dest.writeInt(this.flashCount);
        dest.writeInt(this.focusCount);
        dest.writeInt(this.stressTestTimeout);
        dest.writeInt(this.stressTestBatteryLevel);
        dest.writeLong(this.phoneNumber);
        dest.writeInt(this.lcdbacklightValue);
        dest.writeString(this.cameraDirection);
        dest.writeByte(verifyCameraOperations ? (byte) 1 : (byte) 0);
    }

}
