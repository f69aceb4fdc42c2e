package com.fenvelia.mobilock.nuovo.sdk.internal.logfile

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto.CryptoUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.Scanner
import java.util.concurrent.atomic.AtomicBoolean

/**
 * class to manage the writing of trace data to a file
 */
class LogFileManager private constructor(
    private val context: Context?,
    private val listener: IFile?
) : HandlerThread(
    "${context!!.packageName}.logFileThread",
    Process.THREAD_PRIORITY_BACKGROUND
), Handler.Callback {

    /**
     * Null until onLooperPrepared runs on the worker thread, and volatile so posting threads see
     * it. Every public posting method drops its request without error while this is null.
     */
    @Volatile
    private var messageHandler: Handler? = null

    private var logFileStream: BufferedOutputStream? = null
    private var logDirectory: File? = null
    /**
     * Index of today's file. A file name is date + "-" + three-digit index, so index 7 gives
     * "<date>-007.log".
     */
    private var currentFileIndex: Int = 0
    /**
     * Counts bytes for the open file against TARGET_LOG_FILE_SIZE_BYTES. It starts from the file's
     * length on disk when the file is reopened.
     */
    @Volatile
    private var bytesWritten: Long = 0

    private var fileNameDateFormat: SimpleDateFormat? = null
    private var logDateFormat: SimpleDateFormat? = null

    /**
     * Stays false if directory setup or thread start fails, which turns every file operation into
     * a no-op.
     */
    private var initialized: AtomicBoolean? = null

    init {
        // Runs before the subclass constructor body ends, so the worker thread may be started
        // before the object is fully built.
        initialize()
    }

    /**
     * initializes the trace log file directory
     */
    private fun initialize() {
        initialized = AtomicBoolean(false)
        try {
            val filesDirPath = context!!.filesDir.absolutePath
            val logDirectoryPath = filesDirPath + File.separator + "logs"
            logDirectory = File(logDirectoryPath)
            if (!logDirectory!!.exists()) {
                logDirectory!!.mkdirs()
            }
            fileNameDateFormat = SimpleDateFormat("yyyy-MM-dd")
            logDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

            // determine the current file index
            resetFileIndex()

            // Start the message loop
            this.start()

            initialized!!.set(true)
        } catch (e: Exception) {
            Log.e(TAG, "Creation of the debug log directory failed::" + e.message)
        }
    }


    /**
     * sets the file index based on the file existence
     */
    private fun resetFileIndex(): Int {
        val currDate = currentFileDate
        val logFiles = logDirectory!!.listFiles()
        var fileIndex = 0

        val fileList = ArrayList(Arrays.asList(*logFiles))
        // Also kept in the shared static field. The default "0" gives a name that never contains a
        // date, so it is skipped below.
        lastUsedFileName = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PREFERENCE_LAST_USED_FILE_NAME, "0")
        // The path saved by the last run joins the listing. File.name keeps only the last segment,
        // so an absolute path still matches by date.
        fileList.add(File(lastUsedFileName))

        for (logFile in fileList) {
            if (isFileForDate(logFile, currDate)) {
                val fileName = logFile.name
                var logFileIndex = 0
                if (fileName.isNotEmpty()) {
                    try {
                        // Takes characters 11 to 13 of "yyyy-MM-dd-NNN.log", skipping the
                        // 10-character date and its hyphen. For example, "...-012.log" parses to
                        // 12. Names that do not parse count as index 0.
                        val indexAsString = fileName.substring(11, 14)
                        logFileIndex = indexAsString.toInt()
                    } catch (e: Exception) {
                        logFileIndex = 0
                    }

                }
                // Keeps the highest index for today. A duplicate from the saved path does not
                // change the result.
                if (logFileIndex > fileIndex) {
                    fileIndex = logFileIndex
                }
            }
        }
        currentFileIndex = fileIndex
        return fileIndex
    }

    /**
     * Determines if the file name matches the date.  Trace file
     *  names begin with the date of generation
     *
     * @param file - file object
     * @param date - date to check
     * @return true if file matches the date
     */
    private fun isFileForDate(file: File, date: String): Boolean {
        val fileName = file.name
        // Matches the date anywhere in the name, not only at the start.
        return fileName.isNotEmpty() && fileName.contains(date)
    }

    /**
     * returns the current date as a formatted string
     */
    private val currentFileDate: String
        get() = fileNameDateFormat!!.format(Date())

    /**
     * creates the start file delineator
     */
    private fun buildStartMarker(): String {
        return String.format(START_LOG_FILE_FORMAT, currentFileIndex)
    }

    /**
     * builds the log file name
     *
     * @param fileIndex -  file index number
     * @param date  the date
     * @return string containing the file name
     */
    private fun fileNameFromDateAndIndex(fileIndex: Int, date: String): String {
        return String.format("%s-%03d.log", date, fileIndex)
    }

    /**
     * returns the file to use for log entries
     */
    private fun getCurrentLogFile(): File? {
        if (initialized!!.get() && logDirectory != null) {
            try {
                // get the file date and index
                val fileDate = currentFileDate

                // Uses today's date with the stored index, so after midnight the name changes date
                // but keeps the old index until resetFileIndex runs.
                val fileName = fileNameFromDateAndIndex(currentFileIndex, fileDate)
                val file = logDirectory!!.absolutePath + File.separator + fileName
                return File(file)
            } catch (e: Exception) {
                Log.e(TAG, "Exception in creating a new file::" + e.message)
                return null
            }

        }
        return null
    }

    /**
     * creates the next log file
     */
    private fun createNextLogFile(): File? {
        if (initialized!!.get() && logDirectory != null) {
            try {
                // Rescans first so the new index is one past the highest existing file. With 000
                // and 002 present, this gives 003.
                resetFileIndex()
                currentFileIndex++
                // get the file date and index
                val fileDate = currentFileDate
                // create the file to use
                val fileName = fileNameFromDateAndIndex(currentFileIndex, fileDate)
                val file = logDirectory!!.absolutePath + File.separator + fileName
                return File(file)
            } catch (e: Exception) {
                Log.e(TAG, "Exception in creating a new file::" + e.message)
                return null
            }

        }
        return null
    }

    /**
     * appends an entry to the log file.  This method is called exclusively
     * from the worker thread that handles messages from the messageHandler
     *
     * @param msg message data
     */
    private fun writeToLogFile(msg: String) {
        if (initialized!!.get() && logDirectory != null) {


            // create the output stream as needed
            if (logFileStream == null) {
                // Cleanup runs only when a stream must be opened, so the space cap is enforced per
                // file, not per write.
                val logFiles = logDirectory!!.listFiles()
                var fileSpaceUsed: Long = 0
                if (logFiles != null) {
                    fileSpaceUsed = logFiles.sumOf { item -> item.length()}
                }
                // If the file space is greater than 10 mb, delete oldest files
                if (fileSpaceUsed > MAX_LOG_FILE_SPACE) {
                    // Names are zero-padded "yyyy-MM-dd-NNN", so sorting by path orders files from
                    // oldest to newest.
                    Arrays.sort(logFiles) { first, second -> first.absolutePath.compareTo(second.absolutePath) }
                    // delete oldest files until file space < 10 mb
                    for (file in logFiles) {
                        val fileLength = file.length()
                        if (file.delete()) {
                            fileSpaceUsed -= fileLength
                        }
                        // Stops once usage drops below the cap. For example, 10.5 MiB minus a 1
                        // MiB file leaves 9.5 MiB, so deletion stops. The file about to be reused
                        // can be among those deleted.
                        if (fileSpaceUsed < MAX_LOG_FILE_SPACE) {
                            break
                        }
                    }
                }
                openOutputStream()
            }

            if (logFileStream != null) {
                // After trimIndent this is "\n<timestamp>-", so each entry starts on its own line
                // and the message follows the hyphen.
                val writeDate = (
                        """

                    ${logDateFormat!!.format(Date())}-
                    """.trimIndent()
                        )
                try {
                    val writeDateBytes = writeDate.toByteArray(StandardCharsets.UTF_8)
                    val msgBytes = msg.toByteArray(StandardCharsets.UTF_8)

                    logFileStream!!.write(writeDateBytes)
                    logFileStream!!.write(msgBytes)
                    // Flushing every entry keeps the file complete if the process dies.
                    logFileStream!!.flush()

                    bytesWritten += (writeDateBytes.size + msgBytes.size).toLong()
                    // Crossing 1 MiB writes the end marker and closes the stream. The next write
                    // reopens and rolls to the next index.
                    if (bytesWritten > TARGET_LOG_FILE_SIZE_BYTES) {
                        finalizeLogFile()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Exception while writing to log file " + e.message)
                }

            }
        }
    }


    /**
     * closes the current output stream
     */
    fun closeOutputStream() {
        try {
            if (logFileStream != null) {
                logFileStream!!.close()
                logFileStream = null
            }
        } catch (e: IOException) {
            Log.e(TAG, "Exception in closing the output stream " + e.message)
        }

    }

    /**
     * open the logging output file
     */
    private fun openOutputStream(): Boolean {
        var okay = false

        try {
            var logOutputFile = getCurrentLogFile()
            if (logOutputFile != null) {

                // reuse the current log output file only while it is empty: a second encrypting
                // stream appended to a file would not decrypt as one stream with it
                val logOutputFileSize = logOutputFile.length()

                if (logOutputFileSize == 0L) {
                    bytesWritten = logOutputFileSize
                    val outputStream = CryptoUtils.INSTANCE.openEncryptingStream(logOutputFile, listener?.encryptionKey, context)
                    logFileStream = BufferedOutputStream(outputStream)

                    //Writes out device headers and other data in the beginning of a file when created.
                    if (logOutputFileSize == 0L) {
                        val beginMarker = buildStartMarker()
                        logFileStream!!.write(beginMarker.toByteArray(StandardCharsets.UTF_8))

                        var deviceHeader: String? = ""
                        if (listener != null) {
                            // A non-empty listener.logHeader is written in place of the generated
                            // device header.
                            deviceHeader = if (TextUtils.isEmpty(listener.logHeader)) {
                                getDeviceInfoHeader()
                            } else {
                                listener.logHeader
                            }
                        }
                        logFileStream!!.write(deviceHeader!!.toByteArray(StandardCharsets.UTF_8))

                        logFileStream!!.flush()
                    }
                    okay = true
                } else {
                    // The current file is closed or full, so the count restarts for a fresh index.
                    bytesWritten = 0

                    // Opening the next indexed log file
                    logOutputFile = createNextLogFile()

                    if (logOutputFile != null) {
                        val outputStream = CryptoUtils.INSTANCE.openEncryptingStream(logOutputFile, listener?.encryptionKey, context)
                        logFileStream = BufferedOutputStream(outputStream)
                        val beginMarker = buildStartMarker()
                        logFileStream!!.write(beginMarker.toByteArray(StandardCharsets.UTF_8))

                        //adding device header and other data at start of file
                        var deviceHeader: String? = ""
                        if (TextUtils.isEmpty(listener?.logHeader)) {
                            deviceHeader = getDeviceInfoHeader()
                        } else {
                            deviceHeader = listener?.logHeader
                        }
                        logFileStream!!.write(deviceHeader!!.toByteArray(StandardCharsets.UTF_8))

                        logFileStream!!.flush()
                        okay = true
                    }
                }
            }

            // save the file name in shared preferences in case the process is restarted
            if (okay) {
                // The path is saved so a restarted process finds it in resetFileIndex and
                // getCrashLogText can read it.
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor.putString(PREFERENCE_LAST_USED_FILE_NAME, logOutputFile!!.absolutePath).apply()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in opening output file::" + e.message + e.toString())
        }

        return okay
    }

    /**
     * builds the device info header
     *
     * @return string containing device information
     */
    fun getDeviceInfoHeader(): String {
        val context = context!!
        val packageName = context.packageName
        val pm = context.packageManager
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = pm.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        val appVersion: String?
        val appVersionCode: Int
        if (packageInfo != null) {
            appVersion = packageInfo.versionName
            appVersionCode = packageInfo.versionCode
        } else {
            // Used when the package lookup fails, so the header can still be formatted.
            appVersion = "XX"
            appVersionCode = 0
        }

        val os_version = Build.VERSION.SDK_INT
        val os_release = Build.VERSION.RELEASE

        val hardware_model = Build.MODEL

        val android_id = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )


        // Argument order must match LOG_HEADER_FILE_FORMAT: package, version name, version code,
        // Android ID, model, release, SDK level.
        return String.format(
            LOG_HEADER_FILE_FORMAT,
            packageName,
            appVersion,
            appVersionCode,
            android_id,
            hardware_model,
            os_release,
            os_version
        )
    }

    /**
     * handler method
     */
    @Synchronized
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_CALL_DEBUG_LOG -> writeToLogFile(msg.obj as String)
            MSG_CALL_UPLOAD_TRACE_FILES -> {
                // The directory is listed before the next file is named, so the upload set holds
                // only files that already exist.
                val logFiles = logDirectory!!.listFiles()
                // Close the log file
                finalizeLogFile()
                //create a new log file for next session
                val file = createNextLogFile()
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                // Only the name is prepared and saved here. The file is created on the next write.
                editor.putString(PREFERENCE_LAST_USED_FILE_NAME, file!!.absolutePath).apply()
                // sort the files by path (ensures oldest to newest sorting)
                if (logFiles.isNotEmpty()) {
                    Arrays.sort(logFiles) { first, second -> first.absolutePath.compareTo(second.absolutePath) }
                }
                // call implementation of upload handler
                if (listener != null) {
                    // The upload request always sets obj to a Boolean.
                    val compressFiles = msg.obj as Boolean
                    listener.handleFiles(logFiles, compressFiles)
                }
            }
            MSG_CALL_DELETE_TRACE_FILE -> deleteFile(msg.obj as String)
            MSG_UPLOAD_TIMER -> uploadAllFiles(false)
            MSG_CALL_DELETE_ALL_TRACE_FILES -> {
                // Close the file stream
                if (logFileStream != null) {
                    try {
                        logFileStream!!.close()
                        logFileStream = null
                    } catch (e: Exception) {
                        Log.e(TAG, "Error closing the stream::" + e.message)
                    }

                }
                val logFiles = logDirectory!!.listFiles()
                // delete all files
                logFiles?.forEach { file -> file.delete() }
            }

            // The caller's handler receives arg1 as its message "what" only after the end marker
            // is written.
            MSG_CALL_FINALIZE_AND_CALL_BACK -> {
                finalizeLogFile()
                (msg.obj as Handler).sendEmptyMessage(msg.arg1)
            }
        }
        // Returning false lets Handler.handleMessage run as well.
        return false
    }

    /**
     * event handler for the HandlerThread onLooperPrepared event, creates
     * the message handler on the worker thread's looper
     */
    override fun onLooperPrepared() {
        super.onLooperPrepared()
        // Binding to this thread's looper means every handleMessage call, and all file and stream
        // access, runs on the worker thread.
        messageHandler = Handler(looper, this)
    }

    companion object {
        const val TAG = "LogFile"

        /**
         * All posting methods except the timer methods are gated on this flag.
         */
        const val DEBUG = true

        private const val PREFERENCE_LAST_USED_FILE_NAME = "LastUsedFileName"

        // 10 MB of log files in total
        private const val MAX_LOG_FILE_SPACE = 10485760L

        // 1 MB per log file
        private const val TARGET_LOG_FILE_SIZE_BYTES = 1048576L

        /**
         * Index 3, for example, produces "==Start (3)==\n".
         */
        private const val START_LOG_FILE_FORMAT = "==Start (%d)==\n"

        private const val LOG_HEADER_FILE_FORMAT =
            "\nPackage: %s\nBuild: %s (%d)\nAndroid ID: %s\nHardware Model: %s\nOS Version: %s %s\n\n"

        private const val MSG_CALL_DEBUG_LOG = 10000
        private const val MSG_CALL_UPLOAD_TRACE_FILES = 10001
        private const val MSG_CALL_DELETE_TRACE_FILE = 10002
        private const val MSG_CALL_DELETE_ALL_TRACE_FILES = 10003
        private const val MSG_UPLOAD_TIMER = 10004
        private const val MSG_CALL_FINALIZE_AND_CALL_BACK = 10005

        // 2 minutes
        private const val UPLOAD_TIMER_DELAY_MS = 120000L

        private var instance: LogFileManager? = null

        /**
         * gets or creates the trace log file manager
         *
         * @param context context
         * @param listener  file listener
         * @return trace log file manager
         */
        fun getOrCreate(context: Context?, listener: IFile): LogFileManager? {
            // The first call fixes the context and listener. Later calls, until dispose, return that
            // instance and ignore their own arguments.
            if (instance == null) {
                instance = LogFileManager(context, listener)
            }
            return instance
        }

        private var lastUsedFileName: String? = null
    }


    /**
     * closes the stream and upload timer
     */
    @Synchronized
    fun dispose() {
        if (initialized!!.get()) {
            try {
                if (logFileStream != null) {
                    // No end marker is written here. The quit call below discards any messages
                    // still queued.
                    logFileStream!!.close()
                }
            } catch (e: IOException) {
                Log.e(TAG, "Error closing the stream " + e.message)
            }

            this.quit()
            // a later getOrCreate starts a new manager
            instance = null
        }
    }


    /**
     * posts a log entry message to the message handler
     *
     * @param msg trace message
     */
    fun debugLog(msg: String?) {
        if (DEBUG) {
            val handler = messageHandler
            if (handler != null) {
                // post the log-message to the Handler
                val message = handler.obtainMessage(MSG_CALL_DEBUG_LOG)
                message.obj = msg
                handler.sendMessage(message)
            }
        }
    }


    /**
     * posts a message to the message handler to delete a trace log file
     *
     * @param fileName the file name to delete
     */
    fun deleteLogFile(fileName: String?) {
        if (DEBUG) {
            val handler = messageHandler
            if (handler != null) {
                // post the log-message to the Handler
                val message = handler.obtainMessage(MSG_CALL_DELETE_TRACE_FILE)
                message.obj = fileName
                // Front-of-queue posting runs the delete ahead of log entries already waiting.
                handler.sendMessageAtFrontOfQueue(message)
            }
        }
    }

    /**
     * deletes a trace log file, closing the stream first if it is the current file
     */
    private fun deleteFile(fileName: String?): Boolean {
        var deleted = false
        if (fileName == null) {
            return deleted
        }
        val fileTobeDeleted = File(fileName)
        // if the current log file stream is open
        if (logFileStream != null) {
            val currentLogFile = getCurrentLogFile()
            if (currentLogFile != null) {
                try {
                    // Only names are compared, ignoring case. If the open file is the target, the
                    // stream is closed before deletion so the next write reopens a file.
                    if (currentLogFile.name.equals(fileTobeDeleted.name, ignoreCase = true)) {
                        logFileStream!!.close()
                        logFileStream = null
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error closing the stream::" + e.message)
                }

            }
        }
        deleted = fileTobeDeleted.delete()
        return deleted
    }

    /**
     * returns the log file data as string from the current and previous files
     *
     * @return string containing the current and previous log file data
     */
    // Holds the lock handleMessage holds, as it finalizes the stream the worker thread writes.
    @Synchronized
    fun getCrashLogText(): String {
        val sb = StringBuilder()
        sb.append("Start Log File for Crash\n\n")

        try {
            // Taken before finalizing, which may change the stream state.
            val previousFileIndex = currentFileIndex - 1

            //finalize current log file
            finalizeLogFile()

            // The saved path is read from preferences, so it reflects the file last opened by this
            // or a previous process.
            val lastUsedLogFileName = getLastUsedFileName()
            val lastUsedFile = File(lastUsedLogFileName)
            sb.append(getFileDataAsString(lastUsedFile))

            // The previous file is appended after the current one, so output is newest first.
            if (previousFileIndex >= 0) {
                val fileDate = currentFileDate
                val previousFileName = fileNameFromDateAndIndex(previousFileIndex, fileDate)
                val logOutputFile = logDirectory!!.absolutePath + File.separator + previousFileName

                val previousLogFile = File(logOutputFile)

                if (previousLogFile.exists()) {
                    sb.append(getFileDataAsString(previousLogFile))
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception occurred in converting encrypted log file to String " + e.cause)
        }

        sb.append("End Log File for Crash\n\n")
        return sb.toString()
    }

    /**
     * posts a message to the message handler to delete all trace files
     */
    fun deleteAllFiles() {
        if (DEBUG) {
            val handler = messageHandler
            if (handler != null) {
                // post the log-message to the Handler
                val message = handler.obtainMessage(MSG_CALL_DELETE_ALL_TRACE_FILES)
                handler.sendMessage(message)
            }
        }
    }


    /**
     * posts a message to the message handler to compress and
     * upload the trace files
     */
    fun uploadAllFiles(compressFiles: Boolean) {
        if (DEBUG) { // if debug is on
            val handler = messageHandler
            if (handler != null) { // if the log-handler is defined
                // post the log-message to the Handler
                val message = handler.obtainMessage(MSG_CALL_UPLOAD_TRACE_FILES)
                message.obj = compressFiles
                // Runs ahead of queued log entries, which then land in the next file.
                handler.sendMessageAtFrontOfQueue(message)
            }
        }
    }

    /**
     * posts a message to the message handler to finalize the file stream
     * and call back to the handler with a message
     *
     * @param handler  the communication message handler
     * @param msgIndex the message index
     */
    fun finalizeAndNotify(handler: Handler?, msgIndex: Int) {
        if (DEBUG) { // if debug is on
            val messageHandler = messageHandler
            if (messageHandler != null) { // if the log-handler is defined
                // finalize the current log file
                val message = messageHandler.obtainMessage(MSG_CALL_FINALIZE_AND_CALL_BACK)
                message.obj = handler
                message.arg1 = msgIndex
                messageHandler.sendMessageAtFrontOfQueue(message)
            }
        }
    }

    /**
     * posts a delayed upload timer message to the message handler
     */
    fun setUploadTimer() {
        val handler = messageHandler
        if (handler != null) {
            Log.d(TAG, "Setting up the upload timer")
            val message = handler.obtainMessage(MSG_UPLOAD_TIMER)
            // Repeated calls queue more timer messages. stopUploadTimer removes all of them.
            handler.sendMessageDelayed(message, UPLOAD_TIMER_DELAY_MS)
        }
    }

    /**
     * removes a pending upload timer message from the message handler
     */
    fun stopUploadTimer() {
        val handler = messageHandler
        if (handler != null) {
            Log.d(TAG, "Stopping up the upload timer")
            handler.removeMessages(MSG_UPLOAD_TIMER)
        }
    }

    /**
     * finalize the log file
     */
    private fun finalizeLogFile() {
        if (logFileStream == null) {
            // Opening first ensures an end marker is always written, even if no stream was open.
            // This can create a file holding only the header and end marker.
            openOutputStream()
        }
        if (logFileStream != null) {
            try {
                val endMarker = "==End==\n"

                val bytes = endMarker.toByteArray(StandardCharsets.UTF_8)
                logFileStream!!.write(bytes)
                logFileStream!!.flush()
                logFileStream!!.close()
                logFileStream = null
                // The next open sets the count from that file's actual size.
                bytesWritten = 0

            } catch (ex: Exception) {
                Log.e(TAG, ex.message.toString())
            }

        }
    }

    /**
     * get log file data as string
     *
     * @param logOutputFile log output file
     * @return string containing log file data
     */
    private fun getFileDataAsString(logOutputFile: File?): String {
        var result = ""
        if (logOutputFile != null && logOutputFile.exists()) {
            // Throws if there is no listener or no key. getCrashLogText catches this.
            val key = listener?.encryptionKey!!
            // create a decrypting stream
            val fin = CryptoUtils.INSTANCE.openDecryptingStream(logOutputFile, key, context)
            try {
                //scanner assumes UTF-8. Fix if we need something else
                val scanner = Scanner(fin).useDelimiter("\\A")
                if (scanner.hasNext()) {
                    result = scanner.next()
                }
            } finally {
                fin.close()
            }
        }
        return result
    }


    /**
     * gets the last used file name
     *
     * @return last used file name
     */
    fun getLastUsedFileName(): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString(PREFERENCE_LAST_USED_FILE_NAME, "0")
    }

}
