/*
 * Hosts the change-password fragment and, when that fragment reports success through the
 * interaction callback, moves the user on to HomeActivity.
 */
package com.ralrelin.medicredits.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;

public class ChangePasswordActivity extends AppCompatActivity implements OnFragmentInteractionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.change_password);
        }

        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            final ChangePasswordFragment fragment = ChangePasswordFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onFragmentInteraction(Bundle args) {
        // Only the key's presence matters, and its value is ignored. A null bundle or any other
        // key leaves the user here.
        if (args != null && args.containsKey("Password changed successfully")) {

            final Intent intent = new Intent(this, HomeActivity.class);

            startActivity(intent);
            // Finishing removes this screen, so Back from HomeActivity does not return to the
            // form.
            finish();
        }
    }
}
