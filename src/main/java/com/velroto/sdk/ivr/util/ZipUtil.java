/*
 * Extracts a ZIP archive under dest, sorting each entry into a subdirectory named by its first
 * character when that is a digit, and into conf otherwise. The resolved path of each entry is
 * checked to stay inside that subdirectory before anything is written. Any IOException, including
 * a rejected entry, ends extraction and returns false, and files already written stay in place.
 */
package com.velroto.sdk.ivr.util;

import com.velroto.ivr.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/**
	 * 执行文件解压.
	 *
	 * @param zipFile 压缩包文件.
	 * @param dest 解压后文件存放目录.
	 * @return 指示文件解压是否成功.
	 *
	 */
	
	public static boolean unzipFile(File zipFile, File dest) {
		boolean flag = true;
		Logger.errorMessage("VelrotoIVR", " starts unzip file ");
		if(zipFile == null ||
				!zipFile.exists()){
			Logger.errorMessage("VelrotoIVR", " the zip file is not found. ");
			return false;
		}
		Logger.errorMessage("VelrotoIVR", " unzip " + zipFile.getPath());
		Logger.errorMessage("VelrotoIVR", " the target path = " + zipFile.getParent());
		ZipInputStream zipIn = null;
		try {
			zipIn = new ZipInputStream
					(new BufferedInputStream(new FileInputStream(zipFile)));
			ZipEntry zipEntry = null;
			File file = null;
			BufferedOutputStream bos = null;
			int n = 0;
			int size = 0;
			byte[] bt = new byte[1024];
			while((zipEntry = zipIn.getNextEntry()) != null){
				Logger.info("VelrotoIVR", "unZip file:"+zipEntry);
				/**
				 * 各运营商文件存入不同目录，1……号存入1……，conf为配置文件存入位置
				 */
				File filedir = null;
				// Example: entry "10086.dat" goes to dest/1/10086.dat. The full entry name is kept
				// below, so "1/a.dat" lands at dest/1/1/a.dat.
				if(OperatorUtil.isNumeric(zipEntry.getName().substring(0, 1))==true){
					filedir = new File(dest.getPath()+File.separator+zipEntry.getName().substring(0, 1));
				}else{
					filedir = new File(dest.getPath()+File.separator+"conf");
				}
				Logger.info("VelrotoIVR", "unZip file dir :"+filedir);
				file = new File(filedir,zipEntry.getName());
				// Canonical paths resolve "..", so an entry such as "../x" that would leave the
				// conf directory is refused.
				if(!isInsideDir(filedir, file)){
					throw new IOException("zip entry is outside of the target dir: " + zipEntry.getName());
				}
				if(zipEntry.isDirectory()){
					file.mkdirs();
					continue;
				}
				File parentFile = new File(file.getParent());
				if(!parentFile.exists()){
					parentFile.mkdirs();
				}
				bos  = new BufferedOutputStream(new FileOutputStream(file),1024);
				// The inner finally closes each output file even if a read or write fails partway
				// through an entry; zipIn.read returns -1 at the end of the current entry, not at
				// the end of the archive.
				try {
				while((size = zipIn.read(bt, 0, 1024)) != -1){
					bos.write(bt,0,size);
				}
				bos.flush();
				} finally {
				bos.close();
				}
				n++;
			}
			Logger.debug("VelrotoIVR", " unzip files number = " + n);
			Logger.errorMessage("VelrotoIVR", " unzip file successfully ");
		} catch (FileNotFoundException e1) {
			flag = false;
			e1.printStackTrace();

		} catch (IOException e1) {
			flag = false;
			e1.printStackTrace();
		}finally{
			if(zipIn != null)
				try {
					zipIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return flag;
	}

	/**
	 * The separator is appended so that a sibling such as dest/1x is not treated as being inside
	 * dest/1.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}

}
