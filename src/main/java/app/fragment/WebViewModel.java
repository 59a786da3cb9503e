package app.fragment;

import androidx.lifecycle.ViewModel;

/**
 * View model of a web fragment, shared by fragments with the same module URL.
 */
public class WebViewModel extends ViewModel {
}
