/*
 * Runs one daemon reader thread on each output stream of a child process. Each reader cuts its
 * stream into lines, appends every finished line to one shared buffer, and passes the line without
 * its terminator to the listeners registered on the ExchangeObserver. Register listeners before
 * start(): a line read earlier is kept in the buffer but reaches no listener. write feeds the
 * child's stdin, and getPrintContent and close wait for both readers under one shared deadline.
 */
package com.obdavex.common.stream;

import com.obdavex.common.stream.observer.ExchangeListener;
import com.obdavex.common.stream.observer.StreamExchangeAware;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drains the child's stdout and stderr on two threads, notifies listeners line by line (a line
 * ends with \n or \r, as ffmpeg's progress does) and keeps all the text, a whole line at a time
 * so that the two streams do not interleave within a line.
 */
public class StreamExchange implements AutoCloseable {

    private static final Logger log = LoggerFactory.getLogger(StreamExchange.class);

    private final Process process;
    private final String name;
    private final Charset charset;
    private final ExchangeObserver exchangeObserver = new ExchangeObserver();
    /**
     * StringBuffer locks each append call, which is why drain hands it a whole line at once rather
     * than one char at a time.
     */
    private final StringBuffer printContent = new StringBuffer();
    private Thread outThread;
    private Thread errThread;

    public StreamExchange(Process process, String name) {
        this(process, name, Charset.defaultCharset());
    }

    public StreamExchange(Process process, String name, Charset charset) {
        this.process = process;
        this.name = name;
        this.charset = charset == null ? Charset.defaultCharset() : charset;
    }

    public ExchangeObserver getExchangeObserver() {
        return exchangeObserver;
    }

    public void start() {
        outThread = startReader(process.getInputStream(), name + "-out");
        errThread = startReader(process.getErrorStream(), name + "-err");
    }

    private Thread startReader(InputStream inputStream, String threadName) {
        Thread thread = new Thread(() -> drain(inputStream), threadName);
        // The threads are daemons, so a reader blocked on a child that never closes its output
        // does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void drain(InputStream inputStream) {
        StringBuilder line = new StringBuilder();
        try (Reader reader = new InputStreamReader(inputStream, charset)) {
            int c;
            // Example: "a\r\nb" followed by end of stream notifies "a" and later "b". The lone
            // "\n" becomes an empty line, which is stored but not notified, and the buffer
            // receives "a\r\nb" unchanged.
            while ((c = reader.read()) != -1) {
                line.append((char) c);
                if (c == '\n' || c == '\r') {
                    // The line is stored before its terminator is cut, so the buffer keeps the
                    // original line endings.
                    printContent.append(line);
                    line.setLength(line.length() - 1);
                    if (line.length() > 0) {
                        exchangeObserver.notifyListeners(line.toString());
                    }
                    line.setLength(0);
                }
            }
            // A last line without a terminator still reaches the buffer and the listeners when the
            // stream ends.
            if (line.length() > 0) {
                printContent.append(line);
                exchangeObserver.notifyListeners(line.toString());
            }
        } catch (IOException e) {
            log.debug("[{}] read stream fail: {}", name, e.getMessage());
            exchangeObserver.errorListeners(e);
        }
    }

    /**
     * 向子进程的标准输入写入内容，例如发送 q 让 ffmpeg 退出
     */
    public void write(String content) throws IOException {
        // The text is encoded with the same charset as the readers and flushed at once, so the
        // child receives it straight away.
        OutputStream outputStream = process.getOutputStream();
        outputStream.write(content.getBytes(charset));
        outputStream.flush();
    }

    /**
     * 到目前为止收集的全部输出；子进程已退出时先等读取线程读完（最多 2 秒），输出才完整
     */
    public String getPrintContent() {
        if (!process.isAlive()) {
            joinReaders(2000);
        }
        return printContent.toString();
    }

    /**
     * Waits up to millis in all for the readers to reach the end of the streams.
     */
    private void joinReaders(long millis) {
        // Both threads share one deadline. With 2000 ms, if the stdout reader takes 1500 ms, the
        // stderr reader gets at most 500 ms.
        long deadline = System.currentTimeMillis() + millis;
        for (Thread thread : new Thread[]{outThread, errThread}) {
            long left = deadline - System.currentTimeMillis();
            if (thread == null || left <= 0) {
                continue;
            }
            try {
                thread.join(left);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, so the next join throws at once and the loop
                // ends without waiting further.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits briefly for the readers to reach the end of the streams, then closes them.
     */
    @Override
    public void close() throws IOException {
        // A running child gets only 100 ms before its streams are closed under the readers. An
        // exited child gets 2000 ms, so its remaining output is read first.
        joinReaders(process.isAlive() ? 100 : 2000);
        process.getInputStream().close();
        process.getErrorStream().close();
        process.getOutputStream().close();
    }

    /**
     * 监听者注册中心
     */
    public class ExchangeObserver {

        private final List<ExchangeListener> listenerList = new CopyOnWriteArrayList<>();

        public void register(ExchangeListener exchangeListener) {
            // An aware listener receives this exchange before it is added, so from its first line
            // it can already use it, for example to write to stdin.
            if (exchangeListener instanceof StreamExchangeAware) {
                ((StreamExchangeAware) exchangeListener).setStreamExchange(StreamExchange.this);
            }
            listenerList.add(exchangeListener);
        }

        void notifyListeners(String msg) {
            // Both reader threads call this, so a listener may receive stdout and stderr lines at
            // the same time. An exception from one listener is logged, and the rest still get the
            // line.
            for (ExchangeListener exchangeListener : listenerList) {
                try {
                    exchangeListener.onNotify(msg);
                } catch (Exception e) {
                    log.warn("[{}] listener fail: {}", name, e.getMessage());
                }
            }
        }

        void errorListeners(Exception e) {
            // Unlike notifyListeners, this has no catch, so an exception thrown by one onError
            // leaves the listeners after it uncalled.
            listenerList.forEach(exchangeListener -> exchangeListener.onError(e));
        }
    }
}
