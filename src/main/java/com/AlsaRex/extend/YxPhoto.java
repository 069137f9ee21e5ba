/*
 * Runs picture selection for the game. GetPhoto posts a message to a Handler, which records the
 * target path, builds a FileProvider URI, saves the path and shows a choice dialog. A tap in that
 * dialog starts the camera or the gallery, or sends a screenshot callback to the game. The host
 * activity's onActivityResult receives those results under the request codes declared here and
 * starts a crop from the static mWidth, mHieght, uri and cropSrcUri, the state shared with
 * YxBaseAct. EditPic and CropScreenShot skip the dialog and start a crop directly.
 */
package com.AlsaRex.extend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.AlsaRex.extend.camera.CropImageIntentBuilder;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * YxPhoto class
 */
public class YxPhoto implements DialogInterface.OnClickListener {

    // 请求码
    static final int PICK_FROM_FILE = 3025;

    /**
     * CHECK_ALERT is the request code for the camera capture, and CROP_FROM_CAMERA is the request
     * code for every crop.
     */
    static final int CHECK_ALERT = 3022;
    static final int CROP_FROM_CAMERA = 3024;
    /**
     * PICK_FROM_CAMERA and PICK_FROM_CAMERA_NGUI serve here only as Handler message codes that
     * pick the three-item or the two-item dialog.
     */
    static final int PICK_FROM_CAMERA = 3023;
    static final int PICK_FROM_CAMERA_NGUI = 3026;

    /**
     * Size for gallery, screenshot and EditPic crops, overwritten by each GetPhoto and EditPic
     * call.
     */
    public static int mWidth = 400, mHieght = 400;
    private Activity mContext;

    /**
     * Both dialogs are built once in the constructor and shown again on each request.
     */
    private AlertDialog.Builder getPhotoBuilder = null;
    private AlertDialog.Builder getHeadBuilder = null;

    /**
     * Static, so YxBaseAct reads the same path and URIs that this class sets.
     */
    public static String picFilePath = "";
    /**
     * uri is where a crop writes its output; cropSrcUri is where the camera writes and where the
     * camera crop reads from.
     */
    public static Uri uri;
    public static Uri cropSrcUri;

    private Handler mHandler = null;

