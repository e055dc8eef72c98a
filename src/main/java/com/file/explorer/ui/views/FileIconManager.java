/*
 * Chooses the list icon for a file object. A single process-wide instance, created by
 * init(context), preloads one drawable per category from that context's resources. getDrawable
 * then picks among those drawables: null input gives null, a DropboxID gives the Dropbox icon, a
 * directory gives the folder icon, and any other file is matched by its extension. getInstance
 * throws until init has run, and later init calls keep the first instance. Every file of a
 * category receives the very same Drawable object.
 */
package com.file.explorer.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.file.explorer.FileService;
import com.file.explorer.datastructs.DropboxID;
import com.file.explorer.datastructs.IFileObject;
import com.mopub.mobileads.R;

import java.util.Locale;

public class FileIconManager {

	/**
	 * The constants are lowercase and are compared with an extension that has already been
	 * lowercased, so "JPG" and "jpg" both match JPG.
	 */
	public static final String AAC = "aac";
	public static final String APK = "apk";
	public static final String AVI = "avi";
	public static final String BMP = "bmp";
	public static final String DAT = "dat";
	public static final String DOCM = "docm";
	public static final String DOCT = "doct";
	public static final String DOCX = "docx";
	public static final String DOC = "doc";
	public static final String DOTM = "dotm";
	public static final String DOT = "dot";
	public static final String DOTX = "dotx";	
	public static final String ENC = "enc";
	public static final String FLV = "flv";
	public static final String GIF = "gif";
	public static final String HTM = "htm";
	public static final String HTML = "html";
	public static final String JFIF = "jfif";
	public static final String JPE = "jpe";
	public static final String JPEG = "jpeg";
	public static final String JPG = "jpg";
	public static final String LRC = "lrc";
	public static final String MID = "mid";
	public static final String MOV = "mov";
	public static final String MP3 = "mp3";
	public static final String MP4 = "mp4";
	public static final String MPEG = "mpeg";
	public static final String MPG = "mpg";
	public static final String MTV = "mtv";
	public static final String PDF = "pdf";
	public static final String PNG = "png";
	public static final String PPTM = "pptm";
	public static final String PPTX = "pptx";
	public static final String PPT = "ppt";
	public static final String RAR = "rar";
	public static final String RM = "rm";
	public static final String RMVB = "rmvb";
	public static final String SWF = "swf";
	public static final String TIF = "tif";
	public static final String TIFF = "tiff";
	public static final String TXT = "txt";
	public static final String UNKNOW = "";
	public static final String WAV = "wav";
	public static final String WMA = "wma";
	public static final String WMV = "wmv";	
	public static final String XLSB = "xlsb";
	public static final String XLSM = "xlsm";
	public static final String XLSX = "xlsx";
	public static final String XLS = "xls";
	public static final String ZIP = "zip";
	public static final String _3GP = "3gp";

	/**
	 * Set once by init and never replaced, so the resources of the first context passed in serve
	 * for the life of the process.
	 */
	private static FileIconManager sInstance;

	private Drawable mDropboxIdDrawable;
	private Drawable mFolderDrawable;
	private Drawable mApkDrawable;
	private Drawable mEncryptionDrawable;
	private Drawable mHtmlDrawable;
	private Drawable mImageDrawable;
	private Drawable mMusicDrawable;
	private Drawable mPdfDrawable;
	private Drawable mPPTDrawable;
	private Drawable mTextDrawable;
	private Drawable mUnknowDrawable;
	private Drawable mVideoDrawable;
	private Drawable mWordDrawable;
	private Drawable mExcelDrawable;
	private Drawable mZipDrawable;

	/**
	 * Does nothing if an instance already exists. It has no synchronization, so concurrent first
	 * calls could each construct one.
	 */
	public static void init(Context context) {
		if (sInstance == null)
			sInstance = new FileIconManager(context);

	}

	/**
	 * Throws a RuntimeException instead of returning null, so a missing init call fails at the
	 * first icon lookup.
	 */
	public static FileIconManager getInstance() {
		if (sInstance == null)
			throw new RuntimeException("first call init(context)");
		return sInstance;
	}

