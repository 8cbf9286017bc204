/*
 * Exercises ProcessUtil's ways of starting commands. runCmd and exec run a shell line and return
 * the collected output. execWithAsync follows output through a progress or match listener.
 * asyncExec returns an AsyncTaskResult that can be waited on or cancelled. execDirect starts a
 * program without a shell. makeVideo writes one two-second test video before the tests, and
 * ffmpegToNull builds a command that decodes and upscales it and throws the result away, so ffmpeg
 * prints progress lines. The class-wide @Timeout fails any test that runs past 60 s.
 */
package com.obdavex.common.utils;

import cn.hutool.core.io.IoUtil;

import com.obdavex.common.exceptions.SubProcessExecutionException;
import com.obdavex.common.exceptions.SubProcessTimeOutException;
import com.obdavex.common.model.AsyncTaskResult;
import com.obdavex.common.model.ProcessParam;
import com.obdavex.common.stream.StreamExchange;
import com.obdavex.common.stream.observer.BybyProgressBarListener;
import com.obdavex.common.stream.observer.DurationProgressBarListener;
import com.obdavex.common.stream.observer.IncProgressListener;
import com.obdavex.common.stream.observer.NoLimitMatchListener;
import com.obdavex.common.stream.observer.SegmentIncProgressBarListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs 7-10: shell commands, listeners, background tasks, direct starts. A hang fails.
 */
@Timeout(60)
class ProcessUtilTest {

    @TempDir
    static File dir;
    static String video;

    @BeforeAll
    static void makeVideo() throws Exception {
        video = new File(dir, "a.mp4").getPath();
        // -y lets ffmpeg overwrite the output instead of asking a question on stdin.
        ProcessUtil.runCmd("ffmpeg -v error -y -f lavfi -i testsrc=size=320x240:rate=25 -f lavfi -i sine -t 2 -pix_fmt yuv420p " + video);
    }

    static String ffmpegToNull() {
        // -stats_period 0.01 asks for a progress line every 10 ms, so even this short clip yields
        // several "time=" lines, and "-f null -" writes no file.
        return "ffmpeg -hide_banner -y -stats_period 0.01 -i " + video + " -vf scale=1280:960 -f null -";
    }

    // job 7
    @Test
    void runCmdAndExec() throws Exception {
        String out = ProcessUtil.runCmd("echo out; echo err >&2");
        // The result holds both stdout and stderr.
        assertTrue(out.contains("out\n") && out.contains("err\n"), out);
        // the whole output, also when it is long
        assertTrue(ProcessUtil.runCmd("seq 1 20000").endsWith("19999\n20000\n"));
        // fault 1: the message is the collected output
        SubProcessExecutionException e = assertThrows(SubProcessExecutionException.class,
                () -> ProcessUtil.runCmd("echo out; echo err >&2; exit 3"));
        // A non-zero exit throws, and the message is the output collected from both streams.
        assertTrue(e.getMessage().contains("out\n") && e.getMessage().contains("err\n"), e.getMessage());

        assertEquals("hi\n", ProcessUtil.exec("echo hi"));
        // An exit code of 2 with only stdout still returns the output, while text on stderr makes
        // exec throw with that text as the message.
        assertEquals("x\n", ProcessUtil.exec("echo x; exit 2"));
        assertEquals("bad\n", assertThrows(SubProcessExecutionException.class,
                () -> ProcessUtil.exec("echo bad >&2; exit 2")).getMessage());
        // find 43: the timed-out command is destroyed and goes no further
        File late = new File(dir, "late");
        // The limit is 200 ms, well before the touch after one second.
        assertThrows(SubProcessTimeOutException.class, () -> ProcessUtil.exec("sleep 1; touch " + late, 200, TimeUnit.MILLISECONDS));
        Thread.sleep(1500);
        // After 1.5 s the file must still be missing, which proves the shell was killed and not
        // left running.
        assertFalse(late.exists());
        // issue 12: output past the pipe's size is read while the process runs
        assertTrue(ProcessUtil.exec("seq 1 30000", 3, TimeUnit.SECONDS).endsWith("29999\n30000\n"));
        // seq 1 30000 prints about 169 KB, more than a 64 KiB Linux pipe holds, so both runs
        // finish only if output is drained while the process runs; the stderr run must still end
        // with the last line.
        assertTrue(assertThrows(SubProcessExecutionException.class,
                () -> ProcessUtil.exec("seq 1 30000 >&2; exit 1", 3, TimeUnit.SECONDS)).getMessage().endsWith("30000\n"));
    }

