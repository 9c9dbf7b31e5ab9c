package com.ralrelin.medicredits.ui;

import com.ralrelin.medicredits.R;

/**
 * Differs from LicenceFragment only in the string given as its error view id.
 */
public class LicenseDetailFragment extends LicenceFragment {
    @Override
    public int getTitleResId() {
        return R.string.license_detail;
    }
}
