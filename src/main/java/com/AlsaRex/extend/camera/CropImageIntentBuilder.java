package com.AlsaRex.extend.camera;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 构建系统裁剪的Intent
 */
public class CropImageIntentBuilder {
	private final int aspectX, aspectY, outputX, outputY;
	private final Uri saveUri;
	private Uri sourceImage;

	public CropImageIntentBuilder(int outputX, int outputY, Uri saveUri) {
		this(outputX, outputY, outputX, outputY, saveUri);
	}

	public CropImageIntentBuilder(int aspectX, int aspectY, int outputX, int outputY, Uri saveUri) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		this.saveUri = saveUri;
	}

	/**
	 * 需要剪裁的图片源文件Uri
	 */
	public void setSourceImage(Uri sourceImage) {
		this.sourceImage = sourceImage;
	}

	/**
	 * 裁剪Intent，结果写入saveUri
	 */
	public Intent getIntent(Context context) {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(sourceImage, "image/*");
		// The cropper reads the source and writes the output through these grants; the output goes
		// in the clip data too, as grants cover only the data and the clip data.
		intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, saveUri));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		// With return-data false the bitmap stays out of the result Intent, and the image is read
		// from saveUri instead.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		return intent;
	}
}
