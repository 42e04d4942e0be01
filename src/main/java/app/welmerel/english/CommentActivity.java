/*
 * Creates a signed-in user's first Firestore records and keeps the screen open until that is done
 * or a record already exists. onStart and the sign-in path call updateCommentUI, which shows
 * either the login row or the Submit/Cancel row and caches the Google photo URL and display name.
 * Login starts Google sign-in; onActivityResult updates the UI and exchanges the ID token for a
 * Firebase session, whose uid keys every document written later. Submit and Cancel both read
 * Users/{uid} first and, only when it is absent, commit one batch that creates Users/{uid} and
 * UserNonProfData/{uid} and increments TotalUsers; Submit fills the profile text from sanitized
 * fields, while Cancel leaves it empty. The public flag isProfileInderted is shared with
 * onBackPressed and decides whether leaving is allowed.
 */
package app.welmerel.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

public class CommentActivity extends AppCompatActivity {
    /**
     * Back-navigation gate read by onBackPressed: 0 blocks leaving, and 1 is set just before
     * onBackPressed is called, once the Users document is found to exist or the batch commit
     * succeeds. Nothing here sets it back to 0.
     */
    public int isProfileInderted = 0;
    private Button submit, login, cancel;
    private EditText hobbyET, foods, Education, movies, petInfo, Quote, books, tvShow, extraInfo, bioText;
    private String CurrentQuestion;
    private TextView UserName,Question;
    private String UserId;
    private LinearLayout layLogin, laySubCan;
    /**
     * Request code that links the intent started in signIn to the branch in onActivityResult; any
     * other request code is handled only by super.
     */
    private static final int RC_SIGN_IN = 1;
    private FirebaseAuth mAuth;
    private GoogleSignInOptions gso;
    private GoogleSignInClient mGoogleSignInClient;
    private static final String TAG = MainActivity.class.getName();
    /**
     * profieUrl is filled by updateCommentUI from the Google account photo and is copied into both
     * Firestore documents as ProfLink. It stays null if the account has no photo or no account was
     * shown before a button was pressed.
     */
    private String QID, myemail, profieUrl;
    private ImageView profImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // One sanitizer is shared by every Submit click. It keeps only the listed tags, lets img
        // carry src, table carry class and a carry href, allows style and target on any kept
        // element, and limits URLs to the standard protocols, so any other markup typed into a
        // field is stripped before it is stored.
        PolicyFactory policy = new HtmlPolicyBuilder()
                .allowElements(ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "i", "u", "em", "strong","img","a","sub","sup","p","br","ul","li","span","blockquote","table","tbody","th","tr","td")
                .allowAttributes("src").onElements("img")
                .allowAttributes("class").onElements("table")
                .allowAttributes("href").onElements("a")
                .allowAttributes("style").globally()
                .allowAttributes("target").globally()
                .allowStandardUrlProtocols()
                .allowStyling()
                .toFactory();

        // requestIdToken makes the returned account carry an ID token, which
        // firebaseAuthWithGoogle needs to build a Firebase credential. requestEmail lets
        // updateCommentUI read the email address.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        UserName = findViewById(R.id.userName);
        profImage = findViewById(R.id.profImage);
        bioText = findViewById(R.id.bioProf);
        Education = findViewById(R.id.education);
        hobbyET = findViewById(R.id.hobby);
        Quote = findViewById(R.id.favQuotes);
        books = findViewById(R.id.books);
        tvShow = findViewById(R.id.tvshow);
        movies = findViewById(R.id.favmovie);
        foods = findViewById(R.id.favfood);
        petInfo = findViewById(R.id.petInfo);
        extraInfo = findViewById(R.id.extraInfo);

        submit = findViewById(R.id.btnsubmit);
        cancel = findViewById(R.id.btnCancel);
        login = findViewById(R.id.btnLogin);
        layLogin = findViewById(R.id.layLogin);
        laySubCan = findViewById(R.id.linlaysubcan);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // Cancel still creates the user's records, but with every profile text field empty. The
        // button is disabled while the read and write run, so a second tap cannot start a second
        // check-and-write.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setText("Wait..");
                cancel.setEnabled(false);
                GoogleSignIn.getLastSignedInAccount(CommentActivity.this);
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Without a Firebase user there is no uid for the document paths, so the button is
                // restored and nothing is read or written.
                if (user != null) {
                    UserId = user.getUid();
                } else {
                    Toast.makeText(CommentActivity.this, "There is an error with login activity.", Toast.LENGTH_SHORT).show();
                    cancel.setText("Cancel");
                    cancel.setEnabled(true);
                    return;
                }
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                WriteBatch batch=db.batch();

