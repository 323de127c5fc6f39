/*
 * Runs queued runnables one at a time in the background: execute appends under the instance lock
 * and starts a TaskRunner worker only when none is running.
 */
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

public final class TaskQueue
{
  private static TaskQueue instance = new TaskQueue();
  Thread worker = null;
  LinkedList<Runnable> tasks = new LinkedList();

  public static TaskQueue getInstance()
  {
    return instance;
  }

  public final synchronized void execute(Runnable task)
  {
    this.tasks.add(task);
    if (this.worker == null)
    {
      this.worker = new Thread(new TaskRunner(this));
      this.worker.start();
    }
  }
}
