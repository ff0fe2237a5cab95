/*
 * Activity base class: getUid returns the current Firebase user's id, and hideProgressDialog has
 * an empty body.
 */
package tech.jalrenex.mg.Social;

import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class BaseActivitySocial extends AppCompatActivity {



    public String getUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }


    @VisibleForTesting
    public void hideProgressDialog() {

    }
}
