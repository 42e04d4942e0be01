package app.welmerel.english;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.PolicyFactory;

public class MethodCalled {
    /**
     * new Handler() binds to the looper of the thread that constructs this object, so construction
     * has to happen on a thread that has a looper, such as the main thread.
     */
    final Handler handler = new Handler();
    /**
     * Built once per instance with a full-screen, title-less platform theme from the same context
     * that is used for toasts.
     */
    public Dialog myDialog;
    /**
     * The current speech engine. readItNow replaces it on every call and the stop and pause
     * methods act on it, so it stays null until the first readItNow.
     */
    public TextToSpeech mTTS;

    /**
     * Gate for the polling chain that readItNow starts: stopSkeaking sets it to false, and each
     * scheduled poll checks it first and ends the chain when it is false.
     */
    public Boolean isAppSpeaking= false;
    /**
     * Refreshed at the start of each method from the last Google sign-in; a null value stands for
     * the signed-out case and routes to the login toast.
     */
    private GoogleSignInAccount account;
    /**
     * Reassigned to the Firestore singleton by each method before use; transaction bodies read it
     * again when they build document references from data they have just read.
     */
    private FirebaseFirestore db;
    /**
     * Taken from MainActivity's class name, so log lines from this bridge carry that activity's
     * tag.
     */
    private static final String TAG = MainActivity.class.getName();
    /**
     * Written inside updateQuestions' transaction body (1 when the caller owns the question and it
     * is edited in place, 0 when a change request is filed) and read in its success listener to
     * choose the toast text.
     */
    public int userIsUpdating=0;
    /**
     * UserId is the Firebase uid most recently stored by any method here; the anonymous callbacks
     * read this field at the moment they run, not a copy taken when the bridge call began.
     */
    private String UserId, QID, CID;
    /**
     * Used for toasts, for shared preferences and for starting activities and choosers.
     */
    private Context context;
    /**
     * Receives every javascript: callback, so the page must define each function named in those
     * URLs.
     */
    private WebView mAppView;
    private DocumentReference docRef, replyReplyDocRef, reportCommentRef;
    private FirebaseAuth mAuth;
    private Integer like;

    /**
     * Sanitizer applied to user text before storage. Only the listed tags survive; img keeps only
     * src, table only class and a only href, while style and target are allowed on any element.
     * allowStandardUrlProtocols limits URL attributes to the standard schemes, and allowStyling
     * filters the style attribute through the library's CSS policy. Tags that are not listed are
     * removed from the output, so for example a div wrapper disappears while its allowed children
     * remain.
     */
    PolicyFactory policy = new HtmlPolicyBuilder()
            .allowElements(
                    ElementPolicy.IDENTITY_ELEMENT_POLICY, "b", "h1", "h2", "h3", "i", "u", "em", "strong", "img",
                    "a", "sub", "sup", "p", "br", "ul", "ol", "li", "span", "blockquote", "table", "tbody", "th", "tr", "td")

            .allowAttributes("src")
            .onElements("img")
            .allowAttributes("class")
            .onElements("table")
            .allowAttributes("href")
            .onElements("a")
            .allowAttributes("style")
            .globally()
            .allowAttributes("target")
            .globally()
            .allowStandardUrlProtocols()
            .allowStyling()
            .toFactory();

    /**
     * Stores the context and WebView that all later calls report to and builds the dialog; it does
     * not sign in, read preferences or touch Firestore.
     */
    public MethodCalled(Context context, WebView mAppView) {
        this.context = context;
        this.mAppView = mAppView;
        myDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Builds one plain-text message from the question and its four options and hands it to the
     * system share chooser; no sign-in is needed and nothing is stored.
     */
    @JavascriptInterface
    public void shareQuestions(String SAQuestion, String SAOPtionA, String SAOPtionB, String SAOPtionC, String SAOPtionD) {
        Toast.makeText(context, "Share this question", Toast.LENGTH_SHORT).show();
        // ACTION_SEND with type text/plain lets any app that accepts plain text receive it, and
        // createChooser shows the picker every time instead of a remembered default app.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Each part sits on its own line and the download note follows a blank line; for example
        // question Q with options A to D gives Q, A, B, C and D on five lines, an empty line, then
        // the note.
        share.putExtra(Intent.EXTRA_TEXT, SAQuestion + "\n" + SAOPtionA + "\n" + SAOPtionB + "\n" + SAOPtionC + "\n" + SAOPtionD + "\n\n" + "For more mcq download: "+ " https://play.google.com/store/apps/details?id=wbpsc.wbssc.wbcs_wb_govt_job_tet");
        share.putExtra(Intent.EXTRA_SUBJECT, "GK Quiz App");
        context.startActivity(Intent.createChooser(share, "Share Using"));
    }

    /**
     * Records the caller's first rating of a question at one of three levels: 1 Unknown, 2
     * PartiallyKnown, 3 WellKnown. The toast appears before sign-in is checked, so it shows even
     * when no write follows. Any other choiceType shows no toast and, when the favorite document
     * is new, stores that document with no counter change.
     */
    @JavascriptInterface
    public void addedToFav(String questionID, int choiceType) {
        if (choiceType == 1) {
            Toast.makeText(context, "Added to Unknown List", Toast.LENGTH_SHORT).show();
        }
        if (choiceType == 2) {
            Toast.makeText(context, "Added to Partially Known List", Toast.LENGTH_SHORT).show();
        }
        if (choiceType == 3) {
            Toast.makeText(context, "Added to Well-Known List", Toast.LENGTH_SHORT).show();
        }

        // Google sign-in is checked first and the Firebase user second; both must be present
        // before Firestore is touched.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                // Signed in with Google but without a Firebase session: only a toast is shown and
                // nothing is written.
                Toast.makeText(context,"User authentication is failed.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A local final copy shadows the UserId field, so the transaction below keeps this
                // uid even if another bridge call changes the field meanwhile.
                final String UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();

                final DocumentReference questionRef = db.collection("Questions").document(questionID);
                // The favorite document id is the caller's uid, so each user has at most one
                // rating document per question.
                final DocumentReference favoriteRef = db.collection("Questions").document(questionID).collection("favorite").document(UserId);


                // The transaction reads the favorite document before writing; Firestore requires
                // all reads before writes and may run the function again if the read document
                // changes before commit, which keeps the existence check and the counter increment
                // consistent.
                db.runTransaction(new Transaction.Function<Void>() {

                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException  {

                        // Retrieve the document
                        DocumentSnapshot snapshotOfLike = transaction.get(favoriteRef);


                        // Only a first rating writes anything. If the user already has a favorite
                        // document, even at a different level, the function returns without
                        // changes, so a later re-rating neither moves counters nor changes
                        // FavoriteType.
                        if (!snapshotOfLike.exists()){                        //It is not liked
                            Map<String, Object> data = new HashMap<>();

                            data.put("UserId", UserId);
                            // Objects.toString with a null default stores a real null rather than
                            // the text "null" when the user has no profile photo.
                            data.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                            data.put("FavoriteType",choiceType);
                            data.put("UserName", firebaseUser.getDisplayName());
                            data.put("Created", FieldValue.serverTimestamp());

                            // Example: choiceType 2 adds one to PartiallyKnown and leaves Unknown
                            // and WellKnown unchanged. update fails when the question document
                            // does not exist, which aborts the whole transaction, including the
                            // favorite document below.
                            if (choiceType == 1){
                                transaction.update(questionRef, "Unknown", FieldValue.increment(1));
                            }
                            if (choiceType == 2){
                                transaction.update(questionRef, "PartiallyKnown", FieldValue.increment(1));
                            }
                            if (choiceType == 3){
                                transaction.update(questionRef, "WellKnown", FieldValue.increment(1));
                            }


                            // Written last in the function, but Firestore applies every
                            // transaction write together at commit, so this order does not change
                            // the result.
                            transaction.set(favoriteRef, data);
                        }
                        // Success
                        return null;
                    }

                }).addOnSuccessListener(new OnSuccessListener<Void>() {

                    // Nothing is shown on success because the level toast was already displayed
                    // when the method was entered.
                    @Override
                    public void onSuccess(Void result) {
                        // Transaction completed
                    }

                }).addOnFailureListener(new OnFailureListener() {

                    // Every failure, including a missing question document, ends here with one
                    // generic retry toast and no page callback.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Transaction failed
                        Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"You are not logged in to this app".toString(),Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * This method and autoMoodOn, autoMoodOff, removeFromFav and reportAnError below only show
     * toasts; none of them writes data or calls back into the page.
     */
    @JavascriptInterface
    public void sendExplanation() {
        Toast.makeText(context,"Send us an explanation",Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void autoMoodOn() {
        Toast.makeText(context,"Auto Mode is om. Please avoid touching",Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void autoMoodOff() {
        Toast.makeText(context,"Auto Mode is Turned OFF.",Toast.LENGTH_SHORT).show();
    }


    @JavascriptInterface
    public void removeFromFav() {
        Toast.makeText(context,"Removed From List",Toast.LENGTH_SHORT).show();
    }


    @JavascriptInterface
    public void reportAnError() {
        Toast.makeText(context,"Report An Error!",Toast.LENGTH_SHORT).show();
    }


//******************Reading questions and options via TTS***********************************
    @JavascriptInterface
    public void readItNow(final String Question,final String OptionA,final String OptionB,final String OptionC,final String OptionD, String extra1, String extra2) {
        // Set before the engine starts so that the polling begun in onInit keeps running; when
        // stopSkeaking clears it, both polling stages stop. extra1 and extra2 are not spoken here;
        // lastSpeaskApp queues strings on the same engine later.
        isAppSpeaking = true;
        // Shutting down the previous engine releases it before a new one is created; without this
        // every call would leave another engine bound to the device's speech service.
        if (mTTS != null) {
            mTTS.shutdown();
        }
        // The engine is not usable until onInit runs asynchronously, so setLanguage and speak are
        // done inside the callback rather than right after the constructor.
        mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS)
                {
                    int result = mTTS.setLanguage(Locale.ENGLISH);
                    // LANG_MISSING_DATA and LANG_NOT_SUPPORTED are the failing results of
                    // setLanguage; on either, nothing is spoken and no poll starts, so the page
                    // never receives lastSpeak().
                    if(result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED){
                        Log.e("TTS","Language not supported");
                    }
                    else
                        {
                        // The five strings are joined without any separator, so any pause between
                        // question and options has to come from the page's own text, such as a
                        // trailing full stop on each part.
                        String completeWithQuestion = Question + OptionA + OptionB + OptionC + OptionD;
                            mTTS.speak(completeWithQuestion, TextToSpeech.QUEUE_ADD, null);
                           // Polling starts only after speak has been queued; its first check runs
                           // one second later.
                           isTTSSpeaking();
                    }
                }
                else
                {
                    // An init failure is only logged; isAppSpeaking stays true, but no poll is
                    // running to call the page.
                    Log.e("TTS","Initilization failed");
                }
            }
        });
    }



    /**
     * Appends both strings behind anything still queued on the engine created by readItNow.
     */
    @JavascriptInterface
    public void lastSpeaskApp(String extra1, String extra2) {
        // mTTS is used without a null check, so readItNow must have run on this object before this
        // method is called.
        mTTS.speak(extra1, TextToSpeech.QUEUE_ADD, null);
        mTTS.speak(extra2, TextToSpeech.QUEUE_ADD, null);
    }

    /**
     * Clearing isAppSpeaking first makes any pending poll return on its next run, so neither
     * lastSpeak() nor functionAutoVoiceInc() is sent after stopping.
     */
    @JavascriptInterface
    public void stopSkeaking() {
        isAppSpeaking= false;

        if(mTTS!=null)
        {
            // An empty speak with QUEUE_FLUSH discards queued utterances, stop halts the current
            // one and shutdown releases the engine; mTTS keeps pointing at the shut-down engine
            // until the next readItNow replaces it.
            mTTS.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTTS.stop();
            mTTS.shutdown();
        }
    }

    /**
     * Flushes and stops speech but keeps the engine alive and leaves isAppSpeaking unchanged. A
     * running poll therefore sees isSpeaking false at its next check and calls the page as if
     * speech had ended normally.
     */
    @JavascriptInterface
    public void pauseClear() {

        if(mTTS!=null)
        {
            mTTS.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTTS.stop();
        }
    }


    private void isTTSSpeaking(){ //polls every second; once TTS stops speaking, asks the page for the last part
        if (!isAppSpeaking){
            return;
        }
            // Each stage creates its own Handler on the calling thread's looper; the Runnable
            // reposts itself through that same h, so one chain uses a single Handler.
            final Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAppSpeaking){
                        return;
                    }
                    // Timeline example: speech lasting 3.4 s is checked at 1 s, 2 s and 3 s (still
                    // speaking, reposted) and at 4 s (silent), so lastSpeak() arrives about 4 s
                    // after the start, up to one second after speech really ended.
                    if (!mTTS.isSpeaking()) {
                        // lastSpeak() is requested first and the second stage starts right after,
                        // with its first check one second later.
                        mAppView.loadUrl("javascript:lastSpeak()");
                        isTTSSpeakingLastpart();

                    } else {
                        // Reposting the same Runnable keeps polling once a second until speech
                        // stops or isAppSpeaking is cleared.
                        h.postDelayed(this, 1000);
                    }
                }
            }, 1000);
    }

    /**
     * Second polling stage: it waits 1 s, then repeats every 1.5 s while the engine is still
     * speaking; once speech has stopped it calls functionAutoVoiceInc() once and does not schedule
     * again, which ends the chain.
     */
    private void isTTSSpeakingLastpart(){
        if (!isAppSpeaking){
            return;
        }
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAppSpeaking){
                    return;
                }
                if (!mTTS.isSpeaking()) {
                    mAppView.loadUrl("javascript:functionAutoVoiceInc()");

                } else {
                    // Example: speech that ends 3.2 s after this stage starts is checked at 1 s
                    // and 2.5 s (speaking) and at 4 s (silent), so functionAutoVoiceInc() is sent
                    // at 4 s.
                    h.postDelayed(this, 1500);
                }
            }
        }, 1000);
    }







