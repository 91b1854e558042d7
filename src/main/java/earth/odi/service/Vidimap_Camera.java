/*
 * Runs a camera screen that records a leveled video into a timestamped MP4 under the app's DCIM
 * folder, or lets the user pick an existing video from the gallery, and then passes the chosen
 * file to Vidimap_Feed_Video_Preview. onCreate builds the file name, sets up an HVTCamera with the
 * back camera (or the front one if there is no back camera), that camera's default sizes and a
 * 640x360 output, and wires one click listener to all buttons. The camera runs from onResume to
 * onPause and is destroyed in onDestroy. Recording events come back through MyListener, which
 * updates the buttons and registers saved files with the media scanner. Gallery picks come back
 * through onActivityResult, which reads the file path from the media store and checks the size
 * limit before opening the preview.
 */
package earth.odi.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garmevel.horizonSDK.CameraHelper;
import com.garmevel.horizonSDK.HVTCamcorderProfile;
import com.garmevel.horizonSDK.HVTCamera;
import com.garmevel.horizonSDK.HVTCameraListener;
import com.garmevel.horizonSDK.HVTVars;
import com.garmevel.horizonSDK.HVTView;
import com.garmevel.horizonSDK.HorizonSDK;
import com.garmevel.horizonSDK.Size;

import earth.odi.service.ga.AnalyticsApplication;
import earth.odi.service.util.AlertUtil;
import earth.odi.service.util.GetGalleryImage;
import earth.odi.service.util.SingleMediaScanner;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The camera, its preview view and the buttons are fields because onCreate, the click listener and
 * the MyListener callbacks all reach them.
 */
public class Vidimap_Camera extends AppCompatActivity {

    /**
     * Name of the file under getFilesDir() that onCreate passes to the CameraHelper constructor.
     */
    public static final String PARAMS_FILENAME = "cached_params";

    /**
     * The simple class name, used as the log tag and as the analytics screen name.
     */
    String TAG = getClass().getSimpleName();

    private HVTCamera mHVTCamera;
    private CameraHelper mCameraHelper;
    private HVTView mCameraPreview;

    private ImageButton mBtnCameraRecording;
    private AppCompatButton mBtnCameraCrop;
    private ImageButton mBtnCameraFlip;
    private ImageButton mBtnCameraFlash;
    private ImageButton mBtnCameraNext;
    private ImageButton mBtnCameraGallery;
    private ImageButton mBtnCameraClose;
    private AppCompatButton mPhotoButton;

    private ImageView mBtnGallery;

    private GetGalleryImage mThumnails;
    /**
     * Path returned by GetThumnail. onCreate turns it into a micro video thumbnail, or leaves the
     * gallery image empty when it is null.
     */
    private String mGalleryData;

    /**
     * Target file for every startRecording call. Its name is computed once in onCreate, so each
     * recording made by this activity instance goes to the same path.
     */
    private File mVideoFile;
    private File mPhotoFile;

    private String mSaveFileName;
    /**
     * The same location as mVideoFile, as a string. The Next button sends this value to the
     * preview screen.
     */
    private String mSaveFilePATH;

