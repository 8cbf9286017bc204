/*
 * Bundles how to run a child process (command, name, charset, working folder, extra environment
 * variables) with how to wait on it (an output pattern, a time limit and a progress listener). It
 * also has a slot for the running Process.
 */
package com.obdavex.common.model;

import com.obdavex.common.stream.observer.ProgressListener;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 子进程执行参数
 */
@Data
@Accessors(chain = true)
public class ProcessParam {
    private String cmd;
    private String name;
    private Charset charset;
    /**
     * 工作目录，null 为当前目录
     */
    private File workDir;
    /**
     * 输出中出现该内容后才结束等待
     */
    private String leaveTextPattern;
    private ProgressListener progressListener;
    /**
     * 等待 leaveTextPattern 的秒数，null 为不限时
     */
    private Integer waitSecond;
    /**
     * 叠加在当前环境变量之上的变量
     */
    private Map<String, String> envVars;
    private Process process;
}
