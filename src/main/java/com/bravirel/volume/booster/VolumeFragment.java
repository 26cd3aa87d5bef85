/*
 * Drives three stream-volume sliders (system, media, notification) and a boost action, and runs
 * animations on raindrop and circle images. On creation each slider is restored from saved
 * preferences, defaulting to the stream's maximum, and the stream is set to match. Moving a slider
 * sets the stream, saves the level, clears the "boosted" flag and asks MainActivity to refresh its
 * notification. The boost button runs BoostTask, which shows a dialog and waits in two-second
 * steps on a worker thread. At its third step the task enables an equalizer at top band levels and
 * pushes every slider and stream to its maximum. When the task ends, it saves those maxima with
 * "boosted" set to true. Animations start in onResume and stop in onPause.
 */
package com.bravirel.volume.booster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bravirel.volume.booster.ui.AnimationController;

public class VolumeFragment extends Fragment {
    private SeekBar systemSeekBar;
    private SeekBar mediaSeekBar;
    private SeekBar notifySeekBar;

    private TextView systemProgressView;
    private TextView mediaProgressView;
    private TextView noticesProgressView;

    /**
     * Set in initVolumeControls and used for short haptic ticks: 20 ms or 30 ms when a slider is
     * released, 50 ms for a boost.
     */
    private Vibrator vibrator = null;
    /**
     * These stay 0 until initVolumeControls reads them from AudioManager. Each then serves as its
     * slider's max, as the default saved level and as the boost target.
     */
    private Integer systemMaxVolume = 0;
    private Integer mediaMaxVolume = 0;
    private Integer notifyMaxVolume = 0;
    /**
     * Opened from the "VolumeBooster" file. It holds the systemVolume, mediaVolume and
     * notifyVolume levels and the "boosted" flag.
     */
    private SharedPreferences prefs;
    private AudioManager audioManager;

    protected Animation animation = null;
    protected ImageView raindrop1;
    protected ImageView raindrop2;
    protected ImageView raindrop3;
    protected ImageView raindrop4 = null;
    protected ImageView circle1;
    protected ImageView circle2;
    protected ImageView circle3 = null;
    protected RelativeLayout systemWrapper;
    protected RelativeLayout mediaWrapper;
    protected RelativeLayout notificationsWrapper = null;
    /**
     * One controller per animated view, built in initAnimatedViews and driven by startAnimations
     * and stopAnimations.
     */
    private AnimationController raindropAnim1;
    private AnimationController raindropAnim2;
    private AnimationController raindropAnim3;
    private AnimationController raindropAnim4;
    private AnimationController circleAnim1;
    private AnimationController circleAnim2;
    private AnimationController circleAnim3;
    private AnimationController systemWrapperAnim;
    private AnimationController mediaWrapperAnim;
    private AnimationController notificationsWrapperAnim = null;

    private View rootView;

