package app.welmerel.english.ui;

import androidx.lifecycle.ViewModel;

/**
 * View model for the Syllabus fragment; it holds no state.
 */
public class SyllabusViewModel extends ViewModel {

}
