// Stand-in for the BLE search request of the smart-home SDK (outside code): a list of search tasks,
// each a duration in ms and a task type, added with the builder's addTask(duration, type).
package com.xiaomi.smarthome.core.entity.bluetooth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchRequest {
    public static class Task {
        public final int duration;
        public final int type;

        Task(int duration, int type) {
            this.duration = duration;
            this.type = type;
        }
    }

    private final List<Task> tasks;

    private SearchRequest(List<Task> tasks) {
        this.tasks = Collections.unmodifiableList(new ArrayList<>(tasks));
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public static class Builder {
        private final List<Task> tasks = new ArrayList<>();

        public Builder addTask(int duration, int type) {
            tasks.add(new Task(duration, type));
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(tasks);
        }
    }
}
