package app.welmerel.english.ui;

import androidx.lifecycle.ViewModel;

/**
 * View model for the BookList fragment; it holds no state.
 */
public class BookListViewModel extends ViewModel {

}
