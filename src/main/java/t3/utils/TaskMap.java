package t3.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.google.common.collect.ForwardingMap;

import t3.utils.tasks.ProgressTask;

/** Thread-safe map of tasks by key whose get creates the missing task with the factory and keeps it. */
public class TaskMap extends ForwardingMap<String, ProgressTask> {
	private final Map<String, ProgressTask> map = new ConcurrentHashMap<>();
	private final Function<String, ProgressTask> factory;

	public TaskMap(Function<String, ProgressTask> factory) {
		this.factory = factory;
	}

	public TaskMap(Map<String, ProgressTask> initial, Function<String, ProgressTask> factory) {
		this(factory);
		// The initial entries are copied once, and later changes to that map are not seen.
		map.putAll(initial);
	}

	@Override
	protected Map<String, ProgressTask> delegate() {
		return map;
	}

	@Override
	public ProgressTask get(Object key) {
		// The factory runs at most once per key, even with concurrent callers. A null result
		// stores nothing, and a non-String key throws ClassCastException.
		return map.computeIfAbsent((String) key, factory);
	}
}
