/*
 * Unchecked exception that BaseFragment throws when the host activity lacks
 * OnFragmentInteractionListener.
 */
package com.zalvivan.nmlearningcore.ui;

public class FragmentAttachException extends RuntimeException {
    public FragmentAttachException(String message) {
        super(message);
    }
}
