/*
 * Routes events from native code to Java callbacks that are held through weak references. It also
 * supplies a default callback that records string events for later lookup.
 */
package hl.productor.aveditor;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class AmEventReporter {
	public interface Callback {
		void onAmEvent(String property, String value);
		void onAmTwoArgEvent(int what, long arg1, long arg2);
	}
	
	/**
	 * weak_this must be a WeakReference to a Callback; if the referent is gone, the event is
	 * dropped. The callback runs on whatever thread calls this method.
	 */
	private static void postEvent(Object weak_this, String property, String arg1) {
		@SuppressWarnings("unchecked")
		WeakReference<Callback> wrl = (WeakReference<Callback>)weak_this;
        Callback l = wrl.get();
        if (l != null) {
        	l.onAmEvent(property, arg1);
        }
	}
	
	private static void postTwoArgEvent(Object weak_this, int what, long arg1,long arg2) {
		@SuppressWarnings("unchecked")
		WeakReference<Callback> wrl = (WeakReference<Callback>)weak_this;
        Callback l = wrl.get();
        if (l != null) {
        	l.onAmTwoArgEvent(what, arg1, arg2);
        }
	}
	
	/**
	 * Stores each string event as a one-entry Bundle keyed by property and discards two-argument
	 * events. Example: onAmEvent("error", "x") adds a Bundle {error=x}.
	 */
	public static class DefaultCallback implements Callback {

		@Override
		public void onAmEvent(String property, String value) {
			Bundle evt = new Bundle();
			evt.putString(property, value);
			events.add(evt);
		}

        @Override
		public void onAmTwoArgEvent(int what, long arg1, long arg2) {
			//Ignore
		}
        
        public boolean hasEvent(){
        	return !events.isEmpty();
        }
        
        /**
         * Returns the same as hasEvent: true once any event of any property is stored.
         */
        public boolean hasErrorEvent(){
        	return hasEvent();
        }
        
        public void resetEvent(){
        	events.clear();
        }
        
        /**
         * Scans in arrival order and returns the first Bundle whose property maps to a value equal
         * to the one given, or null if none matches.
         */
        public Bundle getEvent(String property,String value){
        	for(Iterator<Bundle> it = events.iterator();
        			it.hasNext();){
        		Bundle evt = it.next();
        		if(evt.containsKey(property)
        			&&evt.getString(property).equals(value)){
        			return evt;
        		}
        	}
        	return null;
        }
        private ArrayList<Bundle> events = new ArrayList<Bundle>();

		
	}
}
