/*
 * Lets a screen reload its content from a bundle of extras.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;

public interface Refreshable {

    void reloadFromArguments(Bundle extras);
}
