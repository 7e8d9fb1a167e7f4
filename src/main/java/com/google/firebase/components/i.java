package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class i implements Publisher, Subscriber {
  private final Executor c;
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> b =
      new HashMap<>();
  // Events are queued here instead of dispatched while this is non-null.
  Queue<Event<?>> a = new ArrayDeque<>();

  i(Executor executor){
    this.c= executor;
  }
  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    // The lock covers only the queue check; handlers are dispatched outside it, so they never run
    // while this is held.
    synchronized (this) {
      if(a != null){
        a.add(event);
        return;
      }
    }
    // ConcurrentHashMap iteration is weakly consistent, so subscribe or unsubscribe during
    // dispatch does not throw ConcurrentModificationException.
    for(Map.Entry<EventHandler<Object>, Executor> entry:a(event)){
      // Each handler runs on the executor it was registered with.
      entry.getValue().execute(j.a(entry, event));
    }
  }

  @SuppressWarnings("unchecked")
  static void access$2100(Map.Entry entry, Event event) {
    ((EventHandler)entry.getKey()).handle(event);
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(Event<?> event) {

    // Lookup is by exact event type; handlers registered for a supertype are not matched.
    ConcurrentHashMap<EventHandler<Object>, Executor> executors = b.get(event.getType());
      if (executors == null) {
          return Collections.emptySet();
      }
    return executors.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(Class<T> type, Executor executor,
      EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);

    if(!b.containsKey(type)){
      b.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    // Subscribing the same handler again replaces its executor; a handler is held once per type.
    b.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    // Falls back to the executor given to the constructor.
    subscribe(type, c, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if(!this.b.containsKey(type)){
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> classEventHandlerConcurrentHashMap =
        b.get(type);
    classEventHandlerConcurrentHashMap.remove(handler);
    // Types with no handlers left are dropped from the map.
    if(classEventHandlerConcurrentHashMap.isEmpty()){
      b.remove(type);
    }
  }
}
