/*
 * Mirrors FirebaseAuth's current user into LiveData and signals when the user id changes. The
 * auth-state listener registered in the constructor and the completion of anonymous sign-in both
 * call updateFirebaseUser, which compares uids before storing the user; onCleared unregisters the
 * listener.
 */
package privatia.instadownloader.subscriptions.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.p;

/**
 * The signed-in Firebase user (null when nobody is signed in). getUserChangedEvent() fires when
 * the user changes to another one.
 */
public class FirebaseUserViewModel extends AndroidViewModel {

    private static final String TAG = "FirebaseUserViewModel";

    private final MutableLiveData<p> firebaseUser = new MutableLiveData<>();
    /**
     * Fires for any uid change, including first sign-in and sign-out.
     */
    private final SingleLiveEvent<Void> userChangedEvent = new SingleLiveEvent<>();

    private final FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(FirebaseAuth auth) {
            updateFirebaseUser();
        }
    };

    public FirebaseUserViewModel(Application application) {
        super(application);
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener);
    }

    public LiveData<p> getFirebaseUser() {
        return firebaseUser;
    }

    public LiveData<Void> getUserChangedEvent() {
        return userChangedEvent;
    }

    public boolean isSignedIn() {
        return firebaseUser.getValue() != null;
    }

    /**
     * Signs in without asking the user anything (an anonymous account).
     */
    public void signIn() {
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "signIn failed", task.getException());
                }
                // Runs on failure too, so the LiveData still matches whatever user FirebaseAuth
                // holds.
                updateFirebaseUser();
            }
        });
    }

    private void updateFirebaseUser() {
        p user = FirebaseAuth.getInstance().getCurrentUser();
        p current = firebaseUser.getValue();
        String oldUid = current == null ? null : current.getUid();
        String newUid = user == null ? null : user.getUid();
        // Null to "a" fires, "a" to "b" fires, "a" to null fires, "a" to "a" does not.
        if (oldUid == null ? newUid != null : !oldUid.equals(newUid)) {
            Log.d(TAG, "User changed");
            // Fired before the new user is stored, so an observer reacting synchronously to the
            // event still reads the old user from getFirebaseUser().
            userChangedEvent.call();
        }
        // Stored even when the uid is unchanged, so observers get the latest user object.
        firebaseUser.setValue(user);
    }

    @Override
    protected void onCleared() {
        FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
        super.onCleared();
    }
}
