/*
 * Routes each published event to the handlers subscribed to its exact event class. Each handler
 * runs on the executor it subscribed with, or on the constructor's default executor. Subscriptions
 * live in a map from event class to a concurrent map of handler to executor; every write and
 * lookup of the outer map happens under this object's lock. While pendingEvents is non-null,
 * publish only queues events, and it dispatches directly only once that field is null. Each
 * delivery is wrapped in an EventDispatch runnable, which calls back into the static dispatch
 * method.
 */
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

class ComponentEventBus implements Publisher, Subscriber {
  private final Executor defaultExecutor;
  /**
   * The outer map is guarded by this object's lock. The inner maps are concurrent, so publish can
   * iterate one after the lock is released.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
      new HashMap<>();
  // Events are queued here instead of dispatched while this is non-null.
  Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  ComponentEventBus(Executor executor){
    this.defaultExecutor= executor;
  }
  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    // The lock covers only the queue check; handlers are dispatched outside it, so they never run
    // while this is held.
    synchronized (this) {
      if(pendingEvents != null){
        pendingEvents.add(event);
        return;
      }
    }
    // ConcurrentHashMap iteration is weakly consistent, so subscribe or unsubscribe during
    // dispatch does not throw ConcurrentModificationException.
    for(Map.Entry<EventHandler<Object>, Executor> entry:getHandlers(event)){
      // Each handler runs on the executor it was registered with.
      entry.getValue().execute(EventDispatch.of(entry, event));
    }
  }

  /**
   * Raw types let a handler subscribed through EventHandler<? super T> receive the event without a
   * checked cast.
   */
  @SuppressWarnings("unchecked")
  static void dispatch(Map.Entry entry, Event event) {
    ((EventHandler)entry.getKey()).handle(event);
  }

  /**
   * Returns a view of the inner map's entries rather than a copy, so a publish that is already
   * running may or may not see later changes.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {

    // Lookup is by exact event type; handlers registered for a supertype are not matched.
    ConcurrentHashMap<EventHandler<Object>, Executor> executors = handlerMap.get(event.getType());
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

    // Inner maps are created on first subscription, so only types with at least one subscription
    // get an entry.
    if(!handlerMap.containsKey(type)){
      handlerMap.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    // Subscribing the same handler again replaces its executor; a handler is held once per type.
    handlerMap.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    // Falls back to the executor given to the constructor.
    subscribe(type, defaultExecutor, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    // Unsubscribing from a type with no handlers, or removing a handler that was never added,
    // changes nothing.
    if(!this.handlerMap.containsKey(type)){
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> classEventHandlerConcurrentHashMap =
        handlerMap.get(type);
    classEventHandlerConcurrentHashMap.remove(handler);
    // Types with no handlers left are dropped from the map.
    if(classEventHandlerConcurrentHashMap.isEmpty()){
      handlerMap.remove(type);
    }
  }
}
