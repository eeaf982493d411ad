/*
 * A media control strip built on LinearLayout that finds its child widgets after inflation, wires
 * them to a MediaHandle player and keeps them in step with playback. Seek-bar drags and
 * play/pause, rewind and fast-forward clicks go to the player. updateProgress and
 * updatePlayPauseButton then read back position, duration, buffering and playing state to redraw
 * the bar, the time labels and the button icons. A ProgressHandler made with this view is sent
 * message 1 after inflation and after each drag, and that message is removed while the user drags.
 * togglePlayPause and the seek-button listeners expect a player to have been set first.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.DrawableResources;
import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.utils.MediaHandle;

import java.util.Formatter;
import java.util.Locale;

public class AlvavexMediaControllerView extends LinearLayout {

  /**
   * The seek bar runs from 0 to 1000, so progress is thousandths of the duration;
   * onProgressChanged and updateProgress use the literal 1000 and must change with it.
   */
  private static final int MAX_PROGRESS = 1000;
  /**
   * Message 1 is queued after inflation and after each drag, and removed when a drag starts.
   */
  final ProgressHandler updateHandler = new ProgressHandler(this);
  TextView elapsedTime;
  /**
   * True from onStartTrackingTouch to onStopTrackingTouch; while it is set, updateProgress leaves
   * the bar and the labels alone and returns 0.
   */
  boolean userSeeking;
  /**
   * Read only in onFinishInflate, so it must be set before inflation finishes for next and
   * previous to stay visible.
   */
  public boolean showTrackButtons;
  public Button nextButton;
  public Button previousButton;
  MediaHandle mediaPlayer;
  private TextView                        totalTime;
  private SeekBar                         seekBar;
  private Button                          playPauseButton;
  private Button                          fastForwardButton;
  private Button                          rewindButton;
  private StringBuilder                   formatBuilder;
  private Formatter                       formatter;
  private ViewGroup                       currentItemInfo;
  private OnClickListener playPauseListener = new OnClickListener() {
    public void onClick(View v) {
      togglePlayPause();
    }
  };
  private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    public final void onStartTrackingTouch(SeekBar bar) {
      userSeeking = true;
      // Remove the update progress callback
      updateHandler.removeMessages(1);
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
    	long newposition = 0;
    	if (mediaPlayer != null) {
    		// The cast to long before multiplying keeps long media from overflowing int; for
    		// example, a duration of 200000 ms at progress 250 gives 200000 * 250 / 1000 = 50000
    		// ms.
    		newposition = (long) mediaPlayer.getDuration() * progress / 1000L;
    		// Calls to setProgress from updateProgress also land here, and only changes made by
    		// the user seek, so a refresh never triggers a seek.
    		if (fromuser) {
    			mediaPlayer.seekTo((int) newposition);
    		}
    	}

    	// The elapsed label follows the thumb during a drag, because updateProgress is skipped
    	// then; with no player it shows position 0.
    	if (elapsedTime != null) {
    		elapsedTime.setText(formatTime((int)newposition));
    	}
    }

    public final void onStopTrackingTouch(SeekBar bar) {
      // This is cleared before updateProgress, which otherwise would return early without
      // redrawing.
      userSeeking = false;
      // Refresh the progress info
      updateProgress();
      // Refresh button states
      updatePlayPauseButton();
      // Re-add the update progress callback
      updateHandler.sendEmptyMessage(1);
    }
  };
  private OnClickListener rewindListener = new OnClickListener() {
    public final void onClick(View v) {
      // Jumps back 5000 ms from the current position, then redraws at once instead of waiting for
      // the next update.
      int position = mediaPlayer.getCurrentPosition() - 5000;
      mediaPlayer.seekTo(position);
      updateProgress();
    }
  };
  private OnClickListener fastForwardListener = new OnClickListener() {
    public final void onClick(View v) {
      // Jumps ahead 15000 ms from the current position.
      int position = mediaPlayer.getCurrentPosition() + 15000;
      mediaPlayer.seekTo(position);
      updateProgress();
    }
  };
  public OnClickListener previousListener;
  public OnClickListener nextListener;
  private boolean showSeekingButtons = false;
  private boolean showCurrentItemInfo = false;

  public AlvavexMediaControllerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate(){
    super.onFinishInflate();

    currentItemInfo = (ViewGroup)findViewById(IdResources.mediaController_CurrentItemInfo);
    if(currentItemInfo!=null){
      currentItemInfo.setVisibility(showCurrentItemInfo?View.VISIBLE:View.GONE);
    }

    playPauseButton = (Button) findViewById(IdResources.mediaController_playPause_button);
    if (playPauseButton != null) {
      playPauseButton.requestFocus();
      playPauseButton.setOnClickListener(playPauseListener);
    }

    fastForwardButton = (Button) findViewById(IdResources.mediaController_fastForward_button);
    if (fastForwardButton != null) {
      fastForwardButton.setOnClickListener(fastForwardListener);
      fastForwardButton.setVisibility(showSeekingButtons?VISIBLE:GONE);
      // When setMediaPlayer runs after inflation, the player is still null here, and
      // updatePlayPauseButton sets the enabled state later.
      if(mediaPlayer!=null){
        fastForwardButton.setEnabled(mediaPlayer.canSeekForward());
      }
    }

    rewindButton = (Button) findViewById(IdResources.mediaController_rewind_button);
    if (rewindButton != null) {
      rewindButton.setOnClickListener(rewindListener);
      rewindButton.setVisibility(showSeekingButtons?VISIBLE:GONE);
      if(mediaPlayer!=null){
        rewindButton.setEnabled(mediaPlayer.canSeekBackward());
      }
    }

    nextButton = (Button) findViewById(IdResources.mediaController_next_button);
    // This only hides the button and never shows it, so showTrackButtons has effect only before
    // inflation.
    if (nextButton != null && !showTrackButtons) {
        nextButton.setVisibility(View.GONE);
    }

    previousButton = (Button) findViewById(IdResources.mediaController_previous_button);
    if (previousButton != null && !showTrackButtons) {
        previousButton.setVisibility(View.GONE);
    }

    seekBar = (SeekBar) findViewById( IdResources.mediaController_seekBar);
    if (seekBar != null) {
      seekBar.setOnSeekBarChangeListener(seekBarListener);
      seekBar.setMax(MAX_PROGRESS);
    }

    totalTime = (TextView) findViewById(IdResources.mediaController_totalTime);
    elapsedTime = (TextView) findViewById(IdResources.mediaController_elapsedTime);
    // formatTime writes through formatter into this builder, so it can run only after this point.
    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());

    // Starts the update messages once the widgets they touch have been found.
    updateHandler.sendEmptyMessage(1);

    // Binds whatever next and previous listeners were set before inflation; later changes need
    // another call.
    updateNavigationButtons();
  }

  public void setMediaPlayer(MediaHandle player) {
    mediaPlayer = player;
    // Only the icon and seek-button states are refreshed here; the bar and the labels wait for the
    // next updateProgress.
    updatePlayPauseButton();
  }

  public final void refreshState(){
    updatePlayPauseButton();
    updateProgress();
  }


  /**
   * For example, 3725000 ms gives 5 seconds, 2 minutes and 1 hour, which prints as "1:02:05",
   * while 65000 ms prints as "01:05".
   */
  final String formatTime(int totalMilliSeconds) {
  	int secs = (totalMilliSeconds / 1000) % 60;
  	int minutes = (totalMilliSeconds / (1000 * 60)) % 60;
  	int hours = totalMilliSeconds / (1000 * 60 * 60);

  	// Formatter appends to the shared builder, so it is emptied first, and toString takes the text
  	// before the next call reuses it.
  	formatBuilder.setLength(0);
  	return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, secs).toString() : formatter.format("%02d:%02d", minutes, secs).toString();
  }

  /**
   * Returns the position in milliseconds, or 0 when there is no player or the user is dragging.
   */
  final int updateProgress() {
    int position = 0;
    if (mediaPlayer != null && !userSeeking) {
      position = mediaPlayer.getCurrentPosition();
      int duration = mediaPlayer.getDuration();
      if (seekBar != null) {
      	if (duration > 0) {
      		// use long to avoid overflow
      		long posns = 1000L * (long)position;
          // For example, position 90000 in a duration of 360000 gives 90000000 / 360000 = 250; a
          // duration of 0 or less leaves the bar where it was.
          long pos = posns / duration;
          seekBar.setProgress((int)pos);
        }
      	int percent = mediaPlayer.bufferPercentage;
      	// The buffer percentage is scaled to the 0–1000 bar, so 40 becomes 400.
      	seekBar.setSecondaryProgress(percent * 10);
      }

      if (totalTime != null) {
        totalTime.setText(formatTime(duration));
      }
      if (elapsedTime != null) {
        elapsedTime.setText(formatTime(position));
      }

    }
    return position;
  }

  final void updatePlayPauseButton() {
    if (playPauseButton == null || mediaPlayer == null) {
      return;
    }
    if (mediaPlayer.isPlaying()) {
      playPauseButton.setBackgroundResource(DrawableResources.ic_media_pause);
    } else {
      playPauseButton.setBackgroundResource(DrawableResources.ic_media_play);
    }
    // The enabled state of the seek buttons is refreshed only when they are shown and both exist.
    if(showSeekingButtons){
      if(fastForwardButton!=null&&rewindButton!=null){
        fastForwardButton.setEnabled(mediaPlayer.canSeekForward());
        rewindButton.setEnabled(mediaPlayer.canSeekBackward());
      }
    }
  }

  public final void togglePlayPause() {
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    } else {
      mediaPlayer.start();
    }
    updatePlayPauseButton();
  }


  public void updateNavigationButtons() {
    if (nextButton != null) {
      nextButton.setOnClickListener(nextListener);
      // A null listener leaves the button disabled rather than hidden.
      nextButton.setEnabled(nextListener!=null);
    }
    if (previousButton != null) {
      previousButton.setOnClickListener(previousListener);
      previousButton.setEnabled(previousListener!=null);
    }
  }

  public void setPlayPauseButtonListener(OnClickListener playPauseListener) {
    // This replaces the built-in toggle; passing null disables the button but still makes it
    // visible.
    this.playPauseListener = playPauseListener;
    if (playPauseButton != null) {
      playPauseButton.setOnClickListener(this.playPauseListener);
      playPauseButton.setEnabled(this.playPauseListener!=null);
    }

    if (playPauseButton != null) {
      playPauseButton.setVisibility(View.VISIBLE);
    }
  }

  public void setShowSeekingButtons(boolean show){
    // Nothing changes when the value is the same as before, so the enabled state is not refreshed
    // then.
    if(showSeekingButtons!= show){
      showSeekingButtons = show;
      if(fastForwardButton!=null){
        fastForwardButton.setVisibility(showSeekingButtons ? VISIBLE : GONE);
        if(mediaPlayer!=null){
          fastForwardButton.setEnabled(mediaPlayer.canSeekForward());
        }
      }

      if(rewindButton!=null){
        rewindButton.setVisibility(showSeekingButtons ? VISIBLE : GONE);
        if(mediaPlayer!=null){
          rewindButton.setEnabled(mediaPlayer.canSeekBackward());
        }
      }
    }
  }


}
