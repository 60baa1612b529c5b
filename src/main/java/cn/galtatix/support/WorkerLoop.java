package cn.galtatix.support;

/**
 * <p>
 * 执行池
 * <p>
 *
 */
class WorkerLoop implements Runnable {
    final RequestDispatcher.Worker owner;

    WorkerLoop(RequestDispatcher.Worker worker) {
        this.owner = worker;
    }

    @Override
    public void run() {
        // task is declared outside the loop and reset to null on each pass, so a wakeup with no
        // task runs nothing.
        Runnable task = null;
        for (; ; ) {
            task = null;
            synchronized (owner.tasks) {
                // An interrupt is only printed; the loop goes on and takes a task only if one is
                // there.
                if (owner.tasks.size() == 0)
                    try {
                        owner.tasks.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                if (owner.tasks.size() > 0)
                    task = owner.tasks.remove(0);
            }
            if (task != null) {
                try {
                    // An exception is caught here so one failing task does not end the worker
                    // thread.
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
