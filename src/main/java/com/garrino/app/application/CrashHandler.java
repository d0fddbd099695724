/*
 * Default uncaught-exception handler that writes the stack trace, thread name and device model to
 * a text file on external storage, then passes the exception on to the handler that was in place
 * when this one was constructed.
 */
package com.garrino.app.application;

import android.os.Build;
import android.os.Environment;

import com.garrino.app.util.LogUtil;
import com.garrino.app.util.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String tag = "AppExceptionHandler";
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // Captured at construction, so the instance must be built before it replaces the default
        // handler, as APP.init does.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Logger.logInfoTagged(tag, "MyExceptionHandler is instanced");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.printLog(tag + "uncaughtException");
        LogUtil.dumpLogcat();

        StringWriter stringWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(stringWriter);
        ex.printStackTrace(pw);
        String exceptionInfo = stringWriter.toString();

        StringBuilder info = new StringBuilder();
        info.append(exceptionInfo);
        info.append("\n").append(thread.getName()).append("\n").append(thread.toString());
        // The file sits at the root of external storage and is named after the package.
        String saveLogPath = Environment.getExternalStorageDirectory().getPath()
                + File.separator + APP.getInstance().getPackageName() + "_trace.txt";
        saveCrashLog(info.toString(), saveLogPath);
        // Delegation comes last so the log is written before the previous handler acts on the
        // crash.
        defaultHandler.uncaughtException(thread, ex);
    }

    protected void saveCrashLog(String content, String path) {
        try {
            // FileWriter is opened without append, so the file holds only the latest crash; any
            // write error is printed and swallowed so that delegation still happens.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
                File file = new File(path);
                FileWriter fileWriter = new FileWriter(file);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                try {
                    bufferedWriter.write(Build.MODEL + "\n");
                    bufferedWriter.write(content);
                    bufferedWriter.flush();
                } finally {
                    bufferedWriter.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
