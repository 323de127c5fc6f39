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
      // the remaining tasks until the next execute call.
      while (!this.queue.tasks.isEmpty())
      {
        Runnable localRunnable = (Runnable)this.queue.tasks.pollFirst();
        if (localRunnable != null)
          localRunnable.run();
      }
    }
    catch (Exception localException)
    {
    }
    finally
    {
      // Clears the worker reference so the next execute starts a fresh thread.
      this.queue.t = null;
    }
  }
}
