/*
 * Serves log requests over TCP. run accepts one connection at a time on a fixed port and hands it
 * to execCommand. execCommand reads a single command byte, replies, and closes both streams before
 * the next accept. A size request adds up the matching files in the save-log directory. A log
 * request starts a root shell that runs a gzip tar of those files, and cmdWrite relays its output
 * in framed chunks, waiting for a one-byte acknowledgement after each chunk. stopRequested is
 * shared with requestStop, which another thread calls to end both the accept loop and any transfer
 * in progress.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

import jp.co.velralio.advop.monitorservice.utils.MonitorUtils;

/**
 * This thread sends log to SCS.
 */
public class TransferLogToSCSThread extends Thread {

    private static final String   LOG_TAG = "OPE_LOGTRACE";

    /**
     * TCP port the server socket listens on for every command connection.
     */
    private static final int      LOG_TRACE_PORT  = 49500;
    /**
     * Log type bytes a size request may carry; only the text type produces a non-zero size.
     */
    private static final int      LOGTYPE_TXT     = 1;
    private static final int      LOGTYPE_CORE    = 2;
    /**
     * Command bytes read as the first byte of each connection; both save variants get only an
     * acknowledgement.
     */
    private static final int      GWOP_SAVE_LOG         = 1;
    private static final int      GWOP_GET_LOG          = 2;
    private static final int      GWOP_SAVE_LOG_W_TIME  = 3;
    private static final int      GWOP_GET_LOGSIZE      = 4;
    /**
     * Event bytes that open each reply sent to the peer: a data chunk, end of data, and the size
     * answer.
     */
    private static final int      GWOP_EV_LOG_DATA      = 1;
    private static final int      GWOP_EV_LOG_DATAEND   = 2;
    private static final int      GWOP_EV_LOG_SIZE      = 3;
    /**
     * Maximum payload bytes read from the tar output and sent in one data frame.
     */
    private static final int      SEND_BUF_SIZE         = 1400;
    /**
     * Header bytes before each payload in a data frame: the event byte, a zero byte, and a
     * four-byte big-endian length.
     */
    private static final int      SEND_CMD_SIZE         = 6;
    /**
     * RES_SUCCEEDED is the lone reply byte to save commands; RES_FAILED_COMPRESS is the second
     * byte of the failure frame.
     */
    private static final int      RES_SUCCEEDED         = 0;
    private static final int      RES_FAILED_COMPRESS   = -1;
    /**
     * Acknowledgement bytes the peer returns after each data frame: go on with the next chunk, or
     * stop the transfer.
     */
    private static final int      NORMAL_END            = 0;
    private static final int      DISCONTINUE_END       = 1;


    /**
     * Path prefixes of the collected log files; getTxtLogSize matches full paths against each
     * prefix followed by any characters.
     */
    private static final String FILE_DMESG          = "/data/ricoh/monitorservice/dmesg_";
    private static final String FILE_BUGREPORT      = "/data/ricoh/monitorservice/bugreport_";
    private static final String FILE_DUMPSYS        = "/data/ricoh/monitorservice/dumpsys_";
    private static final String FILE_FSL_USB2_UDC   = "/data/ricoh/monitorservice/fsl_usb2_udc_";
    private static final String FILE_ANR_TRACES     = "/data/anr/traces";
    private static final String FILE_NEC_BUGREPORT  = "/data/ricoh/monitorservice/nec_bugreport_";
    private static final String FILE_NEC_LAST_KMSG  = "/data/ricoh/monitorservice/nec_last_kmsg_";
    private static final String FILE_NEC_KMSG       = "/data/ricoh/monitorservice/nec_kmsg_";
    private static final String FILE_DMESG_SDMODE      = "/data/ricoh/monitorservice/sdmode_dmesg_";
    private static final String DIR_SAVE_LOG        = "/data/ricoh/monitorservice/";
    /**
     * Shell command line that writes a gzip-compressed tar to standard output (the "-" after
     * -czf); the trailing asterisk turns each prefix into a shell glob.
     */
    private static final String TAR_COMMAND         = "/system/xbin/busybox" +
    		" tar -czf - " +
    		FILE_NEC_KMSG + "* " +
    		FILE_NEC_BUGREPORT + "* " +
    		FILE_NEC_LAST_KMSG + "* " +
    		FILE_DMESG + "* " +
    		FILE_BUGREPORT + "* " +
    		FILE_DUMPSYS + "* " +
    		FILE_FSL_USB2_UDC + "* " +
    		FILE_DMESG_SDMODE + "* " +
    		FILE_ANR_TRACES + "* ";