//**************************managing like/dislike in Comment*******************************************************************
    @JavascriptInterface
    public void likeInput(String QuestionID, String commentID, final int LikeStat ) {

        // Toggles the caller's like on a question comment: LikeStat 1 asks for a like and 0 for an
        // unlike. An existing like with 1, a missing like with 0, or any other value writes
        // nothing. Every path, including sign-in failures and failed reads or commits, ends with
        // manageLikeClicked() so the page can reset its button; on a failed commit the completion
        // listener returns early and the failure listener sends it.
        QID=QuestionID;
        CID=commentID;
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"User authentication is failed.",Toast.LENGTH_SHORT).show();
                // Posted to the WebView because this branch still runs on the bridge thread, while
                // loadUrl has to run on the WebView's own thread; the Firestore callbacks below
                // call loadUrl directly because their listeners run on the main thread.
                mAppView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAppView.loadUrl("javascript:manageLikeClicked()");
                    }
                });
            }
            else
            {
                UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();
                // The two reads below are plain gets outside any transaction; the batch only makes
                // the three writes atomic with one another at commit.
                WriteBatch likeManageBatch = db.batch();

                // The like document id is the uid, one per user per comment, stored under
                // Comment/{question}/comment/{comment}/LikeDLike.
                final DocumentReference likeDlikeRef = db.collection("Comment").document(QuestionID).collection("comment").document(commentID).collection("LikeDLike").document(UserId);
                final DocumentReference commentRef= db.collection("Comment").document(QuestionID).collection("comment").document(commentID);

                commentRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull final Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                // The comment's UserId names its author, whose UserNonProfData
                                // Like tally moves together with the comment's own Like count.
                                String UIDofOwner =document.getString("UserId");

                                final DocumentReference userRefOfCommemnt= db.collection("UserNonProfData").document(UIDofOwner);

                                likeDlikeRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task1) {
                                        if (task1.isSuccessful()){
                                            DocumentSnapshot document= task1.getResult();
                                            if (document.exists()){
                                                //User has liked the comment
                                                if (LikeStat==0){

                                                    // Example unlike: with Like 5 on the comment and 40
                                                    // on the author's tally, a successful commit leaves
                                                    // 4 and 39 and removes the like document; a failed
                                                    // commit changes none of the three.
                                                    likeManageBatch.delete(likeDlikeRef);
                                                    likeManageBatch.update(commentRef, "Like", FieldValue.increment(-1));
                                                    likeManageBatch.update(userRefOfCommemnt, "Like", FieldValue.increment(-1));

                                                    likeManageBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (!task.isSuccessful()) return;
                                                            Toast.makeText(context,"Removed from like list",Toast.LENGTH_SHORT).show();
                                                            mAppView.loadUrl("javascript:manageLikeClicked()");

                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            mAppView.loadUrl("javascript:manageLikeClicked()");


                                                        }
                                                    });

                                                }
                                                else {
                                                    // An existing like with LikeStat other than 0 needs
                                                    // no write, so only the page callback is sent.
                                                    mAppView.loadUrl("javascript:manageLikeClicked()");
                                                }

                                            }
                                            else if(LikeStat==1){
                                                // The like document records who liked and with which
                                                // name and photo; Created is filled in by the server
                                                // at commit.
                                                Map<String, Object> data = new HashMap<>();
                                                data.put("UserId", UserId);
                                                data.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                                                data.put("UserName", firebaseUser.getDisplayName());
                                                data.put("Created", FieldValue.serverTimestamp());

                                                // This toast shows before the commit, so it appears
                                                // even if the commit later fails; the toast inside
                                                // the completion listener confirms success.
                                                Toast.makeText(context,"liked.",Toast.LENGTH_SHORT).show();

                                                likeManageBatch.set(likeDlikeRef, data);
                                                likeManageBatch.update(commentRef, "Like", FieldValue.increment(1));
                                                likeManageBatch.update(userRefOfCommemnt, "Like", FieldValue.increment(1));

                                                likeManageBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (!task.isSuccessful()) return;
                                                        Toast.makeText(context,"Added to like list",Toast.LENGTH_SHORT).show();
                                                        mAppView.loadUrl("javascript:manageLikeClicked()");
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                                                        mAppView.loadUrl("javascript:manageLikeClicked()");
                                                    }
                                                });
                                            }
                                            else {
                                                mAppView.loadUrl("javascript:manageLikeClicked()");
                                            }
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                                        mAppView.loadUrl("javascript:manageLikeClicked()");
                                    }
                                });



                            }
                            else {
                                Toast.makeText(context,"The comment does not exist",Toast.LENGTH_SHORT).show();
                                mAppView.loadUrl("javascript:manageLikeClicked()");
                            }
                        }

                    }

                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                        mAppView.loadUrl("javascript:manageLikeClicked()");
                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"You are not logged in to this app".toString(),Toast.LENGTH_SHORT).show();
            mAppView.post(new Runnable() {
                @Override
                public void run() {
                    mAppView.loadUrl("javascript:manageLikeClicked()");
                }
            });
        }
    }


    @JavascriptInterface
    public void updateLikeCountOnMismatch(String QuestionID, String commentID, String likeMismatch) {

        // Overwrites the comment's Like with the number the page computed, instead of the
        // increments used elsewhere; both toasts echo the value.
        Toast.makeText(context, "Value of like to update: " + likeMismatch, Toast.LENGTH_SHORT).show();
        // parseInt accepts an optional sign and decimal digits only, so "12" gives 12 while "12.0"
        // or an empty string throws NumberFormatException before sign-in is even checked.
        Integer newLikeFromComment = Integer.parseInt(likeMismatch);
        Toast.makeText(context, "Final Value of like to update: " + newLikeFromComment, Toast.LENGTH_SHORT).show();

        account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                UserId = firebaseUser.getUid();
                db = FirebaseFirestore.getInstance();

                final DocumentReference commentRef = db.collection("Comment").document(QuestionID).collection("comment").document(commentID);

                // update fails on a missing comment document and only then shows the error toast;
                // success is silent and the page gets no callback.
                commentRef.update("Like", newLikeFromComment
                ).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {



                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(context, "Error! Try again.", Toast.LENGTH_SHORT).show();

                    }
                });


            } else
                Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();
    }




    @JavascriptInterface
    public void likeInputFromReply(String QuestionID, String commentID, String CommentIDin, final int LikeStat ) {

        // Reply counterpart of likeInput: the like document lives under
        // .../Reply/{CommentIDin}/RLike/{uid}, and the owner's tally is the Like field of
        // Users/{owner} rather than UserNonProfData. The page callback is
        // manageReplyLikeClicked().
        QID=QuestionID;
        CID=commentID;
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                mAppView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAppView.loadUrl("javascript:manageReplyLikeClicked()");
                    }
                });
            }
            else
            {
                UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();
                WriteBatch likeManageBatchOfReply = db.batch();

                final DocumentReference likeDlikeRef = db.collection("Comment").document(QuestionID).collection("comment").document(commentID).collection("Reply").document(CommentIDin).collection("RLike").document(UserId);
                // The reply document supplies its author's UserId and holds the reply's own Like
                // count.
                final DocumentReference replyReplyDocRef= db.collection("Comment").document(QuestionID).collection("comment").document(commentID).collection("Reply").document(CommentIDin);



                replyReplyDocRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull final Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            // A reply document that does not exist ends the flow here with no
                            // toast and no page callback, unlike likeInput, which reports a
                            // missing comment.
                            if (document.exists()) {
                                String UIDofReplyOwner =document.getString("UserId");

                                final DocumentReference userDocRef= db.collection("Users").document(UIDofReplyOwner);

                                likeDlikeRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task1) {
                                        if (task1.isSuccessful()){
                                            DocumentSnapshot document= task1.getResult();
                                            if (document.exists()){
                                                //User has liked the comment
                                                if (LikeStat==0){
                                                    Toast.makeText(context,"Already Exist.",Toast.LENGTH_SHORT).show();

                                                    // Example: reply Like 2 and owner Like 10 become 1
                                                    // and 9, and the RLike document is removed, all in
                                                    // one commit.
                                                    likeManageBatchOfReply.delete(likeDlikeRef);
                                                    likeManageBatchOfReply.update(replyReplyDocRef, "Like", FieldValue.increment(-1));
                                                    likeManageBatchOfReply.update(userDocRef, "Like", FieldValue.increment(-1));

                                                    likeManageBatchOfReply.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (!task.isSuccessful()) return;

                                                            Toast.makeText(context,"Removed from like list",Toast.LENGTH_SHORT).show();
                                                            mAppView.loadUrl("javascript:manageReplyLikeClicked()");


                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                                                            mAppView.loadUrl("javascript:manageReplyLikeClicked()");
                                                        }
                                                    });

                                                }
                                                else {
                                                    mAppView.loadUrl("javascript:manageReplyLikeClicked()");



                                                }

                                            }
                                            else if(LikeStat==1){
                                                Map<String, Object> data = new HashMap<>();
                                                data.put("UserId", UserId);
                                                data.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                                                data.put("UserName", firebaseUser.getDisplayName());
                                                data.put("Created", FieldValue.serverTimestamp());

                                                // Shown before the commit; the completion listener's
                                                // toast follows only when the commit succeeds.
                                                Toast.makeText(context,"Adding to liked.",Toast.LENGTH_SHORT).show();



                                                likeManageBatchOfReply.set(likeDlikeRef, data);
                                                likeManageBatchOfReply.update(replyReplyDocRef, "Like", FieldValue.increment(1));
                                                likeManageBatchOfReply.update(userDocRef, "Like", FieldValue.increment(1));

                                                likeManageBatchOfReply.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (!task.isSuccessful()) return;

                                                        Toast.makeText(context,"Adding from like list",Toast.LENGTH_SHORT).show();
                                                        mAppView.loadUrl("javascript:manageReplyLikeClicked()");

                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                                                        mAppView.loadUrl("javascript:manageReplyLikeClicked()");
                                                    }
                                                });
                                            }
                                            else {
                                                mAppView.loadUrl("javascript:manageReplyLikeClicked()");
                                            }
                                        }
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                                        mAppView.loadUrl("javascript:manageReplyLikeClicked()");
                                    }
                                });



                            }
                        }

                    }

                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();
                        mAppView.loadUrl("javascript:manageReplyLikeClicked()");
                    }
                });

            }

        }
        else
        {
            // The signed-out case still posts manageReplyLikeClicked() so the page can reset its
            // button.
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            mAppView.post(new Runnable() {
                @Override
                public void run() {
                    mAppView.loadUrl("javascript:manageReplyLikeClicked()");
                }
            });
        }
    }

    @JavascriptInterface
    public void updateLikeReplyOnMismatch(String QuestionID, String commentID, String commentIDofReply, String likeMismatchInput) {

        // Same overwrite as updateLikeCountOnMismatch but on the reply document's Like field; the
        // parsed value is written as given, including negatives such as "-3".
        Toast.makeText(context, "Value of like to update: " + likeMismatchInput, Toast.LENGTH_SHORT).show();
        Integer mathLikeCount = Integer.parseInt(likeMismatchInput);
        Toast.makeText(context, "Final Value of like to update: " + mathLikeCount, Toast.LENGTH_SHORT).show();

        account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                UserId = firebaseUser.getUid();
                db = FirebaseFirestore.getInstance();

                final DocumentReference commentRef = db.collection("Comment").document(QuestionID).collection("comment").document(commentID).collection("Reply").document(commentIDofReply);
                commentRef.update("Like", mathLikeCount
                ).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {


                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(context, "Error! Try again.", Toast.LENGTH_SHORT).show();

                    }
                });


            } else
                Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();

    }




