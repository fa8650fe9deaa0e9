/*
 * Static file operations that each forward to the matching protected abstract method of the single
 * implementation held in impl. impl must be assigned before any static method is called, otherwise
 * each call throws a NullPointerException. Return values and failure handling come entirely from
 * that implementation.
 */
package com.pelrizo.more.util.java;

public abstract class FileAccess{

	/**
	 * Protected so subclasses or classes in this package can assign it; reassigning it redirects
	 * every later static call.
	 */
	protected static FileAccess impl;
	
	protected abstract boolean copyFileImpl(String source, String target, boolean overwrite);

	public static boolean copyFile(String source, String target, boolean overwrite){
		return impl.copyFileImpl(source, target, overwrite);
	}
	protected abstract boolean makeDirectoriesImpl(String path);
	
	public static boolean makeDirectories(String path){
		return impl.makeDirectoriesImpl(path);
	}
	
	protected abstract boolean isFileImpl(String path);
	
	public static boolean isFile(String path){
		return impl.isFileImpl(path);
	}
	/**
	 * Backs getFileName; unlike the other hooks its name has no Impl suffix, so implementations
	 * must override getName.
	 */
	protected abstract String getName(String path);

	public static String getFileName(String path){
		return impl.getName(path);
	}
	protected abstract boolean moveFileImpl(String f1,String f2);
	public static boolean moveFile(String f1, String f2){
		return impl.moveFileImpl(f1,f2);
	}
	protected abstract char separatorCharImpl();
	public static char getSeparatorChar(){
		return impl.separatorCharImpl();
	}
	
	protected abstract byte[] readBytesImpl(String path);
	public static byte[] readBytes(String path){
		return impl.readBytesImpl(path);
	}
	protected abstract boolean writeBytesImpl(String path,byte[] bytes);
	public static boolean writeBytes(String path,byte[] bytes){
		return impl.writeBytesImpl(path, bytes);
	}
	
	protected abstract boolean deleteImpl(String path);
	public static boolean delete(String path){
		return impl.deleteImpl(path);
	}
	protected abstract long lastModifiedImpl(String path);
	public static long lastModified(String path){
		return impl.lastModifiedImpl(path);
	}
	protected abstract String[] listFilesImpl(String path);
	public static String[] listFiles(String path){
		return impl.listFilesImpl(path);
	}
	protected abstract String createTempFileImpl(String prefix, String suffix, String dir); 
	public static String createTempFile(String prefix, String suffix, String dir){
		return impl.createTempFileImpl(prefix, suffix, dir);
	}
	/**
	 * Delegates to createTempFile with prefix "MORE" and suffix ".tmp", so the resulting name
	 * format comes from the implementation's createTempFileImpl.
	 */
	public static String createTempName(String dir){
		return createTempFile("MORE",".tmp",dir);
	}
	protected abstract boolean canReadImpl(String path);
	
	public static boolean canRead(String path){
		return impl.canReadImpl(path);
	}
	
	
	
}
