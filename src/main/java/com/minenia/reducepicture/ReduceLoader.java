/*
 * Runs off the main thread to make a resized copy of one stored image and register it as a new
 * media entry, returning that entry's Uri or null. The constructor reads the source Uri, target
 * long and short sides, output format code and EXIF flag from the args bundle. reduceAndSave
 * queries the source's path and metadata, picks a folder with getAlbumDir and a name with
 * getReduceSaveFile, decodes a scaled bitmap, writes it, optionally copies EXIF, and inserts the
 * result. The title, bucketId, location, dateTaken and rotation fields are filled by the query and
 * read later, and getAlbumDir may replace bucketId.
 */
package com.minenia.reducepicture;

import android.annotation.SuppressLint;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.kuaisuyasuotupiangongju.hgf.R;
import com.o1soft.lib.base.DebugLog;
import com.o1soft.lib.base.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReduceLoader extends AsyncTaskLoader {

	private Context context;

	private Uri uri;
	/**
	 * Target sizes for the longer and shorter side; a zero in either switches the decode option
	 * from 2 to 0.
	 */
	private int resizeLong;
	private int resizeShort;
	private boolean keepExif;
	/**
	 * Output format code: 0 keeps the source extension, 1 writes PNG, any other value writes JPEG,
	 * with 2 giving quality 95, 4 giving 30 and the rest 75.
	 */
	private int format;

	private String title;
	private String bucketId;
	/**
	 * Stays null unless the query returns a row, and is reset to null when EXIF is not kept, so
	 * insertImage then receives null.
	 */
	private Location location = null;
	private long dateTaken = 0;
	private int rotation;

	@Override
	public Object loadInBackground() {
		return reduceAndSave();
	}

	/**
	 * With null args every field keeps its default, so uri stays null and reduceAndSave returns
	 * null at once; a missing FORMAT key gives 0.
	 */
	public ReduceLoader(Context context, Bundle args) {
		super(context);
		this.context = context;

		if (args != null) {
			uri = args.getParcelable("URI");
			resizeLong = args.getInt("RESIZE_LONG");
			resizeShort = args.getInt("RESIZE_SHORT");
			format = args.getInt("FORMAT", 0);
			keepExif = args.getBoolean("EXIF");
		}

	}

	public Uri reduceAndSave() {
		Uri result = null;
		Bitmap image = null;

		String tag = this.getClass().getSimpleName();

		DebugLog.log(tag, "loadInBackground");
		if (uri != null) {
			ContentResolver resolver = context.getContentResolver();
			// E.g. sides 1920 and 1080 give option 2, while 1920 and 0 give option 0.
			int option = (resizeLong * resizeShort == 0) ? 0 : 2;

			String extension = null;
			// A null extension tells getReduceSaveFile to keep the source file's own extension.
			switch (format) {
			case 0:
				extension = null;
				break;
			case 1:
				extension = "png";
				break;
			case 2:
			case 3:
			case 4:
			default:
				extension = "jpg";
				break;
			}

			Cursor cursor = null;
			try {
				// The order of these columns fixes the indexes 0 to 6 read below.
				String[] IMAGE_PROJECTION = { ImageColumns.DATA, ImageColumns.TITLE, ImageColumns.BUCKET_ID,
						ImageColumns.DATE_TAKEN, ImageColumns.LATITUDE, ImageColumns.LONGITUDE, ImageColumns.ORIENTATION };

				cursor = resolver.query(uri, IMAGE_PROJECTION, null, null, null);

				String path = null;

				// With no row, path stays null, so creating the File below throws and the catch
				// leaves result null.
				if (cursor != null && cursor.moveToFirst()) {

					path = cursor.getString(0);
					title = cursor.getString(1);
					bucketId = cursor.getString(2);
					dateTaken = cursor.getLong(3);
					location = new Location("Location");
					location.setLatitude(cursor.getDouble(4));
					location.setLongitude(cursor.getDouble(5));
					rotation = cursor.getInt(6);
				}

				File imgSrc = new File(path);
				File albumDir = getAlbumDir(resolver, uri, imgSrc);
				File imgDst = getReduceSaveFile(albumDir, imgSrc, extension);

				String filePath = imgDst.getPath();
				if (filePath == null) return null;

				BitmapFactory.Options opts = ImageUtils.getImageOptions(path);
				DebugLog.log(tag, "★ Lx:" + resizeLong + " Sx:" + resizeShort + " W:" + opts.outWidth + " H:" + opts.outHeight
						+ " R:" + rotation);

				int newWidth;
				int newHeight;
				// Target sides follow the stored size in opts and the rotation; e.g. a 4000 x 3000
				// source with rotation 90 and sides 1600/1200 asks for width 1200 and height 1600.
				// A square source takes the else branch.
				if (opts.outWidth > opts.outHeight) {
					// 横長画像
					if (rotation == 90 || rotation == 270) {
						newWidth = resizeShort;
						newHeight = resizeLong;
					} else {
						newWidth = resizeLong;
						newHeight = resizeShort;
					}
				} else {
					// 縦長画像
					if (rotation == 90 || rotation == 270) {
						newWidth = resizeLong;
						newHeight = resizeShort;
					} else {
						newWidth = resizeShort;
						newHeight = resizeLong;
					}
				}

				image = ImageUtils.decodeResizedUri(context, uri, newWidth, newHeight, option, false, true);

				if (image != null) {
					boolean isSuccess;
					// The destination file's extension, not format, picks the encoder, so format 0
					// with a .jpg source is saved through saveJpeg at quality 75.
					if (ImageUtils.getExtension(filePath).equals("jpg")) {
						int quality;
						switch (format) {
						case 2:
							quality = 95;
							break;
						case 0:
						case 1:
						default:
						case 3:
							quality = 75;
							break;
						case 4:
							quality = 30;
							break;
						}
						isSuccess = ImageUtils.saveJpeg(image, filePath, quality);
					} else {
						isSuccess = ImageUtils.saveBitmap(image, filePath);
					}

					// When the decode or the save fails, result stays null and nothing is
					// inserted.
					if (isSuccess) {
						// The decoded bitmap's size is what was written, so it is used for both
						// the EXIF copy and the media row.
						int w = image.getWidth();
						int h = image.getHeight();

						// A failure to read the source's EXIF is only logged; the new image is
						// still inserted.
						if (keepExif && ImageUtils.isJpeg(path)) {
							try {
								ExifInterface exif = new ExifInterface(path);
								ImageUtils.copyExif(filePath, w, h, exif);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							location = null;
						}
						result = ImageUtils.insertImage(resolver, filePath, title, dateTaken, 0, location, w, h);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed only here, so it stays open through decoding and saving;
				// the bitmap is recycled after insertion or failure alike.
				if (image != null) image.recycle();
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Returns the output folder after creating it, or null when file is null or the folder cannot
	 * be made.
	 */
	@SuppressLint("SimpleDateFormat")
	private File getAlbumDir(ContentResolver resolver, Uri uri, File file) {

		File dstDir = null;

		if (file != null) {
			StringBuilder path = new StringBuilder();
			File srcDir = file.getParentFile();

			if (srcDir == null) {
				// The root fallback keeps srcDir non-null for the name and parent lookups.
				srcDir = new File("/");
			}

			String fileName = context.getString(R.string.album_prefix) + srcDir.getName();
			// The folder above the source's folder, e.g. /root/DCIM for /root/DCIM/Camera/a.jpg.
			String albumPath = srcDir.getParent();
			String rootPath = Environment.getExternalStorageDirectory().getPath();
			path.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()).append(File.separator)
					.append(AppKeys.SAVE_FOLDER);
			String picturePath = path.toString();

			// 保存先ディレクトリ内の画像はそのディレクトリに保存する
			dstDir = srcDir;
			// Sources already under the app's Pictures folder are saved beside themselves. Others
			// under external storage mirror their path below it; e.g. /root/DCIM/Camera/a.jpg goes
			// to picturePath/DCIM/prefix+Camera.
			if (albumPath.indexOf(picturePath, 0) != 0) {
				if (albumPath.indexOf(rootPath, 0) == 0) {
					// ルートディレクトリ以下のDIRの場合
					path.setLength(0);
					path.append(albumPath.replaceFirst(rootPath, picturePath)).append(File.separator).append(fileName);
					dstDir = new File(path.toString());
				} else {
					// ルートディレクトリ以下でもない場合
					if (TextUtils.isEmpty(bucketId)) {
						// bucketIDが取得できないときは日時で代用する
						Date date = new Date(System.currentTimeMillis());
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
						bucketId = df.format(date);
					}
					// OTHER_FOLDER以下にbucketIDのディレクトリを作り、その下にアルバム名のディレクトリ
					path.append(File.separator).append(AppKeys.OTHER_FOLDER).append(File.separator).append(bucketId).append(File.separator)
							.append(fileName);
					dstDir = new File(path.toString());
				}
			}

			// An existing folder is reused as is; a null result makes getReduceSaveFile return
			// null too.
			if (!dstDir.exists()) {
				if (!dstDir.mkdirs()) dstDir = null;
			}
		}
		return dstDir;
	}

	/**
	 * Returns null when either argument is null. An existing name is replaced by createUniqueFileName,
	 * keeping the chosen extension, or the source's extension when extension is null.
	 */
	private File getReduceSaveFile(File outDstDir, File imageFile, String extension) {
		String tag = this.getClass().getSimpleName();
		DebugLog.log(tag, "getReduceSaveFile srcFile:" + imageFile.getPath());
		File outDstFile = null;
		if (imageFile != null && outDstDir != null) {
			// E.g. a source a.jpg with extension png becomes a.png.
			String fileName = ImageUtils.getFileName(imageFile.getPath());
			if (extension != null) {
				fileName = ImageUtils.replaceExtension(fileName, extension);
			}
			// When the destination is the source's own folder and the extension is unchanged, this
			// names the source itself, which exists, so a generated name is used instead.
			outDstFile = new File(outDstDir, fileName);
			if (outDstFile.exists()) {
				if (extension == null) {
					String ext = ImageUtils.getFileExtension(outDstFile);
					outDstFile = new File(outDstDir, ImageUtils.createUniqueFileName(ext));
				} else {
					outDstFile = new File(outDstDir, ImageUtils.createUniqueFileName(extension));
				}
			}
			DebugLog.log(tag, "getReduceSaveFile saveFile:" + outDstFile.getPath());
		}

		return outDstFile;
	}

}
