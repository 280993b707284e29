/*
 * Stores small text values in the app's private internal files and, once acceptance is recorded,
 * saves the device's Android ID. writeFile and readFileData work as a pair over the Context's
 * private file area. afterWriteFile is called with what was just written; only hasaccept.txt
 * holding y leads to getuuid, which reads Settings.Secure.ANDROID_ID and writes it to thuuid.txt.
 */
package com.zenlenix.erp5;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ZenlenixUtils {
	
	public static String TAG="ZenlenixUtils";
	/**
	* 写数据到文件
	* @param fileName 文件
	* @param fileContent 文件内容
	*/
	 public static void writeFile(Context mContext, String fileName, String fileContent) {
		 try {
			 // MODE_PRIVATE replaces any existing content, so each call rewrites the whole file;
			 // failures are only printed, and the caller gets no signal.
			 FileOutputStream os = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			 os.write(fileContent.getBytes("utf-8"));
			 os.close();
		 } catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	/**
	 * 读文件内容
	 * @param fileName 文件
	 */
	 public static String readFileData(Context mContext, String fileName) {
		  String res = "";
		  try {
			  //判断文件是否存在
			  String[] ss =mContext.fileList();
			  // The file list is searched before opening, so a missing file returns the empty
			  // string without raising an exception.
			  boolean file_exist = false;
			  for(int i=0;ss!=null && i<ss.length;i++){
				  if(ss[i].equals(fileName)){
					  file_exist = true;
				  }
			  }
			  if(file_exist){
				  FileInputStream fin = mContext.openFileInput(fileName);
				  int length = fin.available();
				  byte [] buffer = new byte[length];
				  fin.read(buffer);
				  res = new String(buffer);
				  fin.close(); 
			  }else{
				  System.out.println("zenlenix readFileData:"+fileName+"不存在");
			  }
				
		  }catch(Exception e){
		    e.printStackTrace(); 
		  }
		  return res;
	}
	 
	 
	 /**
		 * 写数据到文件 完成后
		 * @param fileName 文件
		 * @param fileContent 文件内容
		 */
		 public static void afterWriteFile(Application app, String fileName, String fileContent) {
			 // Both checks ignore case, so a name of HASACCEPT.TXT with content Y also triggers
			 // the ID lookup.
			 if("hasaccept.txt".equalsIgnoreCase(fileName) && "y".equalsIgnoreCase(fileContent)){
				 System.out.println("------------zenlenix" + "--------------同意了");
				 getuuid(app);
			 }
		 }
		
	
	public static String getuuid(Application app){
		//取设备号
		 System.out.println("------------zenlenix"+"--------------"+"Settings.Secure.ANDROID_ID==android_id");
		 // The ID read here is also written to thuuid.txt, where readFileData can later return it.
		 String android_id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		 System.out.println("------------zenlenix"+"--------------"+"uuid=="+android_id);
		 //结果写入文件
		writeFile(app.getApplicationContext(), "thuuid.txt", android_id);
		 //返回读取到的数据
	    return android_id;
	}
	
}
