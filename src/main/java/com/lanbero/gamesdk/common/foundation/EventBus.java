package com.lanbero.gamesdk.common.foundation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内事件总线，同步分发
 */
public class EventBus {
    public static class EventWrap<T> {
        public String event;
        public T payload;
    }

    public interface EventBusObserver<T> {
        void onEvent(EventWrap<T> eventWrap);
    }

    private static final EventBus instance = new EventBus();
    private final Map<String, List<EventBusObserver<Map>>> observers = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    /**
     * An observer registered twice for the same event is kept once.
     */
    public void on(String event, EventBusObserver<Map> observer) {
        List<EventBusObserver<Map>> list = observers.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void notify(String event, Map payload) {
        List<EventBusObserver<Map>> list = observers.get(event);
        if (list == null) {
            return;
        }
        EventWrap<Map> wrap = new EventWrap<>();
        wrap.event = event;
        wrap.payload = payload;
        for (EventBusObserver<Map> observer : list) {
            observer.onEvent(wrap);
        }
    }
}
