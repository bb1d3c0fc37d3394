/*
 * Records crashes as text reports in the app's private files directory and later offers to email
 * them. After `init` saves the previous default handler and installs this object in its place, any
 * uncaught exception builds a report and writes it to a ".stacktrace" file. The report holds the
 * date, package and build details, memory figures, custom key/value pairs and the stack trace with
 * its causes. The exception is then passed on to the previous handler. On a later run,
 * `askUserToSendErrors` lists those files and either emails and deletes them or just deletes them.
 */
package com.dalledor.apps.iform.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.dalledor.apps.iform.core.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

/**
 * One shared instance, obtained through `getInstance`, acts as the process-wide default
 * uncaught-exception handler.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Set only by `init`, and read by `createInformationString` and `saveErrorToFile` when a crash
     * is reported, so `init` must run before any crash can be recorded.
     */
    private Context _curContext;
    /**
     * Filled by `addCustomTraceData`, where a repeated key replaces the earlier value; the report
     * lists entries in `HashMap` iteration order, not insertion order.
     */
    private final HashMap<String, String> _customParameters = new HashMap<>();
    /**
     * The default handler that was active when `init` ran; each crash is forwarded to it after the
     * report is saved.
     */
    private Thread.UncaughtExceptionHandler _previousHandler;
    private static ErrorReporter _instance;

    /**
     * These fields are refilled by `gatherInformation` each time a report is built, and they stay
     * null until the first successful fill.
     */
    private String _versionName;
    private String _packageName;
    private String _phoneModel;
    private String _androidVersion;
    private String _board;
    private String _brand;
    private String _device;
    private String _display;
    private String _fingerPrint;
    private String _host;
    private String _ID;
    private String _model;
    private String _product;
    private String _tags;
    private long _time;
    private String _type;
    private String _user;

    /**
     * Writes one "key = value" line per entry; `uncaughtException` skips the whole section when
     * the map is empty.
     */
    private String createCustomInfoString() {
        StringBuilder customInfo = new StringBuilder();
        for (String currentKey : this._customParameters.keySet()) {
            String currentVal = this._customParameters.get(currentKey);
            customInfo.append(currentKey);
            customInfo.append(" = ");
            customInfo.append(currentVal);
            customInfo.append("\n");
        }

        return customInfo.toString();
    }

    /**
     * Refreshes the device fields before formatting them, so each report shows values read at
     * crash time; `_time` is the build time printed as a raw millisecond number.
     */
    private String createInformationString() {
        gatherInformation(_curContext);

        StringBuilder returnVal = new StringBuilder();
        returnVal.append("Version: ");
        returnVal.append(_versionName);
        returnVal.append("\nPackage: ");
        returnVal.append(_packageName);
        returnVal.append("\nPhone Model");
        returnVal.append(_phoneModel);
        returnVal.append("\nAndroid Version: ");
        returnVal.append(_androidVersion);
        returnVal.append("\nBoard: ");
        returnVal.append(_board);
        returnVal.append("\nBrand: ");
        returnVal.append(_brand);
        returnVal.append("\nDevice: ");
        returnVal.append(_device);
        returnVal.append("\nDisplay: ");
        returnVal.append(_display);
        returnVal.append("\nFinger Print: ");
        returnVal.append(_fingerPrint);
        returnVal.append("\nHost: ");
        returnVal.append(_host);
        returnVal.append("\nID: ");
        returnVal.append(_ID);
        returnVal.append("\nModel: ");
        returnVal.append(_model);
        returnVal.append("\nProduct: ");
        returnVal.append(_product);
        returnVal.append("\nTags: ");
        returnVal.append(_tags);
        returnVal.append("\nTime: ");
        returnVal.append(_time);
        returnVal.append("\nType: ");
        returnVal.append(_type);
        returnVal.append("\nUser: ");
        returnVal.append(_user);
        // The memory figures sit in their own try, so a `StatFs` failure drops only these lines
        // and the rest of the report is still returned.
        try {
            returnVal.append("\nTotal Internal memory: ");
            returnVal.append(getTotalInternalMemorySize());

            returnVal.append("\nAvailable Internal memory: ");
            returnVal.append(getAvailableInternalMemorySize());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        returnVal.append("\n");
        return returnVal.toString();
    }

    /**
     * Removes every ".stacktrace" file in the files directory; the result of each `delete` is
     * ignored, and an exception stops the loop and is only printed.
     */
    private void deleteSavedErrors(Context c) {
        try {
            String FilePath = c.getFilesDir().getAbsolutePath();
            String[] errorReportFiles = getErrorFileList(FilePath);
            if (errorReportFiles.length > 0)
            {
                for (String errorReportFile : errorReportFiles)
                {
                    File fileToDel = new File(FilePath + "/" + errorReportFile);
                    fileToDel.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package lookup comes first in the same try, so if it throws, none of the `Build` values
     * below are copied and the fields keep their earlier values.
     */
    private void gatherInformation(Context c) {
        try {
            PackageManager pm = c.getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(c.getPackageName(), 0);
            this._versionName = pi.versionName;
            this._packageName = pi.packageName;
            this._phoneModel = android.os.Build.MODEL;
            this._androidVersion = android.os.Build.VERSION.RELEASE;
            
            this._board = android.os.Build.BOARD;
            this._brand = android.os.Build.BRAND;
            
            this._device = android.os.Build.DEVICE;
            this._display = android.os.Build.DISPLAY;
            this._fingerPrint = android.os.Build.FINGERPRINT;
            this._host = android.os.Build.HOST;
            this._ID = android.os.Build.ID;
            this._model = android.os.Build.MODEL;
            this._product = android.os.Build.PRODUCT;
            this._tags = android.os.Build.TAGS;
            this._time = android.os.Build.TIME;
            this._type = android.os.Build.TYPE;
            this._user = android.os.Build.USER;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }

    /**
     * `mkdir` makes sure the directory exists and does nothing harmful if it already does; the
     * filter keeps only names with the suffix that `saveErrorToFile` writes.
     */
    private String[] getErrorFileList(String filePath) {
        File dir = new File(filePath + "/");
        dir.mkdir();
        return dir.list(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String name)
                {
                    return name.endsWith(".stacktrace");
                }
            });
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static public ErrorReporter getInstance() {
        if (ErrorReporter._instance == null) {
            ErrorReporter._instance = new ErrorReporter();
        }

        return ErrorReporter._instance;
    }

    @SuppressWarnings("deprecation")
    private long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getBlockCount() * blockSize;
    }

    /**
     * The file name uses a random number in [0, 99999), e.g. "stack-4213.stacktrace", in the same
     * private directory that `getErrorFileList` scans. Write failures are printed rather than
     * thrown, so crash handling still reaches the previous handler.
     */
    private void saveErrorToFile(String errorContent) {
        try {
            SecureRandom generator = new SecureRandom();
            int random = generator.nextInt(99999);
            String FileName = "stack-" + random + ".stacktrace";
            FileOutputStream trace = _curContext.openFileOutput(FileName, Context.MODE_PRIVATE);
            trace.write(errorContent.getBytes());
            trace.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recipient, subject and intro text come from string resources, and the collected traces
     * follow the intro after a blank line. The "message/rfc822" type makes the chooser offer mail
     * apps.
     */
    private void sendErrorMail(Context _context, String ErrorContent) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String subject = _context.getResources().getString(R.string.crashreport_subject);
        String body = _context.getResources().getString(R.string.crashreport_text);
        body += "\n\n" + ErrorContent + "\n\n";

        sendIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{_context.getResources().getString(R.string.crashreport_to)});
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("message/rfc822");
        _context.startActivity(Intent.createChooser(sendIntent, "Title:"));
    }

    /**
     * Does nothing when no saved reports exist. Because it builds an `AlertDialog`, `c` must be
     * able to show one, such as an Activity.
     */
    public void askUserToSendErrors(final Context c) {
        String path = c.getFilesDir().getAbsolutePath();
        String[] fileList = getErrorFileList(path);

        if (fileList.length > 0) {
            new AlertDialog.Builder(c)
                    .setTitle("Saved Errors Found")
                    .setMessage(R.string.send_exception_message)
                    .setPositiveButton(R.string.send_exception_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The positive button mails the saved reports, and `emailSavedErrors`
                            // also deletes them.
                            emailSavedErrors(c);
                        }
                    })
                    .setNegativeButton(R.string.send_exception_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Declining deletes every saved report, so the prompt won't appear
                            // again for them.
                            ErrorReporter.clearSavedErrors(ErrorReporter.this, c);
                        }
                    }).show();
        }
    }

    /**
     * Joins the saved reports in listing order, each under a header, and mails the result. An
     * exception stops the loop; files deleted before that point stay deleted and no mail is sent.
     */
    public void emailSavedErrors(Context c) {
        try {
            String path = c.getFilesDir().getAbsolutePath();
            String[] fileList = getErrorFileList(path);
            if (fileList.length > 0) {
                StringBuilder information = new StringBuilder();
                int i = 0;
                for (String strErrorFile : fileList) {
                    String readErrorFilePath = path + "/" + strErrorFile;
                    // Only indexes 0 to 5 are read, so at most six reports are mailed; with eight
                    // files, the last two are deleted without being read.
                    if (i <= 5) {
                        information.append("New Trace collected :\n");
                        information.append("=====================\n");
                        BufferedReader reader = new BufferedReader(new FileReader(readErrorFilePath));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            information.append(line);
                            information.append('\n');
                        }
                        reader.close();
                    }
                    ++i;
                    // Every listed file is deleted, whether read or not, so a later
                    // `askUserToSendErrors` sees none of them.
                    File fileToDel = new File(readErrorFilePath);
                    fileToDel.delete();
                }

                sendErrorMail(c, information.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current default handler is stored before this object replaces it, which keeps the chain
     * to it; the stored context is used later to write report files.
     */
    public void init(Context c) {
        this._previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        this._curContext = c;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringBuilder report = new StringBuilder();
        Date curDate = new Date();

        report.append("Error Report collected on : ");
        report.append(curDate.toString());
        report.append("\n\nInformation:\n==============\n");
        report.append(createInformationString());

        if (this._customParameters.size() > 0) {
            report.append("\n\nCustom Information:\n=====================\n");
            report.append(createCustomInfoString());
        }

        report.append("\n\nStack:\n======= \n");
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The stack trace is printed into a `StringWriter`, so it can be added to the report as
        // text.
        e.printStackTrace(printWriter);
        report.append(result.toString());
        report.append("\nCause:\n======= \n");

        Throwable cause = e.getCause();
        while (cause != null) {
            // Clearing the buffer before each cause makes every append hold only that cause's
            // trace, not the text already added.
            result.getBuffer().setLength(0);
            cause.printStackTrace(printWriter);
            report.append(result.toString());
            cause = cause.getCause();
        }
        printWriter.close();
        report.append("****  End of current Report ***\n");
        // The report is saved before control passes to the previous handler, which on Android
        // normally ends the process.
        saveErrorToFile(report.toString());
        _previousHandler.uncaughtException(t, e);
    }

    /**
     * Static entry point used by the dialog's negative button; it deletes the saved reports
     * through the given instance.
     */
    public static void clearSavedErrors(ErrorReporter reporter, Context c) {
        reporter.deleteSavedErrors(c);
    }

    /**
     * Values added here appear in the "Custom Information" section of every report written after
     * this call.
     */
    public void addCustomTraceData(String key, String val) {
        this._customParameters.put(key, val);
    }

}
