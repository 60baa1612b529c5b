/*
 * Runs posted tasks one at a time, in posting order, on a single background thread owned by a
 * lazily created shared instance.
 */
package cn.galtatix.support;

import java.util.ArrayList;

/**
 * <p>
 * 单例执行请求时间
 * <p>
 *
 */
public class RequestDispatcher {
    private Worker worker;
    private static RequestDispatcher instance;

    private RequestDispatcher() {
        this.worker = new Worker();
    }

    /**
     * Rechecks under the class lock so that two threads racing through getInstance do not both
     * build a dispatcher and start two worker threads.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
    }

    public static RequestDispatcher getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    public void post(Runnable task) {
        worker.enqueue(task);
    }

    /**
     * 摘要：
     * 指令执行器。
     */
    static class Worker {
        final Thread workerThread;
        final ArrayList<Runnable> tasks;

        private Worker() {
            this.tasks = new ArrayList<>();
            this.workerThread = new Thread(new WorkerLoop(this));
            this.workerThread.setName("Req@CTID");
            // The thread starts as soon as the dispatcher is built and waits on the task list
            // until something is queued.
            this.workerThread.start();
        }

        /**
         * 摘要：
         * 将指定的指令添加至指令执行队列尾部。
         *
         * @param runnable 任务对象。
         */
        void enqueue(Runnable runnable) {
            // Null tasks are dropped, and notify wakes the loop that waits on the same list.
            if (runnable != null)
                synchronized (tasks) {
                    tasks.add(runnable);
                    tasks.notify();
                }
        }
    }

}
