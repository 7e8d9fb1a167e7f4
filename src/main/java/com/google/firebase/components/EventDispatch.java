/*
 * Captures one handler entry and one event at publish time, so delivery can happen later on
 * another thread. Only the entry's handler key is used here, not its executor.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

 final class EventDispatch implements Runnable {
   private final Event event;
   private final Map.Entry entry;

   private EventDispatch(Map.Entry entry, Event event){
     this.entry = entry;
     this.event = event;
   }

   public static Runnable of(Map.Entry entry, Event event){
     return new EventDispatch(entry, event);
   }
   @Override
   public final void run() {
     // Delivers one event to one subscriber's handler; publish submits this to that subscriber's
     // executor.
     ComponentEventBus.dispatch(entry, event);
   }
 }
