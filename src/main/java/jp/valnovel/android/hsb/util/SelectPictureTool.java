/*
 * Lets a BaseActivity pick a photo from the gallery or the camera, crop it to a square and upload
 * it as base64 JPEG to the server path given at construction. createDialog starts a picker with
 * request code TYPE_ALBUM or TYPE_CAMERA, and the host must forward its results to
 * onActivityResult. onActivityResult resolves a file path, then either uploads at once
 * (UPLOAD_PHOTO) or starts a crop whose result is saved to localPhotoPath and may be uploaded.
 * registerUser uploads that saved file under another listener. param must be set before any
 * upload, and setUploadListen before a "0200" reply arrives.
 */
package jp.valnovel.android.hsb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.response.UserRegistResponse;

import org.apache.commons.codec.binary.Base64;

public class SelectPictureTool {
	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on these three.
	 */
	public static final int TYPE_ALBUM = 0;
	public static final int TYPE_CAMERA = 1;
	public static final int TYPE_CROP = 2;
	
	final CharSequence[] picItems = { "select from album", "select from camera", "cancel" };
	/**
	 * Camera file name chosen in createDialog and read back when the camera result arrives.
	 */
	private String photoName = null;
	/**
	 * Path of the cropped or uploaded image, passed to UploadListener on success.
	 */
	private String localPhotoPath = null;
	private BaseActivity mActivity;
	
	/**
	 * The server path also chooses the flow: UPLOAD_PHOTO uploads without cropping,
	 * PATH_SAVE_IMAGE crops then uploads, and any other path only crops and saves.
	 */
	private String relativePath = null;
	private UploadListener uploadListen = null;
	/**
	 * Request fields; each upload puts "stream" into this same map.
	 */
	private HashMap<String, String> param = null;
	/**
	 * The saved crop, read by uploadHeadImage and so by registerUser.
	 */
	private File file = null;
	
	public static final String USER_REGIST = "user/regist";
	
	public static final String UPLOAD_PHOTO = "account/upload_photo";
	
	public static final String PATH_SAVE_IMAGE = "user/save_user_image";
	
	public SelectPictureTool(BaseActivity context, String path) {
		mActivity = context;
		relativePath = path;
	}
	
	public void setParam(HashMap<String, String> param) {
		this.param = param;
	}
	
	public void setUploadListen(UploadListener listen) {
		this.uploadListen = listen;
	}
	
	public String getPhotoName() {
		return photoName;
	}
	
