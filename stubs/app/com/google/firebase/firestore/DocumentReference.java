/* Stand-in for a reference to one document that CollectionReference.add() kept in memory. */
package com.google.firebase.firestore;

public class DocumentReference {
    DocumentReference() {
    }
}
