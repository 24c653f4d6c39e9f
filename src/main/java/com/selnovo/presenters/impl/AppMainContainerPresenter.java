/*
 * Loads the signed-in user's events and then the live events of one container, sorts them into
 * "my", featured and upcoming lists, and pushes those lists to the view. getData stores the
 * container id and calls getUserEvents, which reads the user's event keys and then fetches each
 * event in turn through getEventFromId. When all of them have arrived, or one fails, or the user
 * has none, GetDataRunnable loads live events from the singleton cache or a Firebase query, and
 * setEventData filters and sorts them. Search, access codes, removal, pairing lookup and
 * subscribe-all run as executor tasks and report back through the view. release drops the
 * subscriptions and listeners opened here.
 */
package com.selnovo.presenters.impl;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.comparators.DiscoverEventsComparator;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.managers.net.IFirebaseManager;
import com.selnovo.managers.net.NetworkManager;
import com.selnovo.models.db.Container;
import com.selnovo.models.db.Event;
import com.selnovo.models.net.responses.AccessEventResponse;
import com.selnovo.models.net.responses.BaseResponse;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.presenters.interfaces.IAppMainContainerPresenter;
import com.selnovo.singletons.AppSingleton;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IAppMainContainerView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AppMainContainerPresenter implements IAppMainContainerPresenter
{

	private FireBaseManager manager;
	private Context context;
	/**
	 * Parses event end times; the pattern carries no zone, so strings are read in the device's
	 * default time zone.
	 */
	private SimpleDateFormat unixTimeFormat;
	private ArrayList<Event> allEvents;
	private IAppMainContainerView view;
	private String containerId;

	/**
	 * Keys of the events the user already has, filled by getUserEvents and read by FilterEvent,
	 * GetEventId and release.
	 */
	private ArrayList<String> eventsKeyOfUser;
	private ArrayList<Event> eventOfUser;
	private String userId;
	/**
	 * Index into eventsKeyOfUser of the next event getEventFromId should load.
	 */
	private int count = 0;
	/**
	 * Live events keyed by id, taken from the singleton cache or a snapshot; GetEventId resolves
	 * pairings against it.
	 */
	private HashMap<String, Event> allEventMap;
	private String pairingId;
	/**
	 * listener watches the live-events query and listener1 watches the current pairing node; both
	 * are kept so they can be removed before being replaced and in release.
	 */
	private ValueEventListener listener, listener1;

	private AuthPreferences pref;

	private static final String TAG = "AppMainContainerPresent";


	public AppMainContainerPresenter(IAppMainContainerView view) {
		this.view = view;
		manager = FireBaseManager.getInstance();
		unixTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		eventsKeyOfUser = new ArrayList<>();
		context = view.getContext();
		pref=new AuthPreferences(context);
		userId = AppSingleton.getInstance().getProfile().getUserId();
		// Falls back to the id stored in preferences when the profile has none.
		if(userId==null)
			userId=pref.getUserId();
		allEvents = new ArrayList<>();
		eventOfUser = new ArrayList<>();

	}

	@Override
	public void searchEvent(String search) {
		// The text is trimmed, so whitespace-only input counts as empty and returns every filtered
		// event.
		HCApplication.addTaskToExecutor(new SearchEventsRunnable(search.trim()));

	}

	@Override
	public void getAccess(String eventId, String code) {
		HCApplication.addTaskToExecutor(new GetAccessRunnable(eventId, code));
	}

	@Override
	public void removeEvents(Event event) {
		HCApplication.addTaskToExecutor(new RemoveEventsRunnable(event));
	}

	@Override
	public void getEventIdFromPairId(String id) {
		HCApplication.addTaskToExecutor(new GetEventId(id));
	}

	@Override
	public void subscribeAll(final Event event) {
		HCApplication.addTaskToExecutor(new Runnable() {
			@Override
			public void run() {
				NetworkManager service = new NetworkManager();
				Call<BaseResponse> call = service.eventSubscribeAll(event.getEventId(), userId, FirebaseInstanceId.getInstance().getToken(), CommonUtils.deviceId(context));
				try {
					Response<BaseResponse> response = call.execute();
					if (response != null && response.isSuccessful()) {
						if (response.body() != null) {
							BaseResponse baseResponse = response.body();
							Log.e(TAG, "run: " + baseResponse.getStatus());
						}
					} else {
						Log.e(TAG, "run: " + response);
					}
					// The event is opened whether or not the request succeeded; the response is
					// only logged.
					view.openEvent(event);
				} catch (IOException e) {
					e.printStackTrace();
					view.openEvent(event);
				}
			}
		});
	}

	@Override
	public void release() {
		manager.unSubscribe(manager.getPathManager().getEventsOfUser(userId));
		manager.unSubscribe(manager.getPathManager().getEventsListPath());

		// Closes each per-event subscription that getEventFromId opened, by key.
		for (int i = 0; i < eventsKeyOfUser.size(); i++) {
			manager.unSubscribe(manager.getPathManager().getEventsListPath() + "/" + eventsKeyOfUser.get(i));
		}


		manager.unSubscribe(manager.getPathManager().getContainerListPath() + "/" + containerId);

		if (listener != null) {
			FireBaseManager.currentAppFirebase.child(manager.getPathManager().getEventsListPath()).removeEventListener(listener);
		}
		if ((pairingId != null) && (listener1 != null)) {
			FireBaseManager.rootFirebase.child("pairing").child(pairingId).removeEventListener(listener1);
		}
	}

	@Override
	public void getData(String containerId) {
		// Must be set before loading, because getEventFromId and setEventData compare each event's
		// container against it.
		this.containerId = containerId;
		getUserEvents();
	}

	@Override
	public void getContainerById(final String id) {
		manager.subscribeForGetItem(manager.getPathManager().getContainerListPath() + "/" + id, new IFirebaseManager.OnItemResultCallback<Container>() {
			@Override
			public void onItemResult(Container item) {
				// The key from the path is copied onto the item before the view gets it.
				item.setContainer_id(id);
				view.setContainerData(item);
			}

			@Override
			public void onFailure() {

			}
		}, Container.class);

	}

	//services
	private class GetAccessRunnable implements Runnable {
		private String code;
		private String eventId;

		public GetAccessRunnable(String eventId, String code) {
			this.code = code;
			this.eventId = eventId;
		}

		@Override
		public void run() {
			NetworkManager service = new NetworkManager();

			// The session token is preferred; the stored auth token is used when it is null or
			// empty.
			String token = AppSingleton.getInstance().getSession().getAccess_token();
			if (token == null || token.isEmpty())
				token = pref.getAuthToken();

			Call<AccessEventResponse> call = service.postAccess(token, eventId, code);
			Response<AccessEventResponse> response;
			try {
				response = call.execute();
				if (response.isSuccessful()) {
					// On success, the current event's container is added to the user's containers,
					// but only when it is non-empty.
					Event event = AppSingleton.getInstance().getCurrentEvent();
					if(event.getContainer() != null && !event.getContainer().equals("")) {
						FireBaseManager.getInstance().addUserContainer(userId, event.getContainer());
					}
					view.showEvent();
				} else {
					// The error body text is turned into a user-facing message by CommonUtils.
					view.showAlertAccessDenied(CommonUtils.getAccessDeniedMessage(context, response.errorBody().string()));
				}
			} catch (IOException e) {
				e.printStackTrace();
				view.showAlertAccessDenied(context.getString(R.string.something_went_wrong));
			}
		}
	}

	private class RemoveEventsRunnable implements Runnable {
		private Event event;

		public RemoveEventsRunnable(Event event) {
			this.event = event;
		}

		@Override
		public void run() {
			FireBaseManager manager = FireBaseManager.getInstance();
			// Removal is skipped when either id is null.
			if (event.getEventId() != null && userId != null) {
				manager.removeEvent(event.getEventId(), userId);
			}
		}
	}

	private class GetDataRunnable implements Runnable {
		@Override
		public void run() {
			// A non-empty cached map is used directly; otherwise a live query is set up.
			if (AppSingleton.getInstance().getAllevents() != null && AppSingleton.getInstance().getAllevents().size() > 0)
			{
				allEventMap = AppSingleton.getInstance().getAllevents();
				setEventData();
			}
			else
			{
				// The previous listener is removed so only one listener at a time watches the
				// events path.
				if (listener != null) {
					FireBaseManager.currentAppFirebase.child(manager.getPathManager().getEventsListPath()).removeEventListener(listener);
				}
				listener=new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot snapshotResult) {
						Log.e(TAG, "onDataChange: " + snapshotResult);
						if (snapshotResult.getValue() != null) {
							allEventMap = CommonUtils.setData(snapshotResult, Event.class);
							setEventData();
						}
					}

					@Override
					public void onCancelled(DatabaseError databaseError) {
						view.dismissProDialog();
					}
				};
				// Only events whose status child equals "LIVE" are returned; the listener fires
				// again on each change, so setEventData reruns and the view's lists refresh.
				FireBaseManager.currentAppFirebase.child(manager.getPathManager().getEventsListPath()).orderByChild("status").equalTo("LIVE").addValueEventListener(listener);
			}
		}
	}

	private class SearchEventsRunnable implements Runnable {
		private String search;

		public SearchEventsRunnable(String search) {
			this.search = search;
		}

		@Override
		public void run() {
			List<Event> events = new ArrayList<>();
			// Holds the presenter's lock, which FilterEvent also takes, so allEvents is not
			// cleared and refilled while it is being copied.
			synchronized (AppMainContainerPresenter.this) {
			if (allEvents != null && !allEvents.isEmpty()) {
				if (search.isEmpty()) {
					events.addAll(allEvents);
				} else {
					events.addAll(getFoundEvents());
				}
			}
			}
			view.showSearchResult(events);
		}

		private boolean isTitleNormal(Event event) {
			// The check runs after trim and is case-sensitive, so only lowercase "untitled"
			// excludes a title.
			return !event.getTitle().trim().contains("untitled");
		}

		private List<Event> getFoundEvents() {
			List<Event> events = new ArrayList<>();
			for (Event event : allEvents) {
				if (event.getTitle() != null) {
					// Both sides are lowercased, so a search for "Jazz" matches the title "Summer
					// jazz night".
					boolean isContain = event.getTitle().toLowerCase().contains(search.toLowerCase());
					if (isTitleNormal(event) && isContain)
						events.add(event);
				}
			}
			Collections.sort(events, new DiscoverEventsComparator());
			return events;
		}
	}

	private class GetEventId implements Runnable {

		/**
		 * Runs on the caller's thread: it removes the old pairing listener and sets pairingId
		 * before the task is queued.
		 */
		public GetEventId(String id) {
			if ((pairingId != null) && (listener1 != null)) {
				FireBaseManager.rootFirebase.child("pairing").child(pairingId).removeEventListener(listener1);
			}
			pairingId = id;
		}

		@Override
		public void run() {
			FireBaseManager.rootFirebase.child("pairing").child(pairingId).addValueEventListener(listener1 = new ValueEventListener() {

				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					// The pairing node is read as a map and must contain "event_id" to resolve
					// anything.
					HashMap<String, Object> data=(HashMap<String, Object>)dataSnapshot.getValue();
					if(data!=null  && data.containsKey("event_id"))
					{
						String eventId= (String) data.get("event_id");
							// An id is resolved only against the loaded live events; if they are
							// not loaded yet, nothing happens until the pairing node changes
							// again.
							if (allEventMap!=null){
								for(String key : allEventMap.keySet()) {
									if (key.equals(eventId)) {
										Event event = allEventMap.get(key);
										event.setEventId(key);
										// An event the user does not yet have goes to addEvent,
										// and one already in their list goes to subscribeEvent.
										if (!eventsKeyOfUser.contains(eventId))
											view.addEvent(event);
										else
											view.subscribeEvent(event);
									}
								}
							}


					}

				}

				@Override
				public void onCancelled(DatabaseError databaseError) {

				}
			});
		}


	}

	private void getAllEvnets() {
		HCApplication.addTaskToExecutor(new GetDataRunnable());
	}

	/**
	 * Rebuilds allEvents from the map, leaving out the user's own events and titles containing
	 * "test" or "Test" or equal to "untitled"; every event, including the user's, gets its key set
	 * as its id. Example: keys a and b with the user holding a, and b titled "Test run", leaves
	 * allEvents empty.
	 */
	private synchronized void FilterEvent(HashMap<String, Event> allEventMap) {
		allEvents.clear();
		// With no user keys, the membership check is skipped and only the title filter applies.
		if (!eventsKeyOfUser.isEmpty()) {
			for (String key : allEventMap.keySet()) {
				if (!eventsKeyOfUser.contains(key)) {
					Event event = allEventMap.get(key);
					event.setEventId(key);

					if (event.getTitle() != null) {
						if ((!event.getTitle().contains("test") && !event.getTitle().contains("Test")) && !event.getTitle().equals("untitled"))
							allEvents.add(event);
					}
				} else {
					Event event = allEventMap.get(key);
					event.setEventId(key);
				}
			}
		} else {
			for (String key : allEventMap.keySet()) {
				Event event = allEventMap.get(key);
				event.setEventId(key);
				if (event.getTitle() != null) {
					if ((!event.getTitle().contains("test") && !event.getTitle().contains("Test")) && !event.getTitle().equals("untitled"))
						allEvents.add(event);

				}
			}
		}
	}

	private void getUserEvents() {
		// The dialog is dismissed later, by setEventData or by a failure path.
		view.showProgressDialog();
		manager.subscribeForGetItem(manager.getPathManager().getEventsOfUser(userId), new IFirebaseManager.OnMapResultCallback() {
			@Override
			public void onItemResult(HashMap map) {
				if (map != null) {
					eventOfUser.clear();
					eventsKeyOfUser.clear();
					// Counters and lists are reset because this callback can fire again when the
					// user's event node changes, which restarts the chain from the first key.
					count = 0;
					eventsKeyOfUser.addAll(map.keySet());
					Log.e(TAG, "onItemResult: eventsKeyOfUser " + eventsKeyOfUser.size());
					getEventFromId(eventsKeyOfUser.get(count));
				} else {
					// A user with no events goes straight to loading live events.
					getAllEvnets();
				}
			}

			@Override
			public void onFailure() {
				view.dismissProDialog();
				manager.unSubscribe(manager.getPathManager().getEventsOfUser(userId));
			}
		});
	}

	/**
	 * Loads events one at a time: each result increments count and requests the next key until the
	 * two lists have the same size.
	 */
	private void getEventFromId(final String eventId) {
		manager.subscribeForGetItem(manager.getPathManager().getEventsListPath() + "/" + eventId, new IFirebaseManager.OnItemResultCallback<Event>() {
			@Override
			public void onItemResult(Event item) {
				item.setEventId(eventId);
				eventOfUser.add(item);
				count++;
				Log.e(TAG, "Inside for: count " + count);
				// Example: with three keys, the results for keys 0, 1 and 2 arrive in turn; after
				// the third, both sizes are 3 and the final step runs.
				if (eventsKeyOfUser.size() == eventOfUser.size()) {
					Collections.sort(eventOfUser, new DiscoverEventsComparator());
					// Only events whose container equals containerId are shown as the user's
					// events.
					ArrayList<Event> usercontainedEvents=new ArrayList<>();
					for (int i=0;i<eventOfUser.size();i++)
					{
						if(eventOfUser.get(i).getContainer()!=null)
							if(containerId.equals(eventOfUser.get(i).getContainer()))
								usercontainedEvents.add(eventOfUser.get(i));
					}
					Collections.sort(usercontainedEvents, new DiscoverEventsComparator());
					view.showMyEvents(usercontainedEvents);
					// The per-event subscriptions are dropped once their data is held in
					// eventOfUser, and the live events are then loaded.
					count = 0;
					for (int i = 0; i < eventsKeyOfUser.size(); i++) {
						manager.unSubscribe(manager.getPathManager().getEventsListPath() + "/" + eventsKeyOfUser.get(i));
					}
					getAllEvnets();
				} else {
					getEventFromId(eventsKeyOfUser.get(count));
				}
			}

			@Override
			public void onFailure() {
				// On failure, the live events are still loaded, so the discover lists appear
				// without the user's events.
				view.dismissProDialog();
				for (int i = 0; i < eventsKeyOfUser.size(); i++) {
					manager.unSubscribe(manager.getPathManager().getEventsListPath() + "/" + eventsKeyOfUser.get(i));
				}
				getAllEvnets();
			}
		}, Event.class);
	}

	private void setEventData() {
		// Narrows allEventMap to the current container, filters it through FilterEvent, then
		// splits the result into featured and upcoming lists by end time.
		HashMap<String, Event> allEventMapSpecificContainer = new HashMap<>();
		Calendar cal = Calendar.getInstance();
		long currentDateTime = cal.getTimeInMillis();
		for (String key : allEventMap.keySet()) {
			Event event = allEventMap.get(key);
			if(event.getContainer() != null && event.getContainer().equals(containerId)) {
				allEventMapSpecificContainer.put(key, event);
			}
		}
		FilterEvent(allEventMapSpecificContainer);
		ArrayList<Event> featureEvents = new ArrayList<>();
		// shared by both loops; reset to 0 for each event before parsing its end time
		long endTime = 0;
		for (int i = 0; i < allEvents.size(); i++) {

			Event event = allEvents.get(i);
			try {
				// With no end date, endTime stays 0, so the event fails the future check and is
				// left out.
				endTime = 0;
				if (event.getEndDateTimeUnix() != null)
					endTime = unixTimeFormat.parse(event.getEndDateTimeUnix()).getTime();
				// A featured event only needs a future end time; visibility is not checked here.
				if (event.isFeatured() && (endTime > currentDateTime)) {
					featureEvents.add(event);
				}
				Collections.sort(featureEvents, new DiscoverEventsComparator());
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		//Checking Upcoming
		ArrayList<Event> upcomingEvents = new ArrayList<>();
		for (int i = 0; i < allEvents.size(); i++) {
			Event event = allEvents.get(i);
			String title=event.getTitle();
			// An upcoming event needs a title, must not be featured, must end in the future and
			// must be visible.
			if(title!=null)
			{
			try {
				endTime = 0;
				if (event.getEndDateTimeUnix() != null)
					endTime = unixTimeFormat.parse(event.getEndDateTimeUnix()).getTime();
				if (!event.isFeatured() && (endTime > currentDateTime) && event.isVisible())
				{
					upcomingEvents.add(event);
				}
				Collections.sort(upcomingEvents, new DiscoverEventsComparator());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			}

		}
		// The progress dialog is dismissed before both lists are handed to the view.
		view.dismissProDialog();
		view.showUpcomingEvents(upcomingEvents);
		view.showFeatureEvents(featureEvents);
	}

}
