package com.ralrelin.medicredits.ui;

import android.os.Bundle;

import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;

/**
 * Hosts PasswordResetFragment, which reports back through onFragmentInteraction.
 */
public class ForgotPasswordActivity extends android.support.v7.a.d implements OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);

        final android.support.v7.a.a_2 ab = f();
        if (ab != null) {
            ab.a(R.string.forgot_password_title);
        }

        final PasswordResetFragment forgotPasswordFragment = PasswordResetFragment.newInstance();
        e().a().b(R.id.container, PasswordResetFragment.newInstance())
                .b();

        if (ab != null) {
            ab.a(forgotPasswordFragment.getErrorViewId());
        }
    }

    @Override
    public void onFragmentInteraction(Bundle args) {
        // Only the "NEW PASSWORD WAS SENT" key is acted on. A null bundle is ignored.
        if (args != null && args.containsKey("NEW PASSWORD WAS SENT")) {
            e().b();
        }
    }
}
