package app.welmerel.english.ui;

import androidx.lifecycle.ViewModel;

/**
 * View model for the StartQuiz fragment; it holds no state.
 */
public class StartQuizViewModel extends ViewModel {

}
