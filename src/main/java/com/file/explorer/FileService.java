/*
 * Static helpers for file listings: sorting IFileObject lists four ways, filtering by name,
 * measuring folder contents and storage, opening a file in another app, and deleting one file in
 * the background. Every sort method sorts the caller's list in place with Collections.sort using a
 * freshly made comparator. openFile takes the text after the last dot of the name, maps it to a
 * MIME type through the platform MimeTypeMap with a few fallbacks, and starts an ACTION_VIEW
 * intent.
 */
package com.file.explorer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.file.explorer.datastructs.DropboxFile;
import com.file.explorer.datastructs.IFileObject;
import com.file.explorer.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileService {

	private static final String TAG = FileService.class.getSimpleName();
	
	public static final String DROPBOX_ROOT_PATH ="/";
	
	/**
	 * 获取文件服务 
	 */
	public static LocalFileService getLocalFileService() {
		return LocalFileService.getInstance();
	}

	 /**
     * 对List列表中的数据项进行比较和排序
     */
	public final static void sortBy(List<? extends IFileObject> files){
		// Folders come before files, and names compare ignoring case. The list is sorted in place,
		// so it must be modifiable.
		Comparator<IFileObject>	comparator =new SortByTitle();
		if(comparator!=null){
			Collections.sort(files, comparator);
		}
	}
	
	/**
	 * Ascending by modification time, oldest first.
	 */
	public final static void sortByTime(List<? extends IFileObject> files) {
		Comparator<IFileObject>	comparator =new SortByTime();
		if(comparator!=null){
			Collections.sort(files, comparator);
		}		
	}
	
	public final static void sortByMinType(List<? extends IFileObject> files) {
		Comparator<IFileObject>	comparator =new SortByMintype();
		if(comparator!=null){
			Collections.sort(files, comparator);
		}		
	}
	
	public final static void sortBySize(List<? extends IFileObject> files) {
		Comparator<IFileObject>	comparator =new SortBySize();
		if(comparator!=null){
			Collections.sort(files, comparator);
		}		
	}
	
	/**
	 * Ascending by length. Anything that is not a file counts as 0, so folders sort together with
	 * empty files.
	 */
	public final static class SortBySize implements Comparator<IFileObject> {
		@Override
		public int compare(IFileObject object1, IFileObject object2) {
			Long size1 = 0L;
			if (object1.isFile()) {
				size1 = object1.length();
			} else if (object1 instanceof DropboxFile) {
				size1 = 0L;
			}
			
			Long size2 = 0L;
			if (object2.isFile()) {
				size2 = object2.length();
			} else if (object2 instanceof DropboxFile) {
				size2 = 0L;
			}
			
			return size1.compareTo(size2);
		}
	}
	
	public final static class SortByTime implements Comparator<IFileObject> {
        public int compare(IFileObject object1, IFileObject object2) {
        	long lastModifiedTime1 = object1.lastModified();
        	long lastModifiedTime2 = object2.lastModified();
        	// Equal times give 0, so such entries keep their order.
        	return (lastModifiedTime1 < lastModifiedTime2) ? -1 : (lastModifiedTime1 == lastModifiedTime2 ? 0 : 1);
        }
    }
	
	/**
	 * When both entries are folders, or both are files, names compare ignoring case. Otherwise the
	 * folder goes first: folder "b" against file "a" gives -1.
	 */
	public final static class SortByTitle implements Comparator<IFileObject> {
        public int compare(IFileObject arg0, IFileObject arg1) {
        	return ((arg0.isDirectory() && arg1.isDirectory()) || (arg0.isFile() && arg1.isFile()))?
            arg0.getName().compareToIgnoreCase(arg1.getName()) : 
            arg0.isDirectory() && arg1.isFile() ? 
                    -1 : 1;
        }
    }
	
	/**
	 * Same grouping as SortByTitle, but files compare by extension including the dot. ".PDF" sorts
	 * before ".txt", and files with no extension ("") sort first.
	 */
	public final static class SortByMintype implements Comparator<IFileObject> {
        public int compare(IFileObject object1, IFileObject object2) {
			return ((object1.isDirectory() && object2.isDirectory()) || (object1.isFile() && object2.isFile())) ? getFileExtension(object1)
					.compareToIgnoreCase(getFileExtension(object2))
					: object1.isDirectory() && object2.isFile() ? -1 : 1;
        }
    }
	
	/**
	 * Returns the text from the last dot, dot included: "a.tar.gz" gives ".gz". Null, folders and
	 * names without a dot give "".
	 */
	public static String getFileExtension(IFileObject file) {
		if (file == null || file.isDirectory()) {
			return "";
		}

		int index = file.getName().lastIndexOf(".");
		if (index == -1) {
			return "";
		} else {
			return file.getName().substring(index);
		}
	}
	
	/**
	 * Returns the text after the last dot, with no dot: "song.MP3" gives "MP3", and "name." gives
	 * "".
	 */
	private static String getFileStringExtension(String name) {
		int index = name.lastIndexOf(".");
		return index != -1 ? name.substring(index+1) : "";
	}
	
	/**
	 * 获取文件的大小
	 * 
	 */
	public static long getFileSize(File file) {
		// Recursively sums the lengths of files below the given folder. A plain file has no
		// listing, so passing one returns 0, not its length. Unreadable folders add nothing.
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return size;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFileSize(f);
			} else {
				size += f.length();
			}

		}
		return size;
	}
	
	/**
	 * 获取路径所在存储的总容量
	 */
	public static long getTotalStorageSize(String path) {
		File pathFile = new File(path);
		// StatFs block count and block size are ints. Storing them in longs first makes the
		// product multiply as long, so large volumes do not overflow int.
		StatFs stat = new StatFs(pathFile.getPath());
		long nTotalBlocks = stat.getBlockCount();
		long nBlocSize = stat.getBlockSize();
		return nTotalBlocks * nBlocSize;
	}
	
	public static boolean openFile(Context context, File file) {
		if (context == null || file == null) {
			Log.e(TAG, "context or file is null");
			return false;
		}
		
		boolean result = false;
        String ext = getFileStringExtension(file.getName());
        // A name with no extension, such as "README", gets no MIME lookup and is not opened.
        if (ext.length() == 0) {
            Log.e(TAG, "can not open the file , it has no extension");
            return false;
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        String type = getMimeTypeFromExtension(ext);
        // An unknown type leaves result false, and no intent is sent.
        if (type == null) {
        	Log.d(TAG, "type == null");
        } else {
        	Log.d(TAG, file.getName() + " file type is " + type);
            intent.setDataAndType(uri, type);
            try {
                context.startActivity(intent);
                result = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }

    private static String getMimeTypeFromExtension(String ext) {
        String type = null;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(ext);
        // The fallbacks compare a lowercased copy, so "MP3", "Apk" or "LRC" still map when the
        // platform map has no entry.
        if (type == null) {
            String tmp = ext.toLowerCase();
            if (tmp.equals("mp3") || tmp.equals("wav") || tmp.equals("wma")) {
                type = "audio/*";
            } else if (tmp.equals("apk")) {
                type = "application/vnd.android.package-archive";
            } else if (tmp.equals("lrc")) {
                type = "text/plain";
            }
        }
        
        return type;
    }
    
	/**
	 * A null list or an empty query returns the same list object. Otherwise a new list keeps, in
	 * order, the entries whose name contains the query ignoring case: "Photo" matches
	 * "myphoto.jpg".
	 */
	public static List<? extends IFileObject> search(
			List<? extends IFileObject> files, final String query) {
		if (files == null || TextUtils.isEmpty(query)) {
			return files;
		}

		List<IFileObject> result = new ArrayList<IFileObject>();
		IFileObject.IFileObjectFilter filter = new IFileObject.IFileObjectFilter() {

			@Override
			public boolean accept(IFileObject pathname) {
				Log.d(TAG, " [accept] = pathname.getName().toLowerCase()" + pathname.getName().toLowerCase());
				Log.d(TAG, " [accept] = searchKeywords.toLowerCase()" + query.toLowerCase());
				return pathname.getName().toLowerCase().contains(query.toLowerCase());
			}
		};

		for (IFileObject f : files) {
			if (filter.accept(f)) {
				result.add(f);
			}
		}

		return result;
	}
	
	/**
	 * File is zip file.
	 *
	 */
	public static boolean isZipFile(IFileObject file) {
		// Only the path suffix is checked, ignoring case; the contents are never read.
		if (file == null) {
			return false;
		}
		String path = file.getAbsolutePath();
		return path.toLowerCase().endsWith(".zip");
	}
	
	/**
	 * File is encrypt file
	 * 
	 */
	public static boolean isEncryptFile(IFileObject file) {
		if (file == null) {
			return false;
		}
		
		String path = file.getAbsolutePath();
		return path.toLowerCase().endsWith(".enc");
	}
	
	/**
	 * Separate from FileClient.OnDeleteFileListener. deleteFile below never calls
	 * onDeleteProgress.
	 */
	public interface OnDeleteFileListener {
		void onDeleteBegin(File fileSource);

		void onDeleteProgress(File fileSource, File file);

		/** 
		 * 文件删除完成
		 *  
		 * @param fileSource
		 * @param errorCode 0 成功，-1 失败
		 */
		void onDeleteCompleted(File fileSource, int errorCode);
	}
	
	/**
	 * 删除文件
	 * 
	 * @param f 所要删除的文件
	 * @param l 删除文件的监听器
	 */
	public static void deleteFile(final File f, 
			final OnDeleteFileListener l) {
		// A null file returns without any callback.
		if (f == null) {
			return;
		}
		
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				if (l != null) {
					l.onDeleteBegin(f);
				}
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				// File.delete removes only files or empty folders, so a non-empty folder comes
				// back false and is reported as -1.
				return f.delete();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (l != null) {
					int errorCode = result ? 0 : -1;
					l.onDeleteCompleted(f , errorCode);
				}
			}
			
		}.execute();
	}
	
	
	
}
