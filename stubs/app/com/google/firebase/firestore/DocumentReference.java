/* Stand-in for a reference to one document of an in-memory Firestore collection. */
package com.google.firebase.firestore;

public class DocumentReference {
    private final CollectionReference collection;
    private final int index;

    DocumentReference(CollectionReference collection, int index) {
        this.collection = collection;
        this.index = index;
    }
}
