/*
 * Hosts the password reset fragment in the info layout and closes as soon as the fragment reports
 * a bundle containing the NEW PASSWORD WAS SENT key; a null bundle or any other key leaves the
 * screen open.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;

public class ForgotPasswordActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.forgot_password_title);
        }

        final PasswordResetFragment forgotPasswordFragment = PasswordResetFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, PasswordResetFragment.newInstance())
                .commit();

        if (ab != null) {
            // The final title comes from getTitleResId on the fragment instance created above,
            // replacing the fixed title set earlier.
            ab.setTitle(forgotPasswordFragment.getTitleResId());
        }
    }

    @Override
    public void onFragmentInteraction(Bundle args) {
        if (args != null && args.containsKey("NEW PASSWORD WAS SENT")) {
            finish();
        }
    }
}
