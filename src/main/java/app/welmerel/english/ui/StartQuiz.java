/*
 * Fragment that uses start_quiz_fragment as its view. After its activity is created, it fetches a
 * StartQuizViewModel scoped to this fragment.
 */
package app.welmerel.english.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import app.welmerel.english.R;

public class StartQuiz extends Fragment {

    private StartQuizViewModel mViewModel;

    public static StartQuiz newInstance() {
        return new StartQuiz();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_quiz_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same instance is returned for this fragment across configuration changes, so the
        // model survives a recreated view.
        mViewModel = ViewModelProviders.of(this).get(StartQuizViewModel.class);
    }

}
