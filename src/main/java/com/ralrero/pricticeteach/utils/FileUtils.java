/*
 * Manages the app's folder tree on external storage and the files inside it. getSDDirectory
 * supplies the storage root, createAppFolder builds the base folder with its db, img and temp
 * subfolders, and createDBFile, getImgPath and getTempPath resolve paths under that base.
 * writeToSDfromInput downloads an image by name from the URL built by getImgUrl and streams it
 * into the img folder, after rejecting names that would resolve outside that folder. The remaining
 * helpers compress bitmaps to JPEG files, rename files and delete folder contents recursively.
 */
package com.ralrero.pricticeteach.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.ralrero.pricticeteach.ApplicationPT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileUtils {
	
	/**
	 * Relative to the storage root; the db, img and temp subfolders are appended to it.
	 */
	public static String appFolderName = "Wanting/PricticeTeach";

    //获取手机存储路径
	public static String getSDDirectory() {
		// Stays null when external storage is not mounted, so callers get null instead of a path.
		String sdDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sd = Environment.getExternalStorageDirectory();
			sdDir = sd.toString();
		}
		return sdDir;
	}

	//创建文件
	public static boolean createFile(File file, boolean isInit) {
		// True only when the file already existed and was kept, or when it was newly created; when
		// isInit deletes an existing file, the file is not recreated, so the result is false.
		boolean b = false;
		try {
			if (file.exists()) {
				if (isInit == true) {
					file.delete();
				} else {
					b = true;
				}
			} else {
				File parentFile = file.getParentFile();
				// mkdirs returns false when the parent folder already exists, so that is checked first.
				if (parentFile.exists() || parentFile.mkdirs()) {
					b = file.createNewFile();
				} else {
					b = false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	//创建文件夹
	public static String createFolder(String path) {
		// mkdirs creates every missing level, and the path string is returned whether or not
		// creation succeeded.
		String filePath = getSDDirectory() + File.separator + path;

		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}

	//删除文件夹
    public static void delFolder(String folderPath) {
         try {
            delAllFile(folderPath); //删除完里面所有内容
            File myFilePath = new File(folderPath);
            myFilePath.delete(); //删除空文件夹
         } catch (Exception e) {
           System.out.println("删除文件夹操作出错");
           e.printStackTrace();
         }
    } 
  //删除指定文件夹下所有文件
 //param path 文件夹完整绝对路径
     public static void delAllFile(String path) {
       File file = new File(path);
       // A missing path or a plain file is ignored, so list() below is only reached for a
       // directory.
       if (!file.exists() || file.isDirectory()==false) {
           return;
       }
        
       String[] tempList = file.list();
       File temp = null;
       for (int i = 0; i < tempList.length; i++) {
          // Joins names whether or not the path ends with a separator, so "/a/b/" and "/a/b" with
          // entry "c" both give "/a/b/c".
          if (path.endsWith(File.separator)) {
             temp = new File(path + tempList[i]);
          }
          else {
              temp = new File(path + File.separator + tempList[i]);
          }
          if (temp.isFile()) {
              temp.delete();
          }
          // Subfolders are emptied recursively and then removed by delFolder, which empties them
          // once more before deleting the folder itself.
          if (temp.isDirectory()) {
             delAllFile(path + File.separator + tempList[i]);
             delFolder(path + File.separator + tempList[i]);
          }
       }
     }
	
	/**
	 * The base folder is created before its subfolders, although mkdirs would also create missing
	 * parents.
	 */
	public static void createAppFolder()
	{
		createFolder(appFolderName);
		createFolder(appFolderName+"/db");
		createFolder(appFolderName+"/img");
		createFolder(appFolderName+"/temp");
	}
	
	public static File createDBFile(String dbName)
	{
		// Null is returned when storage is not mounted; otherwise an existing file is kept, and a
		// missing one is created together with any missing db folders.
		File db = null;
		String filePath = getSDDirectory();
		if(filePath!=null)
		{
			filePath = filePath + File.separator + appFolderName+"/db/"+dbName;
			db =new File(filePath);
			createFile(db,false);
		}
		return db;
	}
	
	public static String getImgPath()
	{
		return getSDDirectory() + File.separator + appFolderName+"/img/";
	}
	
    public static String getTempPath()
    {
            return getSDDirectory() + File.separator + appFolderName+"/temp/";
    }
	
	public static void saveBitmap2file(Bitmap bmp, String filepath) {  
	  Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;  
	  int quality = 80;  
	  FileOutputStream stream = null;
	  ByteArrayOutputStream  baos=new ByteArrayOutputStream(); 
	  try {  
	    	bmp.compress(format, quality, baos);  //第二个参数是质量
	    	// Recompresses until the JPEG is under 101 * 3072 = 310272 bytes, lowering quality by
	    	// 10 each pass (80, 70, 60 ...). If it is still too large at 0, it is written at 0.
	    	while((baos.toByteArray().length/3072)>100 && quality > 0)
	    	{
	      		baos.reset();//重置baos即清空baos
	      		quality = quality-10;
	      		bmp.compress(format, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
	    	}
	    	
	    	System.out.println(quality);
	    	// The whole compressed buffer is written in one call, replacing any existing file at
	    	// filepath.
	    	stream = new FileOutputStream(filepath);  
	    	stream.write(baos.toByteArray());  
	    	stream.flush();  
	    	stream.close();  
	  } catch (Exception e1) {  
	    e1.printStackTrace();  
	  }  
	}  
	
	public static void renameFile(String path,String oldname,String newname){  
           File oldfile=new File(path+oldname);  
           File newfile=new File(path+"/"+newname);  
           if(oldfile.exists()){//若在该目录下已经有一个文件和新文件名相同，则不允许重命名  
              if(newfile.exists())  
                  System.out.println(newname+"已经存在！");  
              else{  
                 oldfile.renameTo(newfile);  
              }     
           }
	} 
	
	public static String getImgUrl(String fileName)
	{
		// Host and port come from ApplicationPT.ipPort, and fileName is appended as given.
		return "http://"+ApplicationPT.ipPort+"/Content/Upload/Image/"+fileName;
	}
	
    /**
     * Returns 0 when the file already exists and nothing is downloaded, 1 after a successful
     * download, -1 for a non-200 response, and -2 when the name resolves outside the img folder or
     * any exception occurs; on -1 and on exceptions the local file is deleted.
     */
    public static int writeToSDfromInput(String fileName){
		int result = 0;//文件已存在时返回0
		File file =new File(getImgPath()+"/"+fileName);
		if(!isInsideFolder(new File(getImgPath()), file)){
			return -2;//下载数据失败
		}
        if(!file.exists()){
        	// An empty file is created first so that its parent folders exist; the stream below
        	// overwrites it.
        	createFile(file, false);
           	HttpClient client = new DefaultHttpClient();
           	HttpGet get = new HttpGet(getImgUrl(fileName));  
           	HttpResponse response;
           	FileOutputStream fop = null;
           	try
           	{
           		response = client.execute(get);
           		if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
           		{  
           			HttpEntity entity = response.getEntity();  
           			InputStream input = entity.getContent();   
           			if(input!=null)
           			{
           				fop = new FileOutputStream(file); 
              			// Copies in 1024-byte chunks; c is the count actually read, so the last
              			// partial chunk is written without stale bytes.
              			byte[] buffer = new byte[1024];  
              			int c;   
              			while ((c = input.read(buffer)) != -1){  
              				fop.write(buffer, 0, c);   
              			}  
           			}
           			//没有内容时fop为null，产生的异常按下载失败处理
           			fop.flush();  
           			return 1;//下载并保存文件成功
               	}
               	else
               	{
               		file.delete();
               		return -1;//无法网络链接
               	}
           	}
           	catch(Exception e){  
           		e.printStackTrace();  
           		file.delete();//不留下未下载完的文件
           		result = -2;//下载数据失败
           	} 
           	finally
           	{
           		// Runs on every path, including the early return of 1, so the output stream is
           		// closed.
           		if(fop!=null)
           		{
           			try {
           				fop.close();
           			} catch (IOException e) {
           				e.printStackTrace();
           			}
           		}
           	}
        }
        return result;
    }

	/**
	 * Canonical paths resolve ".." segments and symlinks; the trailing separator keeps a sibling
	 * such as "img2/x" from matching a folder "img". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	   
}