    /**
     * The boost's equalizer, held so that it is not finalized, which would release it and drop the
     * boost. A new boost releases it before making the next one.
     */
    private static Equalizer mEqualizer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The sliders and the animated views both come from this one inflated layout.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initVolumeControls(rootView);
        initAnimatedViews(rootView);
        return rootView;
    }

    private void initAnimatedViews(View rootView) {
        raindrop1 = (ImageView) rootView.findViewById(R.id.raindrop_1);
        raindrop2 = (ImageView) rootView.findViewById(R.id.raindrop_2);
        raindrop3 = (ImageView) rootView.findViewById(R.id.raindrop_3);
        raindrop4 = (ImageView) rootView.findViewById(R.id.raindrop_4);
        circle1 = (ImageView) rootView.findViewById(R.id.circle_1);
        circle2 = (ImageView) rootView.findViewById(R.id.circle_2);
        circle3 = (ImageView) rootView.findViewById(R.id.circle_3);
        systemWrapper = (RelativeLayout) rootView.findViewById(R.id.system_wrapper);
        mediaWrapper = (RelativeLayout) rootView.findViewById(R.id.media_wrapper);
        notificationsWrapper = (RelativeLayout) rootView.findViewById(R.id.notifications_wrapper);

        // Each controller is given its view, that view's id and the animation resource it is later
        // started with.
        raindropAnim1 = new AnimationController(raindrop1, getActivity(), AnimationController.ViewType.IMAGEVIEW, R.id.raindrop_1, R.anim.raindrop_1, true);
        raindropAnim2 = new AnimationController(raindrop2, getActivity(), AnimationController.ViewType.IMAGEVIEW, R.id.raindrop_2, R.anim.raindrop_2, true);
        raindropAnim3 = new AnimationController(raindrop3, getActivity(), AnimationController.ViewType.IMAGEVIEW, R.id.raindrop_3, R.anim.raindrop_3, true);
        raindropAnim4 = new AnimationController(raindrop4, getActivity(), AnimationController.ViewType.IMAGEVIEW, R.id.raindrop_4, R.anim.raindrop_4, true);
        circleAnim1 = new AnimationController(circle1, getActivity(), AnimationController.ViewType.IMAGEVIEW, R.id.circle_1, R.anim.circle_1, true);
        circleAnim2 = new AnimationController(circle2, getActivity(), AnimationController.ViewType.IMAGEVIEW, R.id.circle_2, R.anim.circle_2, true);
        circleAnim3 = new AnimationController(circle3, getActivity(), AnimationController.ViewType.IMAGEVIEW, R.id.circle_3, R.anim.circle_3, true);
        systemWrapperAnim = new AnimationController(systemWrapper, getActivity(), AnimationController.ViewType.RELATIVELAYOUT, R.id.system_wrapper, R.anim.appear_1, true);
        mediaWrapperAnim = new AnimationController(mediaWrapper, getActivity(), AnimationController.ViewType.RELATIVELAYOUT, R.id.media_wrapper, R.anim.appear_2, true);
        notificationsWrapperAnim = new AnimationController(notificationsWrapper, getActivity(), AnimationController.ViewType.RELATIVELAYOUT, R.id.notifications_wrapper, R.anim.appear_3, true);
    }

    /**
     * Only the raindrop and circle controllers are started here, each with the same resource it
     * was built with.
     */
    private void startAnimations() {
        raindropAnim1.startAnimation(R.anim.raindrop_1);
        raindropAnim2.startAnimation(R.anim.raindrop_2);
        raindropAnim3.startAnimation(R.anim.raindrop_3);
        raindropAnim4.startAnimation(R.anim.raindrop_4);
        circleAnim1.startAnimation(R.anim.circle_1);
        circleAnim2.startAnimation(R.anim.circle_2);
        circleAnim3.startAnimation(R.anim.circle_3);
    }

    private void stopAnimations() {
        raindropAnim1.stopAnimation();
        raindropAnim2.stopAnimation();
        raindropAnim3.stopAnimation();
        raindropAnim4.stopAnimation();
        circleAnim1.stopAnimation();
        circleAnim2.stopAnimation();
        circleAnim3.stopAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Animations are stopped whenever the fragment leaves the foreground and restarted in
        // onResume.
        stopAnimations();
    }

    @Override
    public void onResume() {
        // onResume runs after onCreateView, so the controllers built in initAnimatedViews exist
        // when startAnimations uses them.
        super.onResume();
        startAnimations();
    }

    private void initVolumeControls(View rootView) {
        mediaProgressView = (TextView) rootView.findViewById(R.id.mediaProgressView);
        systemProgressView = (TextView) rootView.findViewById(R.id.systemProgressView);
        noticesProgressView = (TextView) rootView.findViewById(R.id.noticesProgressView);
        systemSeekBar = (SeekBar) rootView.findViewById(R.id.systemSeekBar);
        mediaSeekBar = (SeekBar) rootView.findViewById(R.id.mediaSeekBar);
        notifySeekBar = (SeekBar) rootView.findViewById(R.id.notifySeekBar);

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        prefs = getActivity().getSharedPreferences("VolumeBooster", Context.MODE_PRIVATE);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // If the device reports a system maximum of 7 and nothing is saved, the label reads "7/7",
        // the stream is set to 7 and the slider runs 0 to 7.
        systemMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        systemProgressView.setText(prefs.getInt("systemVolume", systemMaxVolume) + "/" + systemMaxVolume);
        // The saved level is reapplied to the stream without playing a sound or vibrating.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, prefs.getInt("systemVolume", systemMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        systemSeekBar.setMax(systemMaxVolume);
        // The progress is set before the listener is attached, so restoring does not save the
        // value or clear "boosted".
        systemSeekBar.setProgress(prefs.getInt("systemVolume", systemMaxVolume));
        systemSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vibrator.vibrate(20);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // fromUser is not checked, so changes made in code also set the stream, save the level
            // and clear "boosted".
            @Override
            public void onProgressChanged(SeekBar seekBar, int systemProgress, boolean fromUser) {
                systemProgressView.setText(systemProgress + "/" + systemMaxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemProgress, AudioManager.FLAG_PLAY_SOUND);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("boosted", false);
                editor.putInt("systemVolume", systemProgress);
                editor.commit();

                // getActivity returns null once the fragment is detached, and the notification
                // update is then skipped.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).updateBoostNotification();
                }
            }
        });

        mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mediaProgressView.setText(prefs.getInt("mediaVolume", mediaMaxVolume) + "/" + mediaMaxVolume);
        // Same restore as the system stream: the saved or maximum level is applied silently.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, prefs.getInt("mediaVolume", mediaMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        mediaSeekBar.setMax(mediaMaxVolume);
        mediaSeekBar.setProgress(prefs.getInt("mediaVolume", mediaMaxVolume));
        mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vibrator.vibrate(20);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int mediaProgress, boolean fromUser) {
                mediaProgressView.setText(mediaProgress + "/" + mediaMaxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaProgress, AudioManager.FLAG_PLAY_SOUND);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("boosted", false);
                editor.putInt("mediaVolume", mediaProgress);
                editor.commit();

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).updateBoostNotification();
                }
            }
        });

        notifyMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        noticesProgressView.setText(prefs.getInt("notifyVolume", notifyMaxVolume) + "/" + notifyMaxVolume);
        // Same restore for the notification stream.
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, prefs.getInt("notifyVolume", notifyMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        notifySeekBar.setMax(notifyMaxVolume);
        notifySeekBar.setProgress(prefs.getInt("notifyVolume", notifyMaxVolume));
        notifySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The notification slider gives a slightly longer tick, 30 ms, than the other two.
                vibrator.vibrate(30);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int notifyProgress, boolean fromUser) {
                noticesProgressView.setText(notifyProgress + "/" + notifyMaxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notifyProgress, AudioManager.FLAG_PLAY_SOUND);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("boosted", false);
                editor.putInt("notifyVolume", notifyProgress);
                editor.commit();

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).updateBoostNotification();
                }
            }
        });

        Button boostButton = (Button) rootView.findViewById(R.id.Boost);
        boostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click reaches startBoost with the button as its view.
                startBoost(v);
            }
        });
    }

    /*
    ====================================================
    BOOST
    ====================================================
    */
    public void startBoost(View view) {
        vibrator.vibrate(50);
        // The activity is captured now; the task reaches it through that reference from then on.
        new BoostTask((MainActivity) getActivity()).execute();
    }

    /**
     * Takes no input, publishes Integer stage numbers 1 to 4 and returns an Integer result. Dialog
     * and view work happens in the UI-thread callbacks.
     */
    private class BoostTask extends AsyncTask<Void, Integer, Integer> {
        private MainActivity activity;
        private ProgressDialog progressDialog;

        public BoostTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The activity is captured in the constructor and used for the dialog, the rate prompt
            // and the notification update, so finishBoost still saves the boost once the fragment
            // is detached.
            progressDialog = ProgressDialog.show(activity, "", "Checking your hardware ...", true);
            super.onPreExecute();
        }

        /**
         * Runs on the worker thread: five 2-second sleeps, about 10 s in total, with stage 1 to 4
         * published between them. showProgress handles the stages.
         */
        protected Integer calibrate(Void... params) {
            SystemClock.sleep(2000);
            publishProgress(1);
            SystemClock.sleep(2000);
            publishProgress(2);
            SystemClock.sleep(2000);
            publishProgress(3);
            SystemClock.sleep(2000);
            publishProgress(4);
            SystemClock.sleep(2000);

            return 1;
        }


        protected void finishBoost(Integer result) {
            // Once the fragment is detached the dialog's window is gone, so neither it nor the
            // rate prompt is touched.
            if (getActivity() != null) {
                progressDialog.dismiss();
                RateDialog.shouldShowRateDialog(activity);
            }

            // These writes run even after detach, using the prefs opened in onCreateView.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("boosted", true);
            // The maxima are saved as the levels, so the next onCreateView restores full volume.
            editor.putInt("systemVolume", systemMaxVolume);
            editor.putInt("mediaVolume", mediaMaxVolume);
            editor.putInt("notifyVolume", notifyMaxVolume);
            editor.commit();

            // This runs through the captured activity, so it happens even when the fragment is
            // detached.
            activity.updateBoostNotification();
        }

        protected void showProgress(Integer... progress) {
            // Stages arrive in order 1, 2, 3, 4, about 2 s apart.
            switch (progress[0]) {
                case 1:
                    progressDialog.setMessage("Calibrating your eQualizer ...");
                    break;
                case 2:
                    progressDialog.setMessage("Almost there ...");
                    break;

                case 3:
                    // The equalizer is enabled before the streams are raised, so both happen
                    // within the same stage.
                    enableEqualizer();

                    systemProgressView.setText(String.valueOf(systemMaxVolume) + "/" + String.valueOf(systemMaxVolume));
                    // setProgress fires the slider's listener when the value changes. That
                    // listener commits "boosted" as false, but finishBoost later commits it as
                    // true, so the final value is true.
                    systemSeekBar.setProgress(systemMaxVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemMaxVolume, AudioManager.FLAG_PLAY_SOUND);

                    mediaProgressView.setText(String.valueOf(mediaMaxVolume) + "/" + String.valueOf(mediaMaxVolume));
                    mediaSeekBar.setProgress(mediaMaxVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaMaxVolume, AudioManager.FLAG_PLAY_SOUND);

                    noticesProgressView.setText(String.valueOf(notifyMaxVolume) + "/" + String.valueOf(notifyMaxVolume));
                    notifySeekBar.setProgress(notifyMaxVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notifyMaxVolume, AudioManager.FLAG_PLAY_SOUND);

                    progressDialog.setMessage("And Voila! You are all set!");
                    break;

                // Stage 4 lands here and leaves the dialog text unchanged until finishBoost
                // dismisses it.
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the UI thread, so calibrate must not touch views.
            return calibrate(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread once calibrate returns.
            finishBoost(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread for each publishProgress call.
            showProgress(progress);
        }
    }

    /**
     * Replaces the static equalizer with one that has every band at its top level. Any exception
     * from releasing, creating or configuring the effect is swallowed, so the boost still
     * completes with only the stream volumes raised.
     */
    protected void enableEqualizer() {
        try {
            if (mEqualizer != null) {
                // The previous instance is released before the next one is made, so repeated
                // boosts do not stack effects.
                mEqualizer.release();
            }
            // Priority 5 on audio session 0, which the Android API treats as the global output mix
            // rather than a single player.
            mEqualizer = new Equalizer(5, 0);
            final short bands = mEqualizer.getNumberOfBands();
            // Raise every band to the highest supported level
            for (short i = 0; i < bands; i++) {
                mEqualizer.setBandLevel(i, mEqualizer.getBandLevelRange()[1]);
            }

            // The band levels are set first, and the effect is enabled only after every band has
            // been raised.
            mEqualizer.setEnabled(true);
        } catch (Exception ignored) {
        }
    }
}
