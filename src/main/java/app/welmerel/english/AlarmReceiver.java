/*
 * Turns an alarm broadcast into one posted notification whose text depends on the integer extra
 * "NotificationSeq". onReceive reads that slot number, picks a random motivational quote, and
 * chooses a title and body for the slot. It hands them to sendNotification, which wraps a tap
 * target in a PendingIntent, builds the notification with NotificationCompat and posts it through
 * NotificationManager. Slots 1 and 11 carry fixed greeting texts, slots 2 to 10 combine the random
 * quote with a tag line for that slot, and 0 or any other value falls back to a fixed study
 * message. getBitmapfromUrl is a separate blocking helper that downloads and decodes an image and
 * returns null on failure.
 */
package app.welmerel.english;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * All work happens synchronously inside onReceive on the thread that delivers the broadcast, so
 * the work done here has to stay short; Android limits how long a receiver may run before it is
 * treated as not responding.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extras of the most recently received intent, kept in a public field; it is null when the
     * intent carried no extras.
     */
    public Bundle intentBNDL;
    /**
     * Slot number read from the intent; when the intent has no extras it is not updated and keeps
     * its previous value, which is 0 on a fresh instance.
     */
    public int seqNumber = 0;
    /**
     * Set at the end of onReceive from the launcher foreground drawable; the notification path
     * below takes its image only from the notificationImg parameter, not from this field.
     */
    Bitmap bitmap;
    /**
     * Picks the message for the slot and posts it; for example, extras with NotificationSeq = 4
     * give the title "BOOST YOUR ENGLISH VOCAB" and a body made of a newline, one random quote, a
     * blank line and "Vocabulary Booster: Start now!".
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Extras are read first because the slot number drives every later choice of title, body
        // and request code.
        intentBNDL = intent.getExtras();

        if(intentBNDL!=null){
            // Bundle.getInt returns 0 when the key is missing, so a bundle without NotificationSeq
            // lands in case 0 and posts the fallback study message.
            seqNumber = intentBNDL.getInt("NotificationSeq");
        }

        // Quote pool for slots 2 to 10, rebuilt as a local array on every broadcast; the random
        // bound below is a separate literal, so it has to be kept in step with this array's length
        // whenever entries are added or removed.
        String[] motivation=new String[]{"“If you want to achieve greatness stop asking for permission.”",
                "“If you are not willing to risk the usual you will have to settle for the ordinary.” --Jim Rohn",
                "“Take up one idea. Make that one idea your life--think of it, dream of it, live on that idea. Let the brain, muscles, nerves, every part of your body, be full of that idea, and just leave every other idea alone. This is the way to success.” --Swami Vivekananda",
                "“All our dreams can come true if we have the courage to pursue them.” --Walt Disney",
                "“Good things come to people who wait, but better things come to those who go out and get them.”",
                "“If you do what you always did, you will get what you always got.”",
                "“Success is walking from failure to failure with no loss of enthusiasm.”",
                "“Just when the caterpillar thought the world was ending, he turned into a butterfly.”",
                "“Opportunities don't happen, you create them.”",
                "“I have not failed. I've just found 10,000 ways that won't work.”",
                "“A successful man is one who can lay a firm foundation with the bricks others have thrown at him.”",
                "“No one can make you feel inferior without your consent.”",
                "“If you're going through hell keep going.”",
                "“The ones who are crazy enough to think they can change the world, are the ones who do.”",
                "“Don't raise your voice, improve your argument.”",
                "“When you stop chasing the wrong things, you give the right things a chance to catch you.”",
                "“If you can't explain it simply, you don't understand it well enough.” --Albert Einstein",
                "“Do one thing every day that scares you.”",
                "“Life is not about finding yourself. Life is about creating yourself.”",
                "“Nothing in the world is more common than unsuccessful people with talent.”",
                "“Knowledge is being aware of what you can do. Wisdom is knowing when not to do it.”",
                "“You can do anything, but not everything. Focus on priority.”",
                "“I find that the harder I work, the more luck I seem to have.” --Thomas Jefferson",
                "“Success is the sum of small efforts, repeated day-in and day-out.”",
                "“All progress takes place outside the comfort zone.”",
                "“Never do tomorrow what you can do today. Procrastination is a thief of time.”",
                "“Push yourself because no one else is going to do it for you.”",
                "“Where there is a will, there is a way”",
                "“The secret of getting ahead is getting started.”",
                "“Just believe in yourself. Even if you don't pretend that you do and at some point, you will.”",
                "“The expert in anything was once a Beginner.”",
                "“It always seems impossible until it is done.”",
                "“I'm not telling you it's going to be easy. I'm telling you it's going to be worth it.”",
                "“A year from now you'll wish you had started today.”",
                "“The best way to get started is to quit talking and begin doing.”",
                "“Don’t let yesterday take up too much of today.”",
                "“You learn more from failure than from success. Don’t let it stop you. Failure builds character.”",
                "“Failure will never overtake me if my determination to succeed is strong enough.”",
                "“We may encounter many defeats but we must not be defeated.”",
                "“Knowing is not enough; we must apply. Wishing is not enough; we must do.”",
                "“Imagine your life is perfect in every respect; what would it look like?”",
                "“We generate fears while we sit. We overcome them by action.”",
                "“Whether you think you can or think you can’t, you’re right.”",
                "“To see what is right and not do it is a lack of courage.” – Confucius”",
                "“If you run you stand a chance of losing, but if you don’t run you’ve already lost.” – Barack Obama",
                "“You don't have to see the whole staircase, just take the first step.”",
                "“By changing nothing, nothing changes.” – Tony Robbins",
                "“The greatest mistake you can make in life is to be continually fearing you will make one.”",
                "“As soon as anyone starts telling you to be “realistic,” cross that person off your invitation list.”",
                "“Courage doesn’t always roar. Sometimes courage is the little voice at the end of the day that says I’ll try again tomorrow.”",
                "“I'm going to succeed because I'm crazy enough to think I can.”",
                "“When in doubt, choose change.”",
                "“I'm gonna make the rest of my life the best of my life.”",
                "“I don't like to gamble, but if there's one thing I'm willing to bet on, it's myself.”",
                "“It doesn't matter who you are, where you come from.The ability to triumph begins with you. Always.”",
                "“Failure is not the opposite of success, it’s part of success”",
                "“Life is what happens when you’re busy making other plans.” — John Lennon",
                "“You only live once, but if you do it right, once is enough.”",
                "“Life is like riding a bicycle. To keep your balance, you must keep moving.” — Albert Einstein",
                "“Be the change that you wish to see in the world.” ― Mahatma Gandhi",
                "“Live as if you were to die tomorrow. Learn as if you were to live forever.” ― Mahatma Gandhi",
                "“Intelligence is the ability to adapt to change.” --Stephen Hawking",
                "“One day or day one. You decide.”",
                "“Life will only change when you become more committed to your dreams than you are to your comfort zone.”",
                "“When the winds of change blow, some people build walls and others build windmills.”",
                "“Lack of emotion causes lack of progress and lack of motivation.”",
                "“When one door of happiness closes, another opens; but often we look so long at the closed door that we do not see the one which has been opened for us.”",
                "“Do what you feel in your heart to be right – for you’ll be criticized anyway.”",
                "“Happiness is not something ready made. It comes from your own actions.”",
                "“Whatever you are, be a good one.” ― Abraham Lincoln”",
                "“The same boiling water that softens the potato hardens the egg. It’s what you’re made of. Not the circumstances.”",
                "“If we have the attitude that it’s going to be a great day it usually is.”",
                "“You can either experience the pain of discipline or the pain of regret. The choice is yours.”",
                "“Impossible is just an opinion.” – Paulo Coelho”",
                "“Your passion is waiting for your courage to catch up.” – Isabelle Lafleche”",
                "“Magic is believing in yourself. If you can make that happen, you can make anything happen.”",
                "“If something is important enough, even if the odds are stacked against you, you should still do it.” – Elon Musk",
                "“Hold the vision, trust the process.”",
                "“Don’t be afraid to give up the good to go for the great.”",
                "“People who wonder if the glass is half empty or full miss the point. The glass is refillable.”",
                "“No one is to blame for your future situation but yourself. If you want to be successful, then become “Successful.”",
                "“Invest in your dreams. Grind now. Shine later.”",
                "“We are what we repeatedly do. Excellence, then, is not an act, but a habit.” – Aristotle",
                "“How wonderful it is that nobody need wait a single moment before starting to improve the world.” – Anne Frank",
                "“Some people want it to happen, some wish it would happen, others make it happen.” – Michael Jordan",
                "“Great things are done by a series of small things brought together”",
                "“It’s not the load that breaks you down, it’s the way you carry it.”",
                "“The hard days are what make you stronger.”",
                "“If you believe it’ll work out, you’ll see opportunities. If you don’t believe it’ll work out, you’ll see obstacles.”",
                "“You can waste your lives drawing lines. Or you can live your life crossing them.”",
                "“You’ve got to get up every morning with determination if you’re going to go to bed with satisfaction.”",
                "“If opportunity doesn’t knock, build a door.” – Kurt Cobain",
                "“Work hard in silence, let your success be the noise.”",
                "“Hard work beats talent when talent doesn’t work hard.”",
                "“Opportunity is missed by most people because it is dressed in overalls and looks like work.”",
                "“The only difference between ordinary and extraordinary is that little extra.”",
                "“Unsuccessful people make their decisions based on their current situations. Successful people make their decisions based on where they want to be.”",
                "“Never stop doing your best just because someone doesn’t give you credit.”",
                "“Work hard, be kind, and amazing things will happen.”",
                "“Never give up on a dream just because of the time it will take to accomplish it. The time will pass anyway.”",
                "“If you work on something a little bit every day, you end up with something that is massive.”",
                "“The big secret in life is that there is no secret. Whatever your goal, you can get there if you’re willing to work.”",
                "“If you cannot do great things, do small things in a great way.” – Napoleon Hill",
                "“At any given moment you have the power to say: this is not how the story is going to end.”",
                "“Nothing will work unless you do.” – Maya Angelou",
                "“Whenever you find yourself doubting how far you can go, just remember how far you have come.”",
                "“Good. Better. Best. Never let it rest. ‘Til your good is better and your better is best.”",
                "“In the middle of every difficulty lies opportunity.”",
                "“Start where you are. Use what you have. Do what you can.”",
                "“Dreams don’t work unless you do.”",
                "“Go the extra mile. It’s never crowded there.”",
                "“What defines us is how well we rise after falling.”",
                "“H.O.P.E. = Hold On. Pain Ends.”",
                "“Success is no accident. It is hard work, perseverance, learning, studying, sacrifice and most of all, love of what you are doing or learning to do.” – Pele",
                "“Every champion was once a contender that didn’t give up.”",
                "“Don’t dream about success. Get out there and work for it.”",
                "“You can cry, scream, and bang your head in frustration but keep pushing forward. It’s worth it.”",
                "“I hated every minute of training, but I said, ‘Don’t quit. Suffer now and live the rest of your life as a champion.” – Muhammad Ali",
                "“Opportunities don’t happen. You create them.” – Chris Grosser",
                "“When you reach the end of your rope, tie a knot and hang out.” – Abraham Lincoln",
                "“Never regret anything that made you smile.” – Mark Twain",
                "“If you want to fly give up everything that weighs you down.” – Buddha",
                "“Doubt kills more dreams than failure ever will.” – Suzy Kassem",
                "“I never lose. Either I win or learn.” – Nelson Mandela",
                "“Today is your opportunity to build the tomorrow you want.”",
                "“When someone says you can’t do it, do it twice and take pictures.”",
                "“I didn’t get there by wishing for it, but by working for it.”",
                "“Sunshine all the time makes a desert.”",
                "“The big lesson in life is never be scared of anyone or anything.”",
                "“You’re so much stronger than your excuses”",
                "“Don’t compare yourself to others. Be like the sun and the moon and shine when it’s your time.”",
                "“Don’t tell everyone your plans, instead show them your results.”",
                "“I choose to make the rest of my life, the best of my life.” – Louise Hay",
                "“Be so good they can’t ignore you.” – Steve Martin",
                "“If you don’t get out of the box you’ve been raised in, you won’t understand how much bigger the world is.” – Angelina Jolie",
                "“Do the best you can. No one can do more than that.” – John Wooden",
                "“If you can dream it, you can do it.” – Walt Disney",
                "“Trust yourself that you can do it and get it.”",
                "“You can do anything you set your mind to.” – Benjamin Franklin",
                "“You never know what you can do until you try.”",
                "“If your dreams don’t scare you, they are too small.”",
                "“Nothing is stronger than a broken man rebuilding himself.”",
                "“I always thought it was me against the world and then one day I realized it’s just me against me.”",
                "“The world is changed by your example, not by your opinion.”",
                "“If you don’t build your dream, someone else will hire you to help them build theirs.” – Dhirubhai Ambani",
                "“What’s right is what’s left if you do everything else wrong.” – Robin Williams",
                "“Dream beautiful dreams, and then work to make those dreams come true.”",
                "“Believe you can and you will.”",
                "“Do the right thing even when no one is looking.”",
                "“Make today the day you learn something new.”",
                "“It’s not what happens to you but how you react to it that matters.”",
                "“You don’t have to be perfect to be amazing.”",
                "“The best way to predict your future is to create it.” – Abraham Lincoln",
                "“Successful people are not gifted; they just work hard, then succeed on purpose.” – G.K. Nielson",
                "“Don’t watch the clock; do what it does. Keep going.” – Sam Levenson",
                "“It’s not what you do once in a while it’s what you do day in and day out that makes the difference.”",
                "“There may be people that have more talent than you, but there’s no excuse for anyone to work harder than you.”",
                "“Always be careful when you follow the masses. Sometimes the m is silent.”",
                "“Never let anyone treat you like you’re regular glue. You’re glitter glue.”",
                "“When Plan “A” doesn’t work, don’t worry, you still have 25 more letters to go through.”",
                "“If you think you’re too small to make a difference, try sleeping with a mosquito.” – Dalai Lama",
                "“A diamond is merely a lump of coal that did well under pressure.”",
                "“Opportunity does not knock, it presents itself when you beat down the door.” – Kyle Chandler",
                "“The best revenge is massive success.” – Frank Sinatra",
                "“What’s on the other side of fear? Nothing.”",
                "“Quitters never win. Winners never quit!”",
                "“Action is the foundational key to all success.”",
                "“I never dreamt of success. I worked for it.” – Estee Lauder",
                "“A goal is a dream with a deadline.” – Napoleon Hill",
                "“Money can’t buy happiness, but it can make you awfully comfortable while you’re being miserable.”",
                "“Forget your excuses. You either want it bad or don’t want it at all.”",
                "“The key to success is to start before you are ready.”",
                "“I want to be remembered as the one who tried.”",
                "“A negative mind will never give you a positive life.”",
                "“Take the risk or lose the chance.”",
                "“Never regret a day in your life. Good days bring you happiness and bad days give you experience.”",
                "“When the pain of an obstacle is too great, challenge yourself to be stronger.”",
                "“If you’re the smartest person in the room, you’re in the wrong room.”",
                "“The capacity to learn is a gift; the ability to learn is a skill; the willingness to learn is a choice.”",
                "“The man who does not read has no advantage over the man who cannot read.”― Mark Twain",
                "“If it doesn’t challenge you, it doesn’t change you.”",
                "“A dream doesn’t become reality through magic; it takes sweat, determination and hard work.”",
                "“Be strong enough to let go and wise enough to wait for what you deserve.”",
                "“Do something today that your future self will thank you for.”",
                "“The greatest weapon against stress is the ability to choose one thought over another.” – William James",
                "“Your only limit is your mind.”",
                "“One thing’s for sure, if you don’t play, you don’t win.”",
                "“Winning means you’re willing to go longer, work harder, and give more than anyone else.”",
                "“Words can inspire, thoughts can provoke, but only action truly brings you closer to your dreams.”",
                "“Don’t stop when you are tired. Stop when you are done.”",
                "“Motivation may be what starts you off, but it’s habit that keeps you going back for more.” ",
                "“It might not be easy but it’ll be worth it.”",
                "“You will never always be motivated, so you must learn to be disciplined.”",
                "“I’m not a product of my circumstances. I am a product of my decisions.”",
                "“Main udna chahta hoon, saudna chahta hoon, girna bhi chahta hoon, bas rukna nahi chahta.”",
                "“Success ke piche mat bhago. Kabil bano kabil. Kamyabi toh jhak maar ke peeche ayegi.”",
                "“Raaste ki parwah karoonga to manzil bura maan jayegi.”",
                "“I don't believe in destiny. I believe in me.”",
                "“Life me jitna bhi try karo, kuch na kuch toh chhootega hi. Toh jaha hai wahi ka maza lete hai na.”",
                "“Roti ke bina insaan chaar hafte jee sakta hai, pani ke bina chaar din aur hawa ke bina shayad chaar minute ... lekin umeed ke bina insaan chaar second bhi nahi jee sakta hai”",
                "“Vishwas Aur Ghamand Mein Bahut Kam Fark Hai. Mein Kar Sakta Hu, Ye Mera Vishwas Hain. Sirf Main Hii Kar Sakta Hu, Ye Mera Ghamand Hai. Vishwas Ki Hame Jarurat Hain, Issse ApNe Pass Rakhiye.”"};



        // A new Random is created for each broadcast, so picks are not tied to any earlier alarm.
        Random randInt = new Random();
        int quoteIndex;
        // nextInt(201) yields an index from 0 to 200 inclusive; the pick is made before the
        // switch, so it happens even for slots 0, 1 and 11, which never use the quote.
        quoteIndex = randInt.nextInt(201);

        // Every branch passes null as the image, so sendNotification always takes its text-only
        // path, and passes 1 as the activity selector, so a tap always opens MainActivity.
        switch (seqNumber){
            case 1:
                // The morning slot uses a fixed quote in place of the random one; the title ends
                // in Unicode escapes, the last two forming a surrogate pair that renders as a
                // single character.
                sendNotification("Good Morning!..\u2615\uD83C\uDF04", "\n“Every day may not be good, but there is something good in every day”.\n\nLearn through MCQ - Study Like A Pro", null, seqNumber, 1,context);
                break;
            case 2:
                // The body starts with a newline so the quote sits on its own line below the title
                // in the expanded view; seqNumber is passed on and becomes the PendingIntent
                // request code.
                sendNotification("Improve Your English Vocabulary - Start Now!", "\n"+motivation[quoteIndex]+"\n\n Explore Yourself.", null, seqNumber,1,context);
                break;

            case 3:
                sendNotification("Learn English", "\n"+motivation[quoteIndex]+"\n\nVocabulary Booster.", null, seqNumber,1,context);
                break;
            case 4:
                sendNotification("BOOST YOUR ENGLISH VOCAB", "\n"+motivation[quoteIndex]+"\n\nVocabulary Booster: Start now!", null, seqNumber,1,context);
                break;
            case 5:
                sendNotification("Vocab: You can achieve it.", "\n"+motivation[quoteIndex]+"\n\nObjective General English.", null, seqNumber,1,context);
                break;
            case 6:
                // Slots 2 to 10 share one body shape and differ only in title and tag line, so
                // another slot of this kind needs only a new case with its own two strings.
                sendNotification("Onewords: Advance English", "\n"+motivation[quoteIndex]+"\n\nVocabulary Builder: Expand your knowledge", null, seqNumber,1,context);
                break;

            case 7:
                sendNotification("Learn English Daily: You Can Do It", "\n"+motivation[quoteIndex]+"\n\nVocab: Dream it. Wish it. Do it. Master it.", null, seqNumber,1,context);
                break;
            case 8:
                sendNotification("Vocabulary Builder", "\n"+motivation[quoteIndex]+"\n\nLearn English Daily.", null, seqNumber,1,context);
                break;
            case 9:
                sendNotification("Learn New Words Daily.", "\n"+motivation[quoteIndex]+"\n\nImprove your english - Start Now!", null, seqNumber,1,context);
                break;
            case 10:
                sendNotification("Learn with us - Vocabulary Builder", "\n"+motivation[quoteIndex]+"\n\nImprove your worDPower.", null, seqNumber,1,context);
                break;

            case 11:
                // The night slot has no leading newline and no quote; its title also ends in a
                // surrogate-pair escape.
                sendNotification("Good Night!\uD83D\uDE34", "May you have sound sleep and wake up tomorrow with new hopes and a lot of positive energy. Good night to you!", null, seqNumber, 1,context);
                break;


            // Slot 0 and the default branch post identical text and both pass 0 as the request
            // code, so they share one PendingIntent.
            case 0:
                sendNotification("WBPSC - Make it happen.", "Learn through MCQ. \n#History-Gepgraphy\n#Polity-Economy\n#General Science\nStudy Like A Pro", null,0, 1,context);
                break;
            // Catches negative values and anything above 11; it posts exactly what case 0 posts,
            // and only the seqNumber field still holds the unexpected value.
            default:sendNotification("WBPSC - Make it happen.", "Learn through MCQ. \n#History-Gepgraphy\n#Polity-Economy\n#General Science\nStudy Like A Pro", null,0, 1,context);
                break;
        }
        bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher_foreground);
    }

    /** Builds the notification and posts it to the user. **/
    private void sendNotification(String title, String msgBody,Bitmap notificationImg, int seqNumber, int MainORTestActivity, Context context)
    {
        // Starts from a MainActivity intent so the variable is never null; a selector other than
        // 1, 2 or 3 keeps this default.
        Intent intent= new Intent(context,MainActivity.class);

        // Selectors 1 and 2 each rebuild the same MainActivity intent, so they behave alike.
        if(MainORTestActivity == 1){
            intent=new Intent(context, MainActivity.class);
        }
        if(MainORTestActivity == 2){
            intent=new Intent(context, MainActivity.class);
        }
        // Selector 3 opens ArticleActivity and hands it a page address and a title through the
        // mUrl and mTitle extras; no call in onReceive passes 3.
        if(MainORTestActivity == 3){
            intent=new Intent(context, ArticleActivity.class);
            intent.putExtra("mUrl","https://app.studyquiz.example/p/score-up-online-gk-quiz-competition.html?m=1");
            intent.putExtra("mTitle","SCORE UP ONLINE GK QUIZ");
        }

        // FLAG_ACTIVITY_CLEAR_TOP means that if the target activity already sits in the task, the
        // activities above it are finished when the notification is tapped, instead of another
        // copy being stacked; setFlags replaces any flags the intent held before.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Intents that differ only in extras match the same PendingIntent, so the slot number as
        // request code keeps slots apart, while FLAG_UPDATE_CURRENT overwrites the extras of an
        // existing match with those of this intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, seqNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Log.w("ContentValues", "Notofication Builder Should Called Now!" );
        // Assigned in exactly one of the four branches below, chosen by whether an image was given
        // and by the API level.
        NotificationCompat.Builder notificationBuilder;

        // With an image, the same bitmap is the large icon and, through BigPictureStyle, the
        // picture shown when the notification is expanded.
        if(notificationImg!=null){
            // From API 26 notifications are posted to a channel, so the id "MyNotifications" must
            // name a channel the app has registered with the system; older releases have no
            // channels, and the branch below leaves the id out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                notificationBuilder = new NotificationCompat.Builder(context)
                        .setLargeIcon(notificationImg)
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setContentTitle(title)
                        .setContentText(msgBody)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(notificationImg))
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentIntent(pendingIntent)
                        .setChannelId("MyNotifications")
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
            }
            else{

                    // Same settings as the branch above without a channel id, for releases before
                    // API 26.
                    notificationBuilder = new NotificationCompat.Builder(context)
                            .setLargeIcon(notificationImg)
                            .setSmallIcon(R.drawable.ic_notifications)
                            .setContentTitle(title)
                            .setContentText(msgBody)
                            .setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(notificationImg))
                            .setAutoCancel(true)
                            .setSound(null)
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND );

            }

        }
        else{
            // Text-only path, used by every call in onReceive; BigTextStyle lets the multi-line
            // body that holds the quote show in full when expanded instead of being cut to one
            // line.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                // The channel id is set here for the same reason as in the image branch: from API
                // 26 the notification is posted to the channel it names.
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setContentTitle(title)
                        .setContentText(msgBody)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msgBody))
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentIntent(pendingIntent)
                        .setChannelId("MyNotifications")
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND );
            }
            else{

                // Pre-API 26 twin of the text-only builder, identical except for the missing
                // channel id.
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notifications)
                        .setContentTitle(title)
                        .setContentText(msgBody)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msgBody))
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND );

            }

        }

        // The system NotificationManager is fetched from the context passed into onReceive, so
        // this method works only while that context is valid.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 means each post replaces any notification from this receiver that is
        // still showing, so at most one of these is visible at a time whatever the slot.
        notificationManager.notify(100, notificationBuilder.build());
    }


    /**
     * Downloads imageUrl over HTTP or HTTPS and decodes the body into a Bitmap; the network I/O
     * blocks, so on Android it must run off the main thread, where it would raise
     * NetworkOnMainThreadException. It returns null both when decoding fails and when any
     * exception is thrown.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Enables reading the response body; connect then opens the link before the input
            // stream is requested.
            connection.setDoInput(true);
            connection.connect();
            // getInputStream throws an IOException for HTTP error statuses, which the catch below
            // turns into a null result.
            InputStream input = connection.getInputStream();
            // decodeStream reads the whole response into one full-resolution bitmap with no
            // scaling, and returns null when the bytes are not a decodable image.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            // Any failure, such as a malformed URL, a connection or HTTP error or an I/O error
            // while decoding, is printed and mapped to null, so callers must check the result
            // before passing it to sendNotification, where null selects the text-only layout.
            e.printStackTrace();
            return null;

        }

    }

}
