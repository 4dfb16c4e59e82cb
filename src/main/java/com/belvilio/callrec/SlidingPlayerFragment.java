/*
 * Shows one call recording in a sliding-up panel and plays it through an AudioPlayerControl.
 * newInstance packs the recording details into the arguments; onCreateView reads them back, fills
 * the labels, wires the buttons and seek bar, and calls startMediaPlayer on first creation. The
 * fragment passes itself to AudioPlayerControl. When the player is ready, onPrepared sets the
 * volume, restores any saved position and starts playback. It also starts progressRunnable, which
 * every 300 ms pushes the position into the seek bar, time label and MusicPlayerView.
 * panelOffsetChanged, fed slide offsets from outside or by animate, switches between the collapsed
 * and expanded layouts through panelStateChanged.
 */
package com.belvilio.callrec;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import co.mobiwise.library.MusicPlayerView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import info.abdolahi.CircularMusicProgressBar;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class SlidingPlayerFragment extends Fragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {
    private final static String TAG = "CallRecorder";
    private static final int RECORDER_SAMPLE_RATE = 44100;
    private static final int RECORDER_ENCODING_BIT = 16;
    private static final int RECORDER_CHANNELS = 1;
    /**
     * Top of the volume scale used by setmpvolume, and also the base of the logarithm there.
     */
    private static final int MAX_VOLUME = 100;
    private MusicPlayerView musicPlayerView;
    public FrameLayout fabMenuSlideBackground;
    /**
     * Replaced on every startMediaPlayer call and set to null in onDestroy. It stays null after a
     * failed creation, which the play-button handler checks for.
     */
    private AudioPlayerControl audioPlayerControl = null;
    /**
     * Recording length in milliseconds, taken from the duration argument in seconds times 1000. It
     * is the seek bar maximum and the ceiling for forward skips.
     */
    int fileLength;

    private AdView mAdView;
    private String fullPath;
    private String username;
    private String timestamp;
    private String userid;
    private String phone;
    /**
     * Sync status from the arguments, compared against FileUtil.SYNC_STATUS_NOT_SYNCED to pick the
     * cloud icon.
     */
    private int state;
    /**
     * Length in whole seconds as parsed in newInstance, or 0 when that string could not be parsed.
     */
    private int duration;
    private int size;
    private String type;
    private String folder;
    private String fileName;
    LinearLayout playerLabelsSmall;
    FrameLayout playerLabelsFake;
    View view;

    TextView tvCurrentTime;

    ImageButton ibPlay;
    ImageButton ibPlayBig;
    ImageButton ibRev, ibFor;
    LinearLayout llPlayControls, llHeader, llVisualizer;
    ImageView callType, callStatus, expandButton;
    private EqualizerView equalizer;
    private CircularMusicProgressBar circularMusicProgressBar;
    TextView callDuration, callSize;

    /**
     * Stores every value in the argument Bundle so onCreateView can read them back, also when the
     * fragment is recreated. The duration string is parsed to an int here: "125" becomes 125,
     * while null or "2:05" throws inside the try and leaves 0. fileOriginPath is stored under the
     * key "filename".
     */
    public static SlidingPlayerFragment newInstance(int state, String fullpath, String username, String duration, int size, String timestamp, String userid, String type, String phone, String folder, String fileOriginPath) {
        SlidingPlayerFragment fragment = new SlidingPlayerFragment();
        Bundle args = new Bundle();

        args.putInt("state", state);
        args.putInt("size", size);

        int duration_int = 0;
        try {
            duration_int = Integer.parseInt(duration);
        }catch (Exception e){

        }

        args.putInt("duration", duration_int);

        args.putString("type", type);
        args.putString("fullpath", fullpath);
        args.putString("username", username);
        args.putString("timestamp", timestamp);
        args.putString("userid", userid);
        args.putString("phone", phone);

        args.putString("folder", folder);
        args.putString("filename", fileOriginPath);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Flips the shared speakerphone flag, remembers the current position, and rebuilds the player
     * so that onPrepared applies the volume for the new mode and seeks back to that position. Its
     * caller in mPlayButtonsClicked has already checked audioPlayerControl for null.
     */
    public void toogleSpeaker() {
        if(MainAppData.getInstance().isSpeakerPhone()) {
            MainAppData.getInstance().setSpeakerPhone(false);
        }else {
            MainAppData.getInstance().setSpeakerPhone(true);
        }
        previousposition = audioPlayerControl.getCurrentPosition();
        startMediaPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, "CallPlayer onCreateView");

        // The keys read here must match the ones written in newInstance.
        state = getArguments().getInt("state");
        fullPath = getArguments().getString("fullpath");
        username = getArguments().getString("username");
        duration = getArguments().getInt("duration");
        timestamp = getArguments().getString("timestamp");
        userid = getArguments().getString("userid");
        phone = getArguments().getString("phone");
        size = getArguments().getInt("size");
        type = getArguments().getString("type");

        folder = getArguments().getString("folder");

        fileName = getArguments().getString("filename");

        view = inflater.inflate(R.layout.sliding_player, null);

        TextView userName = (TextView) view.findViewById(R.id.user_name);
        TextView userNameBig = (TextView) view.findViewById(R.id.user_name_player_big);
        TextView dateBig = (TextView) view.findViewById(R.id.date_player_big);


        Log.i(TAG, "duration is :" + duration);

        // The timestamp string holds epoch milliseconds; if it does not parse, the date label
        // keeps its layout text.
        try {
            long datelong = Long.parseLong(timestamp);
            String dateString = DateUtils.formatDateTime(getContext(), datelong,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE);
            dateBig.setText(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tvLength = (TextView) view.findViewById(R.id.tv_total_time);
        tvCurrentTime = (TextView) view.findViewById(R.id.tv_current_time);

        ibPlay = (ImageButton) view.findViewById(R.id.av_play);
        ibPlay.setOnClickListener(mPlayButtonsClicked);

        fabMenuSlideBackground = (FrameLayout) view.findViewById(R.id.fab_menu_slide_background);

        // Tapping the dim background behind the floating action menu hides the background and
        // collapses the menu.
        fabMenuSlideBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fabMenuSlideBackground.setVisibility(View.GONE);
                CallRecorder.getInstance().fabMenu.collapse();
            }
        });

        expandButton = (ImageView) view.findViewById(R.id.expand_button);
        expandButton.setOnClickListener(collapseButtonClicked);

        ibPlayBig = (ImageButton) view.findViewById(R.id.av_play_big);
        ibPlayBig.setOnClickListener(mPlayButtonsClicked);

        ibRev = (ImageButton) view.findViewById(R.id.av_rew);
        ibRev.setOnClickListener(mPlayButtonsClicked);

        playerLabelsSmall = (LinearLayout) view.findViewById(R.id.player_labels_small);
        playerLabelsFake = (FrameLayout) view.findViewById(R.id.player_labels_fake);

        ImageView syncStatus = (ImageView) view.findViewById(R.id.ic_player_syncstatus);

        // Any state other than not-synced shows the full cloud icon.
        if (state == FileUtil.SYNC_STATUS_NOT_SYNCED) {
            syncStatus.setImageResource(R.drawable.ic_cloud_empty_small);
        } else {
            syncStatus.setImageResource(R.drawable.ic_cloud_full_small);

        }

        ibFor = (ImageButton) view.findViewById(R.id.av_forward);
        ibFor.setOnClickListener(mPlayButtonsClicked);
        view.findViewById(R.id.av_speaker).setOnClickListener(mPlayButtonsClicked);

        ImageButton collapseButton = (ImageButton) view.findViewById(R.id.collapse_button);
        collapseButton.setOnClickListener(collapseButtonClicked);

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(collapseButtonClicked);

        llPlayControls = (LinearLayout) view.findViewById(R.id.play_controls);
        llHeader = (LinearLayout) view.findViewById(R.id.av_header);
        llVisualizer = (LinearLayout) view.findViewById(R.id.av_visualizer);


        callType = (ImageView) view.findViewById(R.id.ic_player_call_type);
        // Only the type "inc" shows the incoming icon; null or any other value is treated as
        // outgoing.
        if (type != null && type.contentEquals("inc")) {
            callType.setImageResource(R.drawable.ic_incoming_call_big);
        } else {
            callType.setImageResource(R.drawable.ic_outgoing_call_big);
        }


        callDuration = (TextView) view.findViewById(R.id.tv_length_player);
        // Looks up the same view id as syncStatus above, so both fields point to one ImageView.
        callStatus = (ImageView) view.findViewById(R.id.ic_player_syncstatus);
        callSize = (TextView) view.findViewById(R.id.ic_player_call_size);

        equalizer = (EqualizerView) view.findViewById(R.id.equalizer_view);

        // The size label comes from the file on disk, not from the size argument; File.length()
        // returns 0 for a missing file.
        File file = new File(fullPath);
        String sizeText = Util.humanReadableByteCount(file.length(), true);

        Log.e(TAG, "audio size" + sizeText);

        callSize.setText(sizeText);

        // A null or empty name falls back to the phone number on both labels.
        if (username != null && username.length() > 0) {
            userName.setText(username);
            userNameBig.setText(username);
        } else {
            userName.setText(phone);
            userNameBig.setText(phone);
        }


        // userid is handed to the image loader as the image URI; when it is empty, the avatar
        // keeps its layout image.
        if (userid != null && userid.length() > 0) {

            ImageView avatarImage = (ImageView) view.findViewById(R.id.avatar_image);

            ImageLoader.getInstance().displayImage(userid, avatarImage, CallRecorder.getimageoptions());
        }

        TextView first = (TextView) view.findViewById(R.id.first_letter);
        TextView second = (TextView) view.findViewById(R.id.second_letter);

        // Initials are the first letters of the first two whitespace-separated words: "Anna Maria
        // Lee" gives "A" and "M", and a single word gives only the first. A name with leading
        // spaces splits into an empty first word, so " Anna" leaves the first letter blank and
        // puts "A" in the second.
        if (username == null || username.length() == 0) {
            first.setText("?");
            second.setText("");
        } else {
            first.setText("");
            second.setText("");

            String[] splitted = username.split("\\s+");
            if (splitted != null && splitted.length > 0) {
                if (splitted[0] != null && splitted[0].length() > 0) {
                    first.setText(splitted[0].substring(0, 1));
                }
                if (splitted.length > 1 && splitted[1] != null && splitted[1].length() > 0) {
                    second.setText(splitted[1].substring(0, 1));
                }
            }
        }


        recordProgress = (SeekBar) view.findViewById(R.id.seekBarPlay);

        musicPlayerView = (MusicPlayerView) view.findViewById(R.id.mpv);

        // A duration of 125 seconds gives a fileLength of 125000 ms as the seek bar maximum, with
        // both duration labels formatted from the seconds.
        try {
            String durationString = Util.getDurationStringFromSecond(duration);
            fileLength = duration * 1000;


            recordProgress.setMax(fileLength);
            tvLength.setText(durationString);
            callDuration.setText(durationString);
            tvCurrentTime.setText("0:00");

        } catch (Exception e) {
            e.printStackTrace();
        }

        recordProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; updates from updateSeekBar also land here with
                // fromUser false and are ignored.
                if (fromUser) {
                    try {
                        recordProgress.setProgress(progress);
                        if (audioPlayerControl != null) {
                            audioPlayerControl.seekTo(progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Playback is started here only when there is no saved state.
        if (savedInstanceState == null ) {
            startMediaPlayer();
        }

        return view;
    }

    /**
     * Reads the length from a temporary MediaPlayer created on fullPath and formats it with
     * Util.getDurationString. If creation throws or returns null, the exception is swallowed and
     * "0:00" is returned.
     */
    private String getDuration(String filename) {

        Uri intentUri = Uri.parse(fullPath);
        Log.e(TAG, "intentUri" + intentUri);

        String durationString = "0:00";
        try {
            MediaPlayer mp = MediaPlayer.create(getContext(), intentUri);
            int duration = mp.getDuration();
            durationString = Util.getDurationString(duration);
        } catch (Exception e) {
        }
        return durationString;
    }


    /**
     * Does the same lookup as getDuration but returns the raw millisecond count as a decimal
     * string, such as "125000". The fallback is still "0:00".
     */
    private String getprogress(String filename) {

        Uri intentUri = Uri.parse(fullPath);
        Log.e(TAG, "intentUri" + intentUri);

        String durationString = "0:00";
        try {
            MediaPlayer mp = MediaPlayer.create(getContext(), intentUri);
            int duration = mp.getDuration();
            durationString = String.valueOf(duration);
        } catch (Exception e) {
        }
        return durationString;
    }

    /**
     * Shared by the collapse, expand and close buttons. Collapse and expand set the state of the
     * static CallRecorder panel; close asks CallRecorder to close the player.
     */
    View.OnClickListener collapseButtonClicked = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();


                    if (id == R.id.collapse_button) {
                        CallRecorder.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else if (id == R.id.expand_button) {
                        CallRecorder.mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }

                    if(id == R.id.close_button) {
                       CallRecorder.getInstance().closePlayer();
                    }
                }

            };


    @Override
    public void onPause() {
        super.onPause();
        // Pausing here means playback does not continue while the fragment is paused;
        // updateControls then switches the buttons and animations to their stopped look.
        if (audioPlayerControl != null){
            audioPlayerControl.pause();
            updateControls();
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "CallPlayer onDestroy");
        // Releases the player and removes any pending progress tick. Without removeCallbacks the
        // runnable would keep re-posting itself and call getCurrentPosition on the now-null
        // audioPlayerControl.
        if (audioPlayerControl != null){
            audioPlayerControl.destroy();
            audioPlayerControl = null;
        }
        progressHandler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }


    View.OnClickListener mPlayButtonsClicked = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // A player that could not be created leaves nothing to control.
                    if (audioPlayerControl == null) {
                        return;
                    }

                    if (id == R.id.av_rew) {

                        try {
                            // Rewinding 5 s from 3200 ms gives -1800. The seek bar receives that
                            // value, which SeekBar clamps to its range, and the seek target is
                            // clamped to 0 afterwards.
                            int currentPosition = audioPlayerControl.getCurrentPosition() - 5000;
                            recordProgress.setProgress(currentPosition);
                            if (currentPosition < 0) {
                                currentPosition = 0;
                            }
                            audioPlayerControl.seekTo(currentPosition);
                            tvCurrentTime.setText(Util.getDurationString(currentPosition));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else if (id == R.id.av_play || id == R.id.av_play_big) {
                        // Play and pause toggle on the player's own isPlaying state, not on the
                        // icon shown.
                        if (audioPlayerControl.isPlaying()) {
                            musicPlayerView.stop();
                            audioPlayerControl.pause();


                            ibPlay.setBackgroundResource(R.drawable.play_butt);
                            ibPlayBig.setBackgroundResource(R.drawable.play_butt);

                            equalizer.stopBars();


                        } else {
                            musicPlayerView.start();
                            audioPlayerControl.start();
                            // Resuming reposts progressRunnable, which onCompletion removes.
                            progressHandler.post(progressRunnable);


                            ibPlay.setBackgroundResource(R.drawable.pause_butt);
                            ibPlayBig.setBackgroundResource(R.drawable.pause_butt);

                            equalizer.animateBars();


                        }


                    } else if (id == R.id.av_forward) {
                        // Forward skips clamp to fileLength: at 122000 ms of a 125000 ms file, the
                        // target 127000 becomes 125000. The limit comes from the duration
                        // argument, not from the player.
                        int currentPosition = audioPlayerControl.getCurrentPosition() + 5000;

                        if (currentPosition > fileLength) {
                            currentPosition = fileLength;
                        }
                        recordProgress.setProgress(currentPosition);
                        audioPlayerControl.seekTo(currentPosition);
                        tvCurrentTime.setText(Util.getDurationString(currentPosition));


                    } else if (id == R.id.av_speaker) {
                        toogleSpeaker();
                    }
                }
            };


    boolean horizonInitiated = false;
    long packageCnt = 0;
    /**
     * Set once onPrepared has run for a player.
     */
    boolean prepared = false;
    /**
     * Last slide offset seen, used to tell whether the panel is moving up or down.
     */
    private float previousOffset = 0;
    /**
     * Position in milliseconds saved by toogleSpeaker and sought to in onPrepared after the player
     * is rebuilt.
     */
    int previousposition = 0;

    /**
     * Pushes one position in milliseconds to three displays. MusicPlayerView takes whole seconds,
     * so 125900 ms shows as 125.
     */
    public void updateSeekBar(int progress) {
        recordProgress.setProgress(progress);
        tvCurrentTime.setText(Util.getDurationString(progress));

       musicPlayerView.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(progress));

    }

    private Handler progressHandler = new Handler();
    /**
     * Self-rescheduling loop on the Handler's thread: each run reads the player position and posts
     * itself again 300 ms later. It stops only when removeCallbacks is called in onCompletion or
     * onDestroy.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateSeekBar(audioPlayerControl.getCurrentPosition());
            progressHandler.postDelayed(progressRunnable, 300);
        }
    };


    private SeekBar recordProgress = null;

    /**
     * Only checks that the player is not null and throws NullPointerException if it is; the player
     * is not stored.
     */
    public void link(MediaPlayer player) {
        if(player==null){
            throw new NullPointerException("Cannot link to null MediaPlayer");
        }
    }

    /**
     * Mutes and destroys any existing player before building a new one on fullPath, so the old one
     * is not heard while it is torn down. A failed creation logs the error, shows a long Toast and
     * leaves audioPlayerControl null, which makes the play buttons do nothing. Playback itself
     * starts later, in onPrepared.
     */
    public void startMediaPlayer() {
        try {
            if (audioPlayerControl != null && audioPlayerControl.player != null) {
                audioPlayerControl.player.setVolume(0, 0);
            }

            if (audioPlayerControl != null) {
                Log.i(TAG, "CallPlayer onCreate called with aplayer already allocated, destroying old one.");
                audioPlayerControl.destroy();
                audioPlayerControl = null;
            }

            Log.i(TAG, "CallPlayer onCreate with data: " + fullPath);
            audioPlayerControl = new AudioPlayerControl(fullPath, this);
        } catch (Exception e) {
            Log.e(TAG, "CallPlayer onCreate failed while creating AudioPlayerControl", e);
            Toast.makeText(getActivity(), "CallPlayer received error attempting to create AudioPlayerControl: " + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, and under Android's contract it
     * then calls onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            updateControls();
            updateSeekBar(0);
            audioPlayerControl.seekTo(0);

            progressHandler.removeCallbacks(progressRunnable);
            Log.w(TAG, "CallPlayer finished playing");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(TAG, "CallPlayer onPrepared about to construct MediaController object");

        boolean mpspeaker = MainAppData.getInstance().isSpeakerPhone();

       int volume = mpspeaker ?MainAppData.getInstance().getPlaybackVolumeSpeaker() : MainAppData.getInstance().getPlaybackVolumeEar() ;

        setmpvolume(volume);

        if (previousposition > 0) {
            audioPlayerControl.seekTo(previousposition);
        }

        // With the visualizer setting on, link only checks that the player exists.
        if (MainAppData.getInstance().getUseVisualizer()) {
            link(audioPlayerControl.player);
        }

        mp.start();
        updateControls();
        progressHandler.post(progressRunnable);

        prepared = true;
    }


    // Maps the 0..100 volume setting onto a logarithmic gain curve
    private void setmpvolume(int volume) {

        // Volume 0 gives log1 1 and gain 0. Volume 90 gives log(10)/log(100) = 0.5, so gain 0.5.
        // Volumes 99 and 100 give log1 0 and full gain 1.
        final double log1 = Math.log(Math.max(1, MAX_VOLUME-volume))/Math.log(MAX_VOLUME);
        // Gain stays within 0 to 1 only for volumes 0 to 100. A volume above 100 is capped to gain
        // 1 by the max, while -10 gives log1 of about 1.02 and a slightly negative gain.
        float log =(float)(1-log1);


        // audioPlayerControl itself is not checked here; this private method is called from
        // onPrepared, after a player has been built.
        if (audioPlayerControl.player != null) {
            audioPlayerControl.player.setVolume(log, log);
        }

    }


    /**
     * Matches both play buttons, the MusicPlayerView spin and the equalizer bars to the player's
     * isPlaying state. Callers need a non-null audioPlayerControl.
     */
    public void updateControls() {

        if (audioPlayerControl.isPlaying()) {
            musicPlayerView.start();
            ibPlay.setBackgroundResource(R.drawable.pause_butt);
            ibPlayBig.setBackgroundResource(R.drawable.pause_butt);
            equalizer.animateBars();
        } else {
            musicPlayerView.stop();
            ibPlay.setBackgroundResource(R.drawable.play_butt);
            ibPlayBig.setBackgroundResource(R.drawable.play_butt);
            equalizer.stopBars();
        }

    }


    /**
     * Slide offsets run from 0 when collapsed to 1 when expanded; both thresholds switch the
     * layout at 0.15.
     */
    private float collapseThreshold = 0.15f;
    private boolean currentStateExpanded = false;
    private float expandThreshold = 0.15f;

    /**
     * Acts on the direction of movement. Rising past expandThreshold switches to the expanded
     * layout once, and falling below collapseThreshold switches back once. Nothing happens before
     * onCreateView, because llVisualizer is null until then.
     */
    public void panelOffsetChanged(float slideOffset) {


        if (llVisualizer != null) {

            if (slideOffset > previousOffset) {

                if (slideOffset > expandThreshold && !currentStateExpanded) {

                    currentStateExpanded = true;
                    panelStateChanged(currentStateExpanded);
                } else if (slideOffset < expandThreshold && !currentStateExpanded) {
                    // While rising below the threshold, the small visualizer fades: offset 0.1
                    // gives alpha 0.4, and 0.15 would give 0.1.
                    float alpha = 1f - slideOffset * 6;

                    llVisualizer.setAlpha(alpha);
                }

            } else if (slideOffset < previousOffset) {

                if (slideOffset < collapseThreshold && currentStateExpanded) {
                    currentStateExpanded = false;
                    panelStateChanged(currentStateExpanded);
                }

                // After collapsing, falling offsets restore the full opacity lost while fading.
                if (slideOffset < collapseThreshold && !currentStateExpanded) {
                    llVisualizer.setAlpha(1f);
                }
            }

            previousOffset = slideOffset;

        }
    }

    /**
     * Animates a value from "from" to "to" over 800 ms with an overshoot and feeds each frame to
     * panelOffsetChanged, so the layout switch obeys the same thresholds as a drag. The overshoot
     * can carry values slightly past "to".
     */
    public void animate(float from, float to) {
        ValueAnimator pointerAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("pointerCenterX", from, to));

        pointerAnimator.setDuration(800);
        pointerAnimator.setInterpolator(new OvershootInterpolator());
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue("pointerCenterX");

                panelOffsetChanged(offset);
            }
        });

        pointerAnimator.start();
    }

    /**
     * true shows the full player: controls, header, placeholder labels and the big visualizer
     * height; false restores the small bar with its own play button. The false branch does nothing
     * until llPlayControls exists, while the true branch uses the views directly.
     */
    public void panelStateChanged(boolean newState) {

        if (newState) {

            llPlayControls.setVisibility(View.VISIBLE);
            ibPlay.setVisibility(View.GONE);

            llHeader.setVisibility(View.VISIBLE);
            expandButton.setVisibility(View.GONE);

            playerLabelsSmall.setVisibility(View.GONE);
            playerLabelsFake.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams llVisualizerParams = llVisualizer.getLayoutParams();
            // Heights come from CallRecorder's dp sizes, converted to pixels for this context.
            llVisualizerParams.height = (int) Util.dipToPixels(CallRecorder.visualizer_size_big, getContext());
            llVisualizerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            llVisualizer.setLayoutParams(llVisualizerParams);
            llVisualizer.setAlpha(1);

            llVisualizer.setClickable(true);
        } else {

            if (llPlayControls != null) {
                llPlayControls.setVisibility(View.GONE);
                expandButton.setVisibility(View.VISIBLE);
                ibPlay.setVisibility(View.VISIBLE);

                llHeader.setVisibility(View.GONE);
                playerLabelsSmall.setVisibility(View.VISIBLE);
                playerLabelsFake.setVisibility(View.GONE);

                ViewGroup.LayoutParams llVisualizerParams = llVisualizer.getLayoutParams();

                llVisualizerParams.height = (int) Util.dipToPixels(CallRecorder.visualizer_size_small, getContext());
                llVisualizerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                llVisualizer.setLayoutParams(llVisualizerParams);

                llVisualizer.setAlpha(1);
                llVisualizer.setClickable(false);
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }
}
