package com.fenvilix.healthchecker.utils;

import com.pelritix.common.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Purpose: to check whether the device is rooted
 */
public class RootedCheck {
	private static final String TAG = "RootedCheck" ;
	private String[] shellCmd = new String[] {
			"/system/xbin/which", "su" };

	/**
	 * Delegates entirely to DeviceInfo.isDeviceRooted().
	 */
	private boolean checkRootMethod1() {
		DeviceInfo deviceInfo = new DeviceInfo();
		if (deviceInfo.isDeviceRooted()){
			return true;
		}else{
			return false;
		}

	}

	private boolean checkRootMethod2() {
		File file = null;
		final String targetFile = "/system/app/Superuser.apk";
		try {
			file = new File(targetFile);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when which prints a path for su. executeCommand returns null only when the start
	 * fails.
	 */
	private boolean checkRootMethod3() {
		ArrayList<String> response = executeCommand(shellCmd);
		return response != null && !response.isEmpty() ? true : false;
	}

	private boolean checkRootMethod4() {
        boolean isRooted = false;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            // A su that starts means root, as in DeviceInfo's own check: these tests read the
            // reader object's text, not su's output, so they never reject.
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (br.toString().length() == 0){
                return false;
            }
            if (!br.toString().contains("failed")) {
                isRooted = true;
            }
        }catch (Exception e){

        } finally {
            // destroy() also closes the process's streams.
            if (process != null) {
                process.destroy();
            }
        }
        return isRooted;
	}

	/**
	 * Returns null if the process cannot start. A read error returns the lines collected so far.
	 */
	private ArrayList<String> executeCommand(String[] shellCmd) {
		String line = null;
		ArrayList<String> fullResponse = new ArrayList<String>();
		Process localProcess;
        try {
            localProcess = Runtime.getRuntime().exec(shellCmd);
        } catch (Exception e) {
            return null;
        }
		BufferedReader in = new BufferedReader(new InputStreamReader(
				localProcess.getInputStream()));
		try {
			while ((line = in.readLine()) != null) {
				fullResponse.add(line);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try { in.close(); } catch (Exception e) { }
			localProcess.destroy();
		}
		return fullResponse;
	}

	/**
	 * Checks run in this order and stop at the first positive. The su launch runs only when the
	 * other three are negative.
	 */
	public boolean isDeviceRooted() {

		if (checkRootMethod1()) {
			return true;
		}

		if (checkRootMethod2()) {
			return true;
		}

		if (checkRootMethod3()) {
			return true;
		}

		return checkRootMethod4();
	}
}