//*************Manage user generated comment and reply*******************************************************

 @JavascriptInterface
    public void userComment(final String qustionee, final String QID, String toSubmitcomment) {

     // Posts a new comment on a question. One batch creates the comment, creates a copy with the
     // same id under the author's myComment collection, and raises the question's Comment count,
     // the author's TotalCommentByYou and the author's UserNonProfData Like tally. Because the
     // five writes share one batch, a missing Users, Questions or UserNonProfData document makes
     // its update fail and nothing is written.
     Log.d(TAG, "mycommentMessage: " + toSubmitcomment);

        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue",Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A local final copy fixes the uid for this call, independent of the shared field.
                final String UserId=firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();
                WriteBatch submitCommentBatch =db.batch();

                final DocumentReference commentUserDoc= db.collection("Users").document(UserId);
                final DocumentReference commentQuesDoc= db.collection("Questions").document(QID);
                // document().getId() makes a random id locally without a network call; reusing it
                // for both commentDoc and localCommentDoc links the public comment to the author's
                // copy, which udpdateEditedComment and deleteComment rely on when they pass one
                // commentID to both paths.
                final String commentID = db.collection("Comment").document(QID).collection("comment").document().getId();
                final DocumentReference commentDocUserNonProf = db.collection("UserNonProfData").document(UserId);


                final DocumentReference commentDoc= db.collection("Comment").document(QID).collection("comment").document(commentID);
                final DocumentReference localCommentDoc= db.collection("Users").document(firebaseUser.getUid()).collection("myComment").document(commentID);

                // Sanitized once and stored in both documents, so the public comment and the
                // author's copy hold identical HTML.
                String safeHTML = policy.sanitize(toSubmitcomment);
                Log.d(TAG, "safeHTML: " + safeHTML);


                db = FirebaseFirestore.getInstance();
                Map<String, Object> data = new HashMap<>();
                Toast.makeText(context,"Initilizing comment",Toast.LENGTH_SHORT).show();

                data.put("QID", QID);
                data.put("Questions", qustionee);
                data.put("UserName", firebaseUser.getDisplayName());
                data.put("UserId", firebaseUser.getUid());
                // The photo link comes from the Google account here, while the display name and
                // uid come from the Firebase user.
                data.put("ProfLink", Objects.toString(account.getPhotoUrl(), null));
                data.put("CmentMsge", safeHTML);
                data.put("Created", FieldValue.serverTimestamp());
                // New comments start with zero Like, Report and Reply; the mismatch methods later
                // overwrite Like and Reply directly with page-computed values.
                data.put("Like", 0);
                data.put("Report", 0);
                data.put("Reply", 0);



                // localData leaves out the counters and adds OriginalCommentID, so the copy
                // records the text and authorship only.
                Map<String, Object> localData = new HashMap<>();
                Toast.makeText(context,"Initilizing comment",Toast.LENGTH_SHORT).show();

                localData.put("OriginalCommentID", commentID);
                localData.put("QID", QID);
                localData.put("Questions", qustionee);
                localData.put("UserName", firebaseUser.getDisplayName());
                localData.put("UserId", firebaseUser.getUid());
                localData.put("ProfLink", Objects.toString(account.getPhotoUrl(), null));
                localData.put("CmentMsge", safeHTML);
                localData.put("Created", FieldValue.serverTimestamp());

                Toast.makeText(context,"Adding  comment",Toast.LENGTH_SHORT).show();

                submitCommentBatch.set(commentDoc, data);
                submitCommentBatch.update(commentQuesDoc, "Comment", FieldValue.increment(1));
                submitCommentBatch.update(commentUserDoc, "TotalCommentByYou", FieldValue.increment(1));
                //set the document in my collection so that it can be change in future
                submitCommentBatch.set(localCommentDoc, localData);
                // Posting a comment adds one to the author's UserNonProfData Like tally, the same
                // tally that likes on the author's content raise; deleteComment takes this one
                // back.
                submitCommentBatch.update(commentDocUserNonProf, "Like", FieldValue.increment(1));

                submitCommentBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(context,"Comment submitted successfully",Toast.LENGTH_SHORT).show();
                        // minimizeCommentFromJSIF() is sent only on success; a failure shows a
                        // toast without any page callback.
                        mAppView.loadUrl("javascript:minimizeCommentFromJSIF()");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();

                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }
    }


    @JavascriptInterface
    public void userReply(final String question, final String qid, final String cID, String reply, final String replyName, final String replyQ, final String replyProfURL) {

        // Posts a reply under Comment/{qid}/comment/{cID}/Reply, with a copy under the author's
        // myComment collection using the same generated id. The question's Comment counter rises,
        // so replies count toward the same total as top-level comments; the parent comment's Reply
        // field is not changed here and is set by updateReplyCountOnMismatch from the page.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
            else {
                UserId = firebaseUser.getUid();

                // The reply text and the question are sanitized; the sanitized question is stored
                // in both documents as Question.
                final String REPLY = policy.sanitize(reply);
                String questionHTML = policy.sanitize(question);


                db = FirebaseFirestore.getInstance();
                WriteBatch submitReplyBatch = db.batch();

                final DocumentReference userRefOfReply = db.collection("Users").document(UserId);
                final DocumentReference userCommentRef = db.collection("UserNonProfData").document(UserId);
                final DocumentReference questionRefOfReply = db.collection("Questions").document(qid);
                // Generated locally like the comment id, then used for both the reply and the
                // author's copy.
                final String replyID = db.collection("Comment").document(qid).collection("comment").document(cID).collection("Reply").document().getId();


                final DocumentReference replyRef = db.collection("Comment").document(qid).collection("comment").document(cID).collection("Reply").document(replyID);
                // Replies land in the same myComment collection as comments, keyed by the reply
                // id.
                final DocumentReference localReplyDoc = db.collection("Users").document(UserId).collection("myComment").document(replyID);


                Map<String, Object> dataReply = new HashMap<>();

                dataReply.put("QID", qid);
                dataReply.put("Question", questionHTML);
                dataReply.put("CommentID", cID);
                dataReply.put("CmentMsge", REPLY);
                dataReply.put("UserName", firebaseUser.getDisplayName());
                dataReply.put("UserId", firebaseUser.getUid());
                dataReply.put("ProfLink", Objects.toString(account.getPhotoUrl(), null));
                dataReply.put("Created", FieldValue.serverTimestamp());
                dataReply.put("Like", 0);
                dataReply.put("Report", 0);
                dataReply.put("Reply", 0);
                dataReply.put("ReplyingToName", replyName);
                dataReply.put("ReplyingToMessage", replyQ);
                dataReply.put("ReplyingToProfURL", replyProfURL);



                Map<String, Object> localReplyData = new HashMap<>();

                localReplyData.put("QID", qid);
                localReplyData.put("Question", questionHTML);
                localReplyData.put("CommentID", cID);
                localReplyData.put("CmentMsge", REPLY);
                localReplyData.put("UserName", firebaseUser.getDisplayName());
                localReplyData.put("UserId", firebaseUser.getUid());
                localReplyData.put("ProfLink", Objects.toString(account.getPhotoUrl(), null));
                localReplyData.put("Created", FieldValue.serverTimestamp());
                localReplyData.put("ReplyingToName", replyName);
                localReplyData.put("ReplyingToMessage", replyQ);
                localReplyData.put("ReplyingToProfURL", replyProfURL);


                submitReplyBatch.set(replyRef, dataReply);
                // Same four counter and copy writes as userComment, applied atomically with the
                // reply itself.
                submitReplyBatch.update(questionRefOfReply, "Comment", FieldValue.increment(1));
                submitReplyBatch.update(userRefOfReply, "TotalCommentByYou", FieldValue.increment(1));
                submitReplyBatch.set(localReplyDoc, localReplyData);
                submitReplyBatch.update(userCommentRef, "Like", FieldValue.increment(1));

                submitReplyBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(context, "Comment submitted successfully", Toast.LENGTH_SHORT).show();
                        // minimizeReplayToReplyCommentFromJSIF() follows only a successful commit;
                        // failure shows just a toast.
                        mAppView.loadUrl("javascript:minimizeReplayToReplyCommentFromJSIF()");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context, "Error! Please try again.", Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }
        else
        {

            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();

        }

    }



    @JavascriptInterface
    public void updateReplyCountOnMismatch(String QuestionID, String commentID, String replyMismatchInput) {

        // Sets the parent comment's Reply field to the page's count, for example "3" stores 3; a
        // value that does not parse throws before any write, and success sends no page callback.
        Toast.makeText(context, "Value of reply to update: " + replyMismatchInput, Toast.LENGTH_SHORT).show();
        Integer mathRplyCount = Integer.parseInt(replyMismatchInput);
        Toast.makeText(context, "Final Value of reply to update: " + mathRplyCount, Toast.LENGTH_SHORT).show();

        account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                UserId = firebaseUser.getUid();
                db = FirebaseFirestore.getInstance();

                final DocumentReference commentRef = db.collection("Comment").document(QuestionID).collection("comment").document(commentID);

                commentRef.update("Reply", mathRplyCount
                ).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {



                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(context, "Error! Try again.", Toast.LENGTH_SHORT).show();


                    }
                });


            } else
                Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();
    }




//******************** Pass UID to browser/javascript interface*************************

    @JavascriptInterface
    public void passUIDToBrowser(){

        // Reads the uid saved in the myuid preferences, or an empty string if none was saved.
        SharedPreferences prefs = context.getSharedPreferences("myuid", Context.MODE_PRIVATE);
        final String UID = prefs.getString("uid", "");

        mAppView.post(new Runnable() {
            @Override
            public void run() {
                // The uid is spliced into the script text inside single quotes, for example uid
                // abc gives javascript:getUID('abc').
                mAppView.loadUrl("javascript:getUID('" + UID + "')");
            }
        });

    }

    @JavascriptInterface
    public void passUIDANDVCODEToBrowser(){

        SharedPreferences prefs = context.getSharedPreferences("myuid", Context.MODE_PRIVATE);
        final String UID = prefs.getString("uid", "");
        final int  appVersionCode = prefs.getInt("AppVersionCode",0);

        mAppView.post(new Runnable() {
            @Override
            public void run() {
                // Example: uid abc and version 12 give javascript:getUIDAppCode('abc', 12); the
                // version is unquoted so the page receives a number, 0 when none was stored.
                mAppView.loadUrl("javascript:getUIDAppCode('" + UID + "', " + appVersionCode + ")");
            }
        });


    }



