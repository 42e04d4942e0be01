/*
 * Activity that only inflates the activity_mcq layout when created and keeps no state or logic of
 * its own.
 */
package app.welmerel.english;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MCQ extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq);

    }
}
