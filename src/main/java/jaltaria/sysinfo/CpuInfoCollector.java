package jaltaria.sysinfo;

import android.os.Build;
import android.util.Log;

import com.fenvilix.healthchecker.dtos.CpuInfo;
import com.fenvilix.healthchecker.dtos.SpeedUnits;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public class CpuInfoCollector
{
    public CpuInfo cpuInfo;

    /**
     * Builds a fresh CpuInfo on each call and stores it in cpuInfo. The read methods write into
     * that field, so they must run after it is assigned.
     */
    public CpuInfo collectCpuInfo()
    {
        this.cpuInfo = new CpuInfo();

        readCoreCount();
        readCpuType();
        try
        {
            readMaxCpuSpeed();
        }
        catch (IOException e)
        {
            // If the sysfs file cannot be opened or read, the speed falls back to 0 and no speed
            // unit is set.
            cpuInfo.setCpuSpeed(0l);
            e.printStackTrace();
        }

        return this.cpuInfo;
    }

    /**
     * Reads the maximum CPU speed in KHz from sysfs and stores it in the CPU info
     * @throws IOException
     */
    public void readMaxCpuSpeed() throws IOException
    {
        RandomAccessFile rFile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
        String line = rFile.readLine();
        // An empty file leaves the speed at 0 but still reports the unit as KHz.
        long speed = 0l;
        if (line != null)
        {
            speed = Long.parseLong(line);
        }

        rFile.close();
        cpuInfo.setCpuSpeed(speed);
        cpuInfo.setSpeedUnit(SpeedUnits.KHz);
    }

    public void readCpuType()
    {
    	String cpu = Build.CPU_ABI;
        this.cpuInfo.setCpuType(cpu);
    }

    public void readCoreCount()
    {        
        int cores = countCpuCores();
        this.cpuInfo.setNumOfCores(cores);
    }
    
    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or 1 if failed to get result
     */
    public final int countCpuCores() {
        // Private Class to display only CPU devices in the directory listing
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }       
        }

        // Any exception, including a null listing when the directory cannot be listed, gives the
        // default of 1.
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/"); 
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            //Return the number of cores (virtual CPU devices)
            Log.i("CPU_FILTER", files[0].getAbsolutePath());
            Log.i("CPU_FILTER1", files[1].getAbsolutePath());
            return files.length;
        } catch(Exception e) {
            //Default to return 1 core
            return 1;
        }
    }
}
