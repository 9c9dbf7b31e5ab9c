package com.ralrelin.medicredits.ui;

import com.ralrelin.medicredits.R;

/**
 * Differs from LicenceFragment only in its title string.
 */
public class LicenseDetailFragment extends LicenceFragment {
    @Override
    public int getTitleResId() {
        return R.string.license_detail;
    }
}
