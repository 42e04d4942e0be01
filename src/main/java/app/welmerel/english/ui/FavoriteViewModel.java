package app.welmerel.english.ui;

import androidx.lifecycle.ViewModel;

/**
 * View model for the Favorite fragment; it holds no state.
 */
public class FavoriteViewModel extends ViewModel {

}
