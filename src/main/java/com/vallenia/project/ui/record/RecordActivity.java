/*
 * Records microphone audio to a file under the SD path and passes the take either to a preview
 * screen or straight to upload. Setup needs READ_EXTERNAL_STORAGE and RECORD_AUDIO; when either is
 * missing, PermissionsActivity is launched, and onActivityResult reruns initData once both are
 * granted. RecordControlView drives the screen through one listener: start and stop run the
 * MediaRecorder together with the time and show views, and play and done both require a recordPath
 * and a nonzero timer reading. A RESULT_OK from the preview is forwarded to this screen's caller,
 * and onDestroy releases the recorder and upload processor and clears local record files.
 */
package com.vallenia.project.ui.record;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.processor.record.RecordUploadProcessor;
import com.vallenia.project.ui.common.PermissionsActivity;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.widget.record.RecordControlView;
import com.vallenia.project.widget.record.RecordShowView;
import com.vallenia.project.widget.record.RecordTimeView;

import java.io.IOException;

public class RecordActivity extends BaseActivity {

    private final int REQUEST_PERMISSION_CODE = 100;
    private final int REQUEST_CODE_PLAY = 1001;

    private static final int AUDIO_CHANNELS_MONO = 1;

    private RecordTimeView timeView;
    private RecordShowView showView;
    private RecordControlView controlView;

    private String recordPath;
    private MediaRecorder recorder;
    private String recordFileName;

    /**
     * Integer.MAX_VALUE milliseconds leaves duration effectively unbounded, so only the size cap
     * of 1024 * 1024 * 100 = 104,857,600 bytes can stop a take on its own.
     */
    private final static int MAX_DURATION = Integer.MAX_VALUE; // 最大时长
    private final static int MAX_FILE_SIZE = 1024 * 1024 * 100; // 100M

    private String index;