    public YxPhoto(Activity c) {
        mContext = c;

        Context contextThemeWrapper = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
        String cancel = mContext.getString(YxTool.getResId(mContext, "cancel", "string"));
        // The item order fixes the indices onClick handles: 0 takes a photo, 1 picks from the
        // gallery and 2 is the screenshot.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(contextThemeWrapper, android.R.layout.simple_list_item_1, new String[] { mContext.getString(YxTool.getResId(mContext, "photo", "string")), mContext.getString(YxTool.getResId(mContext, "choicefrompic", "string")),
                mContext.getString(YxTool.getResId(mContext, "screenshot", "string")) });
        getPhotoBuilder = new AlertDialog.Builder(contextThemeWrapper);
        String extraContent = mContext.getString(YxTool.getResId(mContext, "extrContent", "string"));
        getPhotoBuilder.setTitle(extraContent);
        // -1 preselects no item, and a tap calls onClick with the item's index.
        getPhotoBuilder.setSingleChoiceItems(arrayAdapter, -1, this);
        getPhotoBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Context contextTW = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
        // The first two items are the same as above, so indices 0 and 1 mean the same in onClick;
        // this dialog has no index 2.
        final ArrayAdapter<String> headArrayAdapter = new ArrayAdapter<String>(contextTW, android.R.layout.simple_list_item_1, new String[] { mContext.getString(YxTool.getResId(mContext, "photo", "string")), mContext.getString(YxTool.getResId(mContext, "choicefrompic", "string")), });
        getHeadBuilder = new AlertDialog.Builder(contextTW);
        getHeadBuilder.setTitle(extraContent);
        getHeadBuilder.setSingleChoiceItems(headArrayAdapter, -1, this);
        getHeadBuilder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The no-argument Handler binds to the looper of the constructing thread, which is the
        // main thread in YxBaseAct.onCreate, so dialogs show there whatever thread GetPhoto runs
        // on.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {

                    if (msg.what == PICK_FROM_CAMERA || msg.what == YxPhoto.PICK_FROM_CAMERA_NGUI) {
                        // A null msg.obj throws here, and the catch below swallows it, so no
                        // dialog appears.
                        picFilePath = msg.obj.toString();
                        if (!picFilePath.isEmpty()) {
                            // Creates the parent folder, e.g. /a/b/c.jpg gives /a/b. A path
                            // without a slash makes substring throw, which also ends in no dialog.
                            String dir = picFilePath.substring(0, picFilePath.lastIndexOf("/"));
                            File file = new File(dir);
                            file.mkdirs();
                            YxTool.log("picFilePath", picFilePath);
                        }
                        initPicPathNew();

                        if (msg.what == PICK_FROM_CAMERA) {
                            getPhotoBuilder.show();
                        } else if (msg.what == PICK_FROM_CAMERA_NGUI) {
                            getHeadBuilder.show();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Saves the path and updates the URIs only when a camera app resolves ACTION_IMAGE_CAPTURE;
     * otherwise uri and cropSrcUri keep their old values. commit writes synchronously, so the path
     * is stored before the dialog opens.
     */
    private void initPicPathNew() throws IOException {
        File outerImage = new File(picFilePath);
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(YxBaseAct.PREFS_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(YxBaseAct.PIC_PATH, picFilePath);
            editor.commit();
            final String authority = mContext.getApplication().getPackageName() + ".fileprovider";
            // FileProvider throws for a file outside its configured paths, and the Handler's catch
            // then skips the dialog.
            uri = FileProvider.getUriForFile(mContext, authority, outerImage);
            cropSrcUri = uri;

        }
    }

    /**
     * Variant that builds a file: URI instead of a content URI and saves the path without checking
     * for a camera app.
     */
    protected void initPicPath() {
        File outerImage = new File(picFilePath);
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(YxBaseAct.PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(YxBaseAct.PIC_PATH, picFilePath);
        editor.commit();
        uri = Uri.fromFile(outerImage);
        cropSrcUri = uri;
    }

    /**
     * 获取相册
     * @param path
     * @param w
     * @param h
     * @param requestCode
     */
    public void GetPhoto(String path, int w, int h, int requestCode) {

        // These sizes stay in effect for the later gallery crop in YxBaseAct.
        mWidth = w;
        mHieght = h;

        // Posting hands the work to the Handler's thread, so this call returns before any dialog
        // shows.
        Message msg = new Message();
        msg.what = requestCode;
        msg.obj = path;
        mHandler.sendMessage(msg);

    }

    /**
     * show toast
     * @param str
     */
    private void showToast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    protected void doTakePhoto() {
        try {
            YxTool.log("doTakePhoto", "BEFORE");
            final Intent intent = getTakePickIntent();
            // The result comes back in the host activity's onActivityResult under CHECK_ALERT.
            mContext.startActivityForResult(intent, CHECK_ALERT);
            YxTool.log("doTakePhoto", "after");
        } catch (ActivityNotFoundException e) {
            showToast(mContext.getString(YxTool.getResId(mContext, "PhotoERROR", "string")));
        }
    }

    /**
     * getTakePickIntent
     * @return Intent
     */
    public static Intent getTakePickIntent() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to cropSrcUri, as set by initPicPathNew or
        // initPicParams.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropSrcUri);
        return intent;
    }

    /**
     * getPhotoFileName
     * @return String
     */
    public String getPhotoFileName() {
        final Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal, so names follow the pattern IMG_yyyy-MM-dd HH:mm:ss.jpg.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date) + ".jpg";
    }

    protected void doPickPhotoFromGallery() {
        try {
            final Intent intent = getPhotoPickIntent();
            // The host activity receives the pick under PICK_FROM_FILE and turns it into a crop.
            mContext.startActivityForResult(intent, PICK_FROM_FILE);
        } catch (final ActivityNotFoundException e) {
            YxTool.log("[YxPhoto.doPickPhotoFromGallery] ActivityNotFoundException : ", e.getMessage());
            showToast(mContext.getString(YxTool.getResId(mContext, "PicERROR", "string")));
        }
    }

    /**
     * getPhotoPickIntent
     * @return Intent
     */
    public Intent getPhotoPickIntent() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images in the shared external image collection.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * decode Bitmap
     * @return Bitmap
     */
    public Bitmap decodeBitmap() {
        // Decodes whatever uri currently points at; any exception, including one from a null uri,
        // yields null.
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 裁剪截图，结果在回调中处理
     */
    public void CropScreenShot(String shotFileName) {

        final File f = new File(shotFileName);
        // Keeps the previous uri, mWidth and mHieght, so the crop writes to the file from the last
        // GetPhoto or EditPic, at that size.
        final Uri srcUri = FileProvider.getUriForFile(mContext, mContext.getApplication().getPackageName() + ".fileprovider", f);

        cropImageUri(srcUri, CROP_FROM_CAMERA);

    }

    /**
     * 编辑
     * @param sourcePath 头像源文件路径
     * @param path
     * @param width
     * @param height
     * @param requestCode 剪裁源索引
     */
    public void EditPic(String sourcePath, String path, int width, int height, int requestCode) {
        final File f = new File(sourcePath);
        final String authority = mContext.getApplication().getPackageName() + ".fileprovider";
        final Uri srcUri = FileProvider.getUriForFile(mContext, authority, f);
        // Setting picFilePath makes the CROP_FROM_CAMERA result report this path to the game.
        picFilePath = path;
        uri = FileProvider.getUriForFile(mContext, authority, new File(picFilePath));
        mWidth = width;
        mHieght = height;
        cropImageUri(srcUri, requestCode);
    }

    /**
     * 编辑本地图片
     */
    public void cropImageUriLocal(int requestCode) {
        // Crops the current uri, which is also the output, so the file is cropped in place.
        cropImageUri(uri, requestCode);
    }

    /**
     * 编辑图片
     * @param srcUri 需要剪裁的图片源文件Uri
     * @param requestCode 剪裁源索引
     */
    public void cropImageUri(Uri srcUri, int requestCode) {
        // A null source returns without starting anything, so the game gets no callback.
        if (srcUri == null) {
            return;
        }
        // Aspect and output both come from mWidth and mHieght; 400 and 400 give a square 400x400
        // image, written to uri.
        final CropImageIntentBuilder builder = new CropImageIntentBuilder(mWidth, mHieght, mWidth, mHieght, uri);
        builder.setSourceImage(srcUri);
        final Intent intent = builder.getIntent(mContext);
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * onClick
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes before the action starts.
        dialog.dismiss();
        switch (which) {
            case 0:
                // The camera is offered only when external storage is mounted; otherwise a toast
                // appears and nothing starts.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    doTakePhoto();
                } else {
                    showToast(mContext.getString(YxTool.getResId(mContext, "NoSDCard", "string")));
                }
                break;
            case 1:
                doPickPhotoFromGallery();
                break;
            case 2:
                // No activity starts here; the game receives picFilePath through
                // Global.CallbackClickScreenShotMenu.
                UnityPlayer.UnitySendMessage("Global", "CallbackClickScreenShotMenu", picFilePath);
                break;
        }
    }
}
