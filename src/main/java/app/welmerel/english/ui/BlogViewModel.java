package app.welmerel.english.ui;

import androidx.lifecycle.ViewModel;

/**
 * View model for the Blog fragment; it holds no state.
 */
public class BlogViewModel extends ViewModel {

}
