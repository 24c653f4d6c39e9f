/*
 * Keeps the exhibitor list read from the Firebase exhibitors path and pushes it to subscribed data
 * observers. start attaches a listener only while the status is not WORKING. Each result tags
 * every exhibitor with its key, replaces the list and notifies every observer, and subscribe
 * replays the current list to a newcomer. destroy detaches the listener and drops the list, the
 * observers and the instance, so getInstance then builds a new manager.
 */
package com.selnovo.managers.data.event;

import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.models.db.Exhibitor;
import com.selnovo.observers.IEventDataObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class handles exhibitors data from FireBase.
 * TODO: Unit Test
 */
public class EventExhibitorManager implements IEventDataManager {

	private static EventExhibitorManager sInstance;
	/**
	 * Null until the first start, so the first start always listens.
	 */
	private Status currentStatus;
	private List<Exhibitor> data;
	private List<IEventDataObserver> observers;

	private EventExhibitorManager() {
		data = new ArrayList<>();
		observers = new ArrayList<>();
	}

	public static EventExhibitorManager getInstance() {
		if (sInstance == null) {
			sInstance = new EventExhibitorManager();
		}

		return sInstance;
	}

	@Override
	public void start() {
		if (currentStatus != Status.WORKING) {
			startListening();
		}
	}

	@Override
	public void stop() {
		if (currentStatus == Status.WORKING){
			stopListening();
		}
	}

	private void startListening() {
		currentStatus = Status.WORKING;
		FireBaseManager instance = FireBaseManager.getInstance();
		instance.subscribeForGetData2(instance.getPathManager().getExhibitorsPath(),
				new GetExhibitorsCallback(), Exhibitor.class);
	}

	private void stopListening() {
		currentStatus = Status.STOPPED;
		FireBaseManager instance = FireBaseManager.getInstance();
		instance.unSubscribe(instance.getPathManager().getExhibitorsPath());
	}

	@Override
	public void subscribe(IEventDataObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
			observer.notifyExhibitorsUpdate(data);
		}
	}

	@Override
	public void unSubscribe(IEventDataObserver observer) {
		observers.remove(observer);
	}

	@Override
	public void destroy() {
		// Detaches without checking the status, then nulls both lists, so this instance cannot
		// serve subscribe or results afterwards.
		stopListening();
		data.clear();
		data = null;
		observers.clear();
		observers = null;
		sInstance = null;
	}

	private void notifyObservers() {
		for (IEventDataObserver observer : observers) {
			observer.notifyExhibitorsUpdate(data);
		}

	}

	private class GetExhibitorsCallback
			implements IFirebaseManager.OnItemsResultCallback2<Exhibitor> {
		@Override
		public void onItemsResult(LinkedHashMap<String, Exhibitor> items) {
			if (items != null) {

				// Each exhibitor gets its map key as its id. The list is then rebuilt in the map's
				// order.
				setExhibitorId(items);
				data.clear();
				data.addAll(new ArrayList<>(items.values()));
				notifyObservers();
			}
		}

		private void setExhibitorId(HashMap<String, Exhibitor> values) {
			List<String> keys = new ArrayList<>(values.keySet());
			for (String key : keys) {
				Exhibitor exhibitor = values.get(key);
				exhibitor.setId(key);
			}
		}

		/**
		 * A failure leaves the last list in place and notifies no one.
		 */
		@Override
		public void onFailure() {

		}
	}
}
