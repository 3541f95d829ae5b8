/*
 * Sets up the xLog library once with a console printer and a date-named file printer, then offers
 * info and error shortcuts that forward to XLog. init must run before i or e. The log folder comes
 * from MailDirUtils.getAppRootPath, so whichever root that call caches also decides where log
 * files go.
 */
package com.galvenia.maillibrary.utils;

import android.content.Context;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.Flattener;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.ConsolePrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录
 */
public class LogUtil {

    /**
     * With isDebug false the level is NONE, so both printers stay configured but receive nothing.
     */
    public static void init(Context context,boolean isDebug){
        // Log Configuration
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(isDebug?LogLevel.ALL:LogLevel.NONE)         // 指定 log 级别
                .tag("")                                       // 指定 TAG
                .t()                                            // 允许打印线程信息
                .build();

        // Logs sit in a logs folder under the app root, with files named by DateFileNameGenerator,
        // so each date gets its own file.
        String logPath = MailDirUtils.getAppRootPath(context)+"/logs";
        // Printer
        Printer consolePrinter = new ConsolePrinter(new ConsoleLogFlattener());   // 打印到控制台的打印器
        Printer filePrinter = new FilePrinter                  // 打印日志到文件的打印器
                .Builder(logPath)        // 指定保存日志文件的路径
                .fileNameGenerator(new DateFileNameGenerator())        // 指定日志文件名生成器
                .flattener(new FileLogFlattener())
                .build();

        XLog.init(                                                 // 初始化 XLog
                config,                                            // 指定日志配置
                consolePrinter,
                filePrinter
        );
    }

    public static void i(String msg){
        XLog.i(msg);
    }

    public static void e(String msg){
        XLog.e(msg);
    }

    /**
     * Writes each file line as time|short level|process id|tag|message; the tag is empty for the i
     * and e shortcuts because init sets an empty tag.
     */
    private static class FileLogFlattener implements Flattener2{

        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public FileLogFlattener() {

        }

        @Override
        public CharSequence flatten(long timeMillis, int level, String tag, String message) {
            StringBuilder builder = new StringBuilder();
            String currDate = simpleDateFormat.format(new Date(timeMillis));
            builder.append(currDate).append("|")
                    .append(LogLevel.getShortLevelName(level)).append("|").append(android.os.Process.myPid()).append("|")
                    .append(tag).append("|")
                    .append(message);
            return builder.toString();
        }
    }

    /**
     * Console output is the bare message, so the level and tag are dropped from the flattened
     * text.
     */
    private static class ConsoleLogFlattener implements Flattener{

        public ConsoleLogFlattener() {

        }

        @Override
        public CharSequence flatten(int level, String tag, String message) {
            return message;
        }
    }


}
