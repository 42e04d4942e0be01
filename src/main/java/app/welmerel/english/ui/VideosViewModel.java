package app.welmerel.english.ui;

import androidx.lifecycle.ViewModel;

/**
 * View model for the Videos fragment; it holds no state.
 */
public class VideosViewModel extends ViewModel {

}
