/*
 * Five tasks are handed to the TaskQueue singleton while each one blocks on a latch, so all five
 * are queued before any can finish. The test then expects them to finish in the order they were
 * submitted, on one thread that is not the caller's.
 */
package com.ralvinia.funs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.apmobilesecuritysdk.g.TaskQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

	@Test
	public void runsTheTasksInOrderOnOneWorker() throws Exception {
		final CountDownLatch queued = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(5);
		final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
		final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
		for (int i = 0; i < 5; i++) {
			final int n = i;
			TaskQueue.getInstance().execute(new Runnable() {
				public void run() {
					try {
						// Each task waits until all five have been submitted, so that order and
						// thread are seen with the queue full.
						queued.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
					order.add(n);
					threads.add(Thread.currentThread());
					done.countDown();
				}
			});
		}
		queued.countDown();
		// All five have to finish within five seconds, or the test fails instead of hanging.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
		// A single worker thread ran every task.
		assertEquals(1, threads.size());
		assertFalse(threads.contains(Thread.currentThread()));
	}
}