	public void selectFromAlbum(int code) {
		try {
			Intent intentImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			mActivity.startActivityForResult(intentImage, code);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void selectFromCamera(int code, String name) {
		Intent intentByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its image to this file in the external storage root, and
		// onActivityResult rebuilds that path from photoName.
		intentByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name)));
		mActivity.startActivityForResult(intentByCamera, code);
	}
	
	/**
	 * Asks the system crop activity for a 1:1 crop, with width converted from dp to pixels for
	 * each side; return-data puts the bitmap in the result extras under "data".
	 */
	public void cropPhoto(String path, int code, int width) {
		Uri uri = Uri.fromFile(new File(path));  
		Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", UnitConvertUtils.dip2px(mActivity, width));
        intent.putExtra("outputY", UnitConvertUtils.dip2px(mActivity, width));
        intent.putExtra("scale", true);//黑边
        intent.putExtra("crop", true);
        intent.putExtra("return-data", true);        //将裁剪的图片传回来
        intent.putExtra("noFaceDetection", true);
        mActivity.startActivityForResult(intent, code); 
	}
	
	public void createDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setItems(picItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						selectFromAlbum(TYPE_ALBUM);
						break;
					case 1:
						// The name is the current Date's hash plus ".jpg", kept in photoName for
						// the camera result.
						photoName = String.valueOf((new Date()).hashCode()).concat(".jpg");
						selectFromCamera(TYPE_CAMERA, photoName);
						break;
					case 2:
						dialog.dismiss();
						break;
				}
			}
		});
		if (title != null) {
			builder.setTitle(title);
		}
		builder.create().show();
	}
	
	/**
	 * Returns the DATA column path; for Google gallery content, or when the provider cannot be
	 * queried, it returns the URI string, which onActivityResult then copies to a file.
	 */
	private String getAlbumPath(Intent data) {
		Uri selectedImage = data.getData();
		
		String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME };
		Cursor cursor = mActivity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		// The old gallery3d authority is rewritten to the Google one; the query above still used
		// the original URI.
		selectedImage = selectedImage.toString().startsWith("content://com.android.gallery3d.provider") 
				? Uri.parse(selectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d")) : selectedImage;
		if (null != cursor) {
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// For these URIs the result is the URI string only when the DISPLAY_NAME column
			// exists, otherwise null.
			if (selectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
				int nameIndex = cursor.getColumnIndex(filePathColumn[1]);
				cursor.close();
				if (nameIndex != -1) {
					return selectedImage.toString();
				} else {
					return null;
				}
			} else {
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				return picturePath;
			}
		} else {
			// With no cursor, the raw URI string is used when it is not empty.
			if (null != selectedImage && selectedImage.toString().length() > 0) {
				return selectedImage.toString();
			} else {
				return null;
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Album and camera results need RESULT_OK, while the crop result below is judged by its
		// data alone.
		if (Activity.RESULT_OK == resultCode && (requestCode == TYPE_ALBUM || requestCode == TYPE_CAMERA)) {
			String path = null;
			if (requestCode == TYPE_ALBUM) {
				path = this.getAlbumPath(data);
				// A content URI is copied to a file first, since cropping and decoding read files.
				if (null != path && path.startsWith("content://")) {
					File copy = new File(MATBitmapFactory.getImageDir(mActivity) + MATBitmapFactory.getFileName(path));
					try {
						InputStream in = mActivity.getContentResolver().openInputStream(Uri.parse(path));
						OutputStream out = new FileOutputStream(copy);
						byte[] buffer = new byte[8192];
						// read returns -1 at the end of the stream, which ends the loop.
						for (int n; (n = in.read(buffer)) > 0;) {
							out.write(buffer, 0, n);
						}
						in.close();
						out.close();
						path = copy.getAbsolutePath();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed copy drops the selection, so nothing is cropped or uploaded.
						path = null;
					}
				}
			} else {
				// Camera result: the file named in createDialog.
				path = Environment.getExternalStorageDirectory() + File.separator + photoName ;
			}
			
			if (null != path) {
				// UPLOAD_PHOTO uploads the picked image uncropped; other paths crop it to 60 dp,
				// and the result is saved under the image dir with the same file name.
				if (relativePath.equals(UPLOAD_PHOTO)) {
					localPhotoPath = path;
					this.uploadImage(new uploadImageListener(), path);
				} else {
					String name = MATBitmapFactory.getFileName(path);
					localPhotoPath = MATBitmapFactory.getImageDir(mActivity) + name;
					this.cropPhoto(path, SelectPictureTool.TYPE_CROP, 60);
				}
			}
		} else {
			if ((requestCode == TYPE_CROP) && (null != data)) {
                Bundle extras = data.getExtras(); 
                if (null != extras) {
                	// The crop is saved at quality 90 to localPhotoPath and recycled before any
                	// upload decodes the file again.
                	Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                	MATBitmapFactory.saveBitmapToSDcard(localPhotoPath, bitmap, 90);
                	RecycleUtils.recycleBmp(bitmap);
                	file = new File(localPhotoPath);
                	if (relativePath.equals(PATH_SAVE_IMAGE) || relativePath.equals(UPLOAD_PHOTO)) {
                		this.uploadHeadImage(new uploadImageListener());
                	}
                }
			}
		}
	}
	
	/**
	 * Reports success only for status "0200"; other replies and parse failures are ignored.
	 */
	private class uploadImageListener implements ResponseListener {
		@Override
		public void onResponse(String result) {
			MATLog.d(Valnovel_Test_P2.TAG, result);
			Response res = GsonUtils.string2Obj(result, Response.class);
			if (res != null && "0200".equals(res.getStatus())) {
				uploadListen.onUploadSuccess(result, localPhotoPath);
			}
		}
	}
	
	public interface UploadListener {
		void onUploadSuccess(String response, String path);
	}
	
	private void uploadImage(ResponseListener listener, String path) {
		if (null != param) {
			// Decoding is bounded by a 160 dp square in RGB_565, which limits memory use and the
			// size of the uploaded image.
			int size = UnitConvertUtils.dip2px(mActivity, 160.0F);
			Bitmap bitmap = MATBitmapFactory.getBitmapFromFile(path, size, size, Bitmap.Config.RGB_565);
			// A file that cannot be decoded is not uploaded.
			if (null == bitmap) {
				return;
			}
			String base64Data = bitmap2Base64(bitmap);
			bitmap.recycle();
			param.put("stream", base64Data);
			mActivity.postData(listener, relativePath, param, true);
		}
	}

	private void uploadHeadImage(ResponseListener listener) {
		if (null != param) {
    		// The saved crop is decoded without size bounds; when made by cropPhoto it is already
    		// 60 dp square.
    		Bitmap photo = MATBitmapFactory.getBitmapFromFile(file.getAbsolutePath(), Bitmap.Config.RGB_565);
    		if (null == photo) {
    			return;
    		}
    		String base64Data = bitmap2Base64(photo);
    		photo.recycle();
    		param.put("stream", base64Data);
    		mActivity.postData(listener, relativePath, param, true);
    	}
	}
	
	/**
	 * Uploads the stored crop to relativePath, so a crop must have been saved first to set file.
	 */
	public void registerUser() {
		this.uploadHeadImage(new RegisterUserListener());
	}
	
	private class RegisterUserListener implements ResponseListener {

		@Override
		public void onResponse(String result) {
			UserRegistResponse res = GsonUtils.string2Obj(result,
					UserRegistResponse.class);
			if (res != null && "0200".equals(res.getStatus())) {
				uploadListen.onUploadSuccess(result, localPhotoPath);
			}
		}
	}
	
	/**
	 * Compresses to JPEG at quality 20, then reads the Base64 bytes as UTF-8 text; Base64 output
	 * is ASCII, so the text matches the bytes. An encoding failure leaves the empty string.
	 */
	private String bitmap2Base64(Bitmap bitmap) {
		byte[] data = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		data = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		baos = null;
		byte[] encode = Base64.encodeBase64(data);
		String res = "";
		try {
			res = new String(encode, "UTF-8");
			data = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}
}