    // job 8
    @Test
    void execWithAsyncFollowsOutput() throws Exception {
        assertEquals("a\n", ProcessUtil.execWithAsync("echo a", "n"));

        List<Float> percents = new CopyOnWriteArrayList<>();
        // printf turns %% into a percent sign, and the \r splits the two progress reports into
        // separate lines; the call returns once "ready" has been printed.
        String rsp = ProcessUtil.execWithAsync("printf '[download]  42.5%% of 1MiB\\r[download] 100%%\\n'; echo ready",
                "byby", null, "ready", new BybyProgressBarListener(percents::add));
        // 42.5% arrives as 0.425 and 100% as 1.0, in that order.
        assertEquals(List.of(0.425f, 1.0f), percents);
        assertTrue(rsp.endsWith("ready\n"), rsp);
        // This form reports a non-zero exit as an IOException whose message is the output.
        assertEquals("bad\n", assertThrows(IOException.class,
                () -> ProcessUtil.execWithAsync("echo bad; exit 2", "n", null, null, null)).getMessage());

        // ffmpeg's progress lines end with \r: each one is a line
        SegmentIncProgressBarListener segment = new SegmentIncProgressBarListener(1000);
        // Each "time=" line counts as one of 1000 segments, so the share is the number of lines
        // divided by 1000.
        rsp = ProcessUtil.execWithAsync(ffmpegToNull(), "ff", dir, null, segment);
        // split with -1 keeps the trailing empty part, so N matches give N+1 parts. Worked: 3
        // lines give 4 parts, and 3/1000 is 0.003.
        int timeLines = rsp.split("time=", -1).length - 1;
        assertTrue(timeLines >= 2, rsp);
        assertEquals(timeLines / 1000f, segment.getPercentage());
        // find 6: the share of the segments given, finished at the last one
        segment = new SegmentIncProgressBarListener(2);
        // With 2 segments, the first line gives 0.5 and the second marks the listener finished.
        segment.onNotify("frame=1 time=00:00:01.00");
        assertEquals(0.5f, segment.getPercentage());
        segment.onNotify("frame=2 time=00:00:02.00");
        assertTrue(segment.isFinish());

        // waitSecond form; fault 2: a process still running after the wait is destroyed
        long t = System.currentTimeMillis();
        assertThrows(InterruptedException.class, () -> ProcessUtil.execWithAsync("sleep 5", "w", null, null, null, 1));
        // Returning well under the five seconds of sleep shows the process was destroyed after the
        // one-second wait.
        assertTrue(System.currentTimeMillis() - t < 4000);
        // Once the pattern "x" appears, the call returns the output. In the next case "done" never
        // appears, and the call must give up about waitSecond after the destroy instead of waiting
        // for the whole sleep.
        assertEquals("x\n", ProcessUtil.execWithAsync("echo x", "w", null, "x", null, 5));
        // issue 12: after the destroy the pattern is waited for waitSecond only
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(InterruptedException.class,
                () -> ProcessUtil.execWithAsync("sleep 3", "w", null, "done", null, 1)));

