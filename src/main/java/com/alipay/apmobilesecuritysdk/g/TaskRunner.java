package com.alipay.apmobilesecuritysdk.g;

final class TaskRunner
  implements Runnable
{
  final TaskQueue queue;

  TaskRunner(TaskQueue queue)
  {
    this.queue = queue;
  }

  public final void run()
  {
    try
    {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
      // Drains tasks in FIFO order until the list is empty; any exception stops the loop and drops
      // the remaining tasks until the next execute call. Taking a task, or finding none and
      // clearing the worker reference, holds the queue's lock as execute does, so a task that
      // execute adds meanwhile is either taken here or starts a fresh worker.
      while (true)
      {
        Runnable task;
        synchronized (this.queue)
        {
          task = this.queue.tasks.pollFirst();
          if (task == null)
          {
            this.queue.worker = null;
            return;
          }
        }
        task.run();
      }
    }
    catch (Exception e)
    {
    }
    finally
    {
      // Clears the worker reference, while it is still this worker, so the next execute starts a
      // fresh thread.
      synchronized (this.queue)
      {
        if (this.queue.worker == Thread.currentThread())
          this.queue.worker = null;
      }
    }
  }
}