                // postData becomes the full Users document. postDataNonProf is a smaller copy that
                // holds only four counters plus the name, uid and photo link, so the shared fields
                // match between the two collections.
                Map<String, Object> postData = new HashMap<>();
                Map<String, Object> postDataNonProf = new HashMap<>();

                postData.put("UserName", UserName.getText().toString().trim());
                postData.put("UserId", UserId);
                postData.put("ProfLink", profieUrl);
                // serverTimestamp placeholders are replaced with the server's time when the batch
                // commits, so Created and LastLogin take the commit time rather than the device
                // clock.
                postData.put("Created", FieldValue.serverTimestamp());
                postData.put("LastLogin", FieldValue.serverTimestamp());
                // Questionnaire and profile fields start as empty strings, so the document has
                // every key from its first write.
                postData.put("DailyStudyHour", "");
                postData.put("Working", "");
                postData.put("DailySubRead", "");
                postData.put("YourStrenght", "");
                postData.put("YourWeakness", "");
                postData.put("DistractionAndManage","");
                postData.put("HowKeepYouMotivated","");
                postData.put("ChoiceOfStudyTime","");
                postData.put("DoesOnlinePreparationHelps","");
                postData.put("HowYOuTacleStudyReletedProblem","");
                postData.put("DoYouFollowRutine","");
                postData.put("HaveYouClearedExamEarlier","");

                postData.put("Biography", "");
                postData.put("Education", "");
                postData.put("Hobby", "");
                postData.put("Quotes", "");
                postData.put("FavBooks", "");
                postData.put("FavTVShow", "");
                postData.put("FavMovie", "");
                postData.put("FavFood", "");
                postData.put("HavePet", "");
                postData.put("ExtraInfo", "");
                // Counters start at 0 and are stored as numbers.
                postData.put("Like", 0);
                postData.put("Report", 0);
                postData.put("Reply", 0);
                postData.put("Followers", 0);
                postData.put("Following", 0);
                postData.put("TotalQuestionPosted",0);
                postData.put("TotalNotePosted",0);
                postData.put("TotalQuizPosted",0);
                postData.put("TotalCommentByYou", 0);
                postData.put("TotalQuizAttempted",0);


                postDataNonProf.put("Like", 0);
                postDataNonProf.put("Report", 0);
                postDataNonProf.put("Reply", 0);
                postDataNonProf.put("Followers", 0);
                postDataNonProf.put("UserName", UserName.getText().toString().trim());
                postDataNonProf.put("UserId", UserId);
                postDataNonProf.put("ProfLink", profieUrl);



                // Both documents use the Firebase uid as their ID, so each user maps to one
                // document per collection, and a later run finds the earlier one.
                DocumentReference userRef = db.collection("Users")
                        .document(UserId);
                DocumentReference userNonProfRef = db.collection("UserNonProfData")
                        .document(UserId);