//********************* edit comment*************************
    @JavascriptInterface
    public void udpdateEditedComment(String questionID, String commentID, String commentText, String userID){

        // Edits a question comment and the author's myComment copy together. The page passes the
        // author's userID, and the edit proceeds only when it equals UserId.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                UserId=firebaseUser.getUid();
            }

        }

        // A mismatch shows a re-login toast and writes nothing.
        if (!userID.equals(UserId)){
            Toast.makeText(context, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
        }

        else{
            db = FirebaseFirestore.getInstance();
            final WriteBatch editCommentBatch = db.batch();

            final DocumentReference commentDoc= db.collection("Comment").document(questionID).collection("comment").document(commentID);
            final DocumentReference localCommentDoc= db.collection("Users").document(UserId).collection("myComment").document(commentID);

            // Both documents receive the same sanitized text and a server Edited timestamp; if
            // either document is missing its update fails and neither changes.
            String comment = policy.sanitize(commentText);

            db = FirebaseFirestore.getInstance();


            editCommentBatch.update(commentDoc, "CmentMsge", comment);
            editCommentBatch.update(commentDoc, "Edited", FieldValue.serverTimestamp());

            //doing local edit
            editCommentBatch.update(localCommentDoc, "CmentMsge", comment);
            editCommentBatch.update(localCommentDoc, "Edited", FieldValue.serverTimestamp());

            editCommentBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) return;

                    Toast.makeText(context,"Submitted successfully.",Toast.LENGTH_SHORT).show();
                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the WebView so the page can close its edit box after a
                            // successful commit.
                            mAppView.loadUrl("javascript:minimizeOnEditCommentSubmitted()");
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Error! Try again.",Toast.LENGTH_SHORT).show();

                }
            });



        }



    }

//***********************10. Delete Comment *****************************************************
    @JavascriptInterface
    public void deleteComment(String questionID, String commentID, String userID){

        // Removes a question comment and its myComment copy and reverses the three counters that
        // userComment raised: the question's Comment, the user's TotalCommentByYou and the
        // UserNonProfData Like tally, each by one. Subcollections under the comment, such as
        // replies and likes, are not removed, because Firestore deletes do not cascade.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                UserId=firebaseUser.getUid();
            }

        }

        if (!userID.equals(UserId)){
            Toast.makeText(context, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
        }

        else{
            db = FirebaseFirestore.getInstance();
            WriteBatch deleteCommentBatch = db.batch();


            // commentDoc here is the author's UserNonProfData document, not the comment; the
            // comment itself is commentRef.
            final DocumentReference commentDoc= db.collection("UserNonProfData").document(UserId);
            final DocumentReference commentRef= db.collection("Comment").document(questionID).collection("comment").document(commentID);
            final DocumentReference localCommentDel= db.collection("Users").document(UserId).collection("myComment").document(commentID);
            final DocumentReference userRef= db.collection("Users").document(UserId);
            final DocumentReference queRef= db.collection("Questions").document(questionID);

            // Deleting a document that does not exist succeeds in Firestore, but the counter
            // updates still need their documents to exist for the batch to commit.
            deleteCommentBatch.delete(commentRef);
            deleteCommentBatch.delete(localCommentDel);
            deleteCommentBatch.update(queRef, "Comment", FieldValue.increment(-1));
            deleteCommentBatch.update(userRef, "TotalCommentByYou", FieldValue.increment(-1));
            deleteCommentBatch.update(commentDoc, "Like", FieldValue.increment(-1));


            deleteCommentBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) return;
                    Toast.makeText(context,"The comment was deleted successfully.",Toast.LENGTH_SHORT).show();
                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:minimizeOption()");
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();


                }
            });


        }

    }


//*****************************Update profile of user*************************
    @JavascriptInterface
    public  void updateProfileInfo(String uid, String biography, String education, String hobby, String pets, String extra, String favBook, String favMovie, String favTv,
                                   String favFood, String quotes, String studyHour, String working, String subjectToRead, String yourStrength, String yourWeakness, String actDistraction,
                                   String howCanYouBeMotivated, String timeForStudy, String onlinePrep, String tackleStudyProblem, String doYouFollowRoutine, String clareMentalExamEarly){
        // Updates 22 profile fields of Users/{uid} in one batch after checking that the page's uid
        // matches UserId. update requires that document to exist; otherwise the whole batch fails
        // and no field changes.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                UserId=firebaseUser.getUid();
            }

        }

        // A mismatch stops here with a re-login toast, before any sanitizing or writing.
        if (!uid.equals(UserId)){
            Toast.makeText(context, "Your account is not refreshed. Please logged in again.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            //sanitize all the string before storing to database.
            String BIO = policy.sanitize(biography);
            String edu = policy.sanitize(education);
            String HOBBY = policy.sanitize(hobby);
            String HOBEPet = policy.sanitize(pets);
            String extraThing = policy.sanitize(extra);
            String favoBook = policy.sanitize(favBook);
            String favFilm = policy.sanitize(favMovie);
            String favouriteTVShow = policy.sanitize(favTv);
            String favouritefood = policy.sanitize(favFood);
            String quot = policy.sanitize(quotes);
            String dailyStuidyHour = policy.sanitize(studyHour);
            String workingIfAny = policy.sanitize(working);
            String whatYouReadInNewsPaper = policy.sanitize(subjectToRead);
            String yourStren = policy.sanitize(yourStrength);
            String yourchallenge=policy.sanitize(yourWeakness);
            String distractionManage=policy.sanitize(actDistraction);
            String yourMotivationAspect=policy.sanitize(howCanYouBeMotivated);
            String timeToBetterUTilize=policy.sanitize(timeForStudy);
            String helpbiOfOnline=policy.sanitize(onlinePrep);
            String tackalingStudyProblem=policy.sanitize(tackleStudyProblem);
            String yourRoutine=policy.sanitize(doYouFollowRoutine);
            String yourMentionEarly=policy.sanitize(clareMentalExamEarly);

            db = FirebaseFirestore.getInstance();
            WriteBatch profUpdateBatch = db.batch();

            final DocumentReference updateProfDoc= db.collection("Users").document(UserId);


            // The stored keys differ from the parameter names, for example clareMentalExamEarly is
            // stored as HaveYouClearedExamEarlier, so readers of the document must use the keys
            // below.
            profUpdateBatch.update(updateProfDoc, "Biography", BIO);
            profUpdateBatch.update(updateProfDoc, "Education", edu);
            profUpdateBatch.update(updateProfDoc, "Hobby", HOBBY);
            profUpdateBatch.update(updateProfDoc, "Quotes", quot);
            profUpdateBatch.update(updateProfDoc, "FavBooks", favoBook);
            profUpdateBatch.update(updateProfDoc, "FavTVShow", favouriteTVShow);
            profUpdateBatch.update(updateProfDoc, "FavMovie", favFilm);
            profUpdateBatch.update(updateProfDoc, "FavFood", favouritefood);
            profUpdateBatch.update(updateProfDoc, "HavePet", HOBEPet);
            profUpdateBatch.update(updateProfDoc, "ExtraInfo", extraThing);
            profUpdateBatch.update(updateProfDoc, "DailyStudyHour", dailyStuidyHour);
            profUpdateBatch.update(updateProfDoc, "Working", workingIfAny);
            profUpdateBatch.update(updateProfDoc, "DailySubRead", whatYouReadInNewsPaper);
            profUpdateBatch.update(updateProfDoc, "YourStrenght", yourStren);
            profUpdateBatch.update(updateProfDoc, "YourWeakness", yourchallenge);
            profUpdateBatch.update(updateProfDoc, "DistractionAndManage", distractionManage);
            profUpdateBatch.update(updateProfDoc, "HowKeepYouMotivated", yourMotivationAspect);
            profUpdateBatch.update(updateProfDoc, "ChoiceOfStudyTime", timeToBetterUTilize);
            profUpdateBatch.update(updateProfDoc, "DoesOnlinePreparationHelps", helpbiOfOnline);
            profUpdateBatch.update(updateProfDoc, "HowYOuTacleStudyReletedProblem", tackalingStudyProblem);
            profUpdateBatch.update(updateProfDoc, "DoYouFollowRutine", yourRoutine);
            profUpdateBatch.update(updateProfDoc, "HaveYouClearedExamEarlier", yourMentionEarly);

            // cancelProfEdit() is sent only after a successful commit; failure shows a toast
            // alone.
            profUpdateBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) return;

                    Toast.makeText(context,"The profile is updated successfully",Toast.LENGTH_SHORT).show();
                    mAppView.post(new Runnable() {

                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:cancelProfEdit()");

                        }
                    });


                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();
                }
            });



        }



    }




//************************Send us dashboard queryRPC***********************
    @JavascriptInterface
    public void userQuerySubmitJE(String queryInput, int anonymasCheck){
        // Posts a query to the Query collection. The query text is sanitized before sign-in is
        // checked. The uid is stored in every case, while the display name and photo depend on the
        // anonymity flag.
        Log.d(TAG, "userQuerySubmitJE called from JE");
        String query = policy.sanitize(queryInput);
        String UserName= "";
        String profLinkOfUser= "";

        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                final String userID = firebaseUser.getUid();

                // With anonymasCheck 1 the name becomes "Anonymas" and ProfLink stays an empty
                // string; any other value stores the display name and photo link.
                if (anonymasCheck==1){
                    UserName="Anonymas";
                }
                else{
                    UserName=firebaseUser.getDisplayName();
                    profLinkOfUser= Objects.toString(firebaseUser.getPhotoUrl(), null);
                }



                db = FirebaseFirestore.getInstance();

                final DocumentReference commentDoc= db.collection("UserNonProfData").document(userID);

                // document() with no argument yields a fresh random id, which is read back and
                // also stored in the document as QueryID.
                final DocumentReference submittedQueryDoc = db.collection("Query").document();
                final String queryID = submittedQueryDoc.getId();

                WriteBatch submitQueryBatch = db.batch();
                Map<String, Object> data = new HashMap<>();
                data.put("UID",userID);
                data.put("UserName",UserName);
                data.put("ProfLink", profLinkOfUser);
                // AppSource holds the same fixed label that answer comments store.
                data.put("AppSource", "WBCS");
                data.put("QueryID", queryID);
                data.put("QueryText", query);
                data.put("created", FieldValue.serverTimestamp());
                data.put("Followers", 0);
                data.put("Report", 0);
                data.put("UpVote", 0);
                data.put("DownVote", 0);
                data.put("TotalResponase", 0);

                submitQueryBatch.set(submittedQueryDoc, data);
                // Posting adds one to the author's UserNonProfData Like tally; deleteQueryJE takes
                // it back.
                submitQueryBatch.update(commentDoc, "Like", FieldValue.increment(1));


                submitQueryBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(context,"Your query posted successfully",Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:querySumittedSuccessfully()");
                            }
                        });



                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Please try again.",Toast.LENGTH_SHORT).show();


                    }
                });




            }
        }
        else
        {
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }


    }