	/**
	 * Loads all fifteen drawables eagerly, so the string matching in getDrawable never touches
	 * resources.
	 */
	private FileIconManager(Context context) {
		Resources res = context.getResources();

		mFolderDrawable = res.getDrawable(R.drawable.ic_folder_main_nomal);
		mDropboxIdDrawable = res.getDrawable(R.drawable.ic_dropbox);
		mApkDrawable = res.getDrawable(R.drawable.ic_apk_main_nomal);
		mZipDrawable = res.getDrawable(R.drawable.ic_zip_main_nomal);
		mEncryptionDrawable = res.getDrawable(R.drawable.ic_encrypyion_main_nomal);
		mImageDrawable = res.getDrawable(R.drawable.ic_image_main_nomal);
		mMusicDrawable = res.getDrawable(R.drawable.ic_music_main_nomal);
		mVideoDrawable = res.getDrawable(R.drawable.ic_video_main_nomal);
		mWordDrawable = res.getDrawable(R.drawable.ic_word_main_nomal);
		mExcelDrawable = res.getDrawable(R.drawable.ic_excel_main_nomal);
		mPPTDrawable = res.getDrawable(R.drawable.ic_ppt_main_nomal);
		mTextDrawable = res.getDrawable(R.drawable.ic_txt_main_nomal);
		mPdfDrawable = res.getDrawable(R.drawable.ic_pdf_main_nomal);
		mHtmlDrawable = res.getDrawable(R.drawable.ic_html_main_nomal);
		mUnknowDrawable = res.getDrawable(R.drawable.ic_undefined_main_nomal);
	}

	/**
	 * The DropboxID test comes before isDirectory, so a DropboxID gets the Dropbox icon even if it
	 * reports itself as a directory. Only plain files fall through to extension matching.
	 */
	public Drawable getDrawable(IFileObject f) {

		Drawable drawable = null;
		if (f == null)
			drawable = null;
		else if (f instanceof DropboxID)
			drawable = mDropboxIdDrawable;
		else if (f.isDirectory())
			drawable = mFolderDrawable;
		else {
			// The extension comes from FileService and may carry a leading dot; the string
			// overload below strips it.
			String ext = FileService.getFileExtension(f);
			drawable = getDrawable(ext);
		}
		return drawable;
	}

	/**
	 * ext must not be null, since startsWith is called on it. One leading dot is removed and the
	 * rest is lowercased with the English locale, so case folding does not depend on the device
	 * language. Example: ".JPG" becomes "jpg" and maps to the image icon; "tar.gz" becomes
	 * "tar.gz", matches nothing and maps to the unknown icon.
	 */
	private Drawable getDrawable(String ext) {
		if (ext.startsWith("."))
			ext = ext.substring(1);
		ext = ext.toLowerCase(Locale.ENGLISH);

		Drawable drawable = null;

		// A name without an extension, or an extension of just ".", arrives here empty and gets
		// the unknown icon, the same icon as the final else.
		if ("".equals(ext))
			drawable = mUnknowDrawable;
		else if (APK.equals(ext))
			drawable = mApkDrawable;
		else if (ZIP.equals(ext) || RAR.equals(ext))
			drawable = mZipDrawable;
		else if (ENC.equals(ext))
			drawable = mEncryptionDrawable;
		else if (PNG.equals(ext) || JPEG.equals(ext) || JPG.equals(ext) || JPE.equals(ext)
				|| JFIF.equals(ext) || GIF.equals(ext) || BMP.equals(ext) || TIF.equals(ext)
				|| TIFF.equals(ext))
			drawable = mImageDrawable;
		else if (MP3.equals(ext) || WMA.equals(ext) || WAV.equals(ext) || AAC.equals(ext)
				|| MID.equals(ext))
			drawable = mMusicDrawable;
		else if (RM.equals(ext) || RMVB.equals(ext) || MPG.equals(ext) || MPEG.equals(ext)
				|| DAT.equals(ext) || MOV.equals(ext) || MTV.equals(ext) || WMV.equals(ext)
				|| FLV.equals(ext) || _3GP.equals(ext) || MP4.equals(ext) || SWF.equals(ext)
				|| AVI.equals(ext))
			drawable = mVideoDrawable;
		else if (DOCX.equals(ext) || DOC.equals(ext) || DOTM.equals(ext) || DOCM.equals(ext)
				|| DOCT.equals(ext) || DOT.equals(ext) || DOTX.equals(ext))
			drawable = mWordDrawable;
		else if (XLSX.equals(ext) || XLSM.equals(ext) || XLSB.equals(ext) || XLS.equals(ext))
			drawable = mExcelDrawable;
		else if (PPTX.equals(ext) || PPTM.equals(ext) || PPT.equals(ext))
			drawable = mPPTDrawable;
		else if (TXT.equals(ext) || LRC.equals(ext))
			drawable = mTextDrawable;
		else if (PDF.equals(ext))
			drawable = mPdfDrawable;
		else if (HTML.equals(ext) || HTM.equals(ext))
			drawable = mHtmlDrawable;
		else
			drawable = mUnknowDrawable;

		// Never null here, since every branch assigns one of the preloaded drawables.
		return drawable;
	}
}
