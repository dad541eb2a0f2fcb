/*
 * Keeps a text log in the app cache directory: cachedLogs appends one message per line,
 * readCachedLogs returns the whole file, and deleteCacheLogs removes it. Only appends take
 * logFileLock; writeFileInBackground is a separate helper that overwrites any given file on an IO
 * coroutine.
 */
package com.pelritix.common

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object LoggingUtil {
    @JvmField
    val LOG_FILE = "cache_Logs.txt"
    @JvmField
    val logFileLock = Any() // serializes appends to the cached log file

    fun writeFileInBackground(file: File, data: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Without the append flag this stream truncates the file, so afterwards it holds
                // only data.
                FileOutputStream(file).use { stream ->
                    stream.write(data.toByteArray(Charsets.UTF_8))
                }
            } catch (e: IOException) {
                // write failures are ignored
            }
        }
    }

    fun cachedLogs(context: Context, message: String) {
        Log.d("BMP", "inside cachedLogs $message")
        val cacheDir = context.cacheDir
        val file = File(cacheDir, LOG_FILE)
        synchronized(logFileLock) {
            try {
                // Append mode makes entries accumulate across calls until deleteCacheLogs removes
                // the file.
                FileWriter(file, true).use { writer ->
                    writer.append(message)
                    writer.append('\n')
                }
            } catch (e: IOException) {
                // write failures are ignored
            }
        }
    }

    fun deleteCacheLogs(context: Context){
        val cacheDir = context.cacheDir
        val file = File(cacheDir, LOG_FILE)
        if (file.exists()) {
            file.delete()
            Log.d("BMP", "deleteCacheLogs delete file")
        }
    }

    @Throws(IOException::class)
    fun readCachedLogs(context: Context): String {
        val cacheDir = context.cacheDir
        val file = File(cacheDir, LOG_FILE)
        // readText decodes as UTF-8; a missing file yields the text "empty", which callers cannot
        // tell apart from a file holding that word.
        val data = if (file.exists()) file.readText() else null
        Log.d("BMP", "logs from cache are $data")
        return data ?: "empty"
    }
}