//************************Load new webview on same activity

    @JavascriptInterface
    public  void readAnswers(String  wv_url_ans, String wv_title_ans, String answerID){
      // this is for answer post

        db = FirebaseFirestore.getInstance();

        // Counts one view on Post/{answerID} and opens SubActivity. The update is not awaited, so
        // the activity starts at once and a failed update is not reported.
        DocumentReference readAnswerUpdate = db.collection("Post").document(answerID);

        readAnswerUpdate.update("View", FieldValue.increment(1));

        // The URL and title travel as intent extras named mUrl and mTitle.
        Intent i = new Intent(context, SubActivity.class);
        i.putExtra("mUrl", wv_url_ans);
        i.putExtra("mTitle", wv_title_ans);
        context.startActivity(i);
    }


    /**
     * Opens SubActivity with the same extras as readAnswers but without counting a view or
     * touching Firestore.
     */
    @JavascriptInterface
    public  void loadURLwithSubActivity(String  wv_url_ans, String wv_title_ans){
        Intent i = new Intent(context, SubActivity.class);
        i.putExtra("mUrl", wv_url_ans);
        i.putExtra("mTitle", wv_title_ans);
        context.startActivity(i);
    }


//************************Posting comment in answer****************************************************
    @JavascriptInterface
    public void userCommentOnAnswerSubmitJE(String answerID, String myAnsComment){
        // Comments on answers live in the top-level Comment collection with AnswerID as a field,
        // whereas question comments nest under Comment/{questionId}/comment. One batch creates the
        // comment and raises the author's UserNonProfData Like and the post's Comment count.
        Log.d(TAG, "userCommentOnAnswerSubmitJE called from JE");
        Log.d(TAG, "answerID: " + answerID);
        String comment = policy.sanitize(myAnsComment);

        String profLinkOfUser= "";

        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Contact with admin",Toast.LENGTH_SHORT).show();
            }
            else
            {

                final String userID = firebaseUser.getUid();
                String userName=firebaseUser.getDisplayName();
                profLinkOfUser= Objects.toString(firebaseUser.getPhotoUrl(), null);


                db = FirebaseFirestore.getInstance();

                // Both updated documents must exist, or the batch fails and the comment is not
                // created either.
                final DocumentReference commentDocUserNonProf = db.collection("UserNonProfData").document(userID);
                final DocumentReference postDoc = db.collection("Post").document(answerID);

                // The id is generated locally and also stored in the document as CommentID.
                final DocumentReference commentRef = db.collection("Comment").document();
                final String commentID = commentRef.getId();

                Map<String, Object> data = new HashMap<>();
                data.put("CommentID", commentID);
                data.put("CommentHTML", comment);
                data.put("AnswerID", answerID);
                data.put("UID", userID);
                data.put("UserName", userName);


                data.put("ProfLink", profLinkOfUser);
                data.put("AppSource", "WBCS");
                data.put("Created", FieldValue.serverTimestamp());
                data.put("Reply", 0);
                data.put("Report", 0);
                data.put("Like", 0);

                WriteBatch submitCommentBatch = db.batch();
                submitCommentBatch.set(commentRef, data);
                submitCommentBatch.update(commentDocUserNonProf, "Like", FieldValue.increment(1));
                submitCommentBatch.update(postDoc, "Comment", FieldValue.increment(1));


                submitCommentBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(context,"Your query posted successfully",Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:commentSubmittedSuccessfullyForAnswer()");
                            }
                        });



                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context, "Error! Please try again.", Toast.LENGTH_SHORT).show();

                        // Unlike question comments, a failure here also tells the page, through
                        // commentSubmitionFailedForAnswer().
                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:commentSubmitionFailedForAnswer()");
                            }
                        });


                    }
                });


            }
        }
        else
        {
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }


    }
//*************Liking answer from JS*********************************
    @JavascriptInterface
    public void likeInputForAnswer(String answerID, final int LikeStat ) {

        // Like toggle on a post. LikeStat 0 with an existing like deletes it and lowers both the
        // owner's tally and the post's Like; LikeStat 1 with no like creates it and raises both.
        // Other combinations write nothing but still reach the success listener, so the page gets
        // likeSuccesedAnswer() and the "Liked" toast.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();
                final WriteBatch likeAnsManage = db.batch();

                final DocumentReference likeAnswerDlikeRef = db.collection("Post").document(answerID).collection("Like").document(UserId);
                final DocumentReference answerRef= db.collection("Post").document(answerID);

                db.runTransaction(new Transaction.Function<Void>() {

                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                        // Retrieve the document
                        DocumentSnapshot snapshotOfLike = transaction.get(likeAnswerDlikeRef);
                        // Both reads happen before any write, as transactions require; the post
                        // needs a UID field to find its owner's UserNonProfData document.
                        String UIDOfAnswerOwner = transaction.get(answerRef).getString("UID");
                        final DocumentReference userRefOfAnswerOwner= db.collection("UserNonProfData").document(UIDOfAnswerOwner);

                        // Example: post Like 10 and owner tally 100 with an existing like and
                        // LikeStat 0 become 9 and 99, and the like document is removed.
                        if (snapshotOfLike.exists()){                        //It is liked
                            if (LikeStat==0){
                                transaction.delete(likeAnswerDlikeRef);
                                transaction.update(userRefOfAnswerOwner, "Like", FieldValue.increment(-1));
                                transaction.update(answerRef, "Like", FieldValue.increment(-1));
                            }

                        }
                        else if (LikeStat==1){
                            Map<String, Object> answerLikeData = new HashMap<>();
                            answerLikeData.put("UserId", UserId);
                            answerLikeData.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                            answerLikeData.put("UserName", firebaseUser.getDisplayName());
                            answerLikeData.put("Created", FieldValue.serverTimestamp());

                            transaction.set(likeAnswerDlikeRef, answerLikeData);
                            transaction.update(userRefOfAnswerOwner, "Like", FieldValue.increment(1));
                            transaction.update(answerRef, "Like", FieldValue.increment(1));
                        }
                        return null;
                    }

                }).addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(context,"Liked",Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:likeSuccesedAnswer()");
                            }
                        });


                    }

                }).addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(context, "Like failed.", Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:likeFailedAnswer()");
                            }
                        });
                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            mAppView.post(new Runnable() {
                @Override
                public void run() {
                    mAppView.loadUrl("javascript:likeFailedAnswer()");
                }
            });
        }

    }



//*************Upvoting query*********************************
    @JavascriptInterface
    public void upVoteQueryJE(String queryID, final int likeStatus){

        // Same toggle as likeInputForAnswer applied to Query/{id}/UpVoters/{uid} and the query's
        // UpVote field; no owner tally changes.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();

                final DocumentReference QueryUpVoteRef = db.collection("Query").document(queryID).collection("UpVoters").document(UserId);
                final DocumentReference queryRef= db.collection("Query").document(queryID);

                db.runTransaction(new Transaction.Function<Void>() {

                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                        // Retrieve the document
                        DocumentSnapshot snapshotUpVoteQ = transaction.get(QueryUpVoteRef);


                        if (snapshotUpVoteQ.exists()){                        //It is liked
                            if (likeStatus==0){
                                transaction.delete(QueryUpVoteRef);
                                transaction.update(queryRef, "UpVote", FieldValue.increment(-1));
                            }

                        }
                        else if (likeStatus==1){
                            Map<String, Object> upVoteQueryData = new HashMap<>();
                            upVoteQueryData.put("UserId", UserId);
                            upVoteQueryData.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                            upVoteQueryData.put("UserName", firebaseUser.getDisplayName());
                            upVoteQueryData.put("Created", FieldValue.serverTimestamp());

                            transaction.set(QueryUpVoteRef, upVoteQueryData);
                            transaction.update(queryRef, "UpVote", FieldValue.increment(1));
                        }
                        return null;
                    }

                }).addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public void onSuccess(Void aVoid) {
                        // The same text appears after an un-vote or a no-op, because the listener
                        // cannot tell which path the transaction took.
                        Toast.makeText(context, "Up Voted", Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:upVoteSuccessful()");
                            }
                        });

                    }

                }).addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(context, "Up Vote failed", Toast.LENGTH_SHORT).show();
                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:upVoteFailed()");
                            }
                        });

                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            mAppView.post(new Runnable() {
                @Override
                public void run() {
                    mAppView.loadUrl("javascript:upVoteFailed()");
                }
            });
        }

    }



//*********************** delete RPC Query**********************
    @JavascriptInterface
    public void deleteQueryJE(String QueryId){
        // Deletes a query only when its UID field equals the caller's uid.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();
                final String queryID = QueryId;
                final DocumentReference queryRef = db.collection("Query").document(queryID);

                final DocumentReference userNonProfRef = db.collection("UserNonProfData").document(UserId);

                db.runTransaction(new Transaction.Function<Void>() {
                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                        DocumentSnapshot postSnapshot = transaction.get(queryRef);
                        String UIDofQueryOwner = postSnapshot.getString("UID");

                        // A mismatch throws FirebaseFirestoreException with code ABORTED, which
                        // fails the transaction, so the failure listener sends
                        // deleteQueryFailed().
                        if (!UIDofQueryOwner.equals(UserId)){ //User trying to delete other's post
                            throw new FirebaseFirestoreException("You have not posted this query.", FirebaseFirestoreException.Code.ABORTED);
                        }
                        else{
                            transaction.delete(queryRef);
                            // Reverses the one added by userQuerySubmitJE; subcollections such as
                            // UpVoters are not removed.
                            transaction.update(userNonProfRef, "Like", FieldValue.increment(-1));

                        }




                        return null;
                    }
                }).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(context, "Query deleted successfully.", Toast.LENGTH_SHORT).show();
                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:deleteQuerySuccess()");
                            }
                        });



                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context, "Delete operation failed.", Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:deleteQueryFailed()");
                            }
                        });


                    }
                });



            }
        }
        else
        {
            Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();

        }

    }


//********************* delete comment on answer sections**************************
@JavascriptInterface
public void deleteCommentJE(String commentId){
    // Deletes a comment on an answer after an ownership check against its UID field, lowering the
    // author's tally and the parent post's Comment count.
    account= GoogleSignIn.getLastSignedInAccount(context);
    if (account!=null)
    {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser==null) {
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }
        else
        {
            UserId = firebaseUser.getUid();
            db=FirebaseFirestore.getInstance();
            final String commentID = commentId;
            final DocumentReference commentRef = db.collection("Comment").document(commentID);

            final DocumentReference userNonProfRef = db.collection("UserNonProfData").document(UserId);

            db.runTransaction(new Transaction.Function<Void>() {
                @Nullable
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot commentSnapshot = transaction.get(commentRef);
                    String UIDofCommentOwner = commentSnapshot.getString("UID");
                    String anwerIDofcomment = commentSnapshot.getString("AnswerID");
                    // The post reference is built from data read inside the transaction, so the
                    // decrement targets the post the comment belongs to, not one named by the
                    // page.
                    final DocumentReference answerRefOfComment= db.collection("Post").document(anwerIDofcomment);

                    if (!UIDofCommentOwner.equals(UserId)){ //User trying to delete other's post
                        throw new FirebaseFirestoreException("You have not posted this query.", FirebaseFirestoreException.Code.ABORTED);
                    }
                    else{
                        transaction.delete(commentRef);
                        transaction.update(userNonProfRef, "Like", FieldValue.increment(-1));
                        transaction.update(answerRefOfComment, "Comment", FieldValue.increment(-1));
                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context, "Comment deleted successfully.", Toast.LENGTH_SHORT).show();
                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:deleteCommentAnsSuccessful()");
                        }
                    });



                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, "Delete operation failed.", Toast.LENGTH_SHORT).show();

                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:deleteCommentAnsFailed()");
                        }
                    });


                }
            });



        }
    }
    else
    {
        Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
    }

}



