/*
 * Provides an inline form list item that records microphone audio into a temporary cache file and
 * plays that file back. Finishing a recording reads the file into bytes and saves them through the
 * controller under the element's primary key, while a byte array handed in by
 * setElementAndDataObject is written into the same file so playback uses it. Two flags track
 * whether recording or playback is running, and the buttons are enabled and disabled so only one
 * runs at a time. onFinishInflate must run before disable or setElementAndDataObject, since they
 * use the buttons it looks up.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioListViewItem extends ZCInlineEditListViewItem implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    /**
     * One recorder and one player serve the item's whole life; each is reset after use so it can
     * be configured again.
     */
    final MediaRecorder _recorder = new MediaRecorder();
    final MediaPlayer   _player   = new MediaPlayer();

    private boolean    _recording = false;
    private boolean    _playing   = false;
    /**
     * Last data object received; compared by reference to decide whether the file must be
     * rewritten.
     */
    private byte[]     _soundData;
    private ImageView  _recordButton;
    private ImageView  _playButton;
    /**
     * Shared by recording, saving and playback: the recorder writes it, the saved bytes are read
     * from it and the player reads it.
     */
    private File       _soundFile;

    public AudioListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            _soundFile = File.createTempFile("Recording-", null, getContext().getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is written when no data is set, so the file keeps whatever it held before.
     */
    private void writeSoundDataToTempFile() {
        try {
            if (_soundData != null) {
                try (FileOutputStream fos = new FileOutputStream(_soundFile)) {
                    fos.write(_soundData);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void disable() {
        _recordButton.setEnabled(false);
        _playButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == _recordButton) {
            if (_recording) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, which the first catch handles by resetting the recorder.
                    _recorder.stop();
                    _recorder.reset();
                    _recording = false;
                    FileInputStream fis = new FileInputStream(_soundFile);
                    // The file is read in 8000-byte chunks into one array, which is what the
                    // controller receives.
                    byte[] buf = new byte[8000];
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int count;
                    while ((count = fis.read(buf)) != -1) {
                        output.write(buf, 0, count);
                    }
                    fis.close();
                    output.close();
                    byte[] data = output.toByteArray();
                    mController.saveObject(data, mElement.getPrimaryKey());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    _recorder.reset();
                    _recording = false;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after success or any caught failure, so the play button and record icon are
                // always restored once recording stops.
                _playButton.setEnabled(true);
                _recordButton.setImageResource(R.drawable.btn_record);
            } else {
                try {
                    // MediaRecorder needs this order: source, output format, encoder, output file,
                    // then prepare and start.
                    _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    _recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    _recorder.setOutputFile(_soundFile.getCanonicalPath());
                    _recorder.prepare();
                    _recorder.start();
                    _recording = true;
                    _recordButton.setImageResource(R.drawable.stop);
                    _playButton.setEnabled(false);

                    // When the item is flagged isAssigned, the element's key is added to the
                    // controller's assigned media changes as soon as recording starts.
                    if(isAssigned) {
                        mController.assignedMediaChanges.add(mElement.getPrimaryKey());
                    }
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    // Resetting returns the recorder to its initial state so the next tap can
                    // configure it again.
                    _recorder.reset();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    _recorder.reset();
                    return;
                }
            }
        } else if (v == _playButton) {
            if (_playing) {
                try {
                    _player.stop();
                    // Reset puts the player back in its idle state, where setDataSource may be
                    // called on the next play.
                    _player.reset();
                    _playing = false;
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                }
                _playButton.setImageResource(R.drawable.btn_play);
                
                // Recording is re-enabled only when the item is editable.
                if(!this.isReadOnly()) _recordButton.setEnabled(true);
            } else {
                try {
                    FileInputStream fis = new FileInputStream(_soundFile);
                    // The stream can be closed once setDataSource returns, because the player does
                    // not keep using it.
                    try {
                        _player.setDataSource(fis.getFD());
                    } finally {
                        fis.close();
                    }
                    _player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    _player.setLooping(false);
                    _player.prepare();
                    _player.start();
                    _playing = true;
                    // Recording stays disabled while the file plays.
                    _recordButton.setEnabled(false);
                    _playButton.setImageResource(R.drawable.pause);
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                    _player.reset();
                } catch (IllegalStateException e3) {
                    e3.printStackTrace();
                    _player.reset();
                } catch (IOException e3) {
                    e3.printStackTrace();
                    _player.reset();
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        _playing = false;
        _player.stop();
        _player.reset();
        _playButton.setImageResource(R.drawable.play);
        if(!this.isReadOnly()) _recordButton.setEnabled(true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        _recordButton = (ImageView) findViewById(R.id.record_button);
        _recordButton.setOnClickListener(this);
        _playButton = (ImageView) findViewById(R.id.play_button);
        _playButton.setOnClickListener(this);
        _player.setOnCompletionListener(this);
    }

    @Override
    public void setElementAndDataObject(ZCElement element, Object dataObject) {
        super.setElementAndDataObject(element, dataObject);

        // A reference check: the same array passed again skips the rewrite, and the cast requires
        // a byte array or null.
        if (_soundData != dataObject) {
            _soundData = (byte[]) dataObject;
            writeSoundDataToTempFile();
        }

        // Only the record button follows the read-only flag here; the play button keeps its state.
        _recordButton.setEnabled(!isReadOnly());
    }
}
