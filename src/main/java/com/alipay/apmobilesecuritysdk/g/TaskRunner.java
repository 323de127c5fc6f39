package com.alipay.apmobilesecuritysdk.g;

final class TaskRunner
  implements Runnable
{
  final TaskQueue queue;

  TaskRunner(TaskQueue paramTaskQueue)
  {
    this.queue = paramTaskQueue;
  }

  public final void run()
  {
    try
    {
      // Priority 0 is the default thread priority.
      android.os.Process.setThreadPriority(0);
      // Drains tasks in FIFO order until the list is empty; any exception stops the loop and drops
      // the remaining tasks until the next execute call. Taking a task, or finding none and
      // clearing the worker reference, holds the queue's lock as execute does, so a task that
      // execute adds meanwhile is either taken here or starts a fresh worker.
      while (true)
      {
        Runnable localRunnable;
        synchronized (this.queue)
        {
          localRunnable = (Runnable)this.queue.tasks.pollFirst();
          if (localRunnable == null)
          {
            this.queue.t = null;
            return;
          }
        }
        localRunnable.run();
      }
    }
    catch (Exception localException)
    {
    }
    finally
    {
      // Clears the worker reference, while it is still this worker, so the next execute starts a
      // fresh thread.
      synchronized (this.queue)
      {
        if (this.queue.t == Thread.currentThread())
          this.queue.t = null;
      }
    }
  }
}