//*********************** delete RPC Answer**********************
@JavascriptInterface
public void deleteAnswerJE(String AnswerID) {
    // Deletes a post owned by the caller and lowers the caller's tally by one. The post's
    // QuestionID is read and logged only; no count on the parent query changes here, and comments
    // on the post remain.
    Log.d(TAG, "AnswerID: " + AnswerID);
    account = GoogleSignIn.getLastSignedInAccount(context);
    if (account != null) {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();
        } else {
            UserId = firebaseUser.getUid();
            db = FirebaseFirestore.getInstance();
            // queryID holds the answer id; the queryID declared inside the transaction shadows it
            // there.
            final String queryID = AnswerID;
            final DocumentReference answerRef = db.collection("Post").document(queryID);
            final DocumentReference userNonProfRef = db.collection("UserNonProfData").document(UserId);

            db.runTransaction(new Transaction.Function<Void>() {
                @Nullable
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot postSnapshot = transaction.get(answerRef);
                    String UIDofAnswerOwner = postSnapshot.getString("UID");
                    String queryID = postSnapshot.getString("QuestionID");
                    Log.d(TAG, "authorID: " + UIDofAnswerOwner);
                    Log.d(TAG, "queryID: " + queryID);

                    if (!UIDofAnswerOwner.equals(UserId)) { //User trying to delete other's post
                        throw new FirebaseFirestoreException("You have not posted this answers.", FirebaseFirestoreException.Code.ABORTED);
                    } else {
                        transaction.delete(answerRef);
                        transaction.update(userNonProfRef, "Like", FieldValue.increment(-1));
                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context, "The post was deleted successfully", Toast.LENGTH_SHORT).show();

                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:deleteAnswerSuccessful()");
                        }
                    });



                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, "Delete operation failed.", Toast.LENGTH_SHORT).show();

                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:deleteAnswerFailed()");
                        }
                    });


                }
            });


        }
    } else {
        Toast.makeText(context, "Not logged in.", Toast.LENGTH_SHORT).show();

    }

}

//*******************Manage like for current affair questions*******************
    @JavascriptInterface
    public void likeInputForQuestions(final String QuestionID, final int LikeStat ) {
        // Like toggle on a question. Unlike the answer and comment versions, it also reads the
        // owner's UserNonProfData document and changes that tally only when the document exists,
        // so a question whose owner has no such document can still be liked. The page receives
        // manageLikeClickForQuestions() on success and on failure alike.
        Log.d(TAG, "likeInputForQuestions function called for QID:" + QuestionID + " and Like Status: " + LikeStat);

        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"User authentication is failed.",Toast.LENGTH_SHORT).show();
                mAppView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAppView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }
                });
            }
            else
            {
                final String UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();


                final DocumentReference questionRef = db.collection("Questions").document(QuestionID);

                final DocumentReference likeDlikeRefForQ = db.collection("Questions").document(QuestionID).collection("LikeDLike").document(UserId);

                db.runTransaction(new Transaction.Function<Void>() {

                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException  {

                        // Retrieve the document
                        DocumentSnapshot snapshotOfLike = transaction.get(likeDlikeRefForQ);


                        // The question must carry a UID field; all three reads finish before any
                        // write.
                        final String UIDofOwner = transaction.get(questionRef).getString("UID");

                        Log.d(TAG, "UIDofOwner: " + UIDofOwner);

                        final DocumentReference reputationOfOwner = db.collection("UserNonProfData").document(UIDofOwner);
                        DocumentSnapshot snapshotOfReputation = transaction.get(reputationOfOwner);

                        // The like data is built on every attempt but written only on the LikeStat
                        // 1 path.
                        Map<String, Object> data = new HashMap<>();

                        data.put("UserId", UserId);
                        data.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                        data.put("UserName", firebaseUser.getDisplayName());
                        data.put("Created", FieldValue.serverTimestamp());


                        // An existing like with LikeStat 1, or a missing one with LikeStat 0,
                        // falls through with no writes and still counts as success.
                        if (snapshotOfLike.exists()){                        //It is liked
                            if (LikeStat==0){
                                transaction.delete(likeDlikeRefForQ);
                                transaction.update(questionRef, "Like", FieldValue.increment(-1));

                                if (snapshotOfReputation.exists()){
                                    transaction.update(reputationOfOwner, "Like", FieldValue.increment(-1));
                                }
                            }

                        }
                        else{

                            // Example: Like 3 with no like document and LikeStat 1 gives Like 4, a
                            // like document with the caller's name and photo, and one more on the
                            // owner's tally when that document exists.
                            if (LikeStat==1){
                                transaction.delete(likeDlikeRefForQ);
                                transaction.update(questionRef, "Like", FieldValue.increment(1));
                                transaction.set(likeDlikeRefForQ, data);
                                if (snapshotOfReputation.exists()){
                                    transaction.update(reputationOfOwner, "Like", FieldValue.increment(1));
                                }
                            }
                        }


                        return null;
                    }

                }).addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        Log.d(TAG, "Like Questions Transaction completed!");
                        // Called directly because Firestore listeners run on the main thread.
                        mAppView.loadUrl("javascript:manageLikeClickForQuestions()");
                    }

                }).addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Transaction failed

                        mAppView.loadUrl("javascript:manageLikeClickForQuestions()");
                        Log.d(TAG, "Like Questions Transaction Failed", e);
                        Toast.makeText(context,"Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"You are not logged in to this app".toString(),Toast.LENGTH_SHORT).show();
            mAppView.post(new Runnable() {
                @Override
                public void run() {
                    mAppView.loadUrl("javascript:manageLikeClickForQuestions()");
                }
            });
        }
    }




//************************************set data in Updte request table in database*******************************
    @JavascriptInterface
    public  void updateQuestions(final String QUID, String updatedQuestion, String updatedOptionA, String updatedOptionB, String updatedOptionC, String updatedOptionD,
                                 String updatedAnswer, String updatedExplanation){

        // Either edits a question in place or files a change request. Inside one transaction the
        // question's UID is compared with the caller's uid: the owner's edit overwrites seven text
        // fields directly, anyone else's creates a new updateRequestQ document with Status OPEN
        // and the proposed text.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"User authentication is failed.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                final String UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();

                final DocumentReference questionRef = db.collection("Questions").document(QUID);
                // The request id is fixed before the transaction, so if the function runs again it
                // sets the same request document instead of creating a second one.
                final DocumentReference updteRequestRef = db.collection("updateRequestQ").document();

                db.runTransaction(new Transaction.Function<Void>() {

                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException  {

                        // Retrieve the document
                        DocumentSnapshot snapshotOfUserUID = transaction.get(questionRef);


                        // The question must have a UID field. userIsUpdating records the chosen
                        // branch for the success listener, which runs after the function's final
                        // attempt.
                        if (snapshotOfUserUID.getString("UID").equals(UserId)){  //update the data
                            userIsUpdating = 1;
                            transaction.update(questionRef,"Question", updatedQuestion);
                            transaction.update(questionRef,"OptionsA", updatedOptionA);
                            transaction.update(questionRef,"OptionsB", updatedOptionB);
                            transaction.update(questionRef,"OptionsC", updatedOptionC);
                            transaction.update(questionRef,"OptionsD", updatedOptionD);
                            transaction.update(questionRef,"CorrectAnswer", updatedAnswer);
                            transaction.update(questionRef,"Explanation", updatedExplanation);
                        }

                        else{
                            userIsUpdating = 0;
                            Map<String, Object> data = new HashMap<>();

                            data.put("UserId", UserId);
                            data.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                            data.put("UserName", firebaseUser.getDisplayName());
                            data.put("Created", FieldValue.serverTimestamp());
                            data.put("Status", "OPEN");
                            data.put("Question", updatedQuestion);
                            data.put("OptionsA", updatedOptionA);
                            data.put("OptionsB", updatedOptionB);
                            data.put("OptionsC", updatedOptionC);
                            data.put("OptionsD", updatedOptionD);
                            data.put("CorrectAnswer", updatedAnswer);
                            data.put("Explanation", updatedExplanation);

                            transaction.set(updteRequestRef, data);
                        }

                        return null;
                        }

                }).addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public void onSuccess(Void result) {
                        // Transaction completed
                        mAppView.loadUrl("javascript:backToNormal()");
                        // backToNormal() is sent only on success; a failure shows just a toast.
                        if (userIsUpdating==1){
                        Toast.makeText(context,"Update submitted successfully", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(context,"Thanks! We will review and update soon.", Toast.LENGTH_LONG).show();
                        }
                    }

                }).addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Transaction failed

                        Toast.makeText(context,"Error! Please try again.", Toast.LENGTH_SHORT).show();
                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"You are not logged in to this app".toString(),Toast.LENGTH_SHORT).show();

        }

    }

//********************************update Skill*****************
    @JavascriptInterface
    public void updateSkill(int skillNumberToUpdate){

        // Adds skillNumberToUpdate to the Report field of Users/{uid}: a negative argument lowers
        // it and zero leaves the value unchanged. Signed-out callers get no toast, and the write's
        // result is not observed.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                //not logged in
            }
            else
            {
                final String UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();
                db.collection("Users").document(UserId).update("Report", FieldValue.increment(skillNumberToUpdate));
            }

        }
    }


//*******************EDIT ANSWER REF*************
@JavascriptInterface
public void submitEditedAnswer(String answerIDofEditAns, String textEditedAnswer) {

    account = GoogleSignIn.getLastSignedInAccount(context);

    // Sanitized once before the sign-in check; the transaction captures this value, so every
    // attempt stores the same text.
    String sanitizeAnswerHTML = policy.sanitize(textEditedAnswer);

    if (account != null) {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            Toast.makeText(context, "Please login before continue.", Toast.LENGTH_SHORT).show();
        } else {
            UserId = firebaseUser.getUid();

            db = FirebaseFirestore.getInstance();
            final String answerID = answerIDofEditAns;
            final DocumentReference answerRef = db.collection("Post").document(answerID);

            db.runTransaction(new Transaction.Function<Void>() {

                @Nullable
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot postSnapshot = transaction.get(answerRef);
                    // A missing post is not an error: the function returns without writes, the
                    // success listener runs and the page is told submitEditedAnswerSuccessful().
                    boolean answerPosted = postSnapshot.exists();
                    if (answerPosted) {

                        String UIDofAnswerOwner = postSnapshot.getString("UID");
                        // Someone else's post aborts the transaction, and the page gets
                        // submitEditedAnswerFailed().
                        if (!UIDofAnswerOwner.equals(UserId)) { //User trying to edit other's post
                            throw new FirebaseFirestoreException("You have not posted this answer.", FirebaseFirestoreException.Code.ABORTED);
                        } else {

                            transaction.update(answerRef, "AnswerText", sanitizeAnswerHTML);
                            transaction.update(answerRef, "Modified", FieldValue.serverTimestamp());
                        }
                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context, "The answer submitted successfully.", Toast.LENGTH_SHORT).show();
                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:submitEditedAnswerSuccessful()");
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, "Update failed. Try again", Toast.LENGTH_SHORT).show();
                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:submitEditedAnswerFailed()");
                        }
                    });

                }
            });

        }
    } else {
        Toast.makeText(context, "Not logged in.", Toast.LENGTH_SHORT).show();

    }

}


//***********************Managing like for comment on answer***********************
    @JavascriptInterface
    public void likeCommentOfAnswerJE(String commentID, final int likeStatus){

        // Like toggle for a comment on an answer: like documents under
        // Comment/{commentId}/Like/{uid}, the comment's own Like field, and its author's tally
        // found through the comment's UID field. Other LikeStat combinations write nothing and
        // still report success.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();

                final DocumentReference likeManage = db.collection("Comment").document(commentID).collection("Like").document(UserId);
                final DocumentReference commentRef= db.collection("Comment").document(commentID);

                db.runTransaction(new Transaction.Function<Void>() {

                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                        // Retrieve the document
                        DocumentSnapshot snapshotOfLike = transaction.get(likeManage);
                        // The comment must carry UID; this read and the like read both precede
                        // every write.
                        String UIDOfAnswerOwner = transaction.get(commentRef).getString("UID");
                        final DocumentReference userRefOfAnswerOwner= db.collection("UserNonProfData").document(UIDOfAnswerOwner);

                        if (snapshotOfLike.exists()){                        //It is liked
                            if (likeStatus==0){
                                transaction.delete(likeManage);
                                transaction.update(userRefOfAnswerOwner, "Like", FieldValue.increment(-1));
                                transaction.update(commentRef, "Like", FieldValue.increment(-1));
                            }

                        }
                        else if (likeStatus==1){
                            Map<String, Object> answerLikeData = new HashMap<>();
                            answerLikeData.put("UserId", UserId);
                            answerLikeData.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                            answerLikeData.put("UserName", firebaseUser.getDisplayName());
                            answerLikeData.put("Created", FieldValue.serverTimestamp());

                            transaction.set(likeManage, answerLikeData);
                            transaction.update(userRefOfAnswerOwner, "Like", FieldValue.increment(1));
                            transaction.update(commentRef, "Like", FieldValue.increment(1));
                        }
                        return null;
                    }

                }).addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public void onSuccess(Void aVoid) {
                        // The "Liked" text also follows an unlike or a no-op.
                        Toast.makeText(context,"Liked",Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:likeCmntAnsSuccess()");
                            }
                        });
                    }

                }).addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(context, "Like failed.", Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:likeCmntAnsFail()");
                            }
                        });
                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            mAppView.post(new Runnable() {
                @Override
                public void run() {
                    mAppView.loadUrl("javascript:likeCmntAnsFail()");
                }
            });
        }

    }


