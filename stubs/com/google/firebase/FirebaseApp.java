// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common): only the application
// context that the other Firebase stand-ins work in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private final Context applicationContext;

    private FirebaseApp(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp(context);
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