        // find 26: an interrupt while waiting for the process is thrown, in both forms
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, () -> ProcessUtil.execWithAsync("sleep 1", "i", null, null, null));
        // The flag is set again because the first InterruptedException cleared it.
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, () -> ProcessUtil.execWithAsync("sleep 1", "i", null, null, null, 5));

        // a plain ExchangeListener on the caller's own StreamExchange
        List<String> matched = new CopyOnWriteArrayList<>();
        // execWithSync gives back the running Process, and the caller wires up its own
        // StreamExchange.
        Process process = ProcessUtil.execWithSync("printf 'a1\\nb\\na2'");
        try (StreamExchange exchange = new StreamExchange(process, "match")) {
            // The listener is registered before start, so no line can be missed.
            exchange.getExchangeObserver().register(new NoLimitMatchListener(matched::add, Pattern.compile("a\\d")));
            exchange.start();
            process.waitFor();
            // printf printed no final newline, and none is added.
            assertEquals("a1\nb\na2", exchange.getPrintContent());
        }
        // The matches are read only after the exchange has been closed.
        assertEquals(List.of("a1", "a2"), matched);
    }

    // job 9
    @Test
    void asyncExecGetCancelAndEnv() throws Exception {
        // fault 3: get gives back the result
        DurationProgressBarListener duration = new DurationProgressBarListener(Duration.ofSeconds(2));
        // The listener's two seconds match the clip's length, and "done" is the value that get
        // must return.
        AsyncTaskResult task = ProcessUtil.asyncExec(ffmpegToNull(), "ff", null, duration, "done");
        assertEquals("done", task.get(AsyncTaskResult.ONE_MINUTE));
        assertTrue(task.getPercentage() >= 1f, "" + task.getPercentage());

        // a stored failure is thrown by get; issue 12: ffmpeg's exit 1 gives its own message, not a closed-stream error
        String msg = assertThrows(SubProcessExecutionException.class, () -> ProcessUtil.asyncExec(
                "ffmpeg -hide_banner -i missing.mp4 out.mp4", "ff", dir, null, null, "done").get(10_000)).getMessage();
        // ffmpeg exits with 1 on the missing input; get throws the stored failure, and its message
        // carries ffmpeg's own error text.
        assertTrue(msg.contains("missing.mp4: No such file"), msg);

        // a pattern that never shows is waited for waitSecond only
        task = ProcessUtil.asyncExec("echo a", "w", dir, "never", null, 1, "late");
        // The output never shows "never", so after the one-second wait get returns the given
        // result "late".
        assertEquals("late", task.get(10_000));

        IncProgressListener inc = new IncProgressListener(4);
        AsyncTaskResult sleep = ProcessUtil.asyncExec("sleep 31", "sleep", null, inc, "done");
        inc.inc();
        // One inc of four gives 0.25, whatever the process is doing.
        assertEquals(0.25f, sleep.getPercentage());
        Thread.sleep(300);
        sleep.cancel();
        // After cancel, get throws CancellationException instead of waiting for the sleep.
        assertThrows(CancellationException.class, () -> sleep.get(5000));
        Thread.sleep(300);
        // No child process may still be running the sleep; the unusual number keeps the match from
        // hitting any other process.
        assertTrue(ProcessHandle.current().descendants().noneMatch(p -> p.info().commandLine().orElse("").endsWith("sleep 31")));

        // pwd prints the resolved path, so the expected value uses getCanonicalPath in case the
        // temp folder lies under a symlink.
        ProcessParam param = new ProcessParam().setCmd("echo $OBDAVEX_T; pwd").setName("env").setCharset(StandardCharsets.UTF_8)
                .setWorkDir(dir).setEnvVars(Map.of("OBDAVEX_T", "bar"));
        assertEquals("bar\n" + dir.getCanonicalPath() + "\n", ProcessUtil.execWithAsync(param));
        // setCmd returns the same param, so the environment and the working folder carry over into
        // this run.
        assertEquals("no\n", assertThrows(SubProcessExecutionException.class,
                () -> ProcessUtil.execWithAsync(param.setCmd("echo no; exit 3"))).getMessage());
    }

    // job 10
    @Test
    void execDirectAndFormat() throws Exception {
        // Each argument reaches printf unchanged, so the space, $HOME and & stay literal, and
        // printf repeats its format once per argument.
        List<String> args = List.of("printf", "%s|", "a b", "$HOME", "x&y");
        Process process = ProcessUtil.execDirect(args);
        assertEquals("a b|$HOME|x&y|", IoUtil.readUtf8(process.getInputStream()));
        // Only the arguments holding a space or the characters % | & are quoted in the log form;
        // $HOME stays bare.
        assertEquals("printf \"%s|\" \"a b\" $HOME \"x&y\"", ProcessUtil.formatArgsForLog(args));

        process = ProcessUtil.execDirect(List.of("pwd"), dir);
        assertEquals(dir.getCanonicalPath() + "\n", IoUtil.readUtf8(process.getInputStream()));
        process = ProcessUtil.execWithSync("pwd; echo $0", dir);
        // $0 shows that the command runs in /bin/bash.
        assertEquals(dir.getCanonicalPath() + "\n/bin/bash\n", IoUtil.readUtf8(process.getInputStream()));
    }
}
