package com.selnovo.managers.net;

import com.selnovo.models.db.IModel;
import com.selnovo.models.db.User;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Firebase data access and its callback interfaces
 */
public interface IFirebaseManager {

    /**
     * Results arrive in a map keyed by string.
     */
    void getUsers(OnItemsResultCallback<User> callback);

    /**
     * Interface for OnItemResultCallback
     * @param <T> item
     */
    interface OnItemResultCallback<T extends IModel> {
        /**
         * One item is delivered by onItemResult and a failed read by onFailure.
         */
        void onItemResult(T item);
        void onFailure();
    }

    /**
     * Interface for OnMapResultCallback
     */
    interface OnMapResultCallback {
        void onItemResult(HashMap object);
        void onFailure();
    }

    /**
     * Interface for OnObjectResultCallback
     */
    interface OnObjectResultCallback {
        void onItemResult(Object object);
        void onFailure();
    }

    /**
     * Interface for OnItemsResultCallback2
     * @param <T> items
     */
    interface OnItemsResultCallback2<T extends IModel> {
        /**
         * Unlike OnItemsResultCallback, items arrive in a LinkedHashMap, which keeps insertion
         * order.
         */
        void onItemsResult(LinkedHashMap<String, T> items);
        void onFailure();
    }

    /**
     * Interface for OnItemsResultCallback
     * @param <T> items
     */
    interface OnItemsResultCallback<T extends IModel> {
        void onItemsResult(HashMap<String, T> items);
        void onFailure();
    }

    /**
     * Interface for OnItemEventCallback
     * @param <T> item
     */
    interface OnItemEventCallback<T extends IModel> {
        /**
         * Each child event carries the key of the item it concerns.
         */
        void onAdded(String key, T item);
        void onCanceled();
        void onRemoved(String key, T item);
        void onChanged(String key, T item);
    }

    interface OnSaveDataCallback {
        /**
         * On success the container name is passed back.
         */
        void onSuccess(String containerName);

        void onUnSuccess();
    }

}