//***************************Replying to Comment*******************************************
@JavascriptInterface
public void replyTocommentAnsJE(String commentID, String myReply, String questionToReply, String anwerToReply, String profTorURLToReply){


    // Replies to answer comments go to the top-level Reply collection with TargetID naming the
    // comment. myReply is stored sanitized as ReplyHTML and anwerToReply sanitized as
    // ReplyingToMessage; questionToReply becomes ReplyingToName, and Question is stored empty.
    String cmntReply = policy.sanitize(myReply);
    String questionTo = policy.sanitize(anwerToReply);


        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                UserId=firebaseUser.getUid();

                db = FirebaseFirestore.getInstance();
                final WriteBatch submitReplyBatch = db.batch();

                // The answer comment being replied to; its Reply counter rises by one in the same
                // batch.
                final DocumentReference userRequestingForReply= db.collection("Comment").document(commentID);
                final DocumentReference commentDocUserNonProf = db.collection("UserNonProfData").document(UserId);

                // Generated locally and also stored in the document as ReplyID.
                final DocumentReference userReplyDoc = db.collection("Reply").document();
                final String replyID = userReplyDoc.getId();


                Map<String, Object> data = new HashMap<>();

                data.put("TargetID", commentID);
                data.put("Question", "");
                data.put("ReplyID", replyID);
                data.put("ReplyHTML", cmntReply);
                data.put("UserName", firebaseUser.getDisplayName());
                data.put("UserId", firebaseUser.getUid());
                data.put("ProfLink", Objects.toString(account.getPhotoUrl(), null));
                data.put("Created", FieldValue.serverTimestamp());
                data.put("Like", 0);
                data.put("Report", 0);
                data.put("Reply", 0);
                data.put("ReplyingToName", questionToReply);
                data.put("ReplyingToMessage", questionTo);
                data.put("ReplyingToProfURL", profTorURLToReply);




                submitReplyBatch.set(userReplyDoc, data);
                submitReplyBatch.update(userRequestingForReply, "Reply", FieldValue.increment(1));
                submitReplyBatch.update(commentDocUserNonProf, "Like", FieldValue.increment(1));

                submitReplyBatch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Toast.makeText(context,"Replied successfully", Toast.LENGTH_SHORT).show();
                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:replyCmntAnsSuccess()");
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(context,"Error! Try again", Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:replyCmntAnsFail()");
                            }
                        });
                    }
                });


            }
        }
        else
        {
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            mAppView.post(new Runnable() {
                @Override
                public void run() {
                    mAppView.loadUrl("javascript:replyCmntAnsFail()");
                }
            });
        }
    }


//******************Manage like at reply for question*****************
    @JavascriptInterface
    public void likeInputForReplyAnswerJE(String commentOFreplyID, final int likeStatus){

        // Like toggle on a Reply document. The owner comes from the reply's UserId field rather
        // than UID, matching how replyTocommentAnsJE stores it.
        account= GoogleSignIn.getLastSignedInAccount(context);
        if (account!=null)
        {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser==null) {
                Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
            }
            else
            {
                UserId = firebaseUser.getUid();
                db=FirebaseFirestore.getInstance();

                final DocumentReference likeManage = db.collection("Reply").document(commentOFreplyID).collection("Like").document(UserId);
                final DocumentReference commentRef= db.collection("Reply").document(commentOFreplyID);

                db.runTransaction(new Transaction.Function<Void>() {

                    @Nullable
                    @Override
                    public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                        // Retrieve the document
                        DocumentSnapshot snapshotOfLike = transaction.get(likeManage);
                        // Read before any write; the reply must carry UserId so the owner's
                        // UserNonProfData document can be found.
                        String UIDOfAnswerOwner = transaction.get(commentRef).getString("UserId");
                        final DocumentReference userRefOfAnswerOwner= db.collection("UserNonProfData").document(UIDOfAnswerOwner);

                        if (snapshotOfLike.exists()){                        //It is liked
                            if (likeStatus==0){
                                transaction.delete(likeManage);
                                transaction.update(userRefOfAnswerOwner, "Like", FieldValue.increment(-1));
                                transaction.update(commentRef, "Like", FieldValue.increment(-1));
                            }

                        }
                        else if (likeStatus==1){
                            Map<String, Object> answerLikeData = new HashMap<>();
                            answerLikeData.put("UserId", UserId);
                            answerLikeData.put("ProfLink", Objects.toString(firebaseUser.getPhotoUrl(), null));
                            answerLikeData.put("UserName", firebaseUser.getDisplayName());
                            answerLikeData.put("Created", FieldValue.serverTimestamp());

                            transaction.set(likeManage, answerLikeData);
                            transaction.update(userRefOfAnswerOwner, "Like", FieldValue.increment(1));
                            transaction.update(commentRef, "Like", FieldValue.increment(1));
                        }
                        return null;
                    }

                }).addOnSuccessListener(new OnSuccessListener<Void>() {

                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(context,"Liked",Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:likeReplyAnsSuccess()");
                            }
                        });
                    }

                }).addOnFailureListener(new OnFailureListener() {

                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Toast.makeText(context, "Like failed.", Toast.LENGTH_SHORT).show();

                        mAppView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppView.loadUrl("javascript:likeReplyAnsFail()");
                            }
                        });
                    }
                });

            }

        }
        else
        {
            Toast.makeText(context,"Account Null",Toast.LENGTH_SHORT).show();
            mAppView.post(new Runnable() {
                @Override
                public void run() {
                    mAppView.loadUrl("javascript:likeReplyAnsFail()");
                }
            });
        }

    }


//************************delete reply********************************
@JavascriptInterface
public void deleteReplyAnswerJE(String replyID){
    // Deletes a reply owned by the caller, reading the parent comment from TargetID so that the
    // comment's Reply count drops by one along with the author's tally.
    account= GoogleSignIn.getLastSignedInAccount(context);
    if (account!=null)
    {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser==null) {
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }
        else
        {
            UserId = firebaseUser.getUid();
            db=FirebaseFirestore.getInstance();
            final String replyIDin = replyID;
            final DocumentReference replyRef = db.collection("Reply").document(replyIDin);
            final DocumentReference userNonProfRef = db.collection("UserNonProfData").document(UserId);

            db.runTransaction(new Transaction.Function<Void>() {
                @Nullable
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {

                    DocumentSnapshot commentSnapshot = transaction.get(replyRef);
                    String UIDofCommentOwner = commentSnapshot.getString("UserId");
                    String anwerIDofcomment = commentSnapshot.getString("TargetID");
                    // Built from the reply's own TargetID inside the transaction, so the decrement
                    // hits the comment the reply belongs to.
                    final DocumentReference answerRefOfComment= db.collection("Comment").document(anwerIDofcomment);

                    if (!UIDofCommentOwner.equals(UserId)){ //User trying to delete other's post
                        throw new FirebaseFirestoreException("You have not posted this query.", FirebaseFirestoreException.Code.ABORTED);
                    }
                    else{
                        transaction.delete(replyRef);
                        transaction.update(userNonProfRef, "Like", FieldValue.increment(-1));
                        transaction.update(answerRefOfComment, "Reply", FieldValue.increment(-1));
                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context, "Comment deleted successfully.", Toast.LENGTH_SHORT).show();
                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:deleteReplyAnsSuccessful()");
                        }
                    });



                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, "Delete operation failed.", Toast.LENGTH_SHORT).show();

                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:deleteReplyAnsFailed()");
                        }
                    });


                }
            });



        }
    }
    else
    {
        Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
    }

}