                // A single shared counter document. Firestore rejects an update to a document that
                // does not exist, and because a batch applies all or nothing, the whole commit
                // would then fail.
                DocumentReference DataBaseStatRef = db.collection("DataBaseStatus")
                        .document("currentStatus");
                // The existence check runs first, and only an absent Users document leads to the
                // batch, so this button never overwrites an existing profile.
                userRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // When the read fails this branch does nothing; the failure listener
                        // attached below restores the button and shows the error.
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Toast.makeText(CommentActivity.this, "Profile info already exist.", Toast.LENGTH_SHORT).show();
                                // The flag is set before onBackPressed so that the override closes
                                // the activity instead of showing the reminder toast.
                                isProfileInderted=1;
                                onBackPressed();
                            }
                            else {
                                // The three writes commit together: both documents are created and
                                // TotalUsers grows by one, or none of them applies. For example,
                                // TotalUsers 41 becomes 42 in the same commit that creates this
                                // user's documents.
                                batch.set(userRef,postData);
                                batch.set(userNonProfRef,postDataNonProf);
                                batch.update(DataBaseStatRef,"TotalUsers",FieldValue.increment(1));
                                batch.commit()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                         // A failed commit returns here without closing the
                                         // screen; the failure listener re-enables the button and
                                         // shows the error.
                                         if (!task.isSuccessful()) return;
                                         isProfileInderted=1;
                                         onBackPressed();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        cancel.setText("Cancel");
                                        cancel.setEnabled(true);
                                        Toast.makeText(CommentActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        cancel.setText("Cancel");
                        cancel.setEnabled(true);
                        Toast.makeText(CommentActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // Submit creates the same records as Cancel, but fills the ten profile fields from the
        // form. It reads and sanitizes the fields before checking sign-in.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userBio = bioText.getText().toString().trim();
                // Each field is trimmed and then sanitized. An empty field stays empty, and an
                // input such as <b>hi</b><div>x</div> keeps the bold tag but drops the div tag,
                // leaving <b>hi</b>x.
                String getUserBio = policy.sanitize(userBio);

                String userEdu = Education.getText().toString().trim();
                String getUserEdu = policy.sanitize(userEdu);

                String userHobby = hobbyET.getText().toString().trim();
                String getUserHobby = policy.sanitize(userHobby);

                String userQuote = Quote.getText().toString().trim();
                String getUserQuote = policy.sanitize(userQuote);

                String userBook = books.getText().toString().trim();
                String getUserBook = policy.sanitize(userBook);

                String usertvShow = tvShow.getText().toString().trim();
                String getUserTvShow = policy.sanitize(usertvShow);

                String userFavMovie = movies.getText().toString().trim();
                String getUserFavMovie = policy.sanitize(userFavMovie);

                String userFood = foods.getText().toString().trim();
                String getUserFood = policy.sanitize(userFood);

                String userpetInfo = petInfo.getText().toString().trim();
                String getUserPetInfo = policy.sanitize(userpetInfo);

                String userextraInfo = extraInfo.getText().toString().trim();
                String getUserInfo = policy.sanitize(userextraInfo);

                // The button is disabled before the sign-in check. Every failure path below sets
                // the label back to Submit and enables it again.
                submit.setText("Wait..");
                submit.setEnabled(false);
                GoogleSignIn.getLastSignedInAccount(CommentActivity.this);

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    UserId = user.getUid();
                } else {
                    Toast.makeText(CommentActivity.this, "There is an error with login activity.", Toast.LENGTH_SHORT).show();
                    submit.setText("Submit");
                    submit.setEnabled(true);
                    return;
                }

                FirebaseFirestore db = FirebaseFirestore.getInstance();
                WriteBatch batch = db.batch();
                Map<String, Object> postData = new HashMap<>();
                Map<String, Object> postDataNonProf = new HashMap<>();

                postData.put("UserName", UserName.getText().toString().trim());
                postData.put("UserId", UserId);
                postData.put("ProfLink", profieUrl);
                postData.put("Created", FieldValue.serverTimestamp());
                postData.put("LastLogin", FieldValue.serverTimestamp());

                postData.put("DailyStudyHour", "");
                postData.put("Working", "");
                postData.put("DailySubRead","");
                postData.put("YourStrenght","");
                postData.put("YourWeakness","");
                postData.put("DistractionAndManage","");
                postData.put("HowKeepYouMotivated","");
                postData.put("ChoiceOfStudyTime","");
                postData.put("DoesOnlinePreparationHelps","");
                postData.put("HowYOuTacleStudyReletedProblem","");
                postData.put("DoYouFollowRutine","");
                postData.put("HaveYouClearedExamEarlier","");
                // Sanitized text goes only into the Users document; UserNonProfData never receives
                // profile text.
                postData.put("Biography", getUserBio);
                postData.put("Education", getUserEdu);
                postData.put("Hobby", getUserHobby);
                postData.put("Quotes", getUserQuote);
                postData.put("FavBooks", getUserBook);
                postData.put("FavTVShow", getUserTvShow);
                postData.put("FavMovie", getUserFavMovie);
                postData.put("FavFood", getUserFood);
                postData.put("HavePet", getUserPetInfo);
                postData.put("ExtraInfo", getUserInfo);

                postData.put("Like", 0);
                postData.put("Report", 0);
                postData.put("Reply", 0);
                postData.put("Followers", 0);
                postData.put("Following", 0);
                postData.put("TotalQuestionPosted",0);
                postData.put("TotalNotePosted",0);
                postData.put("TotalQuizPosted",0);
                postData.put("TotalCommentByYou", 0);
                postData.put("TotalQuizAttempted",0);

                postDataNonProf.put("Like", 0);
                postDataNonProf.put("Report", 0);
                postDataNonProf.put("Reply", 0);
                postDataNonProf.put("Followers", 0);
                postDataNonProf.put("UserName", UserName.getText().toString().trim());
                postDataNonProf.put("UserId", UserId);
                postDataNonProf.put("ProfLink", profieUrl);

                DocumentReference userRef = db.collection("Users")
                        .document(UserId);
                DocumentReference userNonProfRef = db.collection("UserNonProfData")
                        .document(UserId);


                DocumentReference DataBaseStatRef = db.collection("DataBaseStatus")
                        .document("currentStatus");
                // Same existence check as Cancel: if Users/{uid} already exists, the typed profile
                // is discarded and the screen closes.
                userRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Toast.makeText(CommentActivity.this, "Profile info already exist.", Toast.LENGTH_SHORT).show();
                                isProfileInderted=1;
                                onBackPressed();
                            }
                            else {
                                // Same atomic batch as Cancel. It differs only in the profile text
                                // inside postData.
                                batch.set(userRef,postData);
                                batch.set(userNonProfRef,postDataNonProf);
                                batch.update(DataBaseStatRef,"TotalUsers",FieldValue.increment(1));
                                batch.commit()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Only a successful commit shows the success toast, sets
                                        // the flag and leaves the screen.
                                        if (!task.isSuccessful()) return;
                                        Toast.makeText(CommentActivity.this, "User data saved successfully", Toast.LENGTH_SHORT).show();
                                        isProfileInderted=1;
                                        onBackPressed();
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        submit.setText("Submit");
                                        submit.setEnabled(true);
                                        Toast.makeText(CommentActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // Covers a failed existence read, which leaves the success branch above with
                    // nothing to do.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        submit.setText("Submit");
                        submit.setEnabled(true);
                        Toast.makeText(CommentActivity.this, "Error! Try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Runs each time the screen becomes visible, so the UI is rebuilt from the cached last Google
     * account, including after returning from the sign-in screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        updateCommentUI(account);
    }

    /**
     * Called both by the system back action and directly from the Firestore callbacks. While the
     * flag is still 0 it only shows a reminder, so the screen can be left only after the Users
     * document is confirmed or written.
     */
    @Override
    public void onBackPressed() {
        if(isProfileInderted==0){
            Toast.makeText(this, "Please choose an options (Submit or Cancel)", Toast.LENGTH_SHORT).show();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * With no account, it shows the launcher icon and a fixed title and switches to the login row.
     * With an account, it hides the login row, shows Submit/Cancel, caches the email and photo
     * URL, and loads the photo through CircularTransform with the launcher icon as placeholder.
     * The display name set here is the text later stored as UserName. INVISIBLE keeps the hidden
     * row's layout space.
     */
    private void updateCommentUI(GoogleSignInAccount account) {
        if (account == null) {
            profImage.setImageResource(R.mipmap.ic_launcher);
            UserName.setText("GK Quiz App");
            layLogin.setVisibility(View.VISIBLE);
            laySubCan.setVisibility(View.INVISIBLE);
        } else {
            layLogin.setVisibility(View.INVISIBLE);
            laySubCan.setVisibility(View.VISIBLE);
            myemail = account.getEmail();
            // Objects.toString with a null default keeps profieUrl null, rather than the text
            // "null", when the account has no photo.
            profieUrl = Objects.toString(account.getPhotoUrl(), null);
            UserName.setText(account.getDisplayName());
            Picasso.get()
                    .load(account.getPhotoUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new CircularTransform())
                    .into(profImage);
        }
    }

    /**
     * The result returns through onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {

            // Builds a task from the returned intent; a cancelled or failed sign-in makes its
            // getResult throw ApiException.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            // handleSignInResult updates the UI from this task, and the try below reads the same
            // result again to start Firebase sign-in. On failure the UI is reset twice and only
            // the second path shows a toast.
            handleSignInResult(task);
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // On a fresh sign-in, the Firebase user, and so the uid used by Submit and Cancel,
                // exists only after this asynchronous call completes.
                firebaseAuthWithGoogle(account.getIdToken());

            } catch (ApiException e) {
                Toast.makeText(getApplicationContext(), "Google sign in failed", Toast.LENGTH_SHORT).show();
                updateCommentUI(null);
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in did not produce an account; the catch then shows
            // the login row again.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateCommentUI(account);
            Toast.makeText(getApplicationContext(), "Signed in successfully.", Toast.LENGTH_SHORT).show();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            updateCommentUI(null);
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential; null is passed for the access
     * token. The listener is bound to this activity, so it is removed if the activity stops before
     * sign-in completes.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            // Stores the uid under key uid in the private preferences file myuid;
                            // apply writes it in the background.
                            getSharedPreferences("myuid", MODE_PRIVATE).edit().putString("uid", user.getUid()).apply();
                        } else {
                            Toast.makeText(getApplicationContext(), "Firebase sign in failed", Toast.LENGTH_SHORT).show();
                            // Even after Google sign-in succeeded, a Firebase failure switches
                            // back to the login row, since the buttons need a Firebase user.
                            updateCommentUI(null);
                        }
                    }
                });
    }
}
