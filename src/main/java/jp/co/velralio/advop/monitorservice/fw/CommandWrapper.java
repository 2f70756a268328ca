/*
 * Runs shell commands as root by piping them into an "su" process, and builds the service's
 * debug-log workflow on top of that runner. doCommand collects stdout, stderr and the exit code
 * into a CommandResult, while doCommandToZip streams stdout straight into a timestamped
 * single-entry zip under PATH_DEBUG_LOG_DIR. getDebugLog queues one zip capture per log type on a
 * single-thread executor, runs sync after each capture and keeps only the newest
 * DEBUG_FILE_NUM_MAX files per name pattern. copyDebugLogToMoniserv moves externally written logs
 * from /data/local/tmp into the same directory and trims them the same way. copyDebugLogToSDcard
 * copies the collected files to the SD card.
 */
package jp.co.velralio.advop.monitorservice.fw;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * This class is a wrapper class of the command.<br />
 */
public class CommandWrapper {

    static final String TAG = MonitorUtils.getTag("CommandWrapper");

    // mkdirコマンド
    private static final String CMD_MKDIR = "mkdir";
    //  mvコマンド
    private static final String CMD_MV = "mv";
    // cpコマンド
    private static final String CMD_CP = "cp";
    // rmコマンド(RecursiveDirectory)
    private static final String CMD_RM_DIR = "rm -R";
    // syncコマンド(ファイルシステムの変更をディスクに反映させる)
    private static final String CMD_SYNC = "sync";
    // chmodコマンド
    private static final String CMD_CHMOD_666 = "chmod 666";

    // busyboxのmountコマンド
    private static final String CMD_GET_MOUNT = "/system/xbin/busybox mount";
    // mountコマンド
    private static final String CMD_MOUNT = "/system/xbin/busybox mount -o tcp,nolock,rw,hard,intr,vers=3 -t nfs";
    // unmountコマンド
    private static final String CMD_UNMOUNT = "umount";


    // Command given a ls .
    private static final String CMD_LS = "ls";


    // デバッグログの保存先ディレクトリ[MonitorService]
    private static final String PATH_DEBUG_LOG_DIR = "/data/ricoh/monitorservice";
    // デバッグログの保存先ディレクトリ[NEC]
    private static final String PATH_NEC_DEBUG_LOG_DIR = "/data/local/tmp";
    /**
     * Read with cat for the FSL_USB2_UDC log type; the output is zipped like any other command
     * output.
     */
    private static final String PATH_FSL_USB2_UDC = "/proc/driver/fsl_usb2_udc";
    /**
     * Root of the SD-card copy: both the trigger check and the timestamped target directory are
     * built under it.
     */
    private static final String PATH_SD_CARD = "/sdcard";

    // デバッグログファイル名
    private static final String FILE_NAME_GET_DEBUG_LOG = "getDebugLog";
    /**
     * Gets the yyyyMMdd_HHmmss stamp appended, to name the SD-card directory that receives the
     * copied logs.
     */
    private static final String DIRECTORY_NAME_DEBUG_LOG = "DebugLog_";
    /**
     * The DMESG trimming regex requires a digit right after this prefix, so files starting with
     * FILE_NAME_DMESG_FOR_MICONLOG are not counted or deleted as plain dmesg logs.
     */
    private static final String FILE_NAME_DMESG = "dmesg_";
    private static final String FILE_NAME_BUGREPORT = "bugreport_";
    private static final String FILE_NAME_DUMPSYS = "dumpsys_";
    private static final String FILE_NAME_FSL_USB2_UDC = "fsl_usb2_udc_";
    private static final String FILE_NAME_NEC_PREFIX = "nec_";
    private static final String FILE_NAME_NEC_BUGREPORT = "nec_bugreport_";                // bugreport_*が同じフォルダにあるため
    private static final String FILE_NAME_NEC_LAST_KMSG = "nec_last_kmsg_";         // last_kmsg_*が同じフォルダにあるため
    private static final String FILE_NAME_NEC_KMSG = "nec_kmsg_";                                   // kmsg_*が同じフォルダにあるため
    private static final String FILE_NAME_DMESG_FOR_SDMODE3 = "sdmode_dmesg_";
    /**
     * Starts with the same text as FILE_NAME_DMESG, so the dmesg_* glob in copyDebugLogToSDcard
     * also copies these files.
     */
    private static final String FILE_NAME_DMESG_FOR_MICONLOG = "dmesg_micon_";

    // デバッグログの最大保存数
    private static final int DEBUG_FILE_NUM_MAX = 7;

    // コマンドのRawResult
    public static class CommandResult {
        // 結果
        private List<String> mResult;
        // 異常時結果
        private List<String> mErrorResult;
        // コード
        private int mCode;

