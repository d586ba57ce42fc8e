/*
 * Static file helpers rooted at FILE_PATH, which is chosen once when the class loads. It is the
 * external storage root when that is mounted, and otherwise a fixed path under the data directory.
 * isFileExist, createDir, deleteFile(String) and createFile prefix relative names with the root. A
 * name that already contains the root is used as it is. saveBitmapToSdcard calls deleteFile and
 * then createFile before writing a JPEG. The other helpers format byte counts, read a stream into
 * a string, and check raw paths.
 */
package com.allatro.startpoint.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

@SuppressLint("NewApi")
public class FileUtil {
	private static String FILE_PATH="";//文件根路径
	static{
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FILE_PATH = Environment.getExternalStorageDirectory() + "/";
		} else {
			FILE_PATH = "/data"
					+ Environment.getDataDirectory().getAbsolutePath() + "/"
					+ "com.noc.startpoint" + "/file/";
		}
	}
	/**检测指定文件是否存在
	 * @param fileName 文件名
	 * @return
	 */
	public static boolean isFileExist(String fileName){
		boolean blnResult =false;		
		// indexOf tests for the root anywhere in the name, not only as a prefix. For example,
		// "a/b.jpg" becomes FILE_PATH + "a/b.jpg".
		if(fileName.indexOf(FILE_PATH) == -1){
			fileName = FILE_PATH + fileName;
		}
		File file = new File(fileName);
		blnResult = file.exists();	
		return blnResult;	
	}
	public static void createDir(String path) {

		try {
			if (path.indexOf(FILE_PATH) == -1) {
				path = FILE_PATH + path;
			}

			File file = new File(path);

			boolean flag = file.exists();

			// File.delete removes only files or empty directories. If it fails, mkdir finds the
			// path still present and leaves it.
			if (flag) {
				file.delete();
			}

			// mkdir creates only the last level, so the parent must already exist.
			file.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**将图片以JPEG格式保存到指定路径
	 * @param filepath 文件路径
	 * @param img 图片
	 */
	public static void saveBitmapToSdcard(String filepath,Bitmap img) {
		try{
		     // An empty path is skipped. A null path throws a NullPointerException, which the
		     // catch below absorbs.
		     if( !filepath.equals(""))
		     {
		          deleteFile(filepath);
		          // createFile builds any missing parent folders under the root before the stream
		          // opens the file.
		          createFile(filepath);
		          File myCaptureFile = new File(filepath);
		          BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		          img.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		          bos.flush();
		          bos.close();
		     }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**删除映射文件
	 * @param fileName
	 * @return
	 */
	public static boolean deleteFile(String fileName){
		// Returns true when there is nothing to delete.
		Boolean blnResult = true;
		if(fileName.indexOf(FILE_PATH) == -1){
			fileName = FILE_PATH + fileName;
		}
		if(isFileExist(fileName)){
			File file = new File(fileName);
			try{
				blnResult = file.delete();
			}catch(Exception ex){
				blnResult = false;
			}
		}
		return blnResult;
		
	}
	/**生成映射文件
	 * @param fileName
	 * @return
	 */
	public static File createFile(String fileName){
		File file =null ;		
		// The root is stripped to give a relative path. The path is then split on "/", and each
		// segment except the last becomes a folder in turn. For example, "img/a/b.jpg" makes img,
		// then img/a, then the file b.jpg.
		if(fileName.indexOf(FILE_PATH) != -1){
			fileName = fileName.replace(FILE_PATH,"");
		}
        try {  
        	file = new File(FILE_PATH);
            String[] fileDer = fileName.split("/");      
            if(fileName.length()>=1){
	            for(int i=0;i<fileDer.length-1;++i){
	            	file = new File(file,fileDer[i]);
	            	if(!file.exists()){
		            	Log.v("create FileDir", file.getName()); 
		            	file.mkdirs();
		        	}
	            }
            }
            
            // A path ending in "/" is treated entirely as a directory, so "img/a/" is made with
            // mkdirs instead of createNewFile.
            if(fileName.lastIndexOf("/") !=fileName.length()-1){
            	file = new File(FILE_PATH+fileName);
            	if(!file.exists()){
	            	Log.v("create file", fileName); 
	            	file.createNewFile();  
	        	}
            }else{
            	file = new File(FILE_PATH+fileName);
            	if(!file.exists()){
	            	Log.v("create FileDir", file.getName()); 
	            	file.mkdirs();
	        	}	
            }
            Log.v("create file", "succeed");  
        } catch (Exception e) {  
            e.printStackTrace();     
        } 
		return file;
	}
	/**重命名文件
	 * @param oldFile 原映射文件完整路径
	 * @param newFile 新的映射文件完整路径
	 * @return void
	 */
	public static void reNameFile(File oldFile,File newFile){
		oldFile.renameTo(newFile);	
	
	}
	/**获取文件大小(以合适单位计算)
	 * @param f
	 * @return
	 */
	public static String getFileSizeString(File f){

		return getDataSize(getFileSizeLong(f));
	}
	/**获取文件大小
	 * @param f
	 * @return
	 */
	public static long getFileSizeLong(File f){
		return f.length();
	}
	private static String getDataSize(long size) {

		DecimalFormat formater = new DecimalFormat("####.00");

		// The limits are 1024, 1024², 1024³ and 1024⁴. For example, 1536 bytes gives 1.5,
		// formatted as "1.50KB". Sizes of 1024⁴ bytes or more return the error text.
		if (size < 1024) {

			return size + "bytes";

		} else if (size < 1048576) {

			float kbsize = size / 1024f;

			return formater.format(kbsize) + "KB";

		} else if (size < 1073741824) {

			float mbsize = size / 1024f / 1024f;

			return formater.format(mbsize) + "MB";

		} else if (size < 1099511627776L) {

			float gbsize = size / 1024f / 1024f / 1024f;

			return formater.format(gbsize) + "GB";

		} else {

			return "size: error";

		}

	}

	/**判断文件是否存在
	 * @param url
	 * @return
	 */
	public static boolean fileIsExists(String url) {

		try {

			File f = new File(url);

			// The catch below also turns a null url, which makes the File constructor throw, into
			// false.
			if (!f.exists()) {

				return false;

			}

		} catch (Exception e) {

			return false;

		}

		return true;

	}

	public static void deleteFile(File file) {
		if (file.exists()) {
			// Only regular files are removed. Directories are left untouched.
			if (file.isFile()) {
				file.delete();
			}
		}

		

	}
	public static String getString(InputStream is){
		// InputStreamReader uses the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
		String line = "";
		StringBuilder res = new StringBuilder(""); 
		try {
			line = reader.readLine();
			
			while(line != null){          
				// readLine strips the line terminators, so the lines are joined with no separator
				// between them.
				res.append(line);  //将拆分开行添加到StringBuilder对象中
				line = reader.readLine(); //最后一行，如果不再有内容可以添加，结束循环
			}     
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		return (res.toString()) + "";
	}
	public static String getRootPath(){
		return FILE_PATH;
	}
}
