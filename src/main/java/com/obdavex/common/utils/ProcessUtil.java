/*
 * Starts operating-system processes in several styles and collects their output. Most entry points
 * wrap one command string in a platform shell through cmdList, so pipes and quoting are left to
 * cmd or bash; execDirect instead passes an argument list straight to ProcessBuilder. runCmd, exec
 * and the execWithAsync family block until the process ends and turn a failing exit code into an
 * exception carrying captured output. execWithSync, execWithSyncAndEnv and execDirect only start
 * the process and hand it back. asyncExec runs execWithAsync(ProcessParam) on the shared executor
 * and reports through an AsyncTaskResult.
 */
package com.obdavex.common.utils;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;

import com.obdavex.common.exceptions.SubProcessExecutionException;
import com.obdavex.common.exceptions.SubProcessTimeOutException;
import com.obdavex.common.model.AsyncTaskResult;
import com.obdavex.common.model.ProcessParam;
import com.obdavex.common.stream.StreamExchange;
import com.obdavex.common.stream.observer.FinishOneExchangeListener;
import com.obdavex.common.stream.observer.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtil {

    private static final Logger log = LoggerFactory.getLogger(ProcessUtil.class);

    /**
     * Shared by exec's two stream readers and every asyncExec task; a cached pool makes a new
     * thread whenever none is idle, so concurrent async commands do not queue behind each other,
     * and idle threads are dropped after sixty seconds.
     */
    static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Returns a fresh mutable list on each call because cmdList appends the command to it; the
     * shell prefix is picked from OSinfo at call time.
     */
    public static List<String> baseCmdList() {
        List<String> cmdList = new ArrayList<>();
        if (OSinfo.isWindows()) {
            cmdList.add("cmd");
            cmdList.add("/c");
        } else {
            cmdList.add("/bin/bash");
            cmdList.add("-c");
        }
        return cmdList;
    }


    /**
     * The whole command goes to the shell as a single argument, so the shell does all parsing: on
     * Linux cmdList("ls -l | wc -l") gives ["/bin/bash", "-c", "ls -l | wc -l"], and the pipe
     * works.
     */
    public static String[] cmdList(String cmd) {
        List<String> baseList = baseCmdList();
        baseList.add(cmd);
        return baseList.toArray(new String[0]);
    }


    /**
     * 本地执行cmd
     */
    public static String runCmd(String cmd) throws SubProcessExecutionException, IOException, InterruptedException {
        String[] cmdList = cmdList(cmd);
        return runCmd(cmdList);
    }


    /**
     * windows: String[] cmdList = new String[]{"cmd", "/c", cmd};
     * linux: String[] cmdList = new String[]{"/bin/bash", "-c", cmd};
     */
    public static String runCmd(String[] cmd) throws InterruptedException, IOException, SubProcessExecutionException {
        Process process = null;
        StreamExchange streamExchange = null;
        process = Runtime.getRuntime().exec(cmd);
        streamExchange = new StreamExchange(process, "cmd_" + System.currentTimeMillis());
        // The try-with-resources closes the exchange before the finally block destroys the
        // process, so the stream readers stop first; both steps run on success, on a nonzero exit
        // and on interrupt.
        try (StreamExchange exchange = streamExchange) {
            streamExchange.start();

            // Waits with no time limit; the exchange is started first so the child's output pipes
            // keep draining while it runs.
            int result = process.waitFor();

            // Any nonzero code, negative included, counts as failure here; on zero the same
            // collected output is the return value.
            if (result != 0) {
                log.error("本地进程异常退出");
                // The exception message is the output (stdout and stderr) StreamExchange collected.
                String errData = streamExchange.getPrintContent();

                log.error(errData);
                throw new SubProcessExecutionException(errData);
            }
            return streamExchange.getPrintContent();
        } finally {
            process.destroy();
        }
    }

    /**
     * 执行一个命令
     * <p>
     * 给出执行命令所需的超时时间, 单位为 timeUnit
     *
     * @return 执行结果
     */
    public static String exec(String cmd, int timeout, TimeUnit timeUnit)
            throws IOException, InterruptedException, SubProcessExecutionException, SubProcessTimeOutException {
        String[] cmdList = cmdList(cmd);

        // If the process is still running after the timeout, it is destroyed and this throws
        // SubProcessTimeOutException.
        Process process = Runtime.getRuntime().exec(cmdList);
        // stdout 和 stderr 在进程运行时读取，输出再多也不会堵住管道
        CompletableFuture<String> out = CompletableFuture.supplyAsync(() -> IoUtil.readUtf8(process.getInputStream()), executor);
        CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> IoUtil.readUtf8(process.getErrorStream()), executor);

        // On timeout the process is destroyed and the two reader futures are left to end when its
        // pipes close; the timeout exception carries no output.
        boolean finished = process.waitFor(timeout, timeUnit); // 等待结果，通常阻塞至执行结束
        if (!finished) {
            process.destroy();
            throw new SubProcessTimeOutException();
        }
        // Joined only after the process has exited, so the returned stdout is complete once the
        // reader reaches end of stream.
        String value = out.join();
        // stderr causes failure only together with a nonzero exit: exit 1 with stderr "not found"
        // throws with that text, exit 1 with blank stderr returns stdout, and exit 0 returns
        // stdout even when stderr has text.
        if (process.getErrorStream() != null && process.exitValue() != 0) {
            String error = err.join();
            if (StrUtil.isNotBlank(error)) {
                throw new SubProcessExecutionException(error);
            }
        }
        return value;
    }

    public static String exec(String cmd)
            throws IOException, InterruptedException, SubProcessExecutionException, SubProcessTimeOutException {
        return exec(cmd, 30, TimeUnit.SECONDS);
    }

    public static Process execWithSync(String cmd) throws IOException {
        return execWithSync(cmd, null);
    }

    /**
     * Returns as soon as the shell starts, without waiting; a null workDir inherits this JVM's
     * working directory, and the caller owns the returned process and its streams.
     */
    public static Process execWithSync(String cmd, File workDir) throws IOException {
        String[] cmdList = cmdList(cmd);
        return Runtime.getRuntime().exec(cmdList, null, workDir);
    }

    /**
     * 直接使用ProcessBuilder按参数列表启动进程，不经过 shell
     */
    public static Process execDirect(List<String> args) throws IOException {
        return execDirect(args, null);
    }

    /**
     * Each list element becomes one argv entry with no shell in between, so spaces, & and | reach
     * the program literally; a null workDir means the JVM's current directory.
     */
    public static Process execDirect(List<String> args, File workDir) throws IOException {
        return new ProcessBuilder(args)
                .directory(workDir)
                .start();
    }

    /**
     * 将参数列表格式化为可读的命令行字符串，用于日志输出
     * 包含空格或特殊字符(&|%)的参数会被双引号包裹，方便复制到终端执行
     */
    public static String formatArgsForLog(List<String> args) {
        // Example: ["tool", "-o", "a b.txt", "x&y"] becomes tool -o "a b.txt" "x&y"; only space,
        // &, | and % trigger quoting, and quote characters already inside an argument are copied
        // unchanged.
        StringBuilder sb = new StringBuilder();
        for (String arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (arg.contains(" ") || arg.contains("&") || arg.contains("|") || arg.contains("%")) {
                sb.append('"').append(arg).append('"');
            } else {
                sb.append(arg);
            }
        }
        return sb.toString();
    }

    /**
     * 在指定工作目录和环境变量下启动命令
     * <p>
     * envArray 为空时使用当前进程的环境变量
     *
     * @return 启动的进程
     */
    public static Process execWithSyncAndEnv(String cmd, File workDir, String[] envArray) throws IOException {
        String[] cmdList = cmdList(cmd);
        // Inherited variables are rendered as KEY=VALUE strings, the form Runtime.exec expects; a
        // non-null empty array is passed through as is and starts the child with no variables at
        // all.
        if (envArray == null) {
            envArray = System.getenv().entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).toArray(String[]::new);
        }
        return Runtime.getRuntime().exec(cmdList, envArray, workDir);
    }

    /**
     * With no work directory, pattern or listener this waits for exit and returns the output,
     * throwing IOException with that output on a positive exit code.
     */
    public static String execWithAsync(String cmd, String name) throws Exception {
        return execWithAsync(cmd, name, null, null, null);
    }


    /**
     * Returns at once while the command runs on the shared executor. Failures never complete the
     * future exceptionally: they are stored in the AsyncTaskResult and logged, so callers check it
     * after the future finishes, and the given result object is stored only on success.
     * execWithAsync sets the Process on processParam, so a holder of the returned AsyncTaskResult
     * can reach the running process once it has started.
     */
    public static AsyncTaskResult asyncExec(String cmd, String name, File workDir, String leaveTextPattern, ProgressListener progressListener, Object result) {
        AsyncTaskResult asyncTaskResult = new AsyncTaskResult(progressListener);
        ProcessParam processParam = new ProcessParam();
        processParam.setCmd(cmd).setCharset(Charset.defaultCharset()).setName(name).setWorkDir(workDir).setLeaveTextPattern(leaveTextPattern).setProgressListener(progressListener);
        asyncTaskResult.setProcessParam(processParam);
        CompletableFuture<?> completableFuture = CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    execWithAsync(processParam);
                    asyncTaskResult.setResult(result);
                } catch (Exception e) {
                    asyncTaskResult.setException(e);
                    log.error("cmd:{}, msg:{}", cmd, e.getMessage());
                }
            }
        }, executor);
        asyncTaskResult.setCompletableFuture(completableFuture);

        return asyncTaskResult;
    }


    /**
     * Same as the overload above except that waitSecond is put on the ProcessParam, where it caps
     * only the wait on the leave-text listener, not the process itself.
     */
    public static AsyncTaskResult asyncExec(String cmd, String name, File workDir, String leaveTextPattern, ProgressListener progressListener, int waitSecond, Object result) {
        AsyncTaskResult asyncTaskResult = new AsyncTaskResult(progressListener);
        ProcessParam processParam = new ProcessParam();
        processParam.setCmd(cmd).setCharset(Charset.defaultCharset()).setName(name).setWaitSecond(waitSecond).setWorkDir(workDir).setLeaveTextPattern(leaveTextPattern).setProgressListener(progressListener);

        asyncTaskResult.setProcessParam(processParam);

        CompletableFuture<?> completableFuture = CompletableFuture.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    execWithAsync(processParam);
                    asyncTaskResult.setResult(result);
                } catch (Exception e) {
                    asyncTaskResult.setException(e);
                    log.error("cmd:{}, msg:{}", cmd, e.getMessage());
                }
            }
        }, executor);
        asyncTaskResult.setCompletableFuture(completableFuture);

        return asyncTaskResult;
    }

    public static AsyncTaskResult asyncExec(String cmd, String name, String leaveTextPattern, ProgressListener progressListener, Object result) {
        return asyncExec(cmd, name, null, leaveTextPattern, progressListener, result);
    }


    /**
     * Blocks until the process exits; when leaveTextPattern is set, a FinishOneExchangeListener is
     * registered and awaited with no limit before the output is read, and progressListener is
     * registered on the same observer.
     */
    public static String execWithAsync(String cmd, String name, File workDir, String leaveTextPattern, ProgressListener progressListener) throws Exception {
        log.debug("exec cmd:" + cmd);
        Process process = execWithSync(cmd, workDir);
        StreamExchange streamExchange = new StreamExchange(process, name);
        FinishOneExchangeListener finishOneExchangeListener = null;
        if (leaveTextPattern != null) {
            finishOneExchangeListener = new FinishOneExchangeListener(Pattern.compile(leaveTextPattern));
            streamExchange.getExchangeObserver().register(finishOneExchangeListener);
        }

        if (progressListener != null) {
            streamExchange.getExchangeObserver().register(progressListener);
        }
        String rsp = null;
        try {
            streamExchange.start();

            process.waitFor();
        } catch (InterruptedException e) {
            // On interrupt, "q" is written to the child's input so it can quit by itself. The
            // interrupt is then rethrown.
            try {
                streamExchange.write("q");
            } catch (IOException ee) {
                log.error("[{}][{}]子进程关闭失败", cmd, "send q", ee);
            }
            throw e;
        } finally {
            if (finishOneExchangeListener != null) {
                finishOneExchangeListener.await();
                //等待流全部传输
                Thread.sleep(100);
            }
            rsp = streamExchange.getPrintContent();
            streamExchange.close();
        }
        // Only a positive exit code fails; the exception message is the output fetched again after
        // a further 100 ms.
        if (process.exitValue() > 0) {
            //等待流全部传输
            Thread.sleep(100);

            rsp = streamExchange.getPrintContent();

            throw new IOException(rsp);
        }

        return rsp;
    }

    public static String execWithAsync(ProcessParam processParam) throws IOException, InterruptedException, TimeoutException, SubProcessExecutionException {
        log.debug("exec cmd:" + processParam.getCmd());
        String[] envArray = null;
        // Extra variables are merged over a copy of this JVM's environment, so a key such as PATH
        // in envVars replaces the inherited value and every other variable stays; with no extras
        // envArray stays null and the child inherits the environment.
        if (processParam.getEnvVars() != null && !processParam.getEnvVars().isEmpty()) {
            Map<String, String> currentEnv = new HashMap<>(System.getenv());
            currentEnv.putAll(processParam.getEnvVars());
            envArray = currentEnv.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).toArray(String[]::new);
        }

        Process process = execWithSyncAndEnv(processParam.getCmd(), processParam.getWorkDir(), envArray);
        StreamExchange streamExchange = new StreamExchange(process, processParam.getName(), processParam.getCharset());
        FinishOneExchangeListener finishOneExchangeListener = null;
        String leaveTextPattern = processParam.getLeaveTextPattern();
        if (leaveTextPattern != null) {
            finishOneExchangeListener = new FinishOneExchangeListener(Pattern.compile(leaveTextPattern));
            streamExchange.getExchangeObserver().register(finishOneExchangeListener);
        }

        ProgressListener progressListener = processParam.getProgressListener();
        if (progressListener != null) {
            streamExchange.getExchangeObserver().register(progressListener);
        }
        // Set before waiting so another thread holding this ProcessParam can reach the running
        // process.
        processParam.setProcess(process);

        String rsp = null;
        try {
            streamExchange.start();
            process.waitFor();
        } catch (Exception e) {
            try {
                streamExchange.write("q");
            } catch (IOException ee) {
                log.error("[{}][{}]子进程关闭失败", processParam.getCmd(), "send q", ee);
            }
        } finally {
            if (finishOneExchangeListener != null) {
                // With waitSecond set the listener wait is capped, e.g. 5 gives at most 5 seconds;
                // without it the wait has no limit.
                if (processParam.getWaitSecond() != null) {
                    finishOneExchangeListener.await(processParam.getWaitSecond(), TimeUnit.SECONDS);
                } else {
                    finishOneExchangeListener.await();
                }
                //等待流全部传输
                Thread.sleep(100);
            }
            rsp = streamExchange.getPrintContent();

            streamExchange.close();
            // The process is destroyed even after a normal exit and then given up to 10 seconds to
            // end, before exitValue is read below.
            process.destroy();

            process.waitFor(10, TimeUnit.SECONDS);
        }

        // Here any nonzero code fails, negative ones included, while the String overloads fail
        // only on positive codes.
        if (process.exitValue() != 0) {
            rsp = streamExchange.getPrintContent();

            throw new SubProcessExecutionException(rsp);
        }

        return rsp;
    }


    public static String execWithAsync(String cmd, String name, File workDir, String leaveTextPattern, ProgressListener progressListener, int waitSecond) throws Exception {
        log.debug("exec cmd:" + cmd);
        Process process = execWithSync(cmd, workDir);
        StreamExchange streamExchange = new StreamExchange(process, name);
        FinishOneExchangeListener finishOneExchangeListener = null;
        if (leaveTextPattern != null) {
            finishOneExchangeListener = new FinishOneExchangeListener(Pattern.compile(leaveTextPattern));
            streamExchange.getExchangeObserver().register(finishOneExchangeListener);
        }

        if (progressListener != null) {
            streamExchange.getExchangeObserver().register(progressListener);
        }
        String rsp = null;
        try {
            streamExchange.start();

            // Unlike the other overloads, waitSecond bounds the process too: on timeout it is
            // destroyed and given 10 more seconds, and the listener wait below reuses waitSecond,
            // so with 20 the call can take about 20 + 10 + 20 seconds plus the 100 ms pause.
            boolean finished = process.waitFor(waitSecond, TimeUnit.SECONDS);

            if (!finished) {
                process.destroy();
                process.waitFor(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            try {
                streamExchange.write("q");
            } catch (IOException ee) {
                log.error("[{}][{}]子进程关闭失败", cmd, "send q", ee);
            }
            throw e;
        } finally {
            if (finishOneExchangeListener != null) {
                finishOneExchangeListener.await(waitSecond, TimeUnit.SECONDS);
                //等待流全部传输
                Thread.sleep(100);
            }
            rsp = streamExchange.getPrintContent();
            streamExchange.close();
        }
        // A positive exit code is reported as an InterruptedException with no message; the
        // collected output is not attached.
        if (process.exitValue() > 0) {
            throw new InterruptedException();
        }

        return rsp;
    }


    /**
     * Runs in the JVM's working directory without progress reporting, waits for exit with no
     * limit, caps only the listener wait with waitSecond and returns the collected output whatever
     * the exit code; an interrupt propagates without sending "q".
     */
    public static String execWithAsyncForGetMeta(String cmd, String name, String leaveTextPattern, int waitSecond) throws Exception {
        log.debug("exec cmd:" + cmd);
        Process process = execWithSync(cmd);
        StreamExchange streamExchange = new StreamExchange(process, name);
        FinishOneExchangeListener finishOneExchangeListener = null;
        if (leaveTextPattern != null) {
            finishOneExchangeListener = new FinishOneExchangeListener(Pattern.compile(leaveTextPattern));
            streamExchange.getExchangeObserver().register(finishOneExchangeListener);
        }

        String rsp = null;
        try {
            streamExchange.start();

            process.waitFor();
        } finally {
            if (finishOneExchangeListener != null) {
                finishOneExchangeListener.await(waitSecond, TimeUnit.SECONDS);
                //等待流全部传输
                Thread.sleep(100);
            }
            rsp = streamExchange.getPrintContent();
            streamExchange.close();
        }
        return rsp;
    }
}
