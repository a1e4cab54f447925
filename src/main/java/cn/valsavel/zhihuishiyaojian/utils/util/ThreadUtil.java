/*
 * One process-wide cached pool: threads are created on demand and reused while idle.
 */
package cn.valsavel.zhihuishiyaojian.utils.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for background work.
 */
public class ThreadUtil {
    public static final ExecutorService pool = Executors.newCachedThreadPool();
}
