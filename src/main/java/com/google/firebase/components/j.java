package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

 final class j implements Runnable {
   private final Event b;
   private final Map.Entry a;

   private j(Map.Entry entry, Event event){
     this.a = entry;
     this.b = event;
   }

   public static Runnable a(Map.Entry entry, Event event){
     return new j(entry, event);
   }
   @Override
   public final void run() {
     // Delivers one event to one subscriber's handler; publish submits this to that subscriber's
     // executor.
     i.access$2100(a, b);
   }
 }
