/*
 * Reads /proc/meminfo to fill a RamInfo with total and available memory. collectRamInfo calls
 * readTotalMemory and then readAvailableMemory. Each one opens the file afresh and parses one line
 * by taking its second whitespace-separated token. Each read falls back to 0 when its own catch
 * block handles an IOException.
 */
package jaltaria.sysinfo;

import android.util.Log;

import com.fenvilix.healthchecker.dtos.RamInfo;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RamInfoCollector
{

    public RamInfoCollector()
    {
    }

    public RamInfo collectRamInfo()
    {
        RamInfo info = new RamInfo();

        try
        {
            info.setSize(readTotalMemory());
            // An IOException that escapes readTotalMemory skips this call, and the returned
            // RamInfo then has no available value set.
            info.setAvailable(readAvailableMemory());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.e("RamInfo", e.toString());
        }

        return info;
    }

    public long readTotalMemory() throws IOException
    {
        long memTotal = 0;

        RandomAccessFile mFile = null;
        try
        {
            mFile = new RandomAccessFile("/proc/meminfo", "r");
            // The first line has the form label, value, unit, so splitting on runs of whitespace
            // puts the number at index 1. A line reading "MemTotal: 2048000 kB" yields 2048000,
            // kept in the unit the file uses.
            memTotal = Integer.valueOf(mFile.readLine().split("\\s+")[1]);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            Log.e("RamInfo", ioe.toString());
            return 0;
        }
        finally
        {
            mFile.close();
        }

        return memTotal;
    }

    public long readAvailableMemory() throws IOException
    {
        long memUsed = 0;

        RandomAccessFile free = null;
        try
        {
            free = new RandomAccessFile("/proc/meminfo", "r");
            // The second line of /proc/meminfo holds the free memory
            free.readLine();
            // The readLine above is discarded so that this parse reads the second line, using the
            // same index-1 token rule as readTotalMemory.
            memUsed = Integer.valueOf(free.readLine().split("\\s+")[1]);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return 0;
        }
        finally
        {
            free.close();
        }

        return memUsed;
    }
}
