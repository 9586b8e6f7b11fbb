/*
 * Resolves the app's storage folders, creates them as needed, and builds file paths inside them.
 * getAppDir picks a fixed folder under the SD card root when Utils reports one mounted, or else
 * the parent of the internal cache directory. getFilesDir adds a named subfolder to that root.
 * Each path helper names its file by the md5 of a key. Storage is checked again on every call, so
 * the root can change from one call to the next.
 */
package net.belritec.t.utils;

import android.content.Context;

import desire.FileUtil;

import java.io.File;

public class AppDirHelper {
    
    public Context context;
    
    /**
     * Shared instance created by getNetInstance; later calls return it and ignore their context
     * argument.
     */
    private static AppDirHelper appDirHelper;
    
    /**
     * Selectors for getAuthorPath; any value other than AUTHOR_TYPE_ORIGINAL gives the small
     * variant.
     */
    public static final int AUTHOR_TYPE_SMALL = 101;
    public static final int AUTHOR_TYPE_ORIGINAL = 102;
    public AppDirHelper(Context context) {
        this.context = context;
    }
    
    public static AppDirHelper getNetInstance(Context context) {
        if(appDirHelper == null)
            appDirHelper = new AppDirHelper(context);
        return appDirHelper;
    }
    
    public File getAppDir() {
        String path = "";
        if (Utils.hasSDCardMounted()) {
            path = Utils.printSDCardRoot() + File.separator
                    + "net.belritec.t" + File.separator + "weibo";
        } else {
            // Fallback is the app's internal data directory, one level above its cache folder.
            path = context.getCacheDir().getParent();
        }
        File f = new File(path);
        // Creates the folder on each call so callers can write into it at once.
        FileUtil.makesureDirExist(f);
        return f;
    }
    
    public File getFilesDir(String type) {
        File file = getAppDir();
        // For example, "photo" gives <appDir>/photo.
        File f = new File(file.getAbsoluteFile()+File.separator+type);
        FileUtil.makesureDirExist(f);
        return f;
    }
    
    public File getAuthorDir() {
        return getFilesDir("author");
    }
    
    public File getWeiqunAuthorDir() {
        return getFilesDir("weiqun_author");
    }
    
    public File getRenzhengDir() {
        return getFilesDir("renzheng");
    }
    
    public File getOriginalDir() {
        return getFilesDir("original");
    }
    
    public File getPhotoDir() {
        return getFilesDir("photo");
    }
    
    public File getYasuoDir() {
        return getFilesDir("yasuo");
    }
    
    public File getTmpDir() {
        return getFilesDir("tmp");
    }
    
    public File getSaveDir() {
        return getFilesDir("save");
    }
    public File getCacheDir() {
        return getFilesDir("cache");
    }
    
    
    public String getCacheDataPath(String name) {
        // Returns a path only; the file itself is not created here.
        return getCacheDir().getAbsolutePath()+File.separator + Utils.md5(name);
    }
    
    public String getAuthorPath(String name,int type) {
        // Suffixing before hashing gives the original and small forms of one name separate files.
        return getAuthorDir().getAbsolutePath()+File.separator + (type==AUTHOR_TYPE_ORIGINAL?Utils.md5(name+"_original"):Utils.md5(name+"_small"));
    }
    
    public String getMBlogImagePath(String id) {
        return getPhotoDir().getAbsolutePath() + File.separator + Utils.md5(id);
    }
    
    public String getWeiqunAuthorPath(String name) {
        return getWeiqunAuthorDir().getAbsolutePath()+ File.separator + Utils.md5(name);
    }
    
    public String getRenzhengPath(String name) {
        return getRenzhengDir().getAbsolutePath()+ File.separator + Utils.md5(name);
    }
    
    public String getOriginalImagePath(String name) {
        return getOriginalDir().getAbsolutePath()+ File.separator + Utils.md5(name);
    }
    
    public String getYasuoImagePath(String name){
        return getYasuoDir().getAbsolutePath()+ File.separator + Utils.md5(name);
    }

}