    // 앨범 지원
    private final int SELECT_IMAGE = 1;
    /**
     * Request code sent by getFromGallery. onActivityResult matches on it to take the video
     * branch.
     */
    private final int SELECT_MOVIE = 2;
    /**
     * Set in onActivityResult from the picked video's file path.
     */
    private String mFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidimap_horizone_sdk_camera);
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // The screen view and the "Camera" action event are sent one after the other on the shared
        // tracker, each time the activity is created.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Camera")
                .build());
        mTracker.enableAdvertisingIdCollection(true);

        // 네비게이션 감추기
        View decorView = getWindow().getDecorView();
        // Hide the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Only the hide-navigation flag is set, so the status bar keeps its default visibility.
        decorView.setSystemUiVisibility(uiOptions);

        // Gallery View에 가장 최근에 촬영한 이미지를 불러온다.
        mThumnails = new GetGalleryImage(this);
        mGalleryData = mThumnails.GetThumnail();

        try {
            // A RuntimeException from SDK initialisation or from createVidimapDir is caught and
            // ignored, so camera setup below still runs.
            HorizonSDK.init(getApplicationContext(), getResources().getString(R.string.horizonsdk_key));
            createVidimapDir();
        } catch (RuntimeException e) {
            //do nothing
        }

        // Vidimap SDCARD 디렉토리 생성
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + getResources().getString(R.string.app_name));
        // This is the same DCIM/<app_name> path that createVidimapDir builds. The recorded video
        // and the Next button both depend on this directory.
        file.mkdirs();

        // 비디오 파일명 및 파일패스 할당
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = timeStampFormat.format(new Date());
        mSaveFileName = "VIDIMAP_VIDEO" + "_" + timestamp + ".mp4";
        mSaveFilePATH = file.getAbsolutePath() + "/" + mSaveFileName;

        // Built from the same directory and name as mSaveFilePATH, so the recorder writes exactly
        // the path that Next later sends on.
        mVideoFile = new File(file.getAbsolutePath(), mSaveFileName);
        Log.d(TAG, "Video File PATH : " + mSaveFilePATH);

        // Set up the horizon-sdk preview
        mHVTCamera = new HVTCamera(getApplicationContext());
        // The listener is registered before any camera is chosen or started, so callbacks from
        // setCamera and startRunning reach MyListener.
        mHVTCamera.setListener(new MyListener());

        // Register current rotation of the screen
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Records the rotation at creation time. onConfigurationChanged refreshes it later.
        mHVTCamera.setScreenRotation(rotation);

        // Initialize the CameraHelper
        File paramsFile = new File(getFilesDir(), PARAMS_FILENAME);
        try {
            // If the helper cannot be created, the activity shows a toast and finishes. The return
            // is needed because every later step calls mCameraHelper and would otherwise throw a
            // NullPointerException.
            mCameraHelper = new CameraHelper(paramsFile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Camera could not be opened", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Set up the HVTCamera to use the default camera as well as using default video and photo resolutions
        int defaultCamera;
        // Prefers the back camera. The front camera is chosen whenever the helper reports no back
        // camera.
        if (mCameraHelper.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            defaultCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            defaultCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        // sizes[0] is the video size and sizes[1] is the photo size, the same order flipCamera
        // reads.
        Size[] sizes = mCameraHelper.getDefaultVideoAndPhotoSize(defaultCamera);
        mHVTCamera.setCamera(defaultCamera, sizes[0], sizes[1]);
        // startRecording reads this value back to build its camcorder profile, so changing it here
        // changes the recorded resolution.
        mHVTCamera.setOutputMovieSize(new Size(640, 360));

        mCameraPreview = (HVTView) findViewById(R.id.camera_preview);
        // The view shows frames only once startRunning is called in onResume.
        mHVTCamera.attachPreviewView(mCameraPreview);

        // Leveled Mode asks the camera to make sure the video is always level.
        HVTVars.HVTLevelerCropMode cropMode = mHVTCamera.getLevelerCropMode();
        // Starts in FLEX. changeCropMode then cycles FLEX, ROTATE, LOCKED and back to FLEX from
        // this state.
        cropMode = HVTVars.HVTLevelerCropMode.FLEX;
        mHVTCamera.setLevelerCropMode(cropMode);

        // Must run after mCameraHelper and mHVTCamera are set, because it asks both for the camera
        // count and the flash modes.
        initializeButtons();

        // create the thumbnail from a filename and use the microkind option; no video on the phone gives no thumbnail
        Bitmap bMap = mGalleryData == null ? null : ThumbnailUtils.createVideoThumbnail(mGalleryData, MediaStore.Video.Thumbnails.MICRO_KIND);
        mBtnGallery.setImageBitmap(bMap);
    }

    /**
     * Creates DCIM/<app_name> if it is missing and prints the result to standard output. The
     * directory is then handed to SingleMediaScanner whether or not creation succeeded.
     */
    public void createVidimapDir() {
        String SaveFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + getResources().getString(R.string.app_name);
        final File oFile = new File(SaveFilePath);
        if (!oFile.exists()) {
            if (!oFile.mkdirs()) {
                System.out.println("####### Internal Dir Create Fail !!!");
            } else {
                System.out.println("####### Internal Dir Create Success !!!");
            }
        }
        new SingleMediaScanner(getApplicationContext(), oFile);
    }

    /**
     * Applies another set of camera and preview settings: watermark on, the same 640x360 output,
     * video mode, a leveled preview fitted by aspect ratio, and no double-tap switch of the fill
     * mode. Both mHVTCamera and mCameraPreview must already exist, so this can only run after
     * onCreate has set them.
     */
    private void alternateConfiguration() {
        // This method is just a showcase of different configurations you can use to modify how the
        // mCameraPreview is displayed or how the recording/photo are captured. The following line could be
        // placed in onCreate() to use another configuration of these settings
        {
            mHVTCamera.setWatermarkEnabled(true);

            mHVTCamera.setOutputMovieSize(new Size(640, 360));

            // Select the camera mode used.
            mHVTCamera.setCameraMode(HVTVars.CameraMode.VIDEO);

            // Display the preview as a leveled preview.
            mCameraPreview.setViewType(HVTView.ViewType.LEVELED);

            // Keep the aspect ratio of the preview inside its container.
            mCameraPreview.setFillMode(HVTView.FillMode.ASPECT_FIT);

            // Stop double tapping the mCameraPreview from automatically changing the fill mode.
            mCameraPreview.setDoubleTapToChangeFillMode(false);
        }
    }

    /**
     * Looks up the buttons, attaches one shared listener to them, then hides the flip and flash
     * controls the current device cannot use.
     */
    private void initializeButtons() {

        mBtnCameraRecording = (ImageButton) findViewById(R.id.BtnCameraRecording);
        mBtnCameraCrop = (AppCompatButton) findViewById(R.id.BtnCameraCrop);
        mBtnCameraFlip = (ImageButton) findViewById(R.id.BtnCameraFlip);
        mBtnCameraFlash = (ImageButton) findViewById(R.id.BtnCameraFlash);
        mBtnCameraNext = (ImageButton) findViewById(R.id.BtnCameraNext);
        mBtnCameraGallery = (ImageButton) findViewById(R.id.BtnCameraGallery);
        mBtnGallery = (ImageView) findViewById(R.id.BtnGallery);
        mBtnCameraClose = (ImageButton) findViewById(R.id.BtnCameraClose);
        mBtnCameraClose.setVisibility(View.VISIBLE);

        // One listener serves every button and chooses the action by comparing the clicked view
        // with each field.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.equals(mBtnCameraRecording)) {
                    // Stops only while a recording is fully under way, and starts only from idle.
                    // A tap during a start or stop transition matches neither branch and does
                    // nothing.
                    if (mHVTCamera.isRecording() && !mHVTCamera.isStartingRecording() && !mHVTCamera.isStoppingRecording()) {
                        mBtnCameraClose.setVisibility(View.VISIBLE);
                        stopRecording();
                    } else if (mHVTCamera.isRunningIdle()) {
                        startRecording();
                        // Gallery and close are hidden while recording. Close comes back on the
                        // stop tap and again in onRecordingFinished, which also restores the
                        // record icon.
                        mBtnGallery.setVisibility(View.GONE);
                        mBtnCameraClose.setVisibility(View.GONE);
                        mBtnCameraRecording.setImageResource(R.drawable.btn_camera_recording_pause_normal);
                    }
                } else if (view.equals(mPhotoButton)) {
                    // You can take a photo from the mHVTCamera without stopping the recording if one is running at the time.
                    // Otherwise, the photo will be saved to a file by the mHVTCamera.
                    if (mHVTCamera.isRunningIdle()) {
                        mHVTCamera.capturePhoto(mPhotoFile);
                    }
                    if (mHVTCamera.isRecording() && !mHVTCamera.isStoppingRecording()) {
                        mHVTCamera.captureSnapshot(mPhotoFile);
                    }
                } else if (view.equals(mBtnCameraCrop)) {
                    changeCropMode();
                } else if (view.equals(mBtnCameraFlip)) {
                    // Flipping is allowed only while idle, so the camera never changes during a
                    // recording.
                    if (mHVTCamera.isRunningIdle()) flipCamera();
                } else if (view.equals(mBtnCameraFlash)) {
                    // The flash is ignored unless the camera is running, which is the span between
                    // onResume and onPause.
                    if (!mHVTCamera.isRunning()) return;
                    toggleFlash();
                } else if (view.equals(mBtnCameraNext)) {
                    // Sends the recorded file's path as both the FilePath and the FileUri extras,
                    // then finishes this screen. onRecordingFinished is what makes this button
                    // visible.
                    Intent intent = new Intent(getApplicationContext(), Vidimap_Feed_Video_Preview.class);
                    Log.d(TAG, "FilePATH : " + mSaveFilePATH);
                    Log.d(TAG, "FileUri : " + Uri.parse(new File(mSaveFilePATH).toString()));
                    intent.putExtra("FilePath", mSaveFilePATH);
                    intent.putExtra("FileUri", mSaveFilePATH);
                    startActivity(intent);
                    finish();

                } else if (view.equals(mBtnCameraGallery)) {
                    getFromGallery();

                } else if (view.equals(mBtnCameraClose)) {
                    // The close button behaves exactly like the back key.
                    onBackPressed();

                } else if (view.equals(mBtnGallery)) {
                    getFromGallery();

                }
            }
        };
        mBtnCameraRecording.setOnClickListener(clickListener);
        mBtnCameraCrop.setOnClickListener(clickListener);
        mBtnCameraFlip.setOnClickListener(clickListener);
        mBtnCameraFlash.setOnClickListener(clickListener);
        mBtnCameraNext.setOnClickListener(clickListener);
        mBtnCameraGallery.setOnClickListener(clickListener);
        mBtnCameraClose.setOnClickListener(clickListener);
        mBtnGallery.setOnClickListener(clickListener);


        // Disable the flip camera button if there is only one camera on that device.
        if (mCameraHelper.getNumberOfCameras() == 1) {
            // INVISIBLE keeps the button's space in the layout, so the other controls do not
            // shift.
            mBtnCameraFlip.setVisibility(View.INVISIBLE);
        }

        // Disable the flash button if the flash mode "torch" is not available for the current camera.
        int cameraType = mHVTCamera.getCameraFacing();
        // Checks only the initial camera. onPreviewHasBeenRunning repeats the check each time a
        // camera starts, for example after a flip.
        if (!supportsTorchMode(mCameraHelper.getSupportedFlashModes(cameraType))) {
            mBtnCameraFlash.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * A null list, meaning the camera reported no flash modes, counts as no torch support.
     * Otherwise the list must contain "torch".
     */
    private static boolean supportsTorchMode (List<String> flashModesList) {
        if (flashModesList == null) return false;
        return flashModesList.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }


    // A listener for all the events during HVTCamera use.
    private class MyListener implements HVTCameraListener {
        @Override
        public void onFailedToStart() {
            Toast.makeText(Vidimap_Camera.this, "Camera could not open. Try again later.", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onStartedRunning(Camera.Parameters parameters,int cameraType) {
        }
        @Override
        public void onPreviewHasBeenRunning(Camera.Parameters parameters,int cameraType) {
            // Disable the flash button if the flash mode "torch" is not available for the new camera.
            if (!supportsTorchMode(CameraHelper.getSupportedFlashModes(parameters))) {
                mBtnCameraFlash.setVisibility(View.INVISIBLE);
            } else {
                mBtnCameraFlash.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onWillStopRunning() {
        }
        @Override
        public void onStoppedRunning() {
        }
        @Override
        public void onRecordingHasStarted() {
        }
        @Override
        public void onRecordingWillStop() {
        }
        @Override
        public void onRecordingFinished(File videoFile,boolean success) {
            // On success the file is passed to the media scanner so gallery apps can list it. In
            // both cases the record icon is reset and Next and close are shown.
            if (success) {
                Toast.makeText(Vidimap_Camera.this, "Recording finished", Toast.LENGTH_SHORT).show();
                MediaScannerConnection.scanFile(Vidimap_Camera.this, new String[] { videoFile.getAbsolutePath() }, null, null);
            } else {
                Toast.makeText(Vidimap_Camera.this, "Error saving video", Toast.LENGTH_SHORT).show();
            }
            mBtnCameraRecording.setImageResource(R.drawable.btn_camera_recording_normal);
            mBtnCameraNext.setVisibility(View.VISIBLE);
            mBtnCameraClose.setVisibility(View.VISIBLE);
        }
        @Override
        public void onPhotoCaptured(File photoFile,boolean success) {
            if (success) {
                Toast.makeText(Vidimap_Camera.this, "Photo captured", Toast.LENGTH_SHORT).show();
                MediaScannerConnection.scanFile(Vidimap_Camera.this, new String[] { photoFile.getAbsolutePath() }, null, null);
            } else {
                Toast.makeText(Vidimap_Camera.this, "Error saving photo", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onSnapshotCaptured(File snapshotFile) {
            Toast.makeText(Vidimap_Camera.this, "Snapshot captured", Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(Vidimap_Camera.this, new String[] { snapshotFile.getAbsolutePath() }, null, null);
        }
        @Override
        public void onAngleUpdated(float angle,float croppingRatio) {
            // The cast truncates toward zero, so an angle of 12.7 becomes 12 degrees. The cropping
            // ratio is not used here.
            rotateUI((int) angle);

        }
        @Override
        public void onSensorNotResponding() {
            Toast.makeText(Vidimap_Camera.this, "Motion sensor not responding. Try again later.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSensorResponded() {
        }
    }
    /**
     * Rotates only the record, crop, flip and flash controls. Next, gallery and close keep their
     * orientation.
     */
    private void rotateUI(int angle) {
       mBtnCameraRecording.setRotation(angle);
       mBtnCameraCrop.setRotation(angle);
       mBtnCameraFlip.setRotation(angle);
       mBtnCameraFlash.setRotation(angle);
    }
    private void startRecording() {
        // Record with the default compression level at the current output movie size
        Size size = mHVTCamera.getOutputMovieSize();
        // The profile takes the output size set in onCreate (640x360) and otherwise uses the
        // library's default compression.
        HVTCamcorderProfile profile = new HVTCamcorderProfile(size.getWidth(),size.getHeight());
        mHVTCamera.startRecording(mVideoFile,profile);

    }
    private void stopRecording() {
        // Stop recording the video.
        mHVTCamera.stopRecording();
    }
    private void flipCamera() {
        // Flip the camera (front facing to back facing and vice versa).
        int newCameraType;
        // Any facing other than back, meaning the front camera, switches to back.
        if (mHVTCamera.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            newCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            newCameraType = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        Size [] sizes = mCameraHelper.getDefaultVideoAndPhotoSize(newCameraType);
        Size videoSize = sizes[0];
        Size photoSize = sizes[1];
        // Switches to the new camera with its own default sizes. The flash button is then updated
        // by onPreviewHasBeenRunning.
        mHVTCamera.setCamera(newCameraType,videoSize,photoSize);
    }
    private void toggleFlash() {
        String newFlashMode;
        // Torch switches to off. Any other mode switches to torch. The icon follows the mode that
        // was requested, not the one read back.
        if (mHVTCamera.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            newFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        } else {
            newFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
        }
        mHVTCamera.setFlashMode(newFlashMode);
        if (newFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            mBtnCameraFlash.setImageResource(R.drawable.btn_camera_flash_active);
        } else {
            mBtnCameraFlash.setImageResource(R.drawable.btn_camera_flash_normal);
        }
    }
    /**
     * The toast shows the new mode's name before the mode is applied. Any mode other than FLEX or
     * ROTATE falls through to FLEX.
     */
    private void changeCropMode() {
        String toastMessage;
        HVTVars.HVTLevelerCropMode newLevelerCropMode;
        HVTVars.HVTLevelerCropMode cropMode = mHVTCamera.getLevelerCropMode();
        if (cropMode == HVTVars.HVTLevelerCropMode.FLEX) {
            newLevelerCropMode = HVTVars.HVTLevelerCropMode.ROTATE;
            toastMessage = "Rotate";
        } else if (cropMode == HVTVars.HVTLevelerCropMode.ROTATE) {
            newLevelerCropMode = HVTVars.HVTLevelerCropMode.LOCKED;
            toastMessage = "Locked";
        } else {
            newLevelerCropMode = HVTVars.HVTLevelerCropMode.FLEX;
            toastMessage = "Flex";
        }
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        mHVTCamera.setLevelerCropMode(newLevelerCropMode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopRunning in onPause, so the camera runs only while this activity is in
        // the foreground.
        mHVTCamera.startRunning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop the camera.
        mHVTCamera.stopRunning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release resources allocated for the camera. Remember not to use this object afterwards.
        mHVTCamera.destroy();
        // Clearing the field makes the null check in onConfigurationChanged skip the camera after
        // destruction.
        mHVTCamera = null;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Change the orientation registered by the sensor
        if (mHVTCamera != null) {

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // Keeps the camera's idea of screen rotation in step with the display after a
            // configuration change.
            mHVTCamera.setScreenRotation(rotation);

        }
    }


    /**
     * Opens a picker for any video type under request code SELECT_MOVIE. If no app can handle the
     * intent, the exception is only printed and no result arrives.
     */
    private void getFromGallery() { // 앨범에서 호출
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        try {
            startActivityForResult(intent, SELECT_MOVIE);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }


    // 앨범의 이미지 위치값을 읽어오기 위한 코드이다.
    // A provider without the path column or the row gives null.
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // Returns null when the provider lacks the column (index -1) or returns no row. Otherwise
        // it returns the first row's value.
        return column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
    }

    /**
     * Reads DISPLAY_NAME from the first row. Unlike getPath, a missing column throws
     * IllegalArgumentException from getColumnIndexOrThrow.
     */
    private String getName(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Same pattern as getName, returning the media row's _ID as a string.
     */
    private String getUriId(Uri uri) {
        String[] projection = {MediaStore.Images.Media._ID};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Same pattern, returning the WIDTH column of the first row as a string.
     */
    private String getWidth(Uri uri) {
        String[] projection = {MediaStore.Images.Media.WIDTH};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Same pattern, returning the HEIGHT column of the first row as a string.
     */
    private String getHeight(Uri uri) {
        String[] projection = {MediaStore.Images.Media.HEIGHT};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    // 앨범에서 액티비티로 돌아온 후 실행되는 메서드
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("###", "실제경로 : " + requestCode + "\n파일명 : " + resultCode);
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK is handled. A cancelled pick returns with nothing changed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE) {
                // 앨범에서 가져오기
                Uri uri = intent.getData();
                String path = getPath(uri);
                String name = getName(uri);
                String id = getUriId(uri);

                Log.e("###", "실제경로 : " + path + "\n파일명 : " + name + "\nuri : " + uri.toString() + "\nuri id : " + id);
            } else if (requestCode == SELECT_MOVIE) {
                Uri uri = intent.getData();
                String path = getPath(uri);
                if (path == null) { // no file behind the picked video, so nothing to upload
                    AlertUtil.messageAlert(Vidimap_Camera.this, "", "This video has no file to upload.");
                    return;
                }
                mFilePath = getPath(uri);
                String name = getName(uri); // 파일명
                String id = getUriId(uri);
                getWidth(uri);
                getHeight(uri);

                final File oFile = new File(path);
                // The size limit is applied only when the file exists. A path that does not exist
                // skips the check and still goes on to the preview.
                if (oFile.exists()) {
                    long lFileSize = oFile.length();
                    Log.d(TAG, "File Size : " + lFileSize);
                    Log.d(TAG, "Max Size : " + getResources().getString(R.string.max_video_file_size));

                    // File length in bytes is compared with the max_video_file_size string
                    // resource parsed as a long. A non-numeric resource would throw
                    // NumberFormatException here.
                    if (lFileSize > Long.parseLong(getResources().getString(R.string.max_video_file_size))) {
                        AlertUtil.messageAlert(Vidimap_Camera.this, "", getResources().getString(R.string.max_video_file_size_message));
                        return;
                    }
                }

                Log.e("###", "실제경로 : " + path + "\n파일명 : " + name + "\nuri : " + uri.toString() + "\nuri id : " + id);

                // Unlike the Next button, this passes the real content URI string and
                // isImage=false, and does not finish this activity.
                Intent mIntent = new Intent(getApplicationContext(), Vidimap_Feed_Video_Preview.class);
                mIntent.putExtra("FilePath", path);
                mIntent.putExtra("FileUri", uri.toString());
                mIntent.putExtra("isImage", false);
                startActivity(mIntent);

            }
        }
    }
}