//************************Update score in AII bracket********************************
@JavascriptInterface
public void scoreUP(int score, String responeHTML, String answerString){
    // Records one quiz result in a transaction spanning a per-user per-day document under
    // ScoreMore/DailyList/User, the user's best entry under ScoreMore/MasterList/User, a Ranking
    // document with one counter per score, and a single shared Status document holding the round's
    // date, top score and attempt and participant counts. The day comes from CurrentTime in
    // DatabaseStatus/CommonData, not the device clock, truncated to midnight in the device's time
    // zone.
    account= GoogleSignIn.getLastSignedInAccount(context);
    if (account!=null)
    {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser==null) {
            Toast.makeText(context,"Please login before continue.",Toast.LENGTH_SHORT).show();
        }
        else
        {
            UserId = firebaseUser.getUid();
            db=FirebaseFirestore.getInstance();

            final DocumentReference userDoc = db.collection("Users").document(UserId);

            // Holds fields named Rank followed by a score, such as Rank7, which this method raises
            // and lowers as master-list best scores change.
            final DocumentReference scoreRanking = db.collection("ScoreMore").document("Ranking");

            //This doc used to store individual status. This doc update every time when user play game and update.
            final DocumentReference userScoreDoc = db.collection("ScoreMore").document("Status");
            // One master-list document per user, keyed by uid, holding that user's best score with
            // its response and answers.
            final DocumentReference userScoreDocMasterList = db.collection("ScoreMore").document("MasterList").collection("User").document(UserId);

            // CurrentTime in this document must be a Timestamp; every day boundary below is
            // derived from it.
            final DocumentReference myCurrentTimeDoc = db.collection("DatabaseStatus").document("CommonData");


            db.runTransaction(new Transaction.Function<Void>()
            {
                @Override
                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                    // Retrieve the scores
                    DocumentSnapshot userInfoDoc = transaction.get(userScoreDoc);
                    // Every read, including the per-day document read further down, happens before
                    // the first write, as transactions require.
                    DocumentSnapshot userCurrentTimeDoc = transaction.get(myCurrentTimeDoc);
                    DocumentSnapshot snapshotOfMyPreviousScoreMasterList = transaction.get(userScoreDocMasterList);
                    DocumentSnapshot userDocInfo = transaction.get(userDoc);

                    Timestamp typeTYmeStamp = userCurrentTimeDoc.getTimestamp("CurrentTime");


                    // typeTYmeStamp and myCurrentTimeStamp read the same field, so the two
                    // calendars below hold the same midnight.
                    Timestamp myCurrentTimeStamp= userCurrentTimeDoc.getTimestamp("CurrentTime");


                    Log.d(TAG, "currentServerDate: " + myCurrentTimeStamp);

                    Date date = myCurrentTimeStamp.toDate();


                    Calendar myZeroCalender = Calendar.getInstance();
                    Calendar myZeroCalenderofUpDate = Calendar.getInstance();

                    //set time to zero
                    myZeroCalenderofUpDate.setTime(myCurrentTimeStamp.toDate());
                    // Zeroing hour, minute, second and millisecond on Calendar.getInstance() gives
                    // local midnight in the device's default time zone, so devices in different
                    // zones can place the same server time on different days.
                    myZeroCalenderofUpDate.set(Calendar.HOUR_OF_DAY, 0);
                    myZeroCalenderofUpDate.set(Calendar.MINUTE, 0);
                    myZeroCalenderofUpDate.set(Calendar.SECOND, 0);
                    myZeroCalenderofUpDate.set(Calendar.MILLISECOND, 0);


                    myZeroCalender.setTime(typeTYmeStamp.toDate());
                    myZeroCalender.set(Calendar.HOUR_OF_DAY, 0);
                    myZeroCalender.set(Calendar.MINUTE, 0);
                    myZeroCalender.set(Calendar.SECOND, 0);
                    myZeroCalender.set(Calendar.MILLISECOND, 0);



                    //Generate Timestamp that has hours minute sec milisec all set to zero. This will reflect from database server time
                    Timestamp myZeroFormatTimeStamp = new Timestamp(myZeroCalender.getTime());

                    // Stored as IndexDate on newly created day documents.
                    Timestamp timeIndexOfUpDation = new Timestamp(myZeroCalenderofUpDate.getTime());

                    //Generating String of Time in miliseconds which will be appended with UID to generate unique id
                    Long myZeroTimeInMilis = myZeroCalender.getTimeInMillis();
                    Long myZeroTimeInMilisOfUpDate = myZeroCalenderofUpDate.getTimeInMillis();
                    String myZeroTimeString = myZeroTimeInMilis.toString();
                    String myZeroTimeStringOfUpdate = myZeroTimeInMilisOfUpDate.toString();



                    String userIDPerInstance = "";

                    Log.d(TAG, "myZeroTimeString: " + myZeroTimeString);
                    Log.d(TAG, "myZeroFormatTimeStamp: " + myZeroFormatTimeStamp);


                    //Daily doc per user: UID followed by the day's zero time
                    userIDPerInstance= UserId + myZeroTimeString;
                    Log.d(TAG, "createUserIDOfInstance: " + userIDPerInstance);


                    // Example: uid abc and midnight milliseconds M give the id abc followed by the
                    // decimal digits of M; a second play on the same local day reuses that id.
                    final DocumentReference userPerInstanceScoreDoc = db.collection("ScoreMore").document("DailyList").collection("User").document(userIDPerInstance);

                    DocumentSnapshot snapshotOfInstnaceScore = transaction.get(userPerInstanceScoreDoc);

                    Timestamp topScorePlayedDate = userInfoDoc.getTimestamp("Date");
                    // Status must hold Date, TopScore and AllTimeTopScore, since their values are
                    // unwrapped directly; intValue narrows the stored long to int.
                    int myprevScoreInThisBraccket= userInfoDoc.getLong("TopScore").intValue();

                    int myAllTimeTopScore = userInfoDoc.getLong("AllTimeTopScore").intValue();

                    int myPreviousTopScoreInMasterList= 0;
                    // A missing master-list entry leaves the previous best at 0 and selects the
                    // first-time paths below.
                    boolean isScorePostedInMasterList = snapshotOfMyPreviousScoreMasterList.exists();
                    if (isScorePostedInMasterList) {
                        myPreviousTopScoreInMasterList = snapshotOfMyPreviousScoreMasterList.getLong("Score").intValue();
                    }


                    //Set the time of the last played date to zero so it can be compared with the server date.

                    Date lastPlayedDate = topScorePlayedDate.toDate();

                    // The Status Date is truncated the same way, so the test below compares two
                    // local-midnight values as millisecond strings.
                    Calendar myZeroCalenderOfPlay = Calendar.getInstance();
                    myZeroCalenderOfPlay.setTime(lastPlayedDate);
                    myZeroCalenderOfPlay.set(Calendar.HOUR_OF_DAY, 0);
                    myZeroCalenderOfPlay.set(Calendar.MINUTE, 0);
                    myZeroCalenderOfPlay.set(Calendar.SECOND, 0);
                    myZeroCalenderOfPlay.set(Calendar.MILLISECOND, 0);
                    Timestamp myDatabaseZeroFormatTimeStamp = new Timestamp(myZeroCalenderOfPlay.getTime());
                    Long myZeroTimeInMilisOfDatabase = myZeroCalenderOfPlay.getTimeInMillis();
                    String myZeroTimeStringScoreUP = myZeroTimeInMilisOfDatabase.toString();
                    Log.d(TAG, "myZeroTimeStringScoreUP: " + myZeroTimeStringScoreUP);

                        /*
                                                      ***  W R I T E   D A T A   H E R E ****
*/

                    //We are generating map so that data can be written in PerInstanceDataBase.
                    Map<String, Object> dataPerInstance = new HashMap<>();

                    // The same map seeds a new day document and, for first-time players, the
                    // master-list entry; PlayedOn is filled by the server.
                    dataPerInstance.put("UID", UserId);
                    dataPerInstance.put("UserName", firebaseUser.getDisplayName());
                    dataPerInstance.put("UserProfile", Objects.toString(firebaseUser.getPhotoUrl(), null));
                    dataPerInstance.put("PlayedOn", FieldValue.serverTimestamp());
                    dataPerInstance.put("Score", score);
                    dataPerInstance.put("IndexDate", timeIndexOfUpDation);
                    dataPerInstance.put("ResponseHTML", responeHTML);
                    dataPerInstance.put("CorrectAnswerString", answerString);


                    // The first comparison selects this branch when the Status Date falls on the
                    // same local day as CurrentTime; otherwise the else branch starts a new round.
                    if (myZeroTimeStringScoreUP.equals(myZeroTimeString)|| myDatabaseZeroFormatTimeStamp.equals(myZeroTimeStringOfUpdate)){

                        // An existing day document means the user already played today; only a
                        // higher score replaces its Score, PlayedOn, ResponseHTML and
                        // CorrectAnswerString.
                        if (snapshotOfInstnaceScore.exists()) {

                            int myScoreThisInstanceFREQDATA = snapshotOfInstnaceScore.getLong("Score").intValue();
                            if (score > myScoreThisInstanceFREQDATA) {
                                transaction.update(userPerInstanceScoreDoc, "Score", score);
                                transaction.update(userPerInstanceScoreDoc, "PlayedOn", FieldValue.serverTimestamp());

                                //Update the response and answer so that we will store the latest update
                                transaction.update(userPerInstanceScoreDoc, "ResponseHTML", responeHTML);
                                transaction.update(userPerInstanceScoreDoc, "CorrectAnswerString", answerString);
                            }
                            // Example: previous best 5 and score 7 set the master entry to 7, add
                            // one to Rank7 and take one from Rank5, leaving the total of all Rank
                            // counters unchanged; a score of exactly 5 moves nothing.
                            if (score > myPreviousTopScoreInMasterList) {
                                transaction.update(userScoreDocMasterList, "Score", score);
                                //Update the response and answer so that we will store the latest update on Master List
                                transaction.update(userScoreDocMasterList, "ResponseHTML", responeHTML);
                                transaction.update(userScoreDocMasterList, "CorrectAnswerString", answerString);

                                transaction.update(userScoreDocMasterList, "PlayedOn", FieldValue.serverTimestamp());
                                transaction.update(scoreRanking, "Rank" + score, FieldValue.increment(1));
                                transaction.update(scoreRanking, "Rank" + myPreviousTopScoreInMasterList, FieldValue.increment(-1));
                            }


                        } else {
                            // First play of the day: the day document is created and
                            // TotalParticipant rises by one.
                            transaction.set(userPerInstanceScoreDoc, dataPerInstance);
                            transaction.update(userScoreDoc, "TotalParticipant", FieldValue.increment(1));
                            if (snapshotOfMyPreviousScoreMasterList.exists()) {
                                if (score > myPreviousTopScoreInMasterList) {
                                    transaction.update(userScoreDocMasterList, "Score", score);
                                    //update the correct answer and response
                                    transaction.update(userScoreDocMasterList, "ResponseHTML", responeHTML);
                                    transaction.update(userScoreDocMasterList, "CorrectAnswerString", answerString);
                                    transaction.update(userScoreDocMasterList, "PlayedOn", FieldValue.serverTimestamp());
                                    transaction.update(scoreRanking, "Rank" + score, FieldValue.increment(1));
                                    transaction.update(scoreRanking, "Rank" + myPreviousTopScoreInMasterList, FieldValue.increment(-1));
                                }

                            } else {
                                // First play ever: AllTimeParticipants and the Rank counter for
                                // this score rise and the master entry is created from the same
                                // map; no Rank is lowered because there was no earlier best.
                                transaction.update(userScoreDoc, "AllTimeParticipants", FieldValue.increment(1));
                                transaction.update(scoreRanking, "Rank" + score, FieldValue.increment(1));
                                transaction.set(userScoreDocMasterList, dataPerInstance);

                            }
                            if (score > myprevScoreInThisBraccket) {
                                transaction.update(userScoreDoc, "TopScore", score);//update in the score doc

                            }
                        }

                        if (score > myprevScoreInThisBraccket) {
                            transaction.update(userScoreDoc, "TopScore", score);//update in the score doc

                        }
                        // Every same-day play counts in AllAttempts and DaysAttempt, including
                        // plays that set no new best.
                        transaction.update(userScoreDoc, "AllAttempts", FieldValue.increment(1));
                        transaction.update(userScoreDoc, "DaysAttempt", FieldValue.increment(1));

                    }



                    else{
                        // New round: Date moves to the server's commit time, DaysAttempt and
                        // TotalParticipant restart at 1, and TopScore takes this score even if it
                        // is lower, so an old 9 and a score of 4 leave TopScore 4.
                        transaction.update(userScoreDoc, "Date", FieldValue.serverTimestamp());
                        transaction.set(userPerInstanceScoreDoc, dataPerInstance);
                        transaction.update(userScoreDoc, "DaysAttempt", 1);

                        transaction.update(userScoreDoc, "TotalParticipant", 1);
                        transaction.update(userScoreDoc, "TopScore", score);

                        if (snapshotOfMyPreviousScoreMasterList.exists()) {
                            if (score > myPreviousTopScoreInMasterList) {

                                // On this path the master entry's Score and PlayedOn change, while
                                // its ResponseHTML and CorrectAnswerString keep their earlier
                                // values.
                                transaction.update(userScoreDocMasterList, "Score", score);
                                transaction.update(userScoreDocMasterList, "PlayedOn", FieldValue.serverTimestamp());

                                transaction.update(scoreRanking, "Rank" + score, FieldValue.increment(1));
                                transaction.update(scoreRanking, "Rank" + myPreviousTopScoreInMasterList, FieldValue.increment(-1));
                            }

                        } else {
                            transaction.update(userScoreDoc, "AllTimeParticipants", FieldValue.increment(1));
                            transaction.update(scoreRanking, "Rank" + score, FieldValue.increment(1));
                            transaction.set(userScoreDocMasterList, dataPerInstance);
                        }
                        transaction.update(userScoreDoc, "AllAttempts", FieldValue.increment(1));

                    }

                    // Checked on both branches; when the all-time best is beaten, Status also
                    // records the holder's uid, name and photo.
                    if (score > myAllTimeTopScore) {
                        transaction.update(userScoreDoc, "AllTimeTopScore", score);
                        transaction.update(userScoreDoc, "ProfURL", Objects.toString(firebaseUser.getPhotoUrl(), null));
                        transaction.update(userScoreDoc, "UID", UserId);
                        transaction.update(userScoreDoc, "UserName", firebaseUser.getDisplayName());

                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Toast.makeText(context, "Score updated successfully", Toast.LENGTH_SHORT).show();
                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the WebView so the page learns the transaction committed.
                            mAppView.loadUrl("javascript:scoreUpdateDone()");
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "Score update is failed", e);
                    Toast.makeText(context, "Delete operation failed.", Toast.LENGTH_SHORT).show();

                    mAppView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAppView.loadUrl("javascript:scoreUpdateFailed()");
                        }
                    });


                }
            });
        }
    }

    else
    {
        Toast.makeText(context,"Not logged in.",Toast.LENGTH_SHORT).show();
    }

}


}
