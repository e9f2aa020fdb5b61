package com.drarorel.cpad.module.reader.fragment;

import com.drarorel.cpad.bean.ParseTask;
import com.drarorel.cpad.proxy.ItheadPool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Queue of the reader's page render tasks, run one at a time on ItheadPool's single thread.
 * parseTasks is ItheadPool's own list, so clearing it drops every task still waiting (a task
 * already started runs to its end). Main thread only.
 */
public class TaskPool {
	public static final ArrayList<ParseTask> parseTasks = ItheadPool.parseTasks;
	/** Tasks handed to the executor that have not finished yet. */
	private static final Set<ParseTask> started = new HashSet<ParseTask>();

	/** Queues task unless it is already waiting or running (at most 5 are kept). */
	public static void postParseTask(ParseTask task) {
		if (isPending(task)) {
			return;
		}
		ItheadPool.postParseTask(task);
		// ItheadPool starts a task at once only when it was posted into an empty list.
		if (parseTasks.size() == 1 && parseTasks.get(0) == task) {
			started.add(task);
		}
	}

	/** Called when task has ended: removes it and starts the next waiting task. */
	public static void finishTask(ParseTask task) {
		started.remove(task);
		parseTasks.remove(task);
		// The head may be a waiting task, or one already started after the list was cleared.
		if (!parseTasks.isEmpty() && !started.contains(parseTasks.get(0))) {
			started.add(parseTasks.get(0));
			ItheadPool.parseNextTask();
		}
	}

	/** Drops task if it is still waiting; a started task is left to end. */
	public static void cancel(ParseTask task) {
		if (task != null && !started.contains(task)) {
			parseTasks.remove(task);
		}
	}

	public static boolean isPending(ParseTask task) {
		return task != null && (started.contains(task) || parseTasks.contains(task));
	}
}
