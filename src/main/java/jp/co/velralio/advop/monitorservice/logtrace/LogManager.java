/*
 * Buffers log strings in memory and writes them out through a LogWriter in chunks of at most
 * MAX_WRITE_LOG_SIZE bytes. addLog appends each string and, once the 1 MiB cap would be passed,
 * drops the oldest entries first. outputLog and outputAllLog build a chunk from the front of the
 * queue, write it, and remove the written bytes from the front only when the write succeeds. All
 * public methods are synchronized, so the threads sharing one instance see a consistent list and
 * byte count.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.LinkedList;

public class LogManager {

    private static final int MAX_BUFFER_SIZE = 1024 * 1024;
    private static final int MAX_WRITE_LOG_SIZE = 2 * 1000;

    private LinkedList<String> logBuffer = new LinkedList<String>();
    /**
     * Sum of the getBytes() lengths of every entry in logBuffer, kept in step by addLog and
     * removeLogFromBuffer.
     */
    private int bufferedLogSize = 0;
    private LogWriter logWriter = new CatsLogWriter();


    public LogManager() {
        super();
    }
    public synchronized void addLog(String log) {
        int logSize = log.getBytes().length;

        // E.g. with 1,048,000 bytes buffered and a 1,000-byte log, the total would be 1,049,000,
        // which is over 1,048,576. Oldest entries totalling at least 1,000 bytes are therefore
        // dropped first.
        if(MAX_BUFFER_SIZE < bufferedLogSize + logSize) {
            removeLogFromBuffer(logSize);
        }

        logBuffer.add(log);
        bufferedLogSize += logSize;
    }

    public synchronized boolean outputLog(){
        boolean result = true;

        // Writes only once at least 2000 bytes are waiting. Below that it returns true without
        // writing, so small logs accumulate first.
        if(MAX_WRITE_LOG_SIZE <= bufferedLogSize) {
            String logString = craeteWriteLog();

            try {
                logWriter.writeLog(logString);
                int writeLogSize = logString.getBytes().length;
                // Removal happens only after a successful write, so on IOException the same chunk
                // is rebuilt and retried on the next call.
                removeLogFromBuffer(writeLogSize);
            } catch (IOException e) {
                LogTraceUtils.putErrorLog("LogBuffer#outputLog IOException");
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    /**
     * Precondition: logBuffer is non-empty, because get(0) is read unconditionally. Both callers
     * ensure this.
     */
    private String craeteWriteLog() {
        StringBuffer stringBuffer = new StringBuffer();

        int bufferedLogListIndex = 0;
        int writeLogSize = 0;
        String writeLog = logBuffer.get(bufferedLogListIndex);


        // 書き込み用ログが最大書き込みサイズ以下の場合
        if(MAX_WRITE_LOG_SIZE >= writeLog.getBytes().length) {

            // Concatenates entries from the front while the total stays within 2000 bytes. E.g.
            // entries of 800, 900 and 500 bytes give a 1700-byte chunk, because adding the 500
            // would reach 2200.
            while(logBuffer.size() > bufferedLogListIndex) {
                writeLog = logBuffer.get(bufferedLogListIndex);
                if(MAX_WRITE_LOG_SIZE < writeLog.getBytes().length) {
                    break;
                } else if(MAX_WRITE_LOG_SIZE < (writeLog.getBytes().length + writeLogSize)) {
                    break;
                }

                stringBuffer.append(writeLog);
                writeLogSize += writeLog.getBytes().length;
                bufferedLogListIndex++;
            }

            return stringBuffer.toString();
        // 書き込み用ログが最大書き込みサイズより大きい場合
        } else {
            // An oversized first entry is split in place into head and tail, which leaves
            // bufferedLogSize unchanged. A later removeLogFromBuffer of head's size then removes
            // just the head entry.
            String head = subString(writeLog, MAX_WRITE_LOG_SIZE);
            String tail = writeLog.substring(head.length());

            logBuffer.removeFirst();
            logBuffer.addFirst(tail);
            logBuffer.addFirst(head);


            return head;
        }
    }

    private String subString(String string, int byteSize) {
        CharsetEncoder encoder = Charset.defaultCharset().newEncoder();

        // Encodes at most byteSize chars into a byteSize-byte buffer, and the encoder stops when
        // the output is full. Flipping the input then yields exactly the chars consumed. E.g. 1000
        // three-byte chars give a 666-char prefix of 1998 bytes.
        CharBuffer in = CharBuffer.wrap(new char[Math.min(string.length(), byteSize)]);
        string.getChars(0, Math.min(string.length(), in.length()), in.array(), 0);
        ByteBuffer out = ByteBuffer.allocate(byteSize);

        encoder.encode(in, out, true);

        return ((Buffer) in).flip().toString();
    }

    private void removeLogFromBuffer(int removeLogSize) {
        int logSize = 0;
        // Removes whole entries until at least removeLogSize bytes are gone.
        while(logSize < removeLogSize) {
            String log = logBuffer.removeFirst();
            logSize += log.getBytes().length;
        }

        bufferedLogSize -= logSize;
    }

    public synchronized void outputAllLog() {
        LogTraceUtils.putDebugLog("LogManager#outputAllLog");

        // 出力するログが無い場合は何もしない
        if(logBuffer.isEmpty()) {
            return;
        }

        // Writes a single chunk, not the whole buffer; on failure the logs stay buffered.
        String logString = craeteWriteLog();

        try {
            logWriter.writeLog(logString);
            int writeLogSize = logString.getBytes().length;
            removeLogFromBuffer(writeLogSize);
        } catch (IOException e) {
            LogTraceUtils.putErrorLog("LogBuffer#outputAllLog IOException");
            e.printStackTrace();
        }
    }
}
