package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class TaskQueue
{
  /**
   * Single shared instance; all callers feed the same queue and the same worker thread.
   */
  private static TaskQueue me = new TaskQueue();
  Thread t = null;
  LinkedList<Runnable> tasks = new LinkedList();

  public static TaskQueue getInstance()
  {
    return me;
  }

  /**
   * Synchronized so adding a task and checking for a running worker happen together; a worker is
   * started only when none is recorded.
   */
  public final synchronized void execute(Runnable paramRunnable)
  {
    this.tasks.add(paramRunnable);
    if (this.t == null)
    {
      this.t = new Thread(new TaskRunner(this));
      this.t.start();
    }
  }
}