    /**
     * Server socket used to accept remote connection
     */
    private ServerSocket serverSocket = null;

    /**
     * Set by requestStop; checked after each connection in run and after each acknowledged chunk
     * in sendCompressedLog.
     */
    boolean stopRequested = false;

    /**
     * execute log file transfer
     */
    @Override
    public void run() {
        Log.i(LOG_TAG, "TransferLogToSCSThread#run start");

        Socket socket = null;

        try {
            // Bound once for the life of the thread; requestStop closes it from another thread, so
            // a blocked accept throws a SocketException and the loop ends.
            serverSocket = new ServerSocket(LOG_TRACE_PORT);

            while (true) {
                Log.i(LOG_TAG, "socket accept waiting ...");
                // waiting for connection
                socket = serverSocket.accept();

                long start = System.nanoTime();

                // execute command
                execCommand(socket);

                long end = System.nanoTime();
                // Example: 2,500,000 ns elapsed gives 2,500,000 / 1,000,000 = 2.5 ms in this log
                // line.
                Log.i(LOG_TAG, "[COMMAND EXEC TIME]" + ((end - start) / 1000000f) + "[ms]");

                // socket close
                socket.close();
                // Cleared so the finally block does not close an already closed socket.
                socket = null;

                // The flag is seen here only after a connection finishes; a stop during an idle
                // accept ends through the SocketException path instead.
                if(stopRequested){
                    break;
                }
            }

        } catch (SocketException se) {
            // Expected when requestStop closes the server socket, so it is logged at info level
            // rather than as an error.
            Log.i(LOG_TAG, "TransferLogToSCSThread#run SocketException");
        } catch (IOException ioe) {
            Log.e(LOG_TAG, "TransferLogToSCSThread#run IOException");
            ioe.printStackTrace();
        } finally {
            // Non-null only when an exception left the current connection open in the middle of
            // the loop.
            if (socket != null){
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(serverSocket != null){
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(LOG_TAG, "TransferLogToSCSThread#run end");
    }

    /**
     * execute command
     *
     * @param socket accepted connection
     */
    private void execCommand(Socket socket) {
        DataInputStream socketIn = null;
        DataOutputStream socketOut = null;

        try {
            // Each connection carries exactly one command; the finally block closes both streams,
            // which ends the exchange for the peer before run closes the socket.
            socketIn = new DataInputStream(socket.getInputStream());
            socketOut = new DataOutputStream(socket.getOutputStream());

            /* get class of process */
            Byte cmd = socketIn.readByte();
            Log.i(LOG_TAG, "RECV COMMAND:" + cmd);
            // An unknown command gets no reply; the connection is simply closed.
            switch (cmd) {
            case GWOP_SAVE_LOG:
            case GWOP_SAVE_LOG_W_TIME:
                // not use
                byte[] rtn_data = new byte[1];
                // Save commands do no work here and are answered with a single zero byte.
                rtn_data[0] = RES_SUCCEEDED;
                socketOut.writeByte(rtn_data[0]);
                break;

            case GWOP_GET_LOG:
                ResultCompressFile resultGetLog = sendCompressedLog(socketIn, socketOut);
                // Failure is reported as a two-byte frame, the data event followed by -1. It can
                // follow chunks already sent, as after a stop request or an unexpected
                // acknowledgement.
                if(resultGetLog == ResultCompressFile.FAILURE){
                    Log.e(LOG_TAG, "FAILED_COMPRESS");
                    byte[] rtn_data2 = new byte[2];
                    rtn_data2[0] = GWOP_EV_LOG_DATA;
                    rtn_data2[1] = RES_FAILED_COMPRESS;
                    socketOut.write(rtn_data2);
                }
                break;

            case GWOP_GET_LOGSIZE:
                // A size request carries one extra byte, the log type, which is passed on to
                // getLogSize.
                byte logType = socketIn.readByte();
                // log size(byte)
                int totalLogSize = getLogSize(logType);
                Log.i(LOG_TAG, "[GET_LOGSIZE]logType=" + logType + ", TotalSize=" + totalLogSize);

                byte[] rtn_logsize = new byte[5];
                rtn_logsize[0] = GWOP_EV_LOG_SIZE;
                // Big-endian encoding of the size: 70000 is 0x00011170, so bytes 1 to 4 become 00
                // 01 11 70.
                rtn_logsize[1] = (byte) (totalLogSize >> 24);
                rtn_logsize[2] = (byte) (totalLogSize >> 16);
                rtn_logsize[3] = (byte) (totalLogSize >> 8);
                rtn_logsize[4] = (byte) (totalLogSize);

                socketOut.write(rtn_logsize);
                break;

            default:
                Log.w(LOG_TAG, "UNKNOWN COMMAND:" + cmd);
                break;
            }

        } catch (IOException ioe) {
            Log.e(LOG_TAG, "execCommand IOException");
            ioe.printStackTrace();
        } finally {
            if (socketIn != null){
                try {
                    socketIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socketOut != null){
                try {
                    socketOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * transfer compression log file
     *
     * @param socketIn stream to read responses from
     * @param socketOut stream to send data to
     * @return result of the transfer
     */
    private ResultCompressFile sendCompressedLog(DataInputStream socketIn, DataOutputStream socketOut) {
        // Returns SUCCESS when the end frame was written, whether the tar output ran out or the
        // peer asked to stop. An IOException, an unexpected acknowledgement or a stop request
        // returns FAILURE, and execCommand then reports it.
        ResultCompressFile resultSendCompressedLog = ResultCompressFile.SUCCESS;
        Process process = null;
        DataOutputStream dos = null;
        InputStream is = null;

        ArrayList<String> cmdArray = new ArrayList<String>();
        cmdArray.add(TAR_COMMAND);
        byte[] sendBuffer = new byte[SEND_BUF_SIZE];

        try {
            // tar
            process = Runtime.getRuntime().exec("su");
            dos = new DataOutputStream(process.getOutputStream());
            for (int i = 0; i < cmdArray.size(); i++) {
                dos.writeBytes((String) cmdArray.get(i) + "\n");
                Log.i(LOG_TAG, "exec:" + cmdArray.get(i));
            }
            dos.writeBytes("exit\n");
            dos.flush();

            is = process.getInputStream();
            int length = 0;
            while (true) {
                // Reads up to sendBuffer.length bytes of data from this input stream into an array of bytes.
                length = is.read(sendBuffer);
                if (length <= 0){
                    break;
                }

                // send data
                int response = cmdWrite(socketIn, socketOut, sendBuffer, length);
                // A stop request from the peer ends the loop without error, and the end frame is
                // still sent.
                if(response == DISCONTINUE_END){
                    Log.i(LOG_TAG, "recv DISCONTINUE END");
                    break;
                } else if (response != NORMAL_END) {
                    // This also covers the -1 that cmdWrite returns after an IOException.
                    Log.e(LOG_TAG, "FATAL UNKKNOWN response:" + response);
                    resultSendCompressedLog =  ResultCompressFile.FAILURE;
                    // end without sending data end
                    return resultSendCompressedLog;
                }
                if(stopRequested){
                    Log.i(LOG_TAG, "sendCompressedLog :stop requested");
                    resultSendCompressedLog =  ResultCompressFile.FAILURE;
                    // end without sending data end
                    return resultSendCompressedLog;
                }
            }

            // send data end
            byte[] cmdBuf = new byte[1];
            cmdBuf[0] = GWOP_EV_LOG_DATAEND;
            socketOut.write(cmdBuf);
            Log.i(LOG_TAG, "sendCompressedLog#send EV_LOG_DATAEND");

        } catch (IOException ioe) {
            Log.e(LOG_TAG, "sendCompressedLog#IOException");
            ioe.printStackTrace();
            resultSendCompressedLog =  ResultCompressFile.FAILURE;
        } finally {
            Log.d(LOG_TAG, "sendCompressedLog#finally");

            if (dos != null){
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                // Output left after an early stop or an error is read and discarded before the
                // stream is closed and the process destroyed.
                byte[] writeBuff = new byte[(10000)];
                try {
                    // drain the remaining output of the process
                    while (is.read(writeBuff) > 0);
                } catch (IOException e) {
                    MonitorUtils.printThrowable(LOG_TAG, e);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        MonitorUtils.printThrowable(LOG_TAG, e);
                    }
                }
            }
            if (process != null) {
                Log.d(LOG_TAG, "sendCompressedLog# process.destroy");
                process.destroy();
            }
        }

        return resultSendCompressedLog;
    }

    /**
     * transfer data to SCS
     *
     * @param socketIn stream to read the response from
     * @param socketOut stream to send data to
     * @param sendData data to send
     * @param size number of bytes of sendData to send
     * @return response byte, or -1 on error
     */
    private int cmdWrite(DataInputStream socketIn, DataOutputStream socketOut, byte[] sendData, int size) {
        // Frames one chunk and returns the peer's one-byte answer; -1 means the write or read
        // failed.
        int res = -1;

        // Example: a full 1400-byte chunk yields a 1406-byte frame, 01 00 00 00 05 78 followed by
        // the payload, since 1400 is 0x578.
        byte sendCmd[] = new byte[SEND_CMD_SIZE + size];
        sendCmd[0] = GWOP_EV_LOG_DATA;
        sendCmd[1] = 0;     // num
        sendCmd[2] = (byte) (size >> 24);
        sendCmd[3] = (byte) (size >> 16);
        sendCmd[4] = (byte) (size >> 8);
        sendCmd[5] = (byte) (size);
        System.arraycopy(sendData, 0, sendCmd, SEND_CMD_SIZE, size);

        try {
            socketOut.write(sendCmd);
            // Blocks until the peer sends its acknowledgement byte for this frame.
            res = socketIn.readByte();
        } catch (IOException ioe) {
            Log.e(LOG_TAG, "cmdWrite IOException");
            ioe.printStackTrace();
        }
        return res;
    }

    /**
     * get log size
     *
     * @param logType type of log
     * @return log size in bytes
     */
    private int getLogSize(byte logType) {
        // Core logs and unknown types both report 0 bytes.
        int size = 0;
        switch (logType) {
            case LOGTYPE_TXT:
                size = getTxtLogSize();
                break;
            case LOGTYPE_CORE:
                break;
            default:
                Log.w(LOG_TAG, "UNKNOWN logType:" + logType);
                break;
        }
        return size;
    }

    /**
     * get log file size
     *
     * @return total size of the target log files in bytes
     */
    private int getTxtLogSize() {
        int size = 0;
        // Only regular files directly inside the save-log directory are counted; subdirectories
        // are not walked.
        File dir = new File(DIR_SAVE_LOG);
        File[] fileArray = dir.listFiles();
        // listFiles returns null when the path is missing or is not a directory, which yields a
        // size of 0.
        if (fileArray == null) {
            Log.v(LOG_TAG, "File nothing: path=" + DIR_SAVE_LOG);
            return size;
        }
        for (File file : fileArray) {
            if (file.isFile()) {
                String matchFileName = file.getAbsolutePath();
                // None of the prefixes contains regex metacharacters, so prefix plus ".*" matches
                // any path that starts with that prefix.
                if (matchFileName.matches(FILE_DMESG + ".*") ||
                    matchFileName.matches(FILE_BUGREPORT + ".*") ||
                    matchFileName.matches(FILE_DUMPSYS + ".*") ||
        	    matchFileName.matches(FILE_FSL_USB2_UDC + ".*") ||
                    matchFileName.matches(FILE_ANR_TRACES + ".*") ||
                    matchFileName.matches(FILE_NEC_BUGREPORT + ".*") ||
                    matchFileName.matches(FILE_NEC_LAST_KMSG + ".*") ||
                    matchFileName.matches(FILE_NEC_KMSG + ".*") ||
                    matchFileName.matches(FILE_DMESG_SDMODE + ".*") ) {
                    size += file.length();
                    Log.i(LOG_TAG, "[TARGET FILE] " + matchFileName + " [Size=" + file.length() + "]");
                }
            }
        }
        return size;
    }

    /**
     * Outcome of sendCompressedLog; execCommand sends the failure frame only for FAILURE.
     */
    private enum ResultCompressFile {
        SUCCESS, FAILURE;
    }

    /**
     * request stopping thread
     */
    public void requestStop() {
        // The flag is set before the socket is closed, so run sees the stop once accept fails or
        // the current connection ends. A transfer in progress sees it after its current chunk is
        // acknowledged.
        stopRequested = true;
        if(serverSocket != null){
            try {
                Log.d(LOG_TAG, "requestStop serverSocket.close");
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i(LOG_TAG, "requestStop");
    }
}
