/*
 * Single-method callback interface for reporting that a task has finished.
 */
package com.renrira;

public interface if_task_finish {
	public void task_finish();
}
