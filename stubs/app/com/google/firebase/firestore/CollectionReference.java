/*
 * Stand-in for a Firestore collection: add() keeps a copy of the document in memory and completes
 * its task with a reference to it.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final List<Map<String, Object>> documents = new ArrayList<>();

    public synchronized Task<DocumentReference> add(Map<String, Object> data) {
        documents.add(new HashMap<>(data));
        return Tasks.forResult(new DocumentReference());
    }
}