        /**
         * Stdout lines of the run, in order, returned as stored.
         */
        public List<String> getResult() {
            return mResult;
        }

        /**
         * Stderr lines, filled by a separate reader thread in doCommand and complete once that
         * thread is joined.
         */
        public List<String> getErrorResult() {
            return mErrorResult;
        }

        /**
         * Exit status of the su shell; after the trailing "exit" with no argument it is the status
         * of the last command written.
         */
        public int getCode() {
            return mCode;
        }

        public CommandResult(List<String> result, List<String> errorResult, int code) {
            mResult = result;
            mErrorResult = errorResult;
            mCode = code;
        }
    }

    // デバッグログ取得イベント
    public interface OnEventListener {
        // デバッグログ取得開始
        void onStart();
        // デバッグログ取得完了
        void onComplete(boolean result);

    }

    /**
     * Notified once per getDebugLog call, either right away when the request is dropped or after
     * every queued capture has finished.
     */
    public interface OnDebugLogEventListener {
        // デバッグログ取得完了
        void onComplete();
    }

    // コマンドの戻り値
    // ファイルシステムのマウント/アンマウント戻り値
    public static enum ResHddMount {
        /**
         * Each constant pairs with a shell exit status; getInt2Enum maps a CommandResult code back
         * to one of them.
         */
        SUCCESS(0),                                         // 成功
        NETWORK_ERR(110),                               // ネットワークエラー
        CANT_EXEC_SO_PERMISSION(0xf3),                                  // permission denied
        COMMAND_NOT_FOUND(0xfe),                        // コマンドなし
        /**
         * 255 is shared by several failures, so the code alone cannot tell them apart and
         * ERROR_RESULT_ALREADY_MOUNT can be compared with stderr lines.
         */
        CONNECT_REFUSED__OR__DIR_NOT_FOUND__OR__ALREADY_MOUNT(255), //接続先サーバないし、認識できないエラー。ディレクトリなし,ディレクトリマウント済み時にも返ってくるのでエラーメッセージも参照すること

        /**
         * Fallback for any code not listed; a raw -1 also resolves here, because it is this
         * constant's own value.
         */
        UNKNOWN(-1);                // 未定義

        // エラーメッセージ
        public static final String ERROR_RESULT_ALREADY_MOUNT = "failed: Device or resource busy";
        private int mNum;

        private ResHddMount(int num) {
            this.mNum = num;
        }

        int getNum() {
            return mNum;
        }

