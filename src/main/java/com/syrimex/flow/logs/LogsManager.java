package com.syrimex.flow.logs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import androidx.collection.CircularArray;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.DateUtils;
import com.syrimex.flow.instrumentation.PreferencesHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Appends logs to one file per day and version.
 * Creates a new log file when size > MAX_FILE_SIZE, keeping the same day and incrementing the version.<br><br>
 * <p>
 * - filename by day and by version<br>
 */
public class LogsManager {
    /**
     * Used as the log tag for the application-info lines.
     */
    private static String TAG = LogsManager.class.getSimpleName();

    // Reference MB
    private long MAX_FILE_SIZE;
    private long DAYS_SAVE_LOGS;
    private String PREFIX_FILE_NAME;
    private String FILE_EXTENSION;
    private String DIRECTORY_SAVE_FILES;
    private static LogsManager logsManager;
    private final String DATES_PATTERN = "yyyy-MM-dd";

    private int current_day_version = 1;
    private String filePath;
    private FileWriter fileWriter;
    private BufferedWriter bufferedWriter;
    private CircularArray<String> circularBuffer;
    private UserModel userModel;

    private LogsManager(UserModel userModel) {
        this.userModel = userModel;
        this.circularBuffer = new CircularArray<>();
    }

    /**
     * Creates the shared instance on the first call only. Later calls return that same instance,
     * so their context's user and the defaults are not applied again. Setters called after init
     * keep their values.
     */
    public static LogsManager init(Context context) {
        UserModel currentUser = getCurrentUser(context);
        // The user is read before this check but is kept only when the instance is created.
        if (logsManager == null) {
            logsManager = new LogsManager(currentUser);
            logsManager.loadDefaults(context);     // load default properties
        }
        return logsManager;
    }

    /**
     * Returns null until init has run. Each call reloads the user name from preferences into the
     * shared instance.
     */
    public static LogsManager getInstance(Context context) {
        if (logsManager != null) {
            logsManager.userModel = getCurrentUser(context);
        }
        return logsManager;
    }

    private static UserModel getCurrentUser(Context context) {
        final UserModel userModel = UserModel.getDefault();
        userModel.setName(PreferencesHelper.getString("username", context));
        return userModel;
    }

    private void loadDefaults(Context context) {
        // Compared with whole megabytes computed by integer division in AsyncSaveLog, so 2 means
        // rotation once the estimate reaches 2 * 1024 * 1024 = 2,097,152.
        setMaxFileSize(2L);     // Max 2 Mb of file size
        setDaysSaveLogs(2);
        setPrefixFileName("log_");
        setFileExtension(".log");
        setDirectorySaveFiles(context.getFilesDir().getAbsolutePath() + "/flow_logs");
    }

    /**
     * Set maximum file size in MB
     *
     * @param size
     * @return
     */
    public LogsManager setMaxFileSize(long size) {
        this.MAX_FILE_SIZE = size;
        return this;
    }

    public LogsManager setPrefixFileName(String name) {
        this.PREFIX_FILE_NAME = name;
        return this;
    }

    public LogsManager setFileExtension(String extension) {
        this.FILE_EXTENSION = extension;
        return this;
    }

    public LogsManager setDirectorySaveFiles(String path) {
        this.DIRECTORY_SAVE_FILES = path;
        return this;
    }

    public LogsManager setDaysSaveLogs(int days) {
        this.DAYS_SAVE_LOGS = days;
        return this;
    }


    /**
     * The writer is opened first so filePath is set before a save reads it. New entries go to the
     * front and saves read from the back, so entries are written oldest first. Every append also
     * runs the old-file cleanup. The buffer and the writers are used under this instance's lock,
     * which a save's background write holds while it drains the buffer.
     */
    public synchronized LogsManager append(String value) {
        if (this.fileWriter == null || this.bufferedWriter == null) {
            createFileWriter();
        }
        circularBuffer.addFirst(value);
        clearLastLogs();
        return this;
    }

    /**
     * Clear buffer circular without save
     */
    public synchronized void clear() {
        // Pending entries are dropped without being written.
        circularBuffer.clear();
    }