    private String ox;
    private TextView tv_set_permission;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_tape;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        timeView = (RecordTimeView) findViewById( R.id.rtv );
        showView = (RecordShowView) findViewById( R.id.rsv );
        controlView = (RecordControlView) findViewById( R.id.rcv );
        tv_set_permission = (TextView) findViewById( R.id.tv_set_permission );
    }

    @Override
    protected void initData() {
        // Without both permissions this returns before index is read or any recorder exists;
        // onActivityResult calls initData again once they are granted.
        if(isLackPermission()) return;

        index = getIntent().getStringExtra( "index" );
        ox = getIntent().getStringExtra( "ox" );
        if(TextUtils.isEmpty( index )) {
            finish();
            return;
        }

        initRecorder();
        // initRecorder has already given the recorder to the show view, which also receives the
        // time view's counts from here on.
        timeView.setTimeCountListener( showView );
    }

    private void deleteLocalRecord() {
        FileUtil.deleteLocalRecordDicFiles();
    }

    private boolean isLackPermission() {
        PermissionChecker checker = new PermissionChecker( this );
        boolean lackPermission = checker.isLackPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO );
        LogUtil.d( this, "isLackPermission", "lackPermission = " + lackPermission );

        // The prompt text and both permissions go to PermissionsActivity, whose answer comes back
        // under REQUEST_PERMISSION_CODE.
        if (lackPermission)
            PermissionsActivity.startActivityForResult( this,
                    "读取手机文件，录音设备", REQUEST_PERMISSION_CODE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO );
        return lackPermission;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if (requestCode == REQUEST_PERMISSION_CODE) {
            PermissionChecker checker = new PermissionChecker( this );
            // The permissions are checked again rather than relying on resultCode; if either is
            // still missing, the screen closes.
            if (checker.isLackPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO ))
                finish();
            else
                initData();
        } else if (requestCode == REQUEST_CODE_PLAY && resultCode == RESULT_OK) {
            // A take accepted on the preview screen is forwarded with its data, closing this
            // screen too; any other preview result leaves this screen open for a new take.
            setResult( RESULT_OK, data );
            RecordActivity.this.finish();
        }
    }

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {
        controlView.setRecordControlListener( new RecordControlView.RecordControlListener() {
            @Override
            public void start() {
                // Any exception while starting, including start() on a recorder whose prepare
                // failed, is treated as a permission problem and reveals the settings link.
                try {
                    startRecord();
                } catch (Exception exception) {
                    tv_set_permission.setVisibility( View.VISIBLE );
                    showShortToast("无法录音，请检查应用是否有录音权限");
                }
            }

            @Override
            public void stop() {
                // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured,
                // for example when stopped right after starting, and that also lands in this
                // catch.
                try {
                    stopRecord();
                } catch (Exception exception) {
                    tv_set_permission.setVisibility( View.VISIBLE );
                    showShortToast("无法录音，请检查应用是否有录音权限");
                }
            }

            @Override
            public void clear() {
                // Unlike reset(), this leaves controlView as it is, and the recorded file stays on
                // disk until onDestroy.
                recordPath = "";
                timeView.reset();
            }

            @Override
            public void play() {
                gotoPlayActivity();
            }

            @Override
            public void done() {
                long currentTimeInSeconds = timeView.getCurrentTimeInSeconds();
                // Either no take since the last clear or a timer reading of 0 seconds makes the
                // take unusable.
                if(TextUtils.isEmpty(recordPath) || currentTimeInSeconds == 0) {
                    showShortToast( "录音不可用，重录一个试试吧~" );
                    return ;
                }

                // Seconds go as a decimal string, so a 12-second take sends "12" along with the
                // path, index and ox.
                RecordUploadProcessor.getInstance().process( RecordActivity.this,
                        recordPath, String.valueOf( currentTimeInSeconds ), index, ox );
            }
        } );
        tv_set_permission.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app details page for this package so permissions can be
                // changed, and closes this screen.
                Intent settingsIntent = new Intent()
                        .setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                        .setData(Uri.parse("package:" + getPackageName()));
                startActivity(settingsIntent);
                finish();
            }
        } );
    }

    private void initRecorder() {
        recorder = new MediaRecorder();
        showView.setRecorder( recorder );
    }

    private void ensureRecorder() {
        // An existing recorder is kept, so one MediaRecorder serves every take until onDestroy.
        if (recorder != null) return;
        initRecorder();
    }

    private void configRecorder() {
        ensureRecorder();
        // reset returns a used recorder to its initial state so it can be configured again. The
        // calls after it keep the order MediaRecorder requires: source before output format,
        // format before the encoder and limits, and all of them before setOutputFile and prepare.
        recorder.reset();
        recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
        recorder.setOutputFormat( MediaRecorder.OutputFormat.AMR_NB );
        recorder.setAudioChannels(AUDIO_CHANNELS_MONO);
        recorder.setMaxDuration(MAX_DURATION);
        recorder.setMaxFileSize(MAX_FILE_SIZE);
        recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AMR_NB );
    }

    private void startRecord() {
        // Permissions are checked again at every start; if one is missing, PermissionsActivity
        // opens and nothing records.
        if(isLackPermission()) return;

        configRecorder();

        // Each take gets a new file, so recordPath always names the latest take only.
        recordFileName = getTapeFileName();
        recordPath = getTapeFilePath( recordFileName );
        recorder.setOutputFile( recordPath );
        // A prepare failure is only logged, and start() below then throws into the listener's
        // catch.
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recorder.start();

        showView.startShowNew();
        timeView.start();
    }

    private void stopRecord() {
        if(recorder == null) return;

        // The views are stopped before the recorder, so an exception from recorder.stop() still
        // leaves the timer and display halted.
        timeView.stop();
        showView.stopShowNew();
        recorder.stop();
    }

    /**
     * The name is the millisecond clock read twice and joined by an underscore; a clock of 1234
     * gives 1234_1234.amr from API 23 up and 1234_1234.mp3 below.
     */
    private String getTapeFileName() {
        if (Build.VERSION.SDK_INT < 23) {
            return String.valueOf( System.currentTimeMillis() ) + "_" + String.valueOf( System.currentTimeMillis() ) + ".mp3";
        } else {
            return String.valueOf( System.currentTimeMillis() ) + "_" + String.valueOf( System.currentTimeMillis() ) + ".amr";
        }
    }

    private String getTapeFilePath(String fileName) {
        return FileUtil.getSDPath() + "/mtx/record/" + fileName;
    }

    private void gotoPlayActivity() {
        long currentTimeInSeconds = timeView.getCurrentTimeInSeconds();
        if(TextUtils.isEmpty(recordPath) || currentTimeInSeconds == 0) {
            showShortToast( "录音不可用，重录一个试试吧~" );
            return ;
        }

        Intent playIntent = new Intent( RecordActivity.this, RecordPlayActivity.class );
        playIntent.putExtra( "recordPath", recordPath );
        playIntent.putExtra( "recordTime", String.valueOf( currentTimeInSeconds ) );
        playIntent.putExtra( "index", index );
        playIntent.putExtra( "ox", ox );
        startActivityForResult( playIntent, REQUEST_CODE_PLAY );
        // The fields are cleared right after the preview is launched, so on return play and done
        // are refused until a new take is made; the file stays on disk for the preview to read.
        reset();
    }

    private void reset() {
        recordPath  = "";
        timeView.reset();
        controlView.reset();
    }

    @Override
    protected void onDestroy() {
        // recorder is null when setup stopped early for missing permissions or a missing index.
        if(recorder != null) recorder.release();
        deleteLocalRecord();
        RecordUploadProcessor.getInstance().release();
        super.onDestroy();
    }
}