        /**
         * Linear search over values(); for example 0xf3 (243) gives CANT_EXEC_SO_PERMISSION and 2
         * gives UNKNOWN.
         */
        public static ResHddMount getInt2Enum(int num) {
            for (ResHddMount type : ResHddMount.values()) {
                if (type.getNum() == num) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public static enum ResHddUnmount {
        SUCCESS(0),                                         // 成功
        /**
         * Exit status 1 covers several unmount failures, so it does not identify which one
         * happened.
         */
        DIR_NOT_FOUND__OR__ALREADY_UNMOUNT__OR__NOW_USED(1),                            // ディレクトリが無い、またはアンマウント済み、または既にアンマウントされているのでエラーとして扱う "umount: can't umount xxx: Invalid argument"
        UNKNOWN(-1);                // 未定義

        private int mNum;

        private ResHddUnmount(int num) {
            this.mNum = num;
        }

        int getNum() {
            return mNum;
        }

        /**
         * Only 0 and 1 map to named results; every other status, for example 32, returns UNKNOWN.
         */
        public static ResHddUnmount getInt2Enum(int num) {
            for (ResHddUnmount type : ResHddUnmount.values()) {
                if (type.getNum() == num) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }


    /**
         * HDDのマウントを行う.<br>
         * 
     * @param path
     * @param dir
     * @return
     */
    public static CommandResult doHddMount(String path, String dir) {
        List<String> cmdList = new ArrayList<String>();
        // Gives the NFS source and the mount point, joined by single spaces after the fixed option
        // string; the exit code can be read through ResHddMount.getInt2Enum.
        String command = CMD_MOUNT + " " + path + " " + dir;
        cmdList.add(command);
        return doCommand(cmdList);
    }

    /**
         * HDDのアンマウントを行う<br>
         * 
     * @param path
     * @return
     */
    public static CommandResult doHddUnmount(String path) {
        List<String> cmdList = new ArrayList<String>();
        // Returns null when the su process cannot be run, so callers must check before calling
        // getCode.
        String command = CMD_UNMOUNT + " " + path;
        cmdList.add(command);
        return doCommand(cmdList);
    }

    /**
     * マウントされているディレクトリ一覧を取得する
     *
     * @return
     */
    public static CommandResult getMount() {
        List<String> cmdList = new ArrayList<String>();
        // The listing comes back as stdout lines in CommandResult.getResult, one mounted
        // filesystem per line.
        cmdList.add(CMD_GET_MOUNT);
        return doCommand(cmdList);
    }

    /**
         * ディレクトリを丸ごと削除する<br>
         * 
     * @param dir 削除対象のディレクトリ
     * @return
     */
    public static CommandResult doRmDir(String dir) {
        List<String> cmdList = new ArrayList<String>();
        // The directory is passed unquoted, so a path containing spaces is split into several
        // arguments by the shell.
        cmdList.add(CMD_RM_DIR + " " + dir);
        return doCommand(cmdList);
    }


    /**
     * 渡されたコマンドをroot権限で実行（su）する.<br>
     * @param cmds コマンド
     * @return 実行結果
     */
    public static CommandResult doCommand(List<String> cmds) {
        // Progress and output go to System.out, not to the android Log used by doCommandToZip.
        System.out.println("Exec Command : start -----cmd-----");
        for (String cmd : cmds) {
            System.out.println(cmd);
        }
        Process p = null;
        DataOutputStream dos = null;
        BufferedReader resultReader = null;
        BufferedReader errorReader = null;
        CommandResult result = null;

        try {
            // Starts a root shell that reads commands from its stdin; each list entry is written
            // as one line.
            p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());
            for (int i = 0; i < cmds.size(); i++) {
                dos.writeBytes(cmds.get(i) + "\n");
            }
            // Without "exit" the shell would wait for more input, its stdout would never end, and
            // the readLine loop below would block for good.
            dos.writeBytes("exit\n");
            dos.flush();
            System.out.println("-----wait start-----");
            final List<String> err = new ArrayList<String>();
            errorReader = new BufferedReader(new InputStreamReader(p.getErrorStream()), 1024);
            final BufferedReader errReader = errorReader;
            // Stderr is drained on its own thread while stdout is read here, so neither pipe fills
            // up and stalls the child process.
            Thread errThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        err.addAll(getBuffer(errReader));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            errThread.start();
            List<String> res = new ArrayList<String>();
            resultReader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            res.addAll(getBuffer(resultReader));
            resultReader.close();
            // The join must come before err is read and before errorReader is closed; otherwise
            // the error list could still be filling.
            errThread.join();
            errorReader.close();
            // プロセス結果待ち
            int returnCode = p.waitFor();
            System.out.println("-----get result-----");

            // Only reached when every step succeeded; on IOException or InterruptedException
            // result stays null and null is returned.
            result = new CommandResult(res, err, returnCode);
            System.out.println("-----code----");
            System.out.println("" + result.getCode());
            System.out.println("----result---");
            for (String str : result.getResult()) {
                System.out.println(str);
            }
            System.out.println("----error----");
            for (String str : result.getErrorResult()) {
                System.out.println(str);
            }
            System.out.println("-------------");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            // The readers may already be closed in the try block; closing them again here has no
            // effect and only covers the exception paths.
            if (dos != null) {
                try {
                    dos.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (resultReader != null) {
                try {
                    resultReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (errorReader != null) {
                try {
                    errorReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        System.out.println("Exec Command : end");
        return result;
    }

    /**
     * 文字列を取得する<br>
     * 
     * @param isr
     * @return
     * @throws IOException
     */
    private static List<String> getBuffer(BufferedReader isr) throws IOException {
        // Reads until end of stream, so it returns only after the process closes that stream; an
        // empty stream gives an empty list, never null.
        List<String> buf = new ArrayList<String>();
        String str = "";
        while ((str = isr.readLine()) != null) {
            buf.add(str);
        }
        return buf;
    }

    /**
     * シェル引数として単一引用符で囲む<br>
     *
     * @param arg 引数
     * @return 引用符で囲んだ文字列
     */
    private static String quoteShellArg(String arg) {
        // Wraps the value in single quotes and turns each inner quote into '\'' so the shell sees
        // one literal word; for example a'b becomes 'a'\''b'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
         * <能動的なログ取得を行う時に使用><br>
         * コマンドを実行し結果をzipファイルに圧縮する.<br>
         * 実機ログを取得する場合には、必ずコマンドの実行は有限時間で終わるコマンドにすること<br>
         * 例:dmesg ○, logcat ×<br>
         * 
         * @param cmds
         * @param fileName ログファイル名Prefix
         */
    public static void doCommandToZip(List<String> cmds, String fileName) {
        // Fire-and-forget: failures are only logged, and the caller gets no result or status.
        Process p = null;

        Log.i(TAG, "Exec Command To Zip : start");

        // パラメータ不正確認
        if (cmds == null || fileName == null) {
            // A null list or prefix skips the whole capture, and no zip is created.
            return;
        }

        String cmdName = Arrays.toString(cmds.toArray());
        Log.i(TAG, "Command Name : " + cmdName);

        DataOutputStream dos = null;
        ZipOutputStream zos = null;
        try {
            p = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(p.getOutputStream());
            for (int i = 0; i < cmds.size(); i++) {
                dos.writeBytes(cmds.get(i) + "\n");
            }
            dos.writeBytes("exit\n");
            dos.flush();

            Log.i(TAG, "wait start : " + cmdName);

            // The zip path and the entry name each call new Date separately, so their stamps can
            // differ by a second when a second boundary falls between the calls.
            File zipfile = new File(getDebugLogZipPath(fileName));

            zos = new ZipOutputStream(new FileOutputStream(zipfile));

            // ZipOutputStream#putNextEntryで新しいzipエントリーを追加します。渡す引数はzipエントリー。
            // ZipEntryの引数は新しく作られるZipエントリの名前
            ZipEntry ze = new ZipEntry(getDebugLogName(fileName));
            // Only one entry is written, holding the whole stdout of the command list; stderr is
            // not read.
            zos.putNextEntry(ze);

            BufferedInputStream bis = new BufferedInputStream(p.getInputStream());

            byte[] readBytes = new byte[1024];
            int readSize = -1;

            // read returns -1 only at end of stream, which comes once the shell exits after the
            // trailing "exit", so the command must finish for this loop to end.
            while ((readSize = bis.read(readBytes)) >= 0) {
                zos.write(readBytes, 0, readSize);
            }
        }
        catch (IOException e) {
            MonitorUtils.printThrowable(TAG, e);
        }
        catch (Exception e) {
            Log.e(TAG, "Unexpected Exception", e);
        }
        finally {

            if (dos != null) {
                try {
                    dos.close();
                }
                catch (IOException e) {
                    MonitorUtils.printThrowable(TAG, e);
                }
            }
            // Closing the ZipOutputStream finishes the entry and writes the central directory;
            // without it the file would not be a readable zip.
            if (zos != null) {
                try {
                    zos.close();
                }
                catch (IOException e) {
                    MonitorUtils.printThrowable(TAG, e);
                }
            }
            // Kills the su process whether or not the copy finished, so nothing is left running
            // after an exception.
            if (p != null) {
                p.destroy();
            }
            Log.i(TAG, "make Zip:" + cmdName);
        }

        Log.i(TAG, "Exec Command To Zip : end :" + cmdName);
    }

    /**
     * eMMC eraseカウントを取得
     * @return
     */
    public static String getEmmcEraseCount() {
        List<String> cmdList = new ArrayList<String>();
        cmdList.add("/system/bin/get_mmc_erase_count");
        CommandResult commandResult = doCommand(cmdList);
        // Guards against doCommand returning null; in that case, and for empty output, the result
        // is an empty string.
        List<String> result = commandResult != null ? commandResult.getResult() : null;
        String str = "";
        if (result != null && result.size() > 0) {
            str = result.get(0);
        }
        return str;
    }

    /**
     * Positions of the space-separated fields in the first output line of get_mmc_erase_count.
     */
    public static final int MMC_ERASE_COUNT_MINIMUM_INDEX = 0;
    public static final int MMC_ERASE_COUNT_MAXIMUM_INDEX = 1;
    public static final int MMC_ERASE_COUNT_AVERAGE_INDEX = 2;
    /**
     * 平均的に何回書き込みされたのか？を返す
     * @return
     */
    public static long getEmmcEraseCountAverage() {
        long erase_count = -1;
        String emmc_count_str = "";
        String[] erase_count_array;
        emmc_count_str = getEmmcEraseCount();
        // An empty result splits into one empty field, which fails the length check, so -1 is
        // returned.
        erase_count_array = emmc_count_str.split(" ");
        if (erase_count_array != null && erase_count_array.length > MMC_ERASE_COUNT_AVERAGE_INDEX)
        {
            try {
                // Long.decode accepts decimal, 0x-prefixed hex and leading-zero octal; for a line
                // "0x10 0x40 0x20" the average field gives 32, and "010" would give 8.
                erase_count = Long.decode(erase_count_array[MMC_ERASE_COUNT_AVERAGE_INDEX]);
            } catch (NumberFormatException e) {
                System.out.println("Hex2Long failed value:" + erase_count_array[MMC_ERASE_COUNT_AVERAGE_INDEX]);
            }
        }
        return erase_count;
    }

    private static final String CMD_DUMPSYS_POWER = "dumpsys power"; // dumpsys powerコマンド
    /**
     * Runs on a new thread so the caller does not wait; the output only goes to System.out through
     * doCommand and is then discarded.
     */
    public static void showDumpsysPower() {

        final List<String> cmdList = new ArrayList<String>();
        cmdList.add(CMD_DUMPSYS_POWER);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("showDumpsysPower start");
                doCommand(cmdList);
                System.out.println("showDumpsysPower end");
            }
        });
        thread.start();
    }

    private static final String CMD_LOGCAT_CLEAR = "logcat -c"; // logcatリングバッファクリアコマンド
    private static final String CMD_DUMPSYS = "dumpsys";        // dumpsysコマンド
    private static final String CMD_CAT = "cat";                // catコマンド
    private static final String CMD_DMESG = "dmesg";            // dmesgコマンド
    private static final String CMD_BUGREPORT = "bugreport";    // bugreportコマンド

    /**
     * Logcatリングバッファをクリアする<br>
     */
    public static void clearLogcat() {
        // Runs on the caller's thread and blocks until logcat returns; the result is ignored.
        final List<String> cmdList = new ArrayList<String>();
        cmdList.add(CMD_LOGCAT_CLEAR);
        System.out.println("clearLogcat start");
        doCommand(cmdList);
        System.out.println("clearLogcat end");
    }

    /** デバッグログ取得禁止設定を設定 */
    private static boolean isProhibitGetDebugLog = false;

    /**
     * デバッグログの取得を禁止にする<br>
     */
    public static void prohibitGetDebugLog() {
        // A one-way switch: nothing in this class clears it, so after this call each getDebugLog
        // request only fires its listener.
        isProhibitGetDebugLog = true;
    }

    public static enum DebugLogType {
        DMESG,
        BUGREPORT,
        DUMPSYS,
        FSL_USB2_UDC,
        BUGREPORT_NEC,
        LAST_KMSG_NEC,
        KMSG_NEC,
        DMESG_SDMODE,
        DMESG_MICON
    }

    /**
     * デバッグログ取得処理を行う.<br>
     * 
     * @param logArray 取得するログタイプ
     * @param listener 取得完了通知リスナ
     */
    public static void getDebugLog(final DebugLogType[] logArray, final OnDebugLogEventListener listener) {
        // When either check is true the request is dropped, and the listener is still called
        // synchronously on the caller's thread.
        boolean isUnitBoot = AndroidFW.isActModeUnit();

        if (isProhibitGetDebugLog || isUnitBoot) {
            // 禁止設定の場合は何もしない。取得依頼が来ても破棄する
            System.out.println("Prohibit GetDebugLog. prohibit[" + isProhibitGetDebugLog + "] isUnitBoot[" + isUnitBoot + "]");
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        // A null array also reports completion right away, so callers always get exactly one
        // onComplete.
        if (logArray == null) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        // Checked once here and captured by every task, which later list this directory to trim
        // old files.
        final File saveDir = new File(PATH_DEBUG_LOG_DIR);
        if (!saveDir.exists()) {
            System.out.println("Cannot get debug log. Not exist " + PATH_DEBUG_LOG_DIR);
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        // A single thread runs the captures one after another in array order, and the completion
        // task queued last runs only after all of them.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        for (final DebugLogType type : logArray) {
            // Null entries are skipped, so an array of only nulls queues nothing but the
            // completion task.
            if (type == null) {
                continue;
            }
            String cmd = null;
            final String fileName;
            final String regex;
            List<String> cmdList;
            // Maps each type to a command, a file prefix and a trimming pattern; the three types
            // handled by copyDebugLogToMoniserv fall to continue and get no task.
            switch (type) {
                case DMESG:
                    cmd = CMD_DMESG;
                    regex = FILE_NAME_DMESG + "[0-9].*";
                    fileName = FILE_NAME_DMESG;
                    break;
                case BUGREPORT:
                    cmd = CMD_BUGREPORT;
                    regex = FILE_NAME_BUGREPORT + ".*";
                    fileName = FILE_NAME_BUGREPORT;
                    break;
                case DUMPSYS:
                    cmd = CMD_DUMPSYS;
                    regex = FILE_NAME_DUMPSYS + ".*";
                    fileName = FILE_NAME_DUMPSYS;
                    break;
                case FSL_USB2_UDC:
                    cmd = CMD_CAT + " " + PATH_FSL_USB2_UDC;
                    regex = FILE_NAME_FSL_USB2_UDC + ".*";
                    fileName = FILE_NAME_FSL_USB2_UDC;
                    break;
                case DMESG_SDMODE:
                    cmd = CMD_DMESG;
                    regex = FILE_NAME_DMESG_FOR_SDMODE3 + ".*";
                    fileName = FILE_NAME_DMESG_FOR_SDMODE3;
                    break;
                case DMESG_MICON:
                    // MICONログを書き込んでからdmesgを取得する
                    cmd = CMD_DMESG;
                    regex = FILE_NAME_DMESG_FOR_MICONLOG + ".*";
                    fileName = FILE_NAME_DMESG_FOR_MICONLOG;
                    break;
                case BUGREPORT_NEC:
                case LAST_KMSG_NEC:
                case KMSG_NEC:
                default:
                    continue;
            }
            // A fresh list for each type, so every queued task keeps its own command.
            cmdList = new ArrayList<String>();
            cmdList.add(cmd);

            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "getDebugLog(" + type + ") start");
                    
                    // 取得
                    switch(type) {
                        
                        // The 10-second sleep holds the executor's only thread, which delays every
                        // later type in the array and the final onComplete.
                        case DMESG_MICON:
                            AndroidFW.readMiconLog();
                            
                            // 10秒待ってから実行
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            doCommandToZip(cmdList, fileName);
                            break;
                        default:
                            doCommandToZip(cmdList, fileName);
                            break;
                    }

                    // ファイルシステムの変更をディスクに保存
                    List<String> subCmdList = Arrays.asList(CMD_SYNC);
                    // Flushes the new zip to storage before the directory is listed and old files
                    // are deleted.
                    doCommand(subCmdList);
                    Log.i(TAG, "getDebugLog(" + type + ") end");

                    //　ログの最大保存数を超えているものを削除
                    FilenameFilter filter = null;
                    if (regex != null) {
                        filter = new FilenameFilter() {
                            @Override
                            public boolean accept(File parent, String name) {
                                return name.matches(regex);
                            }
                        };
                    } else {
                        return;
                    }

                    // listFiles returns null when the directory cannot be read; in that case
                    // trimming is skipped for this type.
                    File[] fileList = saveDir.listFiles(filter);
                    if (fileList == null) {
                        return;
                    }
                    // ファイル名の降順（新しい順）で整列
                    Arrays.sort(fileList, new FileSort());

                    // After the newest-first sort, files at positions 0 to 6 are kept and the rest
                    // are deleted; with 9 matching files the two oldest, at positions 7 and 8, are
                    // removed.
                    int counter = 0;
                    for (File file : fileList) {
                        // 最大保存数を超えた古いファイルを削除する。
                        if (!(counter < DEBUG_FILE_NUM_MAX)) {
                            if (file.delete()) {
                                Log.i(TAG, "Deleted " + file.getPath());
                            } else {
                                Log.i(TAG, "Delete Failed " + file.getPath());
                            }
                        }
                        counter++;
                    }
                }
            });
        }
        // Queued after all capture tasks, so on the single-thread executor the listener fires only
        // when every capture and trim is done.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });

        // Rejects new tasks but lets the queued ones run to the end; the method returns before any
        // capture finishes.
        executorService.shutdown();
    }

    /**
     * Sorts by file name in descending order; since names share a prefix and a fixed-width
     * year-to-second stamp, descending order is newest first.
     */
    static class FileSort implements Comparator<File> {
        @Override
        public int compare(File src, File target) {
            int diff = target.getName().compareTo(src.getName());
            return diff;
        }
    }

    /**
     * デバッグログの取得結果をSDCardにコピーする.<br>
     * @param onEventListener 取得完了通知リスナ
     */
    public static void copyDebugLogToSDcard(final OnEventListener onEventListener) {
        // All work runs on a new thread; onEventListener is used without a null check.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                // ディレクトリ存在確認
                List<String> cmdList = new ArrayList<String>();
                // The copy proceeds only when ls prints exactly the path itself as its first line,
                // which it does when a plain file of that name exists; a missing path or a
                // directory fails the check and nothing happens.
                cmdList.add(CMD_LS + " " + PATH_SD_CARD + "/" + FILE_NAME_GET_DEBUG_LOG);
                CommandResult commandResult = doCommand(cmdList);
                List<String> result = commandResult != null ? commandResult.getResult() : null;
                if (result != null && result.size() > 0) {
                } else {
                    return;
                }
                if (!(PATH_SD_CARD + "/" + FILE_NAME_GET_DEBUG_LOG).equals(result.get(0))) {
                    return;
                }
                
                // The four-digit-year stamp gives each copy run its own directory, so earlier
                // copies are not overwritten.
                String formatDate = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN).format(new Date());
                String pathDirectory = PATH_SD_CARD + "/" + DIRECTORY_NAME_DEBUG_LOG + formatDate;
                String cmdMk = CMD_MKDIR + " " + pathDirectory;
                // The six prefix globs are expanded by the shell; a glob with no match is passed
                // to cp literally, which can give a non-zero status even when other files were
                // copied.
                String cmdCp = CMD_CP + " " + PATH_DEBUG_LOG_DIR + "/" + FILE_NAME_DMESG + "*" + " "
                        + PATH_DEBUG_LOG_DIR + "/" + FILE_NAME_BUGREPORT + "*" + " "
                        + PATH_DEBUG_LOG_DIR + "/" + FILE_NAME_DUMPSYS + "*" + " "
                        + PATH_DEBUG_LOG_DIR + "/" + FILE_NAME_FSL_USB2_UDC + "*" + " "
                        + PATH_DEBUG_LOG_DIR + "/" + FILE_NAME_NEC_BUGREPORT + "*" + " "
                        + PATH_DEBUG_LOG_DIR + "/" + FILE_NAME_NEC_LAST_KMSG + "*" + " "
                        + pathDirectory + "/" + "."; // 作成したディレクトリへコピーする

                // The same list is reused for the mkdir and cp lines, which run in order in one su
                // session.
                cmdList.clear();
                cmdList.add(cmdMk);
                cmdList.add(cmdCp);
                System.out.println("copyDebugLogToSDcard start");
                // onStart comes only after the trigger file check passes; when that check fails no
                // listener method is called at all.
                onEventListener.onStart();
                CommandResult commandResult2 = doCommand(cmdList);
                // The code reflects cp, the last command, so a failed mkdir shows up only through
                // cp failing on the missing directory.
                if (commandResult2 != null && commandResult2.getCode() == 0) {
                    System.out.println("copyDebugLogToSDcard end");
                    onEventListener.onComplete(true);
                } else {
                    System.out.println("copyDebugLogToSDcard failed");
                    onEventListener.onComplete(false);
                }
            }

        });
        th.start();
    }

    /**
     * NECデバッグログファイルをmonitorservice用ログフォルダに移動する.<br>
     * 条件：monitorserviceログフォルダ存在
     * @param logArray 移動するログタイプ
     */
    public static void copyDebugLogToMoniserv(final DebugLogType[] logArray) {
        // Unlike getDebugLog, there is no listener here, so the caller learns nothing about a
        // skipped or finished move.
        if (logArray == null) {
            return;
        }
        final File saveDir = new File(PATH_DEBUG_LOG_DIR);
        if (!saveDir.exists()) {
            System.out.println("Cannot copy debug log. Not exist " + PATH_DEBUG_LOG_DIR);
            return;
        }

        // The directory and each matching source file get mode 666 before they are listed and
        // moved.
        List<String> chmodList = new ArrayList<String>();
        // NECデバッグログの保存先にアクセスできるようにする
        chmodList.add(CMD_CHMOD_666 + " " + PATH_NEC_DEBUG_LOG_DIR);
        // Only the three types that read from /data/local/tmp add a chmod line; all others fall to
        // continue.
        for (final DebugLogType type : logArray) {
            String targetFName = null;
            switch (type) {
                case BUGREPORT_NEC:
                    targetFName = FILE_NAME_BUGREPORT;
                    break;
                case LAST_KMSG_NEC:
                    targetFName = "last_kmsg_";
                    break;
                case KMSG_NEC:
                    targetFName = "kmsg_";
                    break;
                case DMESG:
                case BUGREPORT:
                case DUMPSYS:
                case FSL_USB2_UDC:
                case DMESG_SDMODE:
                case DMESG_MICON:
                default:
                    continue;
            }
            // The glob is unquoted so the shell expands it to every file starting with the prefix.
            String cmd = CMD_CHMOD_666 + " " + PATH_NEC_DEBUG_LOG_DIR + "/" + targetFName + "*";
            chmodList.add(cmd);
        }
        // ディレクトリ内ファイルのアクセス権を変更
        doCommand(chmodList);

        // Listed once, after the chmod run; every type below matches against this same snapshot of
        // names.
        final File inputFile = new File(PATH_NEC_DEBUG_LOG_DIR);

        final String[] arrFileNameList = inputFile.list();

        // A missing or unreadable directory stops all types here, before any move is started.
        if (!inputFile.exists() || arrFileNameList == null) {
            System.out.println("[NEC bugreport]NotFound inputFile:" + PATH_NEC_DEBUG_LOG_DIR);
            return;
        }
        // The second pass pairs each source prefix with the pattern used to trim the moved,
        // prefixed copies.
        for (final DebugLogType type : logArray) {
            if (type == null) {
                continue;
            }
            final String fileName;
            final String regex;
            switch (type) {
                case BUGREPORT_NEC:
                    fileName = FILE_NAME_BUGREPORT;
                    regex = FILE_NAME_NEC_BUGREPORT + ".*";
                    break;
                case LAST_KMSG_NEC:
                    fileName = "last_kmsg_";
                    regex = FILE_NAME_NEC_LAST_KMSG + ".*";
                    break;
                case KMSG_NEC:
                    fileName = "kmsg_";
                    regex = FILE_NAME_NEC_KMSG + ".*";
                    break;
                case DMESG:
                case BUGREPORT:
                case DUMPSYS:
                case FSL_USB2_UDC:
                case DMESG_SDMODE:
                case DMESG_MICON:
                default:
                    continue;
            }
            // 一致したファイルをmv
            final List<String> cmdList = new ArrayList<String>();
            boolean isExistNecFile = false;
            // Each name must match the whole pattern starting from its first character, so with
            // prefix kmsg_ a name such as last_kmsg_1 is not picked up by KMSG_NEC.
            if (arrFileNameList != null) {
                for (String findName : arrFileNameList) {
                    if (findName.matches(fileName + ".*")) {
                        System.out.println("[NEC file]Find File:" + findName);
                        // The moved file gets a fixed extra prefix, and the trimming regex for
                        // this type matches only those prefixed names, so files already in the
                        // target directory under the plain prefix are not counted.
                        String dest = PATH_DEBUG_LOG_DIR + "/" + FILE_NAME_NEC_PREFIX + findName;
                        // Both paths are single-quoted so names with spaces or other shell
                        // characters stay as one argument each.
                        String cmd = CMD_MV + " " + quoteShellArg(PATH_NEC_DEBUG_LOG_DIR + "/" + findName) + " " + quoteShellArg(dest);
                        cmdList.add(cmd);
                        isExistNecFile = true;
                    }
                }
            }

            // Types with no matching source file start no thread, so any old files of that type
            // are not trimmed in this call.
            if (!isExistNecFile) {
                System.out.println("[NEC file]Not Found:" + type);
                continue;
            }
            // Each type gets its own thread, so moves and trims of different types can run at the
            // same time and the method returns before any of them ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("mvDebugLog(" + type + ") start");

                    // NECデバッグログの移動
                    doCommand(cmdList);
                    System.out.println("mvDebugLog(" + type + ") end");

                    // ログの最大保存数を超えているものを削除
                    FilenameFilter filter = null;
                    if (regex != null) {
                        filter = new FilenameFilter() {
                            @Override
                            public boolean accept(File parent, String name) {
                                return name.matches(regex);
                            }
                        };
                    } else {
                        return;
                    }
                    // Listed only after this type's mv commands finish, so freshly moved files
                    // count toward the limit of DEBUG_FILE_NUM_MAX.
                    File[] fileList = saveDir.listFiles(filter);
                    if (fileList == null) {
                        return;
                    }
                    // ファイル名の降順（新しい順）で整列
                    Arrays.sort(fileList, new FileSort());
                    // Same keep-newest rule as in getDebugLog: positions 0 to 6 survive and later,
                    // older files are deleted.
                    int counter = 0;
                    for (File file : fileList) {
                        // 最大保存数を超えた古いファイルを削除する。
                        if (!(counter < DEBUG_FILE_NUM_MAX)) {
                            if (file.delete()) {
                                System.out.println("Deleted " + file.getPath());
                            } else {
                                System.out.println("Delete Failed " + file.getPath());
                            }
                        }
                        counter++;
                    }
                }
            }).start();
        }
    }

    /**
     * デバッグログ保存形式[テキスト形式]
     * 
     * @return 保存先ファイルパス
     */
    // デバッグログ保存のパス取得
    private static String getDebugLogPath(String fileNamePath) {

        // デバッグログ保存時刻・形式
        String dateFormat = "yyMMdd_HHmmss";

        // デバッグログ保存時刻修飾
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.JAPAN);

        // デバッグログ保存時刻取得
        String curDate = sdf.format(new Date());
        // デバッグファイル名
        String outFilePathName = PATH_DEBUG_LOG_DIR + "/" + fileNamePath + curDate + ".txt";

        // The stamp has a two-digit year, month, day, an underscore, then hour, minute and second,
        // 13 characters in all, so string order matches time order within one century.
        return outFilePathName;
    }

    // デバッグログ保存のファイル名取得
    private static String getDebugLogName(String fileNamePath) {

        // デバッグログ保存時刻・形式
        String dateFormat = "yyMMdd_HHmmss";

        // デバッグログ保存時刻修飾
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.JAPAN);

        // デバッグログ保存時刻取得
        String curDate = sdf.format(new Date());
        // デバッグファイル名
        String outFilePathName = fileNamePath + curDate + ".txt";

        // Returns only the bare name with no directory, used as the single zip entry's name inside
        // the archive.
        return outFilePathName;
    }

    /**
     * デバッグログ保存形式[zipファイル]
     * 
     * @return 保存先ファイルパス
     */
    private static String getDebugLogZipPath(String fileNamePath) {

        // デバッグログ保存時刻・形式
        String dateFormat = "yyMMdd_HHmmss";

        // デバッグログ保存時刻修飾
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.JAPAN);

        // デバッグログ保存時刻取得
        String curDate = sdf.format(new Date());
        // デバッグファイル名
        String outZip = PATH_DEBUG_LOG_DIR + "/" + fileNamePath + curDate + ".zip";

        // Shares its prefix-plus-stamp form with the entry name but ends in .zip; these are the
        // files the trimming regexes and FileSort work on.
        return outZip;
    }

}