    /**
     * Fecha instancias para file writer
     */
    private synchronized void close() {
        // The fields are nulled so the next append or save reopens the writer. An IOException is
        // only printed.
        try {
            if (bufferedWriter != null) {
                bufferedWriter.close();
                bufferedWriter = null;
            }
            if (fileWriter != null) {
                fileWriter.close();
                fileWriter = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save data async
     */
    public synchronized void save() {
        if (this.fileWriter == null || this.bufferedWriter == null) {
            createFileWriter();
        }
        new LogsManager.AsyncSaveLog(circularBuffer).execute();
    }

    public synchronized void save(OnSaveListener onSaveListener) {
        if (this.fileWriter == null || this.bufferedWriter == null) {
            createFileWriter();
        }
        LogsManager.AsyncSaveLog asyncSaveLog = new LogsManager.AsyncSaveLog(this.circularBuffer);
        asyncSaveLog.setOnSaveListener(onSaveListener);
        asyncSaveLog.execute();
    }

    /**
     * Delete log files older than DAYS_SAVE_LOGS
     */
    private void clearLastLogs() {
        // Every file in the directory is checked, whatever its prefix or extension. Age comes from
        // lastModified. With DAYS_SAVE_LOGS = 2, a file 3 days old is deleted and one 2 days old
        // is kept. Any exception stops the scan for the remaining files.
        File folder = new File((DIRECTORY_SAVE_FILES));
        File[] listFiles = folder.listFiles();
        try {
            if (listFiles != null) {
                for (File file : listFiles) {
                    String document_file_date = new SimpleDateFormat(DATES_PATTERN).format(new Date(file.lastModified()));
                    // Formatting and then parsing drops the time of day, so the difference counts
                    // calendar days, not elapsed hours.
                    long dias = daysDiff(new SimpleDateFormat(DATES_PATTERN).parse(document_file_date), new SimpleDateFormat(DATES_PATTERN, Locale.getDefault()).parse(getCurrentDateFormat(DATES_PATTERN)));
                    if (dias > this.DAYS_SAVE_LOGS) {
                        file.delete();
                        LOGH.d("Acme - Tag Application", "-->LOGS: deleted file " + file.getName() + ", days: " + dias);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calcula a diferena em dias entre duas datas
     *
     * @param date1
     * @param date2
     * @return
     */
    private long daysDiff(Date date1, Date date2) {
        long timeDiference = date2.getTime() - date1.getTime();
        // 86,400,000 ms per day. Integer division truncates any partial day.
        return timeDiference / (1000 * 60 * 60 * 24);
    }

    /**
     * Append mode keeps writing into an existing file for the same day and version. If the
     * directory cannot be made, filePath is null and FileWriter throws. The catch leaves both
     * writers null, so the next append or save retries.
     */
    private void createFileWriter() {
        try {
            this.filePath  = getFileDir();
            this.fileWriter = new FileWriter(this.filePath, true);
            this.bufferedWriter = new BufferedWriter(fileWriter);
        } catch (Exception e) {
            this.fileWriter = null;
            this.bufferedWriter = null;
            System.err.println("error creating buffered writer");
        }
    }

    public String getOutputFile(String file) {
        File folder = new File((DIRECTORY_SAVE_FILES));
        // Creates the directory on demand and returns null if it can neither be found nor created.
        // An empty name returns the directory path itself.
        if (folder.exists() || folder.mkdirs()) {
            return DIRECTORY_SAVE_FILES + (file.isEmpty() ? "" : "/" + file);
        } else {
            return null;
        }
    }

    public String getFileDir() {
        // Produces a name like log_<yyyy-MM-dd>_1.log, with the day taken from
        // DateUtils.currentTimeMillisUTC0().
        return getOutputFile(PREFIX_FILE_NAME + getCurrentDateFormat(DATES_PATTERN) + "_" + current_day_version + FILE_EXTENSION);
    }

    /**
     * @param pattern
     * @return
     */
    private String getCurrentDateFormat(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(new Date(DateUtils.currentTimeMillisUTC0()));
    }

    public void logApplicationInfo(Context context) {
        LOGH.i(TAG, "************************************************************");
        LOGH.i(TAG, "APP NAME: " + context.getString(R.string.app_name));
        LOGH.i(TAG, "APP ID  : com.acme.materialflow");
        LOGH.i(TAG, "APP NAME: 0.9.32-acme");
        LOGH.i(TAG, "APP CODE: 75");
        LOGH.i(TAG, "APP BUILD DATE: 2021-07-13 23:24:31");
        LOGH.i(TAG, "APP BUiLD TYPE: release");
        LOGH.i(TAG, "APP IS DEBUG     : false");
        LOGH.i(TAG, "APP ANDROID VERSION: " + Build.VERSION.SDK_INT);
        LOGH.i(TAG, "DEVICE LOCALE: " + TimeZone.getDefault().getDisplayName()+", Raw offset: "+TimeZone.getDefault().getRawOffset());
        LOGH.i(TAG, "** PREFERENCES **");
        SharedPreferences prefs = PreferencesHelper.getPreferences(context);
        Map<String, ?> preferencias = prefs.getAll();
        Set<String> chavesPreferencia = preferencias.keySet();
        for (String chavePreferencia : chavesPreferencia) {
            LOGH.i(TAG, "  " + chavePreferencia + ": ->" + preferencias.get(chavePreferencia).toString() + "<-");
        }
        LOGH.i(TAG, "************************************************************");
    }

    /**
     * Classe Asincrona auxiliar para salvar dados em arquivo
     */
    private class AsyncSaveLog extends AsyncTask<String, Void, Boolean> {

        private CircularArray<String> circularBuffer;
        OnSaveListener onSaveListener;
        long timeProcess = 0; // calculate time to save file after finish
        long currentFileSize = 0; // last measured file size in KB

        AsyncSaveLog(CircularArray<String> circularBuffer) {
            super();
            AsyncSaveLog.this.circularBuffer = circularBuffer;
        }

        void setOnSaveListener(OnSaveListener onSaveListener) {
            AsyncSaveLog.this.onSaveListener = onSaveListener;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            synchronized (LogsManager.this) {
                long startTime = System.currentTimeMillis();
                while (!circularBuffer.isEmpty()) {
                    String log_for_save = circularBuffer.getLast();
                    log_for_save = "[" + getCurrentDateFormat("yyyy-MM-dd HH:mm:ss") + "]" + ": " + log_for_save + "\n";
                    File file = new File(filePath);
                    long length = file.length();
                    // The estimate adds 8 per character to the file's byte length, so a 100-character
                    // line adds 800.
                    long nextSize = length + (log_for_save.length() * 8);     // * 8 is byte to bits
                    long lengthInMb = nextSize / 1024 / 1024;
                    if (lengthInMb < MAX_FILE_SIZE) {
                        if (fileWriter == null || bufferedWriter == null) {
                            createFileWriter();
                        }
                        int tentativa = 0;
                        // An entry leaves the buffer only after a successful write. Each failure
                        // reopens the writer, for at most two attempts per save.
                        while (tentativa < 2) {
                            try {
                                bufferedWriter.write(log_for_save);
                                circularBuffer.popLast();
                                break;
                            } catch (NullPointerException | IOException e) {
                                createFileWriter();
                                tentativa++;
                            }
                        }
                        // Both attempts failed: the entry stays in the buffer for the next save.
                        if (tentativa == 2) return false;
                    } else {
                        // Closing, then incrementing the version, then reopening moves writing to a
                        // new file with the same day. The entry is not popped here, so the next pass
                        // writes it to that file.
                        close();
                        current_day_version += 1;
                        createFileWriter();
                    }
                    // Kilobytes of the file as measured before this pass's write. It is reported to
                    // OnSuccess.
                    currentFileSize = length / 1024;
                }
                timeProcess = System.currentTimeMillis() - startTime;
                clearLastLogs();
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (onSaveListener != null) {
                if (aBoolean) {
                    // The buffer is cleared only when a listener is set. doInBackground returns
                    // false when an entry cannot be written, which reaches OnError.
                    LogsManager.this.clear();
                    onSaveListener.OnSuccess(timeProcess, currentFileSize);
                } else {
                    onSaveListener.OnError();
                }
            }
            // Closing flushes the BufferedWriter, so text written in doInBackground reaches the
            // file here. The next append or save reopens the writer.
            close();
        }
    }

}
